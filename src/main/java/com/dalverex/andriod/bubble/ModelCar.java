/*
 * Plain holder for a car's plate, model and id as three package-private strings.
 */
package com.dalverex.andriod.bubble;

class ModelCar {

    String carPlate, carModel, carID;

    ModelCar(){}

    ModelCar(String carPlate, String carModel, String carID){
        this.carPlate = carPlate;
        this.carModel = carModel;
        this.carID = carID;
    }
}
