package com.lanraria.insmscollection.getjson;

import android.content.Context;

import com.lanraria.insmscollection.bean.SMSDetail;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches one message with its current likes, unlikes, rate, author and date.
 */
public class GetSingleMessageDetail {

    public SMSDetail getJson(Context context, String id) throws IOException, JSONException {
        return GetNextMessageContent.toSMSDetail(JsonClient.get(context, "message_detail.php", "id", id).getJSONObject("message"));
    }
}
