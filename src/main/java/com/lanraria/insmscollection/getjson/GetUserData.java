package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Fetches a user's name, about text and picture name by email. An unknown email throws
 * IOException.
 */
public class GetUserData {

    public User getJson(Context context, String email) throws IOException, JSONException {
        JSONObject user = JsonClient.get(context, "user_data.php", "email", email);
        return new User(user.getString("name"), user.getString("about_you"), user.getString("image"));
    }
}
