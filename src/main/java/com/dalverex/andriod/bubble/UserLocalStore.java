/*
 * Wraps a private shared-preferences file that holds the logged-in user's email, id and package,
 * plus a first-launch flag. A single editor, created in the constructor, is reused by every write.
 */
package com.dalverex.andriod.bubble;

import android.content.Context;
import android.content.SharedPreferences;

class UserLocalStore {
    private static final String SP_NAME = "userLoginDetails";
    private SharedPreferences userLocalLoginDatabase;
    private SharedPreferences.Editor spEditor;

    UserLocalStore(Context context) {
        userLocalLoginDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Each write ends with apply(), which saves to disk asynchronously while later reads
        // through the same preferences see the new values at once.
        spEditor = userLocalLoginDatabase.edit();
    }

    void storeUserDetails(String email, String id, String userPackage){
        spEditor.putString("userEmail", email);
        spEditor.putString("userID",id);
        spEditor.putString("userPackage",userPackage);
        spEditor.apply();
    }

    ModelUser retrieveUserLoginDetails(){
        String email = userLocalLoginDatabase.getString("userEmail", "");
        String id = userLocalLoginDatabase.getString("userID", "");
        String userPackage = userLocalLoginDatabase.getString("userPackage", "");

        return new ModelUser(email, id, userPackage);
    }

    void updatePackage(String userPackage){
        spEditor.putString("userPackage", userPackage);
        spEditor.apply();
    }

    void clearUserLoginDetails(){
        // Removes every key, so getIsFirstTime returns its default of true afterwards.
        spEditor.clear();
        spEditor.apply();
    }

    void setIsFirstTime(boolean isFrirstTime)
    {
        spEditor.putBoolean("isFirstTime",isFrirstTime);
        spEditor.apply();
    }

    boolean getIsFirstTime(){
        return userLocalLoginDatabase.getBoolean("isFirstTime",true);
    }
}
