/*
 * Uses GetNextQuotes with offset 0, sharing its request and parsing; later pages come from
 * GetNextQuotes with a larger offset.
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.Thought;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the first page of an author's thoughts.
 */
public class GetQuotes {

    public ArrayList<Thought> getJson(Context context, String author) throws IOException, JSONException {
        return new GetNextQuotes().getJson(context, author, 0);
    }
}
