package com.lanraria.insmscollection.getjson;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;

/**
 * Sends a rating of a message. The backend keeps one rating per email and message.
 */
public class AddRate {

    public String addRate(Context context, String id, String email, String rate) throws IOException, JSONException {
        return JsonClient.get(context, "add_rate.php", "id", id, "email", email, "rate", rate).getString("status");
    }
}
