/*
 * Parses a JSON server response into home button entries. parseResponse checks that status equals
 * SUCCESS, then reads the fixed keys 992, 999 and 991 from the data object in that order, adding
 * one HomeButtonInfo per key. getInfo triggers parsing and returns copies as an array. A
 * successful parse or a JSON error marks the response as parsed, so entries are added only once.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeButtonConfig extends BaseResponse {
    private static final String STATUS_SUCCESS = "SUCCESS";
    private static final String TAG = "HomeButtonConfig";

    private List<HomeButtonInfo> mList = new ArrayList<HomeButtonInfo>();

    /**
     * Each key must exist inside data; a missing one throws JSONException, which stops the loop
     * and keeps the entries added so far.
     */
    private String[] mStatusGoup = new String[] {"992", "999", "991"};

    protected HomeButtonConfig(String json) {
        super(json);
    }

    /**
     * Returns null when no entries were parsed, for example after a failed status or with no data;
     * each element is a new HomeButtonInfo holding the five copied fields.
     */
    public HomeButtonInfo[] getInfo() {
        parseResponse();
        if (mList != null && mList.size() > 0) {
            HomeButtonInfo[] infos = new HomeButtonInfo[mList.size()];
            for (int i = 0; i < mList.size(); i++) {
                infos[i] = new HomeButtonInfo();
                infos[i].mThumbUrl = mList.get(i).mThumbUrl;
                infos[i].mText = mList.get(i).mText;
                infos[i].mType = mList.get(i).mType;
                infos[i].mHomeStatus = mList.get(i).mHomeStatus;
                infos[i].mDestUrl = mList.get(i).mDestUrl;
            }
            return infos;
        }
        return null;
    }

    @Override
    protected void parseResponse() {
        if (!mParsed) {
            if (mJson != null) {
                try {
                    JSONObject parser = new JSONObject(mJson);
                    if (parser.getString("status").equals(STATUS_SUCCESS)) {
                        mStatus = 0;
                    } else {
                        mStatus = 1;
                    }
                    // a failed response is not marked as parsed
                    if (mStatus != 0) {
                        return;
                    }
                    if (parser.has("data")) {
                        JSONObject obj = parser.getJSONObject("data");
                        for (int i = 0; i < mStatusGoup.length; i++) {
                            JSONObject item = obj.getJSONObject(mStatusGoup[i]);
                            // Type 1 carries its own nested data object; any other type yields a
                            // placeholder with only the key as status and mType 0. Example: 992
                            // with type 1 and 999 with type 0 give a filled entry, then a
                            // placeholder.
                            if (item.getString("type").equals("1")) {
                                JSONObject jsonItem = item.getJSONObject("data");
                                HomeButtonInfo info = new HomeButtonInfo(jsonItem, this.mStatusGoup[i]);
                                this.mList.add(info);
                            } else {
                                HomeButtonInfo info1 = new HomeButtonInfo();
                                info1.mHomeStatus = this.mStatusGoup[i];
                                info1.mType = "0";
                                this.mList.add(info1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.mParsed = true;
            }
        }
    }
}
