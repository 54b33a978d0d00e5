/*
 * Plain holder for a news item's id, title, description, image location and date, matching
 * news_table's five columns.
 */
package com.dalverex.andriod.bubble;

class ModelNews {

    String title, id, imgLocation, desc, date;

    ModelNews(){}

    ModelNews(String id, String title, String desc, String img, String date){
        this.title = title;
        this.id = id;
        this.desc = desc;
        imgLocation = img;
        this.date = date;
    }
}
