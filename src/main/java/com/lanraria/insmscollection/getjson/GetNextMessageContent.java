/*
 * Requests messages.php with the category type and an offset and turns each object of the
 * "messages" array into an SMSDetail, keeping the array's order. The backend decides how many
 * messages a page holds. toSMSDetail is also used by GetSingleMessageDetail, so a list entry and a
 * single message are read from the same keys.
 */
package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.SMSDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the page of a category's messages that starts after the first offset ones.
 */
public class GetNextMessageContent {

    public ArrayList<SMSDetail> getJson(Context context, int offset, String type) throws IOException, JSONException {
        // The offset is sent as text, so 20 becomes "offset=20". JsonClient URL-encodes the type.
        JSONArray messages = JsonClient.get(context, "messages.php", "type", type, "offset", String.valueOf(offset)).getJSONArray("messages");
        ArrayList<SMSDetail> list = new ArrayList<SMSDetail>();
        for (int i = 0; i < messages.length(); i++) {
            list.add(toSMSDetail(messages.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Each of the eight keys must be present, or getString throws JSONException. A numeric JSON
     * value comes back as its text.
     */
    static SMSDetail toSMSDetail(JSONObject message) throws JSONException {
        SMSDetail detail = new SMSDetail();
        detail.setId(message.getString("id"));
        detail.setSMS(message.getString("sms"));
        detail.setGmail_id(message.getString("gmail_id"));
        detail.setAuthor(message.getString("author"));
        detail.setLike(message.getString("like"));
        detail.setUnlike(message.getString("unlike"));
        detail.setRate(message.getString("rate"));
        detail.setDate(message.getString("date"));
        return detail;
    }
}
