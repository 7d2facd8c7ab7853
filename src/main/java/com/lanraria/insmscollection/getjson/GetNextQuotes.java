/*
 * Requests quotes.php with the author and an offset and turns each object of the "quotes" array
 * into a Thought. It takes the id, text, author and picture name from "id", "thought", "author"
 * and "img".
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.Thought;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the page of an author's thoughts that starts after the first offset ones.
 */
public class GetNextQuotes {

    public ArrayList<Thought> getJson(Context context, String author, int offset) throws IOException, JSONException {
        JSONArray quotes = JsonClient.get(context, "quotes.php", "author", author, "offset", String.valueOf(offset)).getJSONArray("quotes");
        ArrayList<Thought> list = new ArrayList<Thought>();
        // An empty array gives an empty list. Any missing key throws JSONException, and the page
        // is lost.
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject item = quotes.getJSONObject(i);
            Thought thought = new Thought();
            thought.setId(item.getString("id"));
            thought.setthought(item.getString("thought"));
            thought.setAuhtor(item.getString("author"));
            thought.setauhtorImg(item.getString("img"));
            list.add(thought);
        }
        return list;
    }
}
