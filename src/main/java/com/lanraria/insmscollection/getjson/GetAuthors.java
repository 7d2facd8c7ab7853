/*
 * Calls authors.php with no parameters through JsonClient and turns each object of the "authors"
 * array into an Author, keeping the array's order.
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.Author;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the authors of thoughts, each with the name of its picture.
 */
public class GetAuthors {

    public ArrayList<Author> getJson(Context context) throws IOException, JSONException {
        JSONArray authors = JsonClient.get(context, "authors.php").getJSONArray("authors");
        ArrayList<Author> list = new ArrayList<Author>();
        // An empty array gives an empty list. An object without "name" or "img" throws
        // JSONException, and no list is returned.
        for (int i = 0; i < authors.length(); i++) {
            JSONObject item = authors.getJSONObject(i);
            Author author = new Author();
            author.setAuthorName(item.getString("name"));
            author.setAuthorImg(item.getString("img"));
            list.add(author);
        }
        return list;
    }
}
