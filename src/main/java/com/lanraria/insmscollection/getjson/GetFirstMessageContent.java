/*
 * Uses GetNextMessageContent with offset 0, so the first page goes through the same request and
 * parsing as every later page.
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.SMSDetail;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the first page of a category's messages.
 */
public class GetFirstMessageContent {

    public ArrayList<SMSDetail> getJson(Context context, String type) throws IOException, JSONException {
        return new GetNextMessageContent().getJson(context, 0, type);
    }
}
