/*
 * Holds one scene's id, name, icon, new flag, modification time and material ids, set through
 * constructors, factories or setters. Identity is the scene id alone: equals and hashCode both use
 * it, so createById gives a lookup key that matches any full scene with the same id. The class is
 * Serializable and also Parcelable, and writeToParcel and the Parcel constructor must move fields
 * in the same order.
 */
package com.cydelor.sticker.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 通名专辑
 */
public class Scene implements Parcelable, Serializable {

    public static final String LOCAL_PROMOTION_NAME = "promotion";
    public static final String LOCAL_SCENE_ICON = "local_scene_icon";
    public static final String LOCAL_SCENE_NAME = "HOT";
    public static final int HOT_SCENE_ID = 150;
    public static final int MY_SCENE_ID = -1;
    private int sceneId;
    private String sceneName;
    private int isNew;
    private String sceneIcon;
    private long gmtModified;
    private String[] materialID;


    public Scene() {
    }

    /**
     * Arguments come in a different order than they are stored. gmtModified and materialID are
     * left at 0 and null.
     */
    public Scene(int sceneId, String name, String icon, int is_new) {
        this.sceneName = name;
        this.sceneIcon = icon;
        this.isNew = is_new;
        this.sceneId = sceneId;
    }

    /**
     * Builds the marker scene that isTest recognises: id -100, name "Test", the local icon name
     * and isNew 1.
     */
    public static Scene createTest() {
        Scene scene = new Scene(-100, "Test", LOCAL_SCENE_ICON, 1);
        return scene;
    }

    /**
     * Both the id and the exact, case-sensitive name must match. A scene with id -100 but any
     * other name is not a test scene.
     */
    public boolean isTest() {
        return getSceneId() == -100 && "Test".equals(getSceneName());
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneIcon() {
        return sceneIcon;
    }

    public void setSceneIcon(String sceneIcon) {
        this.sceneIcon = sceneIcon;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String[] getMaterialID() {
        return materialID;
    }

    public void setMaterialID(String[] materialID) {
        this.materialID = materialID;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "materialID=" + Arrays.toString(materialID) +
                ", scene_id=" + sceneId +
                ", is_new=" + isNew +
                ", scene_icon='" + sceneIcon + '\'' +
                ", scene_name='" + sceneName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof already rejects null. Name, icon and every other field are ignored, so two
        // scenes with id 150 are equal whatever else differs.
        if (obj != null && obj instanceof Scene) {
            return ((Scene) obj).getSceneId() == this.getSceneId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, so scenes work as HashMap or
        // HashSet keys by id.
        return sceneId;
    }

    /**
     * Only sceneId is set. Because equality is by id, this is enough to find or remove a matching
     * scene in a collection.
     */
    public static Scene createById(int sceneId){
        Scene scene = new Scene();
        scene.sceneId = sceneId;
        return scene;
    }

    public boolean isFakeSticker(){
        return String.valueOf(sceneId).equals(Sticker.FAKE_STICKER_RES_ICON);
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    // -------------- for Parcelable ----------------
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as name, icon, isNew, id, and the Parcel constructor reads them back in that
     * same order, so any change here must be mirrored there. gmtModified and materialID are not
     * written, so a scene rebuilt from a Parcel has 0 and null for them.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneName);
        dest.writeString(sceneIcon);
        dest.writeInt(isNew);
        dest.writeInt(sceneId);
    }

    /**
     * Reads must follow writeToParcel's order. Reading an int where a string was written would
     * shift every later field.
     */
    protected Scene(Parcel in) {
        sceneName = in.readString();
        sceneIcon = in.readString();
        isNew = in.readInt();
        sceneId = in.readInt();
    }
}
