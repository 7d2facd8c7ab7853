package com.lanraria.insmscollection.bean;

/**
 * A message saved to the favourites.
 */
public class MyMessage {

    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
