package com.lanraria.insmscollection.getjson;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;

/**
 * Registers the user's email with the backend. Returns its status: "registered" or "exists".
 */
public class AddUserEmail {

    public String addEmail(Context context, String email) throws IOException, JSONException {
        return JsonClient.get(context, "register_email.php", "email", email).getString("status");
    }
}
