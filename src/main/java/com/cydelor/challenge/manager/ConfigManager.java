/*
 * Persists app-side flags, counters and settings in Android SharedPreferences through static
 * helpers that hold no instance state. Most values live in one shared file named by
 * SP_NAME_CHALLENGE_CONFIG. The daily and bought like, super like and cancel counts, the
 * update-photo marker and the new-message flag go to a per-account file chosen by getConfigName.
 * One-shot prompts use a read/save pair: a need or has method reports the flag, and a matching
 * save method flips it after the prompt. The rate prompt depends on call order: saveAppOut counts
 * opens and matches per version name, needShowRateDialog reads those counts and records each
 * prompt, and saveRateAppConfig stops prompting for the rest of that version.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;

/**
 * Holds only constants and static methods. Every method opens its preferences file by name on each
 * call, and apply() updates the in-memory values at once, so a value written by one helper is seen
 * by the next read of the same file.
 */
public class ConfigManager {
    /**
     * Used as is for the shared file, and as the prefix of the per-account file in getConfigName,
     * so the two file names differ only by the appended uid.
     */
    public static final String SP_NAME_CHALLENGE_CONFIG = "challenge_config_";
    public static final String TAG = "LanrovoConfig";

    /**
     * These four keys are read by getUserSetting only as fallbacks while no JSON setting config
     * has been saved: the age and distance keys through getValue, and the not-recommended key
     * through getSettingNotRecommended.
     */
    public static final String SP_KEY_MIN_AGE = "setting_min_age";
    public static final String SP_KEY_MAX_AGE = "setting_max_age";
    public static final String SP_KEY_MAX_DISTANCE = "setting_max_distance";
    public static final String SP_KEY_NOT_RECOMMENDED = "setting_not_recommended";
    /**
     * String.format templates: the first %s takes the channel id and the second the user id,
     * giving one start and one end timestamp per pair.
     */
    private static final String SP_KEY_MESSAGE_LIST_SYNC_START_TIME = "message_list_start_time_%s_with_%s";
    private static final String SP_KEY_MESSAGE_LIST_SYNC_END_TIME = "message_list_end_time_%s_with_%s";
    private static final String SP_KEY_RECEIVE_NEW_MSG = "notification_has_new_msg";

    public static final String SP_KEY_SHOW_ME_GENDER = "show_me_gender";
    public static final String SP_KEY_BIRTHDAY_ENABLE = "key_birthday_enable";
    public static final String SP_KEY_COMPLETE_PROFILE_TEST = "key_complete_profile_test";
    public static final String SP_KEY_DATING_ENABLE = "key_dating_enable";
    public static final String SP_KEY_PERMISSION_REQUEST = "show_permission_request_tip";
    public static final String SP_KEY_SHOW_NOTIFY_DIALOG = "has_show_notify";
    public static final String SP_KEY_SHOW_SETTING_DIALOG = "has_show_setting_dialog";
    public static final String SP_KEY_SHOW_GUIDANCE = "show_vote_guidance";
    public static final String SP_KEY_SHOW_SUPER_LIKE_GUIDANCE = "show_super_like_guidance";
    public static final String SP_KEY_SHOW_CANCEL_GUIDANCE = "show_cancel_guidance";
    public static final String SP_KEY_SHOW_SUPER_LIKE_GUIDANCE_DIALOG = "show_super_like_guidance_dialog";
    public static final String SP_KEY_SHOW_CANCEL_GUIDANCE_DIALOG = "show_cancel_guidance_dialog";
    /**
     * These are prefixes, not full keys. The update-photo key gets the version code appended, and
     * the three count keys get the CacheUtil date string appended, so each suffix value keeps its
     * own entry.
     */
    public static final String SP_KEY_SHOW_UPDATE_PHOTO = "show_update_picture_in_";
    public static final String SP_KEY_SUPER_LIKE_COUNT = "super_like_in_";
    public static final String SP_KEY_LIKE_COUNT = "like_in_";
    public static final String SP_KEY_CANCEL_COUNT = "cancel_in_";
    /**
     * Bought counts have no date suffix, so they carry over from one date string to the next,
     * unlike the free counts above.
     */
    public static final String SP_KEY_BUY_SUPER_LIKE_COUNT = "user_buy_super_like";
    public static final String SP_KEY_BUY_CANCEL_COUNT = "user_buy_cancel";
    public static final String SP_KEY_USER_PROFILE_UPDATE = "user_profile_update";
    public static final String SP_KEY_USER_SETTING_CONFIG = "user_setting_config";
    public static final String SP_KEY_HAS_SHOWN_QUIT_DIALOG = "has_shown_quit_dialog";
    public static final String SP_KEY_HAS_SHOWN_LIKE_DIALOG = "has_shown_like_dialog";
    public static final String SP_KEY_HAS_SHOWN_SWIPE_LEFT_GUIDE = "as_shown_swipe_left_guide";
    public static final String SP_KEY_HAS_SHOWN_SWIPE_RIGHT_GUIDE = "as_shown_swipe_right_guide";
    public static final String SP_KEY_SHOW_DATING_GUIDANCE = "show_dating_guidance_dialog";
    /**
     * Prefix only; the other user's id is appended, giving one shown flag per user.
     */
    public static final String SP_KEY_SHOW_DATING_MATCH_SUCCESS_WHIT = "match_success_dialog_with_";
    public static final String SP_KEY_FIRST_PROFILE_EDIT = "first_profile_edit";
    public static final String SP_KEY_FIRST_PROFILE_EDIT_DATE = "first_profile_edit_date";
    public static final String SP_KEY_FIRST_ENTER_PROFILE_EDIT_ANIM = "first_enter_profile_edit_anim";
    public static final String SP_KEY_OPEN_TIMES_THIS_VERSION = "this_version_open_times";

