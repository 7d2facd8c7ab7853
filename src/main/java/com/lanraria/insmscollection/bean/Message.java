package com.lanraria.insmscollection.bean;

/**
 * A message of the local message cache: its text and its category type.
 */
public class Message {

    String message;
    String type;

    public Message(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
