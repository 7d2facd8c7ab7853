package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Makes one GET request to a page of the backend, whose base address is the server_url string
 * resource, and parses the answer as a JSON object. An answer that is not 2xx throws IOException.
 */
class JsonClient {

    /**
     * nameValues are the query parameters as name, value, name, value...; each is URL-encoded.
     */
    static JSONObject get(Context context, String page, String... nameValues) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(context.getString(R.string.server_url)).append(page);
        for (int i = 0; i < nameValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
