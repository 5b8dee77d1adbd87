/*
 * Parses the 3D sticker list from a sticker Config's JSON text into an array of name and
 * temple-length records, all or nothing.
 */
package com.cydelor.stickersdk.sticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a sticker Config's "threeDStickers" list, such as 3D glasses.
 */
public class ThreeDimenStickerInfo {
    public String name;
    public int templeLength;

    /**
     * Null when the Config has no 3D entries or cannot be parsed.
     */
    public ThreeDimenStickerInfo[] create3DStickerInfoByJson(String json) {
        try {
            // optJSONArray gives null when the key is absent or is not an array, and that takes
            // the same null return as an empty list.
            JSONArray array = new JSONObject(json).optJSONArray("threeDStickers");
            if (array == null || array.length() == 0) {
                return null;
            }
            ThreeDimenStickerInfo[] infos = new ThreeDimenStickerInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws here and makes the whole result null; missing fields
                // fall back to "" and 0.
                JSONObject obj = array.getJSONObject(i);
                infos[i] = new ThreeDimenStickerInfo();
                infos[i].name = obj.optString("name");
                infos[i].templeLength = obj.optInt("templeLength");
            }
            return infos;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
