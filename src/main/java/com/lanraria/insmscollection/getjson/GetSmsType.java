/*
 * Requests sms_types.php and reads the "types" array as plain strings, not as objects.
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the names of the message categories, in the backend's order.
 */
public class GetSmsType {

    public ArrayList<String> getJson(Context context) throws IOException, JSONException {
        JSONArray types = JsonClient.get(context, "sms_types.php").getJSONArray("types");
        ArrayList<String> list = new ArrayList<String>();
        // An empty array gives an empty list. A failed request throws before any name is read.
        for (int i = 0; i < types.length(); i++) {
            list.add(types.getString(i));
        }
        return list;
    }
}
