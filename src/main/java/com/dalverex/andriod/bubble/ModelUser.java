/*
 * Plain holder for a user's email, id and package as three package-private strings.
 */
package com.dalverex.andriod.bubble;

class ModelUser {

    String email, id, userPackage;

    ModelUser(){

    }

    ModelUser(String email, String id, String userPackage){

        this.email = email;
        this.id = id;
        this.userPackage = userPackage;

    }
}