    /**
     * Both private keys start with a space, and the stored key includes it, so these entries must
     * be reached through these constants and not retyped.
     */
    private static final String SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION = " this_version_rate_dialog_times";
    private static final String SP_KEY_MATCHED_TIMES_THIS_VERSION = " this_version_matched_times";
    /**
     * Reset to 0 together by updateRateDialogVersion whenever the version name changes.
     */
    public static final String SP_KEY_SHOW_RATE_DIALOG_COUNT = "sc_show_rate_dialog_count";
    public static final String SP_KEY_OPEN_TIMES_THIS_APP = "this_app_open_times";

    public static final String SP_KEY_SHOW_OUT_OF_LIKE_COUNT = "sc_show_out_of_like_count";
    public static final String SP_KEY_SHOW_OUT_OF_LIKE_TIME = "sc_show_out_of_like_time";

    /**
     * Holds the version name that the open, match and rate-prompt counters belong to. saveAppOut
     * rewrites it on a version change, and needShowRateDialog(Context, int) only prompts while it
     * equals the running version.
     */
    public static final String SP_KEY_APP_VERSION_FOR_COUNT = "app_version";
    public static final String SP_KEY_LAST_RATE_APP_VERSION = "rate_app_version";
    public static final String SP_KEY_APP_VERSION_NAME = "sc_sp_app_version_name";

    public static final String SP_KEY_BE_LIKED_COUNT = "push_count_be_liked";

    /**
     * The open-count thresholds are compared as value minus one against the stored count and must
     * match exactly. The match thresholds are compared as at-least against the running total.
     */
    public static final int SHOW_RATE_OPEN_TIMES_FIRST = 8;
    public static final int SHOW_RATE_OPEN_TIMES_SECOND = 24;
    public static final int SHOW_RATE_MATCHED_TIMES_FIRST = 2;
    public static final int SHOW_RATE_MATCHED_TIMES_SECOND = 10;
    /**
     * Totals at which the rewind and super like guidance become due, checked by showRewindGuidance
     * and showSuperLikeGuidance.
     */
    public static final int SHOW_REWIND_DIALOG_TIMES = 50;
    public static final int SHOW_SUPER_LIKE_DIALOG_TIMES = 20;
    /**
     * Default for a date with no stored entry: getLikeTimes and getCancelTimes both fall back to
     * FREE_COUNT_FOR_LIKE.
     */
    public static final int FREE_COUNT_FOR_LIKE = 50;
    public static final int FREE_COUNT_FOR_SUPER_LIKE = 1;

