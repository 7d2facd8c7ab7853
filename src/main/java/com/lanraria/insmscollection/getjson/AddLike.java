package com.lanraria.insmscollection.getjson;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;

/**
 * Sends a vote on a message: like "1" for a like, "2" for an unlike. The backend keeps one vote
 * per email and message.
 */
public class AddLike {

    public String addLike(Context context, String id, String email, String like) throws IOException, JSONException {
        return JsonClient.get(context, "add_like.php", "id", id, "email", email, "like", like).getString("status");
    }
}
