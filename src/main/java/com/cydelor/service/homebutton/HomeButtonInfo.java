/*
 * Home button entry that fills the inherited BaseButtonInfo fields from the JSON keys home_status,
 * imageUrl, text, type and link, each only when present.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseButtonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeButtonInfo extends BaseButtonInfo {

    public HomeButtonInfo() {
    }

    protected HomeButtonInfo(JSONObject obj, String status) throws JSONException {
        super(obj);
        // Set after super(obj) returns, so this status wins over any home_status read during that
        // call.
        this.mHomeStatus = status;
    }

    @Override
    protected void parseObject() throws JSONException {
        if (this.obj.has("home_status")) {
            this.mHomeStatus = this.obj.getString("home_status");
        }
        if (this.obj.has("imageUrl")) {
            this.mThumbUrl = this.obj.getString("imageUrl");
        }
        if (this.obj.has("text")) {
            this.mText = this.obj.getString("text");
        }
        if (this.obj.has("type")) {
            this.mType = this.obj.getString("type");
        }
        if (this.obj.has("link")) {
            this.mDestUrl = this.obj.getString("link");
        }
    }
}