    /**
     * Defaults to true, so the tip stays due until savePermissionTips stores false. The other need
     * methods below follow the same true-by-default pattern.
     */
    public static boolean showPermissionTips(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_PERMISSION_REQUEST, true);
    }

    public static void savePermissionTips(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_PERMISSION_REQUEST, false).apply();
    }

    public static boolean needShowGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SHOW_GUIDANCE, true);
    }

    public static void saveShowGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_GUIDANCE, false).apply();
    }

    public static boolean needShowSuperLike(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE, true);
    }

    /**
     * Clears the super like guidance flag and, through saveShowSuperLikeGuidance, the dialog flag
     * too. After this call both needShowSuperLike and needShowSuperLikeGuidance return false.
     */
    public static void saveShowSuperLike(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE, false).apply();
        saveShowSuperLikeGuidance(context);
    }

    public static boolean needShowCancel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE, true);
    }

    /**
     * Clears both cancel flags, so needShowCancel and needShowCancelGuidance, and with it
     * showRewindGuidance, all stop passing.
     */
    public static void saveShowCancel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE, false).apply();
        saveShowCancelGuidance(context);
    }

    public static void saveShowSuperLikeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE_DIALOG, false).apply();
    }

    /**
     * Also gates showSuperLikeGuidance, so once either saveShowSuperLike or
     * saveShowSuperLikeGuidance has run, that check can no longer pass.
     */
    public static boolean needShowSuperLikeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE_DIALOG, true);
    }

    public static boolean needShowCancelGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE_DIALOG, true);
    }

    public static void saveShowCancelGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE_DIALOG, false).apply();
    }

    /**
     * Reads the count stored under the current CacheUtil date string. A date string with no entry
     * yet yields 1, so each new value starts over without any reset code.
     */
    public static int getSuperLikeTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_SUPER_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), 1);
    }

    /**
     * Without a date suffix the bought count persists until overwritten; it defaults to 0.
     */
    public static int getBuySuperLikeTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_BUY_SUPER_LIKE_COUNT, 0);
    }

    public static void saveBuySuperLikeTimes(Context context, int times) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_BUY_SUPER_LIKE_COUNT, times);
        editor.apply();
    }

    /**
     * Overwrites rather than adds: callers pass the full new count, and the entry is chosen by the
     * date string current at the moment of the call.
     */
    public static void saveSuperLikeTimes(Context context, int times) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_SUPER_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), times);
        editor.apply();
    }

    /**
     * Same per-date pattern as getSuperLikeTimes, but defaulting to FREE_COUNT_FOR_LIKE, 50.
     */
    public static int getLikeTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), FREE_COUNT_FOR_LIKE);
    }

    /**
     * Returns the shared name plus the account uid while UserManager has an account, and the
     * shared name alone otherwise. Counts written with no account therefore land in the shared
     * file and are not seen once an account is present.
     */
    @NonNull
    private static String getConfigName() {
        return (UserManager.getInstance().getMyAccount() != null) ?
            SP_NAME_CHALLENGE_CONFIG + UserManager.getInstance().getMyAccount().uid : SP_NAME_CHALLENGE_CONFIG;
    }

    /**
     * The date string is computed again here, so a save made just after it changes writes to the
     * new date's entry, not the one last read.
     */
    public static void saveLikeTimes(Context context, int times) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), times);
        editor.apply();
    }

    /**
     * Also defaults to FREE_COUNT_FOR_LIKE, so a new date string starts the cancel count at 50.
     */
    public static int getCancelTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_CANCEL_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), FREE_COUNT_FOR_LIKE);
    }

    public static int getBuyCancelTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_BUY_CANCEL_COUNT, 0);
    }

    public static void saveBuyCancelTimes(Context context, int times) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_BUY_CANCEL_COUNT, times);
        editor.apply();
    }

    public static void saveCancelTimes(Context context, int times) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_CANCEL_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), times);
        editor.apply();
    }

    /**
     * Writes true under a key ending in the current version code, in the per-account file, so the
     * marker is per version and per account.
     */
    public static void saveShowUpdatePhotoDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_SHOW_UPDATE_PHOTO + PackageUtils.getVersionCode(context), true);
        editor.apply();
    }

    /**
     * Feature keys are chosen by the caller and share the shared file with every key above, so a
     * caller key equal to one of those constants would overwrite it. A null context or empty key
     * only triggers DebugUtils.Assert(false) and writes nothing.
     */
    public static void setFeatureUsed(Context context, String featureKey) {
        if (context == null || TextUtils.isEmpty(featureKey)) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            sp.edit().putBoolean(featureKey, true).apply();
        }
    }

    public static void setFeatureUnused(Context context, String featureKey) {
        if (context == null || TextUtils.isEmpty(featureKey)) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            sp.edit().putBoolean(featureKey, false).apply();
        }
    }

    /**
     * Returns false both when the key was never set and when the input is rejected, so callers
     * cannot tell the two cases apart.
     */
    public static boolean isFeatureUsed(Context context, String featureKey) {
        boolean result = false;

        if (context == null || TextUtils.isEmpty(featureKey)) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            result = sp.getBoolean(featureKey, false);
        }

        return result;
    }

    /**
     * Only resets SP_KEY_USER_PROFILE_UPDATE to false in the shared file; every other value stays.
     */
    public static void clearCache(Context context) {
        if (context == null) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            sp.edit().putBoolean(SP_KEY_USER_PROFILE_UPDATE, false).apply();
        }
    }

    /**
     * Writes the legacy gender filter that getShowMeGender, and through it the fallback path of
     * getUserSetting, reads back.
     */
    @Deprecated
    public static void setShowMeGender(Context context, int gender) {
        if (context == null) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            sp.edit().putInt(SP_KEY_SHOW_ME_GENDER, gender).apply();
        }
    }

    /**
     * When nothing is stored, the default swaps the account's gender: 1 gives 2, 2 gives 1, and
     * any other value or no account gives 0. A stored value always wins over this default.
     */
    @Deprecated
    public static int getShowMeGender(Context context) {
        int defaultGender = 0;
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        if (userInfo != null) {
            switch (userInfo.gender) {
                case 1:
                    defaultGender = 2;
                    break;
                case 2:
                    defaultGender = 1;
                    break;
                default:
                    defaultGender = 0;
                    break;
            }
        }

        // If context is null, the derived default is returned after the assert.
        int gender = defaultGender;
        if (context == null) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            gender = sp.getInt(SP_KEY_SHOW_ME_GENDER, defaultGender);
        }

        return gender;
    }

    /**
     * Rejects a null context or empty key with an assert and no write, like setFeatureUsed.
     */
    public static void setValue(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            sp.edit().putInt(key, value).apply();
        }
    }

    /**
     * On a null context this returns 0, not defaultValue. Unlike setValue, it does not reject an
     * empty key.
     */
    public static int getValue(Context context, String key, int defaultValue) {
        int result = 0;
        if (context == null) {
            DebugUtils.Assert(false);
        } else {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            result = sp.getInt(key, defaultValue);
        }

        return result;
    }

    /**
     * Due exactly when no prompt has been recorded and the out-of-like count is 2, or one prompt
     * has been recorded and the count is 4. Example: counts 1 and 4 give true; 1 and 3, or 2 and
     * 4, give false. Both counts must match exactly, so a count that moves past 2 or 4 without a
     * check misses that window.
     */
    public static boolean needShowRateDialog(Context context) {
        int showCount = getShowRateDialogCount(context);
        int outOfLikeCount = getOutOfLikeCount(context);
        LogUtils.d(TAG, "ShowRateDialog: showCount = " + showCount + ", outOfLikeCount = " + outOfLikeCount);
        return (showCount == 0 && outOfLikeCount == 2) || (showCount == 1 && outOfLikeCount == 4);
    }

    private static int getShowRateDialogCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_SHOW_RATE_DIALOG_COUNT, 0);
    }

    /**
     * Read-modify-write: stores the count read through getShowRateDialogCount plus one. Because
     * apply() updates memory at once, back-to-back calls each add one.
     */
    public static void saveShowRateDialogCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int curCount = getShowRateDialogCount(context) + 1;
        editor.putInt(SP_KEY_SHOW_RATE_DIALOG_COUNT, curCount);
        editor.apply();
    }

    private static int getOutOfLikeCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_SHOW_OUT_OF_LIKE_COUNT, 0);
    }

    /**
     * Same increment pattern as saveShowRateDialogCount, for the count that
     * needShowRateDialog(Context) compares against 2 and 4.
     */
    public static void saveOutOfLikeCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int curCount = getOutOfLikeCount(context) + 1;
        editor.putInt(SP_KEY_SHOW_OUT_OF_LIKE_COUNT, curCount);
        editor.apply();
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public static long getOutOfLikeTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_SHOW_OUT_OF_LIKE_TIME, 0);
    }

    public static void saveOutOfLikeTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_KEY_SHOW_OUT_OF_LIKE_TIME, time);
        editor.apply();
    }

    /**
     * When the version name differs from the stored one, resets both counters used by
     * needShowRateDialog(Context), so each version gets its own two windows. If the running name
     * equals the stored one, or equals the default because none is stored, nothing is written.
     */
    public static void updateRateDialogVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        String curVerName = PackageUtils.getVersionName(context);
        String savedVerName = sp.getString(SP_KEY_APP_VERSION_NAME, "1.0.1");

        if (!curVerName.equals(savedVerName)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_KEY_APP_VERSION_NAME, curVerName);
            editor.putInt(SP_KEY_SHOW_RATE_DIALOG_COUNT, 0);
            editor.putInt(SP_KEY_SHOW_OUT_OF_LIKE_COUNT, 0);
            editor.apply();
        }
    }


    /**
     * Prompts at most twice per version, and only until saveRateAppConfig records the version as
     * rated. matchedTimes is added to the stored match total only in memory; saveAppOut is what
     * persists it.
     */
    public static boolean needShowRateDialog(Context context, int matchedTimes) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        String saveVersion = sp.getString(SP_KEY_APP_VERSION_FOR_COUNT, "1.0.1");
        LogUtils.d(TAG, "app_version : " + saveVersion);

        String curVersion = PackageUtils.getVersionName(context);

        boolean showDialog = false;
        // Until saveAppOut has stored the running version name, this branch is skipped and the
        // method returns false without writing.
        if (curVersion.equals(saveVersion)) {
            int openTimesThisVersion = sp.getInt(SP_KEY_OPEN_TIMES_THIS_VERSION, 0);
            int showRateDialogTimesThisVersion = sp.getInt(SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION, 0);
            String lastRateVersion = sp.getString(SP_KEY_LAST_RATE_APP_VERSION, "1.0.1");
            int matchedTimesCount = sp.getInt(SP_KEY_MATCHED_TIMES_THIS_VERSION, 0);
            matchedTimesCount += matchedTimes;
            LogUtils.d(TAG, SP_KEY_OPEN_TIMES_THIS_VERSION + " : " + openTimesThisVersion);
            LogUtils.d(TAG, SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION + " : " + showRateDialogTimesThisVersion);
            LogUtils.d(TAG, SP_KEY_LAST_RATE_APP_VERSION + " : " + lastRateVersion);
            LogUtils.d(TAG, SP_KEY_MATCHED_TIMES_THIS_VERSION + " : " + matchedTimesCount);

            // 当前版本还没有评分过
            if (!curVersion.equals(lastRateVersion)) {
                if (showRateDialogTimesThisVersion == 0) {
                    // First window: the stored open count is exactly 7 (8 - 1), or matches reach
                    // 2. Example: a stored total of 1 plus matchedTimes 1 gives 2, so the prompt
                    // is due even with an open count of 3.
                    if (openTimesThisVersion == SHOW_RATE_OPEN_TIMES_FIRST - 1 || matchedTimesCount >= SHOW_RATE_MATCHED_TIMES_FIRST) {
                        showDialog = true;
                    }
                } else if (showRateDialogTimesThisVersion == 1) {
                    // Second window, reached only after one prompt was recorded: open count
                    // exactly 23, or matches of at least 10. With two prompts recorded neither
                    // branch runs, so there is no third prompt.
                    if (openTimesThisVersion == SHOW_RATE_OPEN_TIMES_SECOND - 1 || matchedTimesCount >= SHOW_RATE_MATCHED_TIMES_SECOND) {
                        showDialog = true;
                    }
                }
            }

            // The prompt count rises whenever a window is met, before the isSmallApp check. On a
            // run where isSmallApp is false, a window is used up while false is returned.
            if (showDialog) {
                /* 更新当前版本评分弹窗次数 */
                SharedPreferences.Editor editor = sp.edit();
                showRateDialogTimesThisVersion++;
                editor.putInt(SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION, showRateDialogTimesThisVersion);
                LogUtils.d(TAG, "save " + SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION + " : " + showRateDialogTimesThisVersion);
                editor.apply();
            }

            if (showDialog && VersionManager.isSmallApp(context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Advances the per-version and lifetime open counts and the per-version match total in one
     * editor, committed by the single apply at the end.
     */
    public static void saveAppOut(Context context, int matchedTimes) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String saveVersion = sp.getString(SP_KEY_APP_VERSION_FOR_COUNT, "1.0.1");
        String curVerName = PackageUtils.getVersionName(context);
        // Same version: each count rises from its stored value. Example: stored opens 6 become 7,
        // which makes the first rate window's open-count test true on the next check.
        if (curVerName.equals(saveVersion)) {
            int timesThisVersion = sp.getInt(SP_KEY_OPEN_TIMES_THIS_VERSION, 0);
            int timesThisApp = sp.getInt(SP_KEY_OPEN_TIMES_THIS_APP, 0);
            timesThisVersion++;
            editor.putInt(SP_KEY_OPEN_TIMES_THIS_VERSION, timesThisVersion);
            LogUtils.d(TAG, "save " + SP_KEY_OPEN_TIMES_THIS_VERSION + " : " + timesThisVersion);
            timesThisApp++;
            editor.putInt(SP_KEY_OPEN_TIMES_THIS_APP, timesThisApp);
            LogUtils.d(TAG, "save " + SP_KEY_OPEN_TIMES_THIS_APP + " : " + timesThisApp);
            int matchedTimesThisVersion = sp.getInt(SP_KEY_MATCHED_TIMES_THIS_VERSION, 0);
            matchedTimesThisVersion += matchedTimes;
            editor.putInt(SP_KEY_MATCHED_TIMES_THIS_VERSION, matchedTimesThisVersion);
            LogUtils.d(TAG, "save " + SP_KEY_MATCHED_TIMES_THIS_VERSION + " : " + matchedTimesThisVersion);
        } else {
            // On a version change, or on the first call while the stored name is still the
            // default, the per-version counts restart. This call counts as open 1, the prompt
            // count returns to 0 and the match total becomes just matchedTimes, while the lifetime
            // open count keeps growing. Example: 30 opens under the old version become 1 under the
            // new one.
            editor.putString(SP_KEY_APP_VERSION_FOR_COUNT, PackageUtils.getVersionName(context));
            editor.putInt(SP_KEY_OPEN_TIMES_THIS_VERSION, 1);
            LogUtils.d(TAG, "save " + SP_KEY_OPEN_TIMES_THIS_VERSION + " : " + 1);
            int timesThisApp = sp.getInt(SP_KEY_OPEN_TIMES_THIS_APP, 0);
            timesThisApp++;
            editor.putInt(SP_KEY_OPEN_TIMES_THIS_APP, timesThisApp);
            LogUtils.d(TAG, "save " + SP_KEY_OPEN_TIMES_THIS_APP + " : " + timesThisApp);
            editor.putInt(SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION, 0);
            LogUtils.d(TAG, "save " + SP_KEY_RATE_DIALOG_TIMES_THIS_VERSION + " : " + 0);
            editor.putInt(SP_KEY_MATCHED_TIMES_THIS_VERSION, matchedTimes);
            LogUtils.d(TAG, "save " + SP_KEY_MATCHED_TIMES_THIS_VERSION + " : " + matchedTimes);
        }

        editor.apply();
    }

    /**
     * Stamps the running version as rated. needShowRateDialog(Context, int) then returns false for
     * every later call under this version, and a new version name makes prompting possible again.
     */
    public static void saveRateAppConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_LAST_RATE_APP_VERSION, PackageUtils.getVersionName(context));
        LogUtils.d(TAG, "save " + SP_KEY_LAST_RATE_APP_VERSION + " : " + PackageUtils.getVersionName(context));
        editor.apply();
    }

    /**
     * Only reads, never writes. Gender 1 uses like thresholds; every other gender value uses
     * dislike thresholds, each tied to an exact per-version open count. Example: gender 1, open
     * count 4 and 6 likes gives true; open count 5 gives false whatever the likes.
     */
    public static boolean showUpdatePhotoDialog(Context context, int gender, int likeTimes, int dislikeTimes) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        int timesThisVersion = sp.getInt(SP_KEY_OPEN_TIMES_THIS_VERSION, 0);
        LogUtils.d(TAG, SP_KEY_OPEN_TIMES_THIS_VERSION + " : " + timesThisVersion + " like times :" + likeTimes + " disLike times : " + dislikeTimes);
        boolean show = false;
        if (gender == 1) {
            if ((timesThisVersion == 4 && likeTimes >= 6) || (timesThisVersion == 13 && likeTimes >= 25)) {
                show = true;
            }
        } else {
            // The open-count-0 case can only match while no count is stored, since saveAppOut
            // always writes 1 or more.
            if ((timesThisVersion == 0 && dislikeTimes >= 10) || (timesThisVersion == 8 && dislikeTimes >= 3)) {
                show = true;
            }
        }

        return show;
    }

    /**
     * Same shape as showUpdatePhotoDialog with other open counts and thresholds. Nothing is
     * written; the exact open-count match alone limits which sessions can pass.
     */
    public static boolean showEditUserInfo(Context context, int gender, int likeTimes, int dislikeTimes) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        int timesThisVersion = sp.getInt(SP_KEY_OPEN_TIMES_THIS_VERSION, 0);
        LogUtils.d(TAG, SP_KEY_OPEN_TIMES_THIS_VERSION + " : " + timesThisVersion + " like times :" + likeTimes + " disLike times : " + dislikeTimes);
        boolean show = false;
        if (gender == 1) {
            if ((timesThisVersion == 11 && likeTimes >= 5) || (timesThisVersion == 15 && likeTimes >= 19)) {
                show = true;
            }
        } else {
            if ((timesThisVersion == 1 && dislikeTimes >= 6) || (timesThisVersion == 6 && dislikeTimes >= 10)) {
                show = true;
            }
        }

        return show;
    }

    /**
     * Due once the total_dislike_num user property plus this call's dislikes reaches 30, until
     * saveShowSetting stores true. Example: property 25 plus 5 gives 30, so true; 25 plus 4 gives
     * false.
     */
    public static boolean showEditSetting(Context context, int dislikeTimes) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        boolean show = false;

        if (!sp.getBoolean(SP_KEY_SHOW_SETTING_DIALOG, false)) {
            int totalDisLikeTimes = UserManager.getInstance().getUserProperty("total_dislike_num", "0") + dislikeTimes;
            LogUtils.d(TAG, "total_dislike_num : " + totalDisLikeTimes);
            if (totalDisLikeTimes >= 30) {
                show = true;
            }
        }

        return show;
    }

    public static void saveShowSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SHOW_SETTING_DIALOG, true).apply();
    }

    /**
     * Unlike the other checks, this one records itself. The first time either notification switch
     * is off, it returns true and marks the dialog shown, so every later call returns false
     * whether or not the dialog was displayed. With both switches on, nothing is read or written.
     */
    public static boolean showOpenNotify(Context context) {
        boolean result = false;

        if (!PushManager.getMatchNotificationSwitch(context) || !PushManager.getMessageNotificationSwitch(context)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
            boolean hasShow = sp.getBoolean(SP_KEY_SHOW_NOTIFY_DIALOG, false);
            if (!hasShow) {
                result = true;
                sp.edit().putBoolean(SP_KEY_SHOW_NOTIFY_DIALOG, true).apply();
            }
        }

        return result;
    }

    /**
     * Example: total_send_like_num 15 plus likeTimes 5 gives 20, meeting
     * SHOW_SUPER_LIKE_DIALOG_TIMES, so the result is true while the dialog flag is still unset.
     * The property is read even when the flag is already cleared.
     */
    public static boolean showSuperLikeGuidance(Context context, int likeTimes) {

        int totalLikeTimes = UserManager.getInstance().getUserProperty("total_send_like_num", "0") + likeTimes;
        LogUtils.d(TAG, "total_like_num : " + totalLikeTimes);

        return needShowSuperLikeGuidance(context) && totalLikeTimes >= SHOW_SUPER_LIKE_DIALOG_TIMES;
    }

    /**
     * Same rule as showSuperLikeGuidance with the dislike property and a threshold of 50. Example:
     * 48 plus 2 passes; 48 plus 1 does not.
     */
    public static boolean showRewindGuidance(Context context, int disLikeTimes) {
        int totalDisLikeTimes = UserManager.getInstance().getUserProperty("total_dislike_num", "0") + disLikeTimes;
        LogUtils.d(TAG, "total_disLike_num : " + totalDisLikeTimes);
        return needShowCancelGuidance(context) && totalDisLikeTimes >= SHOW_REWIND_DIALOG_TIMES;
    }

    /**
     * Stored as a string: only exactly "1" enables it, and a missing key reads as "0". The
     * profile-test and dating flags below use the same rule.
     */
    public static boolean hasBirthdayEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        boolean enable = "1".equals(sp.getString(ConfigManager.SP_KEY_BIRTHDAY_ENABLE, "0"));
        return enable;
    }

    /**
     * Stores the caller's string unchanged, so any value other than "1" reads back as disabled.
     */
    public static void saveBirthdayEnable(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(ConfigManager.SP_KEY_BIRTHDAY_ENABLE, value);
        e.apply();
    }

    public static boolean hasShownQuitDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(ConfigManager.SP_KEY_HAS_SHOWN_QUIT_DIALOG, false);
    }

    /**
     * Takes the state from the caller, so the flag can also be cleared, unlike the one-way save
     * methods above.
     */
    public static void saveQuitDialogState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(ConfigManager.SP_KEY_HAS_SHOWN_QUIT_DIALOG, state).apply();
    }

    public static boolean hasProfileTestEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        boolean enable = "1".equals(sp.getString(ConfigManager.SP_KEY_COMPLETE_PROFILE_TEST, "0"));
        return enable;
    }

    public static void saveProfileTestEnable(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(ConfigManager.SP_KEY_COMPLETE_PROFILE_TEST, value);
        e.apply();
    }

    public static boolean hasDatingEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        boolean enable = "1".equals(sp.getString(ConfigManager.SP_KEY_DATING_ENABLE, "0"));
        return enable;
    }

    public static void saveDatingEnable(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(ConfigManager.SP_KEY_DATING_ENABLE, value);
        e.apply();
    }

    public static boolean hasShownLikeDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(ConfigManager.SP_KEY_HAS_SHOWN_LIKE_DIALOG, false);
    }

    public static void saveLikeDialogState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(ConfigManager.SP_KEY_HAS_SHOWN_LIKE_DIALOG, state).apply();
    }

    /**
     * Both getters return 0 when no time is stored for the pair. A null id is formatted as the
     * text null, so it still names a key.
     */
    public static long getSyncStartTime(Context context, String channelId, String userId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_START_TIME, channelId, userId), 0);
    }

    public static long getSyncEndTime(Context context, String channelId, String userId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_END_TIME, channelId, userId), 0);
    }

    /**
     * Keeps the earliest time seen. A missing entry compares as Long.MAX_VALUE, so the first save
     * stores any lower time, and later saves only move the start earlier. Example: with 500
     * stored, saving 300 writes 300, while saving 700 leaves 500.
     */
    public static void saveSyncStartTime(Context context, String channelId, String userId, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        if (time < sp.getLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_START_TIME, channelId, userId), Long.MAX_VALUE)) {
            sp.edit().putLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_START_TIME, channelId, userId), time).apply();
        }
    }

    /**
     * Keeps the latest time seen. A missing entry compares as 0, so only a positive time is stored
     * first, and later saves only move the end later.
     */
    public static void saveSyncEndTime(Context context, String channelId, String userId, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        if (time > sp.getLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_END_TIME, channelId, userId), 0)) {
            sp.edit().putLong(String.format(SP_KEY_MESSAGE_LIST_SYNC_END_TIME, channelId, userId), time).apply();
        }
    }

    /**
     * Lives in the shared file, so it is not split by account; it defaults to 0.
     */
    public static int getPushBeLikedCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt(SP_KEY_BE_LIKED_COUNT, 0);
        return count;
    }

    public static void savePushBeLikedCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(SP_KEY_BE_LIKED_COUNT, count).apply();
    }

    /**
     * Left and right use separate keys, so each direction's guide is tracked and shown on its own.
     */
    public static boolean hasShownSwipeGuide(Context context, boolean isSwipeLeft) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        if (isSwipeLeft) {
            return sp.getBoolean(ConfigManager.SP_KEY_HAS_SHOWN_SWIPE_LEFT_GUIDE, false);
        }
        return sp.getBoolean(ConfigManager.SP_KEY_HAS_SHOWN_SWIPE_RIGHT_GUIDE, false);
    }

    public static void saveSwipeGuideState(Context context, boolean isSwipeLeft) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);

        if (isSwipeLeft) {
            sp.edit().putBoolean(ConfigManager.SP_KEY_HAS_SHOWN_SWIPE_LEFT_GUIDE, true).apply();
        } else {
            sp.edit().putBoolean(ConfigManager.SP_KEY_HAS_SHOWN_SWIPE_RIGHT_GUIDE, true).apply();
        }
    }

    /**
     * Legacy flag, read by the fallback in getUserSetting as hideMe.
     */
    @Deprecated
    public static boolean getSettingNotRecommended(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_NOT_RECOMMENDED, false);
    }

    /**
     * Kept in the per-account file, so a flag set under one account is not seen under another.
     */
    public static boolean getReceiveNewMessage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_RECEIVE_NEW_MSG, false);
    }

    public static void setReceiveNewMessage(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_RECEIVE_NEW_MSG, value).apply();
    }

    public static boolean needShowDatingGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(ConfigManager.SP_KEY_SHOW_DATING_GUIDANCE, true);
    }

    public static void saveShowDatingGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(ConfigManager.SP_KEY_SHOW_DATING_GUIDANCE, false).apply();
    }

    /**
     * Keyed by the other user's id, so the success dialog is tracked once per user.
     */
    public static boolean hasShowDatingMatchSuccess(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(ConfigManager.SP_KEY_SHOW_DATING_MATCH_SUCCESS_WHIT + userId, false);
    }

    public static void saveShowDatingMatchSuccess(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().putBoolean(ConfigManager.SP_KEY_SHOW_DATING_MATCH_SUCCESS_WHIT + userId, true).apply();
    }

    /**
     * With no saved JSON, builds a config from the legacy keys instead: gender from
     * getShowMeGender, hideMe from the not-recommended flag, and distance 100 and ages 13 to 55
     * where those keys are absent. The built object is returned without being saved, so the legacy
     * values keep being read until saveUserSetting runs.
     */
    public static UserSettingRespond.UserSettingConfig getUserSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        String jsonStr = sp.getString(SP_KEY_USER_SETTING_CONFIG, "");
        if (StringUtils.isEmpty(jsonStr)) { // 如果是老用户，兼容旧数据
            UserSettingRespond.UserSettingConfig config = new UserSettingRespond.UserSettingConfig();
            config.showMeGender = ConfigManager.getShowMeGender(context.getApplicationContext());
            config.hideMe = ConfigManager.getSettingNotRecommended(context);
            config.maxDistance = ConfigManager.getValue(context.getApplicationContext(),
                ConfigManager.SP_KEY_MAX_DISTANCE, 100);
            config.minAge = ConfigManager.getValue(context.getApplicationContext(), ConfigManager.SP_KEY_MIN_AGE, 13);
            config.maxAge = ConfigManager.getValue(context.getApplicationContext(), ConfigManager.SP_KEY_MAX_AGE, 55);
            return config;
        }
        return JsonUtils.parseObject(jsonStr, UserSettingRespond.UserSettingConfig.class);
    }

    /**
     * Replaces the whole stored JSON. Once any config is stored, getUserSetting no longer consults
     * the legacy keys.
     */
    public static void saveUserSetting(Context context, UserSettingRespond.UserSettingConfig config) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(ConfigManager.SP_KEY_USER_SETTING_CONFIG, JsonUtils.toJsonString(config));
        e.apply();
    }
}
