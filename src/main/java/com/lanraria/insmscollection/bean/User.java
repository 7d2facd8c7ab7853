/*
 * Holds a user's name, self-description and image value as strings. The three-argument constructor
 * fills all three in that order, while the no-argument one leaves them null for the setters to
 * fill.
 */
package com.lanraria.insmscollection.bean;

public class User {

    String name;
    String about_you;
    String image;

    public User() {
    }

    public User(String name, String about_you, String image){
        this.name=name;
        this.about_you=about_you;
        this.image=image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout_you() {
        return about_you;
    }

    public void setAbout_you(String about_you) {
        this.about_you = about_you;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
