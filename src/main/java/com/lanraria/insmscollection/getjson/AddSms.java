package com.lanraria.insmscollection.getjson;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;

/**
 * Adds a message to its category on the backend and returns the backend's status text.
 */
public class AddSms {

    public String addSms(Context context, String sms, String gmail_id, String type, String author, String date) throws IOException, JSONException {
        return JsonClient.get(context, "add_sms.php", "sms", sms, "gmail_id", gmail_id, "type", type, "author", author, "date", date).getString("status");
    }
}
