/*
 * Manages the SQLite file bubble.db, which holds two all-text tables, one for news rows and one
 * for service rows. Callers insert one row at a time and read every row back through a cursor
 * ordered by ID descending. deleteAndRecreateDatabase empties both tables by dropping and
 * recreating them. The tables have no key, so inserting the same ID twice stores two rows.
 */
package com.dalverex.andriod.bubble;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDBhelper  extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "bubble.db";
    private static final String NEWS_TABLE_NAME = "news_table";
    private static final String SERVICE_TABLE_NAME = "service_table";

    MyDBhelper(Context context){
        // Version 1. SQLiteOpenHelper calls onUpgrade only when this number rises above the
        // version stored in the file.
        super(context,DATABASE_NAME,null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this method be called again after tables are dropped without
        // failing on tables that are still there.
        db.execSQL(
                "create table if not exists " +NEWS_TABLE_NAME+" (ID text, TITLE text, DESC text, IMG text, DATE text); "
        );
        db.execSQL(
                "create table if not exists " +SERVICE_TABLE_NAME+" (ID text, TYPE text, SLOT text); "
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists news_table");
        onCreate(db);
    }

    boolean insertNewsData(String id, String title, String desc, String img, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("TITLE", title);
        contentValues.put("DESC", desc);
        contentValues.put("IMG", img);
        contentValues.put("DATE", date);

        // insert returns -1 on failure, which the boolean below reports as false.
        long result = db.insert(NEWS_TABLE_NAME,null,contentValues);

        return result != -1;
    }

    Cursor getAllNewsData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // ID is text, so the order is by characters, not numbers: "9" sorts before "10" in
        // descending order. The caller owns the returned cursor.
        return db.rawQuery("select * from "+NEWS_TABLE_NAME+" order by ID desc",null);
    }

    boolean insertServiceData(String id, String type, String slot){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("TYPE", type);
        contentValues.put("SLOT", slot);

        long result = db.insert(SERVICE_TABLE_NAME,null,contentValues);

        return result != -1;
    }

    Cursor getAllServiceData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Ordered the same way as news, by characters, and the cursor again belongs to the caller.
        return db.rawQuery("select * from "+SERVICE_TABLE_NAME+" order by ID desc",null);
    }

    void deleteAndRecreateDatabase(){

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table if exists news_table");
        db.execSQL("drop table if exists service_table");
        // Leaves both tables present but empty.
        onCreate(db);
    }

}
