/*
 * Holds one user's profile as plain public fields that Gson reads and writes by name, so field
 * names are the JSON keys. The head-image helpers treat headImgList as optional: reads return null
 * or do nothing when it is absent, and getHeadImageList creates it on first use. clone goes
 * through a JSON round trip, so every nested list and object in the copy is new.
 */
package com.cydelor.login;

import android.support.annotation.StringRes;

import com.cydelor.challenge.R;
import com.cydelor.login.model.Hobbies;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account of the signed-in user, or another user's profile, as the login API sends it and as
 * it is stored (JSON) in the "sp_name_user" preferences.
 */
public class UserInfo {

    public String uid;
    public String token;
    public String userName;
    public String location;
    public String hometown;
    public String description;

    /**
     * 1 male, 2 female.
     */
    public int gender;

    /**
     * ms; Long.MIN_VALUE when unset.
     */
    public long birthTime = Long.MIN_VALUE;

    /**
     * km; -1 when unknown.
     */
    public long distance = -1;

    /**
     * Seconds since the last activity; below 0 when unknown.
     */
    public long afterLastActTime = -1;

    public int headImgNum;
    public int likeState;
    public long beLikedNum;

    /**
     * Head image URLs, or local paths of images not uploaded yet; index 0 is the avatar.
     */
    public List<String> headImgList;

    /**
     * Local files of head images uploaded from this device, by their URL.
     */
    public Map<String, String> headImageMap = new HashMap<>();

    /**
     * Indexes of head images that the server found illegal.
     */
    public List<Integer> illegalHeadImgIdx;

    public List<Work> works;
    public List<Education> educations;
    public List<String> likes;
    public List<Integer> likeTagStatus;
    public List<Hobbies> mHobbies;

    /**
     * Top thumbnails of the user's challenge gallery.
     */
    public List<String> galleryList;

    public static class Work {
        public String employer;

        public Work() {
        }
    }

    public static class Education {
        public String school;

        public Education() {
        }
    }

    /**
     * A deep copy, so an edited copy leaves the stored account as it was.
     */
    @Override
    public UserInfo clone() {
        Gson gson = new Gson();
        // Gson leaves null fields out of the JSON, so in the copy they keep their initializer
        // values: null for most lists, an empty map for headImageMap.
        return gson.fromJson(gson.toJson(this), UserInfo.class);
    }

    /**
     * The live list: changes to it change this user.
     */
    public List<String> getHeadImageList() {
        // Created on first use so callers can add to it directly.
        if (headImgList == null) {
            headImgList = new ArrayList<>();
        }
        return headImgList;
    }

    /**
     * null when there is no image at that index.
     */
    public String getHeadImageUrl(int index) {
        // Example: with two images, index 2 or -1 gives null rather than throwing.
        if (headImgList == null || index < 0 || index >= headImgList.size()) {
            return null;
        }
        return headImgList.get(index);
    }

    public void addHeadImage(String url) {
        // Null and empty strings are ignored; duplicates are added.
        if (url == null || url.isEmpty()) {
            return;
        }
        getHeadImageList().add(url);
    }

    public void removeHeadImage(int index) {
        // Out-of-range indexes are ignored. Later images shift down one place, so removing index 0
        // makes the next image the avatar.
        if (headImgList != null && index >= 0 && index < headImgList.size()) {
            headImgList.remove(index);
        }
    }

    public List<String> getGalleryList() {
        return galleryList;
    }

    public void updateGalleryList(List<String> list) {
        // Stores a copy, so later changes to the caller's list do not reach this user;
        // getGalleryList returns the stored list itself.
        galleryList = list == null ? null : new ArrayList<>(list);
    }

    /**
     * The text of gender 1 or 2; callers show only those two.
     */
    @StringRes
    public int getGender() {
        // Any other gender, including 0 when unset, gives the female text.
        return gender == 1 ? R.string.sc_text_setting_gender_male : R.string.sc_text_setting_gender_female;
    }
}
