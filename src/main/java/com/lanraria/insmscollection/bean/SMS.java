/*
 * Holds an id and a text, both strings. The no-argument constructor leaves both null until the
 * setters run.
 */
package com.lanraria.insmscollection.bean;

public class SMS {

    String _id;
    String SMS;

    public SMS(){}

    public SMS(String id, String sms){
        this._id=id;
        this.SMS=sms;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSMS() {
        return SMS;
    }

    public void setSMS(String SMS) {
        this.SMS = SMS;
    }
}
