/*
 * Shared-preference file and key names plus intent-extra keys for sticker, makeup, share and
 * edit-mode switching; senders and receivers must use these exact strings.
 */
package com.melnetor.gallery;

public class Variables {

    //sp
    public final static String SP_NAME = "config_pref";
    public final static String SP_KEY_SETTING_HOME_OPEN = "setting_home_open";

    public final static String EXTRA_KEY_GO_TO_STICKER = "go_to_sticker";
    //Sticker
    public final static String EXTRA_KEY_STICKER_TYPE = "sticker_type";
    //makeup
    public final static String EXTRA_KEY_MAKEUP_TYPE = "makeup_resfolder_name";
    public final static String EXTRA_KEY_FROM_SHARE = "fromShare";

    // switch-mode static
    public final static int EDIT_MODE_MAIN = 0;

    public final static String EXTRA_SWITCH_MODE = "extra_switch_mode";


}
