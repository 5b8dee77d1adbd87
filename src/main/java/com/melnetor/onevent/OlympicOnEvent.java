/*
 * Reports Olympic feature usage to StatApi through one lazily created shared instance, with each
 * method sending under fixed event ids and at most two string parameters. Some ids are reused with
 * different values, such as the image pick event, which is told apart only by an "album" or
 * "capture" pick_way value. Sharing sends two events in a row: the detailed one with channel and
 * star, then a parameterless click event.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;

public class OlympicOnEvent {

    /**
     * Created on the first getInstance call and never reset; the private constructor keeps this
     * the only instance.
     */
    private static OlympicOnEvent mInstacne = null;
    /////////////////////Enter////////////////////////////
    private static final String EVENT_ID_ENTER = "olympic_click";
    private static final String KEY_ENTER_NAME = "from";

    ////////////////////tente////////////////////////////
    private static final String EVENT_ID_TENTE = "olympic_click_tente";

    ///////////////////way//////////////////////////////
    private static final String EVENT_ID_TENTE_WAY = "olympic_pick_image";
    private static final String KEY_WAY = "pick_way";

    //////////////////share/////////////////////////////

    private static final String EVENT_ID_SHARE = "olympic_share001";
    private static final String KEY_CHANNEL = "share_channel";
    private static final String KEY_STAR = "star";

    //////////////////back/////////////////////////////
    private static final String EVENT_ID_EXIT = "olympic_exit";
    private static final String KEY_ACTIVITY_NAME = "page_name";


    ///////////////////try again/////////////////////////////
    private static final String EVENT_ID_TRY_AGAIN = "olympic_try_again";

    private OlympicOnEvent() {

    }

    public static OlympicOnEvent getInstance() {
        if(mInstacne == null) {
            mInstacne = new OlympicOnEvent();
        }
        return mInstacne;
    }


    /**
     * The caller's name is sent unchanged as the "from" value.
     */
    public void onEventEnter(Context context, String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_ENTER_NAME, name);
        StatApi.onEvent(context, EVENT_ID_ENTER,map);
    }

    public void onEventClickTente(Context context) {
        StatApi.onEvent(context, EVENT_ID_TENTE);
    }

    public void onEventClickAlbum(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_WAY, "album");
        StatApi.onEvent(context, EVENT_ID_TENTE_WAY, map);
    }

    public void onEventClickCapture(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_WAY, "capture");
        StatApi.onEvent(context, EVENT_ID_TENTE_WAY, map);
    }


    public void onEventShare(Context context, String channel, int star) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_CHANNEL, channel);
        // The star count is sent as decimal text, e.g. 4 becomes "4", because the map holds only
        // strings.
        map.put(KEY_STAR, "" + star);
        StatApi.onEvent(context, EVENT_ID_SHARE, map);

        // share click event without arguments
        StatApi.onEvent(context, "olympic_share_click");

    }

    public void onEventClickTryAgain(Context context) {
        StatApi.onEvent(context, EVENT_ID_TRY_AGAIN);
    }

    /**
     * Records leaving a page under the exit event, with the page name as the only parameter.
     */
    public void onEventClickBack(Context context, String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_ACTIVITY_NAME, name);
        StatApi.onEvent(context, EVENT_ID_EXIT, map);
    }

}
