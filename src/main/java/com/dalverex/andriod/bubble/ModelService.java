/*
 * Plain holder for a service's id, type and slot strings.
 */
package com.dalverex.andriod.bubble;

class ModelService {

    String  id, type, slot;

    ModelService(){

    }

    ModelService(String id, String type, String slot){
        this.id = id; this.type = type; this.slot = slot;
    }
}
