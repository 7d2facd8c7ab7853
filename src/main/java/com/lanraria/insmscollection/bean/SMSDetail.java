/*
 * A plain holder filled field by field through its setters, as GetNextMessageContent.toSMSDetail
 * fills it from one JSON message object, and read back through its getters. No value is checked or
 * converted, so a caller that needs a number must parse the text itself.
 */
package com.lanraria.insmscollection.bean;

/**
 * A message as the backend lists it, with its author, counts and date. Every field is a String,
 * counts included.
 */
public class SMSDetail {

    /**
     * Sent as the "id" parameter when GetSingleMessageDetail asks for one message.
     */
    String id;
    /**
     * The message text, taken from the "sms" key.
     */
    String SMS;
    String gmail_id;
    String author;
    /**
     * Read from "like"; "unlike" and "rate" are filled the same way from their own keys.
     */
    String like;
    String unlike;
    String rate;
    String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSMS() {
        return SMS;
    }

    public void setSMS(String SMS) {
        this.SMS = SMS;
    }

    public String getGmail_id() {
        return gmail_id;
    }

    public void setGmail_id(String gmail_id) {
        this.gmail_id = gmail_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getUnlike() {
        return unlike;
    }

    public void setUnlike(String unlike) {
        this.unlike = unlike;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
