/*
 * Parses the JSON text of a push notification into an alert plus either a treasure id or a message
 * id. All parsing happens in the constructor, and the setters let callers change the fields
 * afterwards.
 */
package com.pritaro.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataModel {

    private String mAlert;
    private String mTreasureId;
    private String mMessageId;

    public PushDataModel(String _jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(_jsonString);

            setmAlert(jsonObject.getString("alert"));
            // The treasure id takes precedence, and the message id is read only when it is absent,
            // so at most one of the two is set.
            if (jsonObject.has("treasureId"))
                setmTreasureId(jsonObject.getString("treasureId"));
            else
                setmMessageId(jsonObject.getString("messageId"));

        } catch (JSONException e) {
            // On bad JSON or a missing required key, the error is only printed, and any field not
            // yet set stays null.
            e.printStackTrace();
        }
    }

    public String getmAlert() {
        return mAlert;
    }

    public void setmAlert(String mAlert) {
        this.mAlert = mAlert;
    }

    public String getmTreasureId() {
        return mTreasureId;
    }

    public void setmTreasureId(String _treasureId) {
        this.mTreasureId = _treasureId;
    }

    public String getmMessageId() {
        return mMessageId;
    }

    public void setmMessageId(String _messageId) {
        this.mMessageId = _messageId;
    }

}
