/*
 * Parses a sticker Config JSON into StickerInfo objects. createStickerInfoByJson walks the
 * "stickers" array, reads each entry with defaults for missing keys and records the largest frame
 * count it sees. cretePointByString turns "x,y" text into two ints and is reused to read
 * "major.minor" versions. The maximum is kept on the parsing instance, so getMaxFrameCount must be
 * read after the parse it belongs to.
 */
package com.cydelor.stickersdk.sticker;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One entry of a sticker Config's "stickers" list: its frames, how long each frame shows, and the
 * conditions (face count, camera, orientation, mouth, blink, linked stickers) under which it shows.
 * The same object is handed to the native StickerEngine with each of its frames.
 */
public class StickerInfo {
    public String name;
    /** Borrow the frames and animation of the sticker of this name. */
    public String sourceName;
    /** Background music file name under Scene/BGM, without ".m4a". */
    public String bgm;
    /** 1 and 6 show without a face, 3 is pasted only into pictures of a distortion sticker. */
    public int type;
    public int frameCount;
    /** Camera frames each sticker frame stays. */
    public int frameDuration;
    /** Frame numbers to show in order instead of 0..frameCount-1. */
    public int[] frameSequence;
    /**
     * Start empty and are filled by readSet; a condition listed twice is kept once.
     */
    public Set<String> dependentCondition = new HashSet<String>();
    public Set<String> loopConditions = new HashSet<String>();
    public int animateLoop;
    /** Names of stickers that hide this one while they show. */
    public Map<String, Object> linkAge;
    public VersionNumber versionNumber;

    /**
     * Holds the result of the last createStickerInfoByJson call on this instance, not anything
     * about the parsed entries.
     */
    private int mMaxFrameCount = 0;

    /**
     * Parses "x,y" (braces allowed) into two ints; anything else gives {0, 0}.
     */
    public static int[] cretePointByString(String text) {
        int[] point = {0, 0};
        if (TextUtils.isEmpty(text)) {
            return point;
        }
        String[] parts = text.replace("{", "").replace("}", "").split(",");
        // Examples: "{3, 5}" gives {3, 5} and "7" gives {7, 0}. "3,x" gives {0, 0}, because a
        // failure part-way returns a fresh zero pair instead of the half-filled one. Parts after
        // the second are ignored.
        try {
            for (int i = 0; i < 2 && i < parts.length; i++) {
                point[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[]{0, 0};
        }
        return point;
    }

    /**
     * Parses the "stickers" list of a Config text, null when it has none or cannot be read.
     * getMaxFrameCount then gives the largest frame count among them.
     */
    public StickerInfo[] createStickerInfoByJson(String json) {
        // Reset at the start, so each call reports only its own entries.
        mMaxFrameCount = 0;
        try {
            JSONArray array = new JSONObject(json).optJSONArray("stickers");
            // A missing list and an empty list both give null, not an empty array.
            if (array == null || array.length() == 0) {
                return null;
            }
            StickerInfo[] infos = new StickerInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                StickerInfo info = new StickerInfo();
                info.name = obj.optString("name");
                info.sourceName = obj.optString("sourceName");
                info.bgm = obj.optString("bgm");
                info.type = obj.optInt("type");
                info.frameCount = obj.optInt("frameCount");
                // A missing frameDuration defaults to 1. Other missing numbers default to 0, and
                // missing texts to an empty string.
                info.frameDuration = obj.optInt("frameDuration", 1);
                info.animateLoop = obj.optInt("animateLoop");
                JSONArray sequence = obj.optJSONArray("frameSequence");
                // frameSequence stays null when it is absent or empty. A non-integer entry throws,
                // and the whole parse then returns null.
                if (sequence != null && sequence.length() > 0) {
                    info.frameSequence = new int[sequence.length()];
                    for (int k = 0; k < sequence.length(); k++) {
                        info.frameSequence[k] = sequence.getInt(k);
                    }
                }
                readSet(obj.optJSONArray("dependentCondition"), info.dependentCondition);
                readSet(obj.optJSONArray("loopConditions"), info.loopConditions);
                // linkAge stays null when absent. Its values are kept as their JSON types, not
                // converted.
                JSONObject link = obj.optJSONObject("linkAge");
                if (link != null) {
                    info.linkAge = new HashMap<String, Object>();
                    for (Iterator<String> keys = link.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        info.linkAge.put(key, link.get(key));
                    }
                }
                // Dots become commas so cretePointByString can read the version. For example,
                // "2.1" builds VersionNumber from 2 and 1, "2.1.3" drops the 3, and a missing
                // version gives 0 and 0.
                int[] version = cretePointByString(obj.optString("version").replace('.', ','));
                info.versionNumber = new VersionNumber(version[0], version[1]);
                mMaxFrameCount = Math.max(mMaxFrameCount, info.frameCount);
                infos[i] = info;
            }
            return infos;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds to the given set and does nothing when the array is missing.
     */
    private static void readSet(JSONArray array, Set<String> out) throws JSONException {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                out.add(array.getString(i));
            }
        }
    }

    public int getMaxFrameCount() {
        return mMaxFrameCount;
    }
}
