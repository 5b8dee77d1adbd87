/*
 * Builds and shows the app's dialogs: loading and recording indicators, a themed date picker, a
 * star-rating prompt, report, gender and photo-edit menus, confirmation and tip dialogs, dating
 * and match notices, and a cancel-match reason picker. Each helper creates a Dialog over an
 * R.layout resource, finds its views by id, hides parts whose text is empty, and wires click
 * listeners that call an optional caller callback or log through SelfieRouterInterface.onEvent
 * before dismissing. Helpers named get... return the dialog unshown, so the caller must call
 * show(). Every show... helper displays the dialog itself. The only state shared between calls is
 * the static starRating used by the rating dialog. The nested interfaces at the end carry results
 * back to callers.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.ReportManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.emoji.ExpressionUtils;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static helpers plus nested callback interfaces, so the class is used by calling
 * its methods directly.
 */
public class DialogUtil {


    /**
     * Star count chosen in the rating dialog, from 0 to 5. showLikeAppDialog resets it to 0, the
     * star handlers set it to 1 through 5, and the rate and submit handlers log it as the "value"
     * field. Because it is static, two rating dialogs open at once would share one value.
     */
    static int starRating = 0;

    /**
     * Dismisses without throwing. A null dialog or one with no window is skipped. Any exception
     * from dismiss() is passed to DebugUtils.Assert(false), its trace is printed, and the
     * exception is not rethrown. Most handlers in this class close their dialog through here.
     */
    public static void close(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugUtils.Assert(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an unshown, non-cancelable dialog, so the back key cannot remove it. The caller must
     * show it and later dismiss it, for example with close().
     */
    public static Dialog getLoadingDialog(Activity activity) {
        // Theme_dialog is the style that nearly every dialog in this class shares.
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Uses the default picker theme and passes the caller's upper date limit through unchanged.
     */
    public static void showDatePickerDialog(@NonNull Activity activity, @Nullable DatePickerDialog.OnDateSetListener onDateSetListener, int year, int monthOfYear, int dayOfMonth, long maxDate) {
        showDatePickerDialog(activity, R.style.Dialog_Date_Picker_Theme, onDateSetListener, year, monthOfYear, dayOfMonth, maxDate);
    }

    /**
     * Uses the current time as the upper limit, so no date after now can be picked.
     */
    public static void showDatePickerDialog(@NonNull Activity activity, @Nullable DatePickerDialog.OnDateSetListener onDateSetListener, int year, int monthOfYear, int dayOfMonth) {
        showDatePickerDialog(activity, R.style.Dialog_Date_Picker_Theme, onDateSetListener, year, monthOfYear, dayOfMonth, System.currentTimeMillis());
    }

    /**
     * Creates the picker, sets its upper limit and shows it, then restyles it. The restyling has
     * to come after show(), because the dialog's buttons and title views are only built when it is
     * shown, so getButton and findViewById would find nothing before that.
     */
    public static void showDatePickerDialog(@NonNull Activity activity, @StyleRes int themeResId, @Nullable DatePickerDialog.OnDateSetListener onDateSetListener, int year, int monthOfYear, int dayOfMonth, long maxDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId, onDateSetListener, year, monthOfYear, dayOfMonth);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // maxDate is in milliseconds since the epoch. The pickers will not let the selection go
        // past it.
        datePicker.setMaxDate(maxDate);
        datePickerDialog.show();

        // Below Lollipop the picker is a row of spinner NumberPickers with no public styling
        // hooks, so this branch recolors the title divider and reaches the pickers' selection
        // dividers by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no such id. The null check below then
            // skips the recoloring instead of failing.
            int dividerId = activity.getResources().getIdentifier("titleDivider", "id", "android");
            View divider = datePickerDialog.findViewById(dividerId);
            if (divider != null) {
                int dividerBgColor = activity.getResources().getColor(R.color.dialog_theme_bg);
                divider.setBackgroundColor(dividerBgColor);
                // Thins the divider to a 1-pixel line by editing its existing layout params.
                divider.getLayoutParams().height = 1;
            }

            // Divider changing:

            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
            // 获取 Year Month Day
            LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

            // Each child of the spinner row is cast to NumberPicker, so this branch depends on the
            // row holding only pickers. A different child type would throw ClassCastException, and
            // nothing catches that here.
            for (int i = 0; i < mSpinners.getChildCount(); i++) {
                NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
                // getDeclaredFields includes private fields, which is what makes the name lookups
                // below possible. The full field list is scanned again for each picker.
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    // 修改高亮线的颜色值
                    if (pf.getName().equals("mSelectionDivider")) {
                        // Needed because the field is private. Without it, Field.set throws
                        // IllegalAccessException.
                        pf.setAccessible(true);
                        try {
                            ColorDrawable colorDrawable = new ColorDrawable(
                                    activity.getResources().getColor(
                                            R.color.dialog_theme_line));
                            // Replaces the picker's selection-divider drawable with a solid
                            // ColorDrawable made from R.color.dialog_theme_line.
                            pf.set(picker, colorDrawable);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    // 修改高亮线的厚度
                    if (pf.getName().equals("mSelectionDividerHeight")) {
                        pf.setAccessible(true);
                        try {
                            // Reflection unboxes the Integer 1 into the int field, giving a
                            // 1-pixel divider. Any failure is printed and that picker keeps its
                            // default thickness.
                            pf.set(picker, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // On Lollipop and later, the first touchable view of the picker is treated as the
                // header date text. If the list is empty or the view is not a TextView, the catch
                // below skips only this tweak, and the dialog stays shown.
                TextView dateEdit = (TextView) datePicker.getTouchables().get(0);
                // The single-float setTextSize overload uses scaled pixels, so this is 25sp.
                dateEdit.setTextSize(25);
                // The header click runs only once per install: the "first_profile_edit_date" flag
                // is set right after the first click, and later openings leave the picker as it
                // is.
                if (!ConfigManager.isFeatureUsed(activity, "first_profile_edit_date")) {
                    dateEdit.performClick();
                    ConfigManager.setFeatureUsed(activity, "first_profile_edit_date");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The buttons are looked up after show() for the reason given on this method, and the null
        // checks cover a dialog that has no such button.
        Button buttonPositive = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPositive != null) {
            buttonPositive.setTextColor(activity.getResources().getColor(R.color.dialog_text_action));
            // Replaces the platform's default labels with the app's OK and cancel strings and
            // action color.
            buttonPositive.setText(activity.getResources().getString(R.string.text_ok));
        }

        Button buttonNegative = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(activity.getResources().getColor(R.color.dialog_text_action));
            buttonNegative.setText(activity.getResources().getString(R.string.text_dialog_cancel));
        }

    }

    /**
     * Star-rating prompt. Tapping a star sets starRating and swaps the texts. The rate button
     * opens the app's store listing. The feedback rows toggle markers that submit reports as 0 or
     * 1 flags. Both cancel buttons log "user_cancel". Each path that finishes logs the
     * "chat_rate_dialog_pv" event and dismisses.
     */
    public static void showLikeAppDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_like_chat_app);

        // Reset so a rating left from an earlier dialog is not logged. If the user rates without
        // tapping a star, the event records "0".
        starRating = 0;

        final TextView tvRate = (TextView) dialog.findViewById(R.id.tv_rate);
        final TextView tvContextLow = (TextView) dialog.findViewById(R.id.tv_context_rate_low);
        final TextView tvContextHigh = (TextView) dialog.findViewById(R.id.tv_context_rate_high);
        final ImageView ivStar1 = (ImageView) dialog.findViewById(R.id.star1);
        final ImageView ivStar2 = (ImageView) dialog.findViewById(R.id.star2);
        final ImageView ivStar3 = (ImageView) dialog.findViewById(R.id.star3);
        final ImageView ivStar4 = (ImageView) dialog.findViewById(R.id.star4);
        final ImageView ivStar5 = (ImageView) dialog.findViewById(R.id.star5);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_rate_app);
        // The cast requires the layout's image to be an AnimationDrawable. The animation is
        // started only after show(), at the end of this method.
        final AnimationDrawable animationDrawable = (AnimationDrawable) ivImage.getDrawable();

        RequestOptions options = new RequestOptions();
        options.override(UIUtils.dp2px(activity, 120),
                UIUtils.dp2px(activity, 44));
        // Joins two strings with a space. The second string is used as a format with the emoji
        // text from StringUtil.getEmojiByCode as its argument.
        String highStr = UIUtils.getString(activity, R.string.sc_dialog_tips_chat_rate_t1) + " " + String.format(UIUtils.getString(activity, R.string.sc_dialog_tips_chat_rate_t2), StringUtil.getEmojiByCode(0x1F493));

        // The text goes through ExpressionUtils.unicodeToImage together with its TextView, and the
        // result is set on the view.
        tvContextHigh.setText(ExpressionUtils.unicodeToImage(activity, tvContextHigh, highStr));
        // The low-rating text starts hidden and appears only after star 1, 2 or 3 is tapped.
        tvContextLow.setVisibility(View.GONE);
        // One raw map is shared by every handler in this dialog. Keys accumulate across events,
        // and "value" is overwritten each time before logging.
        final Map map = new HashMap();
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a market: URI for this app's own package name.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent goToMarket = new Intent();
                    // If the store package is installed, the intent is pinned to its URL-handler
                    // activity. Otherwise a plain ACTION_VIEW lets any installed market app handle
                    // the URI.
                    if (PackageUtils.isAppInstalled(activity, "com.android.vending")) {
                        goToMarket.setData(uri);
                        goToMarket.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        activity.startActivity(goToMarket);
                    } else {//not install GP, jump to no GP market
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                    // Logging, saving the rate config and dismissing all come after startActivity
                    // inside the try. If no activity is found, ActivityNotFoundException skips all
                    // three, a toast is shown, and the dialog stays open.
                    map.put("value", "" + starRating);
                    SelfieRouterInterface.onEvent("chat_rate_dialog_pv", map);
                    ConfigManager.saveRateAppConfig(activity);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Please install the latest APP before post!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First-page cancel: logs "user_cancel" as the value without touching the rate config,
        // then dismisses.
        dialog.findViewById(R.id.tv_tips_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("value", "user_cancel");
                SelfieRouterInterface.onEvent("chat_rate_dialog_pv", map);
                dialog.dismiss();
            }
        });
        // Stars 1 to 3 follow one pattern: show the low-rating text for that star, hide the high
        // text, and relabel the button to the feedback text. Stars up to the tapped one are drawn
        // pressed and the rest normal. For example, star 2 presses stars 1 and 2, clears stars 3
        // to 5, and sets starRating to 2.
        ivStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvContextLow.setText(R.string.sc_dialog_tips_chat_rate_star1);
                tvContextLow.setVisibility(View.VISIBLE);
                tvContextHigh.setVisibility(View.GONE);
                tvRate.setText(R.string.sc_dialog_tips_chat_feedback);

                ivStar1.setImageResource(R.drawable.rate_star_press);
                ivStar2.setImageResource(R.drawable.rate_star_normal);
                ivStar3.setImageResource(R.drawable.rate_star_normal);
                ivStar4.setImageResource(R.drawable.rate_star_normal);
                ivStar5.setImageResource(R.drawable.rate_star_normal);
                starRating = 1;
            }
        });
        ivStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvContextLow.setText(R.string.sc_dialog_tips_chat_rate_star2);
                tvContextLow.setVisibility(View.VISIBLE);
                tvContextHigh.setVisibility(View.GONE);
                tvRate.setText(R.string.sc_dialog_tips_chat_feedback);

                ivStar1.setImageResource(R.drawable.rate_star_press);
                ivStar2.setImageResource(R.drawable.rate_star_press);
                ivStar3.setImageResource(R.drawable.rate_star_normal);
                ivStar4.setImageResource(R.drawable.rate_star_normal);
                ivStar5.setImageResource(R.drawable.rate_star_normal);
                starRating = 2;
            }
        });
        ivStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvContextLow.setText(R.string.sc_dialog_tips_chat_rate_star3);
                tvContextLow.setVisibility(View.VISIBLE);
                tvContextHigh.setVisibility(View.GONE);
                tvRate.setText(R.string.sc_dialog_tips_chat_feedback);

                ivStar1.setImageResource(R.drawable.rate_star_press);
                ivStar2.setImageResource(R.drawable.rate_star_press);
                ivStar3.setImageResource(R.drawable.rate_star_press);
                ivStar4.setImageResource(R.drawable.rate_star_normal);
                ivStar5.setImageResource(R.drawable.rate_star_normal);
                starRating = 3;
            }
        });
        // Stars 4 and 5 switch back to the high text and the rate-us label. The high text depends
        // on whether the store package is installed.
        ivStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRate.setText(R.string.sc_dialog_tips_chat_rate_us);

                tvContextLow.setVisibility(View.GONE);
                tvContextHigh.setVisibility(View.VISIBLE);

                if (PackageUtils.isAppInstalled(activity, "com.android.vending")) {
                    tvContextHigh.setText(R.string.sc_dialog_tips_chat_rate_star45_gp1);
                } else {
                    tvContextHigh.setText(R.string.sc_dialog_tips_chat_rate_star45_as1);
                }
                ivStar1.setImageResource(R.drawable.rate_star_press);
                ivStar2.setImageResource(R.drawable.rate_star_press);
                ivStar3.setImageResource(R.drawable.rate_star_press);
                ivStar4.setImageResource(R.drawable.rate_star_press);
                ivStar5.setImageResource(R.drawable.rate_star_normal);
                starRating = 4;
            }
        });
        // Same as star 4, except all five stars are drawn pressed and starRating becomes 5.
        ivStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvContextLow.setVisibility(View.GONE);
                tvContextHigh.setVisibility(View.VISIBLE);
                if (PackageUtils.isAppInstalled(activity, "com.android.vending")) {
                    tvContextHigh.setText(R.string.sc_dialog_tips_chat_rate_star45_gp1);
                } else {
                    tvContextHigh.setText(R.string.sc_dialog_tips_chat_rate_star45_as1);
                }
                tvRate.setText(R.string.sc_dialog_tips_chat_rate_us);

                ivStar1.setImageResource(R.drawable.rate_star_press);
                ivStar2.setImageResource(R.drawable.rate_star_press);
                ivStar3.setImageResource(R.drawable.rate_star_press);
                ivStar4.setImageResource(R.drawable.rate_star_press);
                ivStar5.setImageResource(R.drawable.rate_star_press);
                starRating = 5;
            }
        });

        // Each rl_lineN row flips its lineN_up marker between VISIBLE and INVISIBLE. That marker's
        // visibility is the only record of the choice, and submit reads it back.
        dialog.findViewById(R.id.rl_line1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.findViewById(R.id.line1_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(R.id.line1_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(R.id.line1_up).setVisibility(View.VISIBLE);
                }

            }
        });
        dialog.findViewById(R.id.rl_line2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.findViewById(R.id.line2_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(R.id.line2_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(R.id.line2_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(R.id.rl_line3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.findViewById(R.id.line3_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(R.id.line3_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(R.id.line3_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(R.id.rl_line4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.findViewById(R.id.line4_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(R.id.line4_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(R.id.line4_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(R.id.rl_line5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.findViewById(R.id.line5_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(R.id.line5_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(R.id.line5_up).setVisibility(View.VISIBLE);
                }
            }
        });
        // Cancel on the feedback rows logs the same "user_cancel" event as the first cancel
        // button, then dismisses.
        dialog.findViewById(R.id.tv_page2_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("value", "user_cancel");
                SelfieRouterInterface.onEvent("chat_rate_dialog_pv", map);
                dialog.dismiss();
            }
        });
        // Submit turns the five markers into flags. For example, toggling rows 1 and 3 once each
        // gives feedback_name1..5 = "1","0","1","0","0", logged together with the star count.
        dialog.findViewById(R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.findViewById(R.id.line1_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name1", "1");
                } else {
                    map.put("feedback_name1", "0");
                }


                if (dialog.findViewById(R.id.line2_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name2", "1");
                } else {
                    map.put("feedback_name2", "0");
                }

                if (dialog.findViewById(R.id.line3_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name3", "1");
                } else {
                    map.put("feedback_name3", "0");
                }

                if (dialog.findViewById(R.id.line4_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name4", "1");
                } else {
                    map.put("feedback_name4", "0");
                }

                if (dialog.findViewById(R.id.line5_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name5", "1");
                } else {
                    map.put("feedback_name5", "0");
                }

                // The star count is logged as a string, so "0" means no star was tapped before
                // submitting.
                map.put("value", "" + starRating);

                SelfieRouterInterface.onEvent("chat_rate_dialog_pv", map);

                // The rate config is saved only on the rate and submit paths, never on cancel.
                ConfigManager.saveRateAppConfig(activity);

                dialog.dismiss();
            }
        });
        // The frame animation starts after show(), once the dialog's views are attached to a
        // window.
        dialog.show();
        animationDrawable.start();

    }

    /**
     * Gender picker returned unshown, so the caller must show it. Codes are 0 for both, 1 for male
     * and 2 for female, and the same codes go back through OnGenderEditCallback.
     */
    public static Dialog getGenderEditDialog(final Activity activity, final OnGenderEditCallback callback, final int gender, boolean showBoth) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_gender_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // When showBoth is false, the "both" row is GONE and cannot be tapped, but gender 0 still
        // bolds that hidden row.
        if (showBoth) {
            dialog.findViewById(R.id.rl_both).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.rl_both).setVisibility(View.GONE);
        }

        // 0 = both, 1 = male, 2 = female
        switch (gender) {
            // The current choice is shown as a bold label plus a visible check mark. Any code
            // other than 0, 1 or 2 leaves every row unmarked.
            case 0: {
                ((TextView) dialog.findViewById(R.id.tv_both)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_both_check).setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                ((TextView) dialog.findViewById(R.id.tv_male)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_male_check).setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                ((TextView) dialog.findViewById(R.id.tv_female)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_female_check).setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }

        // Each row reports its code, skipping the call when the callback is null, and then closes
        // the dialog through close().
        dialog.findViewById(R.id.rl_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGenderEdited(2);
                }
                close(dialog);

            }
        });
        dialog.findViewById(R.id.rl_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGenderEdited(1);
                }
                close(dialog);
            }
        });

        dialog.findViewById(R.id.rl_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGenderEdited(0);
                }
                close(dialog);
            }
        });
        return dialog;
    }

    /**
     * Report menu: the illegal-picture item sends report type 1, the bad-picture item sends type
     * 2, and "other" opens a free-text dialog that sends type 3.
     */
    public static void showReportDialog(final Activity activity, final String targetId) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_report_illegal_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context and no detail text for the fixed report reasons.
                ReportManager.report(activity.getApplicationContext(), targetId, 1, null);
                close(dialog);
            }
        });
        dialog.findViewById(R.id.tv_report_bad_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.report(activity.getApplicationContext(), targetId, 2, null);
                close(dialog);
            }
        });
        dialog.findViewById(R.id.tv_report_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail dialog before closing this one, so the menu is replaced rather
                // than both closing.
                showDetailReportDialog(activity, targetId);
                close(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Free-text report. The back key cancels it, but outside touches do not, so tapping beside the
     * box keeps what was typed.
     */
    private static void showDetailReportDialog(final Activity activity, final String targetId) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_detail_report);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(dialog);
            }
        });

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText evDetail = (EditText) dialog.findViewById(R.id.ev_detail);
                String content = evDetail.getText().toString();
                // Accepts only text with a non-space character. For example, "   " trims to an
                // empty string, so nothing is sent and the dialog stays open.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
                    // CacheUtil.isNetworkDisconnect decides this. When it returns true, nothing is
                    // reported and the dialog stays open with its text.
                    if (CacheUtil.isNetworkDisconnect(activity)) {
                        return;
                    }
                    // The untrimmed content is sent as type 3.
                    ReportManager.report(activity.getApplicationContext(), targetId, 3, content);
                    close(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * 常用的两个选择自定义dialog
     */
    public static void showDialog(Context context, String content, String buttonLeftTxt, String buttonRightTxt, DialogInterface.OnClickListener listenerLeft, DialogInterface.OnClickListener listenerRight) {
        // The left text and listener map to the cancel slot and the right ones to the confirm
        // slot. The empty title hides the title view.
        showDialog(context, "", content, buttonLeftTxt, buttonRightTxt, listenerLeft, listenerRight, null);
    }

    public static void showDialog(Context context, String content, String buttonLeftTxt, String buttonRightTxt, DialogInterface.OnClickListener listenerLeft, DialogInterface.OnClickListener listenerRight, DialogInterface.OnDismissListener dismissListener) {
        // Same mapping as the overload above, plus a dismiss listener.
        showDialog(context, "", content, buttonLeftTxt, buttonRightTxt, listenerLeft, listenerRight, dismissListener);
    }

    /**
     * General confirm dialog. The title, content and each button are hidden when their text is
     * empty according to StringUtils.isEmpty, so passing an empty label removes that button.
     */
    public static void showDialog(Context context, String title, String content, String cancelBtnTxt, String confirmBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.alter_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            // The content goes through ExpressionUtils.unicodeToImage. The title and button labels
            // are set as plain text.
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }

        if (StringUtils.isEmpty(confirmBtnTxt)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(confirmBtnTxt);
            // With a null listener the button is still shown, but this code attaches no click
            // handler, so tapping it neither calls back nor dismisses.
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog and BUTTON_POSITIVE and runs before
                        // dismiss(), so any dismiss listener runs after it.
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // A dismiss listener fires on every dismissal: either button, the back key or an outside
        // tap.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    /**
     * Same as the overload below, without a dismiss listener.
     */
    public static Dialog showTipsDialog(Context context, String title, String content, @DrawableRes int resId, boolean isShowCloseBtn, String cancelBtnTxt, String confirmBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        return showTipsDialog(context, title, content, resId, isShowCloseBtn, cancelBtnTxt, confirmBtnTxt, cancelListener, confirmListener, null);
    }

    /**
     * Tip dialog with an icon and an optional close icon. Outside touches do not cancel it, but
     * the back key does. The dialog is returned already shown.
     */
    public static Dialog showTipsDialog(Context context, String title, String content, @DrawableRes int resId, boolean isShowCloseBtn, String cancelBtnTxt, String confirmBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_tips_dialog_new_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_close);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView btnRigth = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        // -1 keeps the icon from the layout. Any other value is applied as a drawable resource id.
        if (resId != -1) {
            ivImage.setImageResource(resId);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }

        // Empty button text hides the button. A null listener leaves it visible but with no click
        // handler from this code.
        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        if (StringUtils.isEmpty(confirmBtnTxt)) {
            btnRigth.setVisibility(View.GONE);
        } else {
            btnRigth.setVisibility(View.VISIBLE);
            btnRigth.setText(confirmBtnTxt);
            if (confirmListener != null) {
                btnRigth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }
        // The close icon only dismisses and calls neither button listener. The dismiss listener
        // still runs.
        if (isShowCloseBtn) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }

        dialog.show();
        return dialog;
    }


    /**
     * Wink tip built from a bitmap. The link text fills the sub-title view, and the tips text
     * labels the single button. Empty link or tips text hides that view.
     */
    public static Dialog showWinkTipsDialog(Context context, String title, String content, Bitmap bitmap, String link, String tips, DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_wink_photo_tips);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tips_dialog_sub_title);
        TextView btnRigth = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        // A null bitmap keeps the image from the layout.
        if (bitmap != null) {
            ivImage.setImageBitmap(bitmap);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            // In this variant the content goes through ExpressionUtils.unicodeToImage. The
            // resource-id variant below sets it as plain text.
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }

        if (StringUtils.isEmpty(link)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(link);
        }

        if (StringUtils.isEmpty(tips)) {
            btnRigth.setVisibility(View.GONE);
        } else {
            btnRigth.setVisibility(View.VISIBLE);
            btnRigth.setText(tips);
            if (confirmListener != null) {
                btnRigth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
        return dialog;
    }


    /**
     * Same layout and rules as the bitmap variant, except the icon comes from a drawable id (-1
     * keeps the layout's image) and the content is set as plain text.
     */
    public static Dialog showWinkTipsDialog(Context context, String title, String content, @DrawableRes int resId, String link, String tips, DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_wink_photo_tips);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tips_dialog_sub_title);
        TextView btnRigth = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (resId != -1) {
            ivImage.setImageResource(resId);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }

        if (StringUtils.isEmpty(link)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(link);
        }

        if (StringUtils.isEmpty(tips)) {
            btnRigth.setVisibility(View.GONE);
        } else {
            btnRigth.setVisibility(View.VISIBLE);
            btnRigth.setText(tips);
            if (confirmListener != null) {
                btnRigth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
        return dialog;
    }


    /**
     * Same as the overload below, without a dismiss listener.
     */
    public static Dialog showTipsDialogNormal(Context context, String title, String content, @DrawableRes int resId, String cancelBtnTxt, String rightBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        return showTipsDialogNormal(context, title, content, resId, cancelBtnTxt, rightBtnTxt, cancelListener, confirmListener, null);
    }

    /**
     * Two-button tip dialog on the normal tips layout with no close icon. Empty text hiding, the
     * -1 icon sentinel and listener-before-dismiss ordering work as in showTipsDialog.
     */
    public static Dialog showTipsDialogNormal(Context context, String title, String content, @DrawableRes int resId, String cancelBtnTxt, String rightBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_tips_normal);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (resId != -1) {
            ivImage.setImageResource(resId);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }

        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        if (StringUtils.isEmpty(rightBtnTxt)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightBtnTxt);
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
        return dialog;
    }

    /**
     * Reuses the new-style tips layout with the left button always hidden and the close icon
     * always wired to dismiss. Unlike showTipsDialog, outside touches cancel this one.
     */
    public static Dialog showTipsDialogNormalWithClose(Context context, String title, String content, @DrawableRes int resId, String rightBtnTxt, DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_tips_dialog_new_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_close);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);
        // The left button is hidden here and hidden again further down, so no argument can bring
        // it back.
        btnLeft.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (resId != -1) {
            ivImage.setImageResource(resId);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }

        btnLeft.setVisibility(View.GONE);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        if (StringUtils.isEmpty(rightBtnTxt)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightBtnTxt);
            // A null confirm listener leaves the right button visible with no handler from this
            // code, so only the close icon, back key or an outside tap can remove the dialog.
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
        return dialog;
    }

    /**
     * Same construction as showTipsDialogNormal, followed by the super-like animation on the icon.
     * It returns nothing, so callers cannot dismiss it directly.
     */
    public static void showSuperLikeTipsDialog(Context context, String title, String content, @DrawableRes int resId, String cancelBtnTxt, String rightBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener, int superType) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_tips_normal);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);
        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        }
        if (resId != -1) {
            ivImage.setImageResource(resId);
        }
        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        if (StringUtils.isEmpty(rightBtnTxt)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightBtnTxt);
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
        // The animation starts only after show(), so the icon view is attached when it begins.
        AnimUtil.startSuperLikeAnimation(ivImage);
    }

    /**
     * Rewind prompt with fixed title, content and button labels. Only the listeners and the
     * dismiss listener come from the caller.
     */
    public static void showRewindTipsDialog(Context context, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        // The layout is inflated by hand so the root view can be passed to
        // AnimUtil.startRewindAnimation after show().
        View view = LayoutInflater.from(context).inflate(R.layout.sc_dialog_tips_rewind, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(UIUtils.getString(context, R.string.sc_dialog_new_title_try_rewind));
        tvContent.setVisibility(View.VISIBLE);
        // The content string is formatted with the emoji text from StringUtil.getEmojiByCode and
        // then goes through ExpressionUtils.unicodeToImage.
        String content = String.format(UIUtils.getString(context, R.string.sc_dialog_new_content_rewind), StringUtil.getEmojiByCode(0x1F60E));
        tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));

        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(UIUtils.getString(context, R.string.text_dialog_cancel));
        if (cancelListener != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
        }

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(UIUtils.getString(context, R.string.text_ok));
        if (confirmListener != null) {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        AnimUtil.startRewindAnimation(context, view);
    }

    /**
     * Alert on the base alert layout with plain-text content. An empty button label makes that
     * button INVISIBLE rather than GONE, so it keeps its space and the other button stays in
     * place.
     */
    public static Dialog showNormalAlterDialog(Context context, String title, String content, String cancelBtnTxt, String confirmBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_alert_base);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.alter_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView btnRight = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        if (StringUtils.isEmpty(confirmBtnTxt)) {
            btnRight.setVisibility(View.INVISIBLE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(confirmBtnTxt);
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.INVISIBLE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
        return dialog;
    }

    /**
     * Wide dialog with an optional image. The confirm and cancel buttons follow the same
     * empty-text and null-listener rules as the other showDialog overloads.
     */
    public static void showDialog(Context context, String title, String content, int resId, String cancelBtnTxt, String confirmBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_normal_big);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values, so the window spans the
        // full width and wraps its content in height.
        dialog.getWindow().setLayout(-1, -2);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_image);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_detail);
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_right_button);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_left_button);

        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        // Only ids below -1 hide the image. For example, -2 hides it, and any other value is shown
        // through setImageResource.
        if (resId < -1) {
            ivImage.setVisibility(View.GONE);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            ivImage.setImageResource(resId);
        }
        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }

        if (StringUtils.isEmpty(confirmBtnTxt)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(confirmBtnTxt);
            if (confirmListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (StringUtils.isEmpty(cancelBtnTxt)) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelBtnTxt);
            if (cancelListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
    }


    /**
     * Dating intro. The close icon only dismisses. Join calls onConfirmClick and rules calls
     * onCancelClick, each after the dialog is already dismissed.
     */
    public static void showDatingGuidanceDialog(Context context, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_dating_guidance);
        dialog.setCancelable(true);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.sc_iv_dating_dialog_close);
        TextView ivJoin = (TextView) dialog.findViewById(R.id.sc_iv_dating_dialog_join);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_dating_guide_2);
        // The guide text is formatted with the emoji text from StringUtil.getEmojiByCode and goes
        // through ExpressionUtils.unicodeToImage.
        String content = String.format(context.getString(R.string.sc_dialog_wink_rule_content_exciting), StringUtil.getEmojiByCode(0x1F61C));
        textView.setText(ExpressionUtils.unicodeToImage(context, textView, content));
        TextView tvRules = (TextView) dialog.findViewById(R.id.sc_iv_dating_dialog_rules);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        dialog.show();
    }

    /**
     * Match notice with both users' avatars loaded from URLs. The confirm and cancel buttons call
     * the listener first and then dismiss, the reverse of showDatingGuidanceDialog.
     */
    public static void showDatingMatchDialog(Context context, String friend, String myself, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_dating_match_success);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView ivFriend = (ImageView) dialog.findViewById(R.id.sc_riv_dating_match_friend);
        final ImageView ivMyself = (ImageView) dialog.findViewById(R.id.sc_riv_dating_match_my);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        String content = String.format(context.getString(R.string.sc_dialog_winked_content_successfully), StringUtil.getEmojiByCode(0x1F60D));
        tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // The friend's avatar loads asynchronously at the C_100_100 scale and goes through
        // Fglass.getMosaicsBitmaps before display. A failed load leaves the layout's image, and an
        // empty URL skips loading.
        if (!StringUtils.isEmpty(friend)) {
            GlideUtil.getInstance(context)
                    .setImageUrl(friend)
                    .setScaleType(BitmapServerUtil.Scale.C_100_100)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String url) {
                            ivFriend.setImageBitmap(Fglass.getMosaicsBitmaps(bitmap));
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    }).download();
        }
        // The user's own avatar is shown unchanged once it loads.
        if (!StringUtils.isEmpty(myself)) {
            GlideUtil.getInstance(context)
                    .setImageUrl(myself)
                    .setScaleType(BitmapServerUtil.Scale.C_100_100)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String url) {
                            ivMyself.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    }).download();
        }


        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
                dialog.dismiss();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                dialog.dismiss();
            }
        });

        dialog.show();


    }


    /**
     * Logs the show event as soon as it is called, before the dialog is built. It returns the
     * shown dialog.
     */
    public static Dialog showDatingToMatchedDialog(Context context, String nickname, String uri) {
        SelfieRouterInterface.onEvent("random_match_success_tips_show");
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_dating_to_friends);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView nickName = (TextView) dialog.findViewById(R.id.sc_dialog_dating_user_name);
        final RoundImageView ivFriend = (RoundImageView) dialog.findViewById(R.id.sc_riv_dating_match_friend);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_tips_dialog_text);
        String content = String.format(context.getString(R.string.sc_dialog_wink_match_content_from_wink), StringUtil.getEmojiByCode(0x1F61C));
        tvContent.setText(ExpressionUtils.unicodeToImage(context, tvContent, content));
        TextView btnRight = (TextView) dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // An empty nickname hides the name view instead of showing blank text.
        if (!StringUtils.isEmpty(nickname)) {
            nickName.setText(nickname);
        } else {
            nickName.setVisibility(View.GONE);
        }

        // Loads the friend image at the larger C_300_300 scale and sets it directly on the
        // RoundImageView.
        if (!StringUtils.isEmpty(uri)) {
            GlideUtil.getInstance(context)
                    .setScaleType(BitmapServerUtil.Scale.C_300_300)
                    .setImageUrl(uri)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String url) {
                            ivFriend.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    }).download();
        }


        // Both buttons only log "random_match_success_tips_click" with a value telling them apart
        // ("chat now" or "got it") and then dismiss. No caller callback exists.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("random_match_success_tips_click", "value", "chat now");
                dialog.dismiss();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("random_match_success_tips_click", "value", "got it");
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }


    /**
     * Rejects null, empty and whitespace-only names, and any trimmed name containing a character
     * from the punctuation class. For example, "user_1" passes because underscore is not in the
     * class, while "user@1" and "   " fail.
     */
    public static boolean checkName(String nickname) {
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(nickname.trim())) {
            return false;
        } else {
            // The class covers ASCII and full-width punctuation. Digits, letters, spaces,
            // underscore, hyphen and the ASCII period are not in it.
            String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
            Matcher matcher = Pattern.compile(regex).matcher(nickname.trim());
            // find() matches anywhere in the string, so a single listed character makes the whole
            // name invalid.
            return !matcher.find();
        }
    }

    /**
     * Full-screen match celebration on a transparent theme, returned unshown after its entrance
     * animation is started, so the caller must call show().
     */
    public static Dialog getMatchSuccessDialog(final Activity activity, final MatchUser matchUser, Bitmap myHeadImage, Bitmap otherHeadImage) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent);
        dialog.setContentView(R.layout.dialog_match_success);
        // -1 by -1 is MATCH_PARENT in both directions, so the window covers the screen.
        dialog.getWindow().setLayout(-1, -1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvSend = (TextView) dialog.findViewById(R.id.tv_send_message);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send-message flow: logs the click, copies the match's name, head image and uid
                // into the chat bundle, updates the stored chat user, opens ChatActivity, logs the
                // dialog result and then closes.
                SelfieRouterInterface.onEvent("social_homepage_pair_send_click", "type", String.valueOf(0));
                ChatActivity.ActivityBundleInfo bundleInfo1 = new ChatActivity.ActivityBundleInfo();
                bundleInfo1.userName = matchUser.userName;
                bundleInfo1.headImage = matchUser.headImg;
                bundleInfo1.uid = matchUser.uid;
                // Stamps the match with the current time in whole seconds, for example
                // 1,700,000,000,500 ms becomes 1,700,000,000. This happens before updateChatUser,
                // so the stored user carries the stamp.
                matchUser.isNew = System.currentTimeMillis() / 1000;
                UserManager.getInstance().updateChatUser(matchUser);
                bundleInfo1.lastMessage = null;
                // The chat opens for a result with request code 3, so the result returns to this
                // activity's onActivityResult under that code.
                ActivityManager.startActivityForResult(activity, ChatActivity.class, bundleInfo1, 3);
                Map map = new HashMap();
                map.put("action", "ok");
                map.put("type", String.valueOf(0));
                SelfieRouterInterface.onEvent("social_homepage_match_dialog_pv", map);
                close(dialog);
            }
        });

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_keep_swiping);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Keep swiping" logs its own click event plus the dialog result with action
                // "cancel" and type "0", then closes.
                SelfieRouterInterface.onEvent("social_homepage_pair_swip_click");
                Map map = new HashMap();
                map.put("action", "cancel");
                map.put("type", String.valueOf(0));
                SelfieRouterInterface.onEvent("social_homepage_match_dialog_pv", map);
                close(dialog);
            }
        });
        ImageView mIvLeft = (ImageView) dialog.findViewById(R.id.iv_image_left);
        // A null or recycled bitmap is skipped and the layout's image remains. Drawing a recycled
        // bitmap would throw at draw time.
        if (myHeadImage != null && !myHeadImage.isRecycled()) {
            mIvLeft.setImageBitmap(myHeadImage);
        }
        ImageView mIvRight = (ImageView) dialog.findViewById(R.id.iv_image_right);
        if (otherHeadImage != null && !otherHeadImage.isRecycled()) {
            mIvRight.setImageBitmap(otherHeadImage);
        }
        AnimUtil.onMatchSuccessDialogAnim(dialog.findViewById(R.id.iv_congratulations), mIvLeft, mIvRight, dialog.findViewById(R.id.tv_matched), tvSend, tvCancel);
        return dialog;
    }

    /**
     * Photo action sheet offering edit, plus delete and report when allowed. Each item calls its
     * OnEditCallback method if a callback exists, then closes.
     */
    public static void showHeadImageEditDialog(Activity activity, boolean showDel, boolean showReport, final OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_headimage_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHeadImageEdit();
                }
                close(dialog);
            }
        });

        // A hidden row has its divider line hidden as well. Its listener is still attached, but a
        // GONE view receives no taps.
        if (!showDel) {
            dialog.findViewById(R.id.v_delete_line).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHeadImageDelete();
                }
                close(dialog);
            }
        });


        if (!showReport) {
            dialog.findViewById(R.id.v_report_line).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_report).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onIllegalPicReport();
                }
                close(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Confirm dialog on the conform-message layout, returned unshown, with outside touches
     * ignored. The layout's title is left as it is, and empty button texts keep the layout's
     * default labels instead of hiding the buttons.
     */
    public static Dialog getMsgDialog(final Activity activity, String msg, String positiveText, String negtiveText, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (!TextUtils.isEmpty(negtiveText)) {
            tvCancel.setText(negtiveText);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                close(dialog);
            }
        });
        TextView tvConform = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        if (!TextUtils.isEmpty(positiveText)) {
            tvConform.setText(positiveText);
        }
        tvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
                close(dialog);
            }
        });
        TextView mTvMsg = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        // The message is set as plain text, including an empty or null one, unlike showDialog,
        // which hides empty content.
        mTvMsg.setText(msg);
        return dialog;
    }


    /**
     * Drop-down menu with one report item, shown as a small window at the top right of the screen.
     */
    public static void showMatchMoreDialog(Activity activity, final OnDialogMatchMoreListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        dialog.setContentView(R.layout.match_page_more);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            // verticalMargin is a fraction of the screen height. At density 3 and a 1920-pixel
            // screen, 50dp is 150px, so the margin is 150 / 1920 ≈ 0.078. Multiplying by 1.0f
            // makes the division floating point.
            window.getAttributes().verticalMargin = UIUtils.dp2px(activity, 50)
                    * 1.0f / UIUtils.getScreenHeight(activity);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick();
                }
                close(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Chat version of the menu. The report item is always offered, and unmatch is added only for a
     * matched user.
     */
    public static void showChatMatchMoreDialog(Activity activity, final OnDialogMatchMoreListener listener, boolean isMatched) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        dialog.setContentView(R.layout.chat_match_page_more);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.getAttributes().verticalMargin = UIUtils.dp2px(activity, 50)
                    * 1.0f / UIUtils.getScreenHeight(activity);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick();
                }
                close(dialog);
            }
        });
        TextView tvUnMatch = (TextView) dialog.findViewById(R.id.tv_unmatch);
        // When isMatched is false, the unmatch row is GONE and has no listener.
        if (isMatched) {
            tvUnMatch.setVisibility(View.VISIBLE);
            tvUnMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnMatchClick();
                    }
                    close(dialog);
                }
            });
        } else {
            tvUnMatch.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Recording indicator centered on a transparent-background theme and returned unshown. The
     * back key can cancel it, but outside touches cannot.
     */
    public static Dialog getRecordeDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        dialog.setContentView(R.layout.dialog_recorde_ing);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Cancel-match reason picker with three fixed reasons and a free-text fourth. Confirm reports
     * the chosen type and text to the listener.
     */
    public static void showCancelMatchDialog(final Context context, final OnDialogCancelMatchListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.sc_dialog_cancel_match);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final CheckBox checkBox_1 = (CheckBox) dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_1);
        final CheckBox checkBox_2 = (CheckBox) dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_2);
        final CheckBox checkBox_3 = (CheckBox) dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_3);
        final CheckBox checkBox_4 = (CheckBox) dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_4);

        final LinearLayout ll_1 = (LinearLayout) dialog.findViewById(R.id.ll_dialog_cancel_match_reason_1);
        final LinearLayout ll_2 = (LinearLayout) dialog.findViewById(R.id.ll_dialog_cancel_match_reason_2);
        final LinearLayout ll_3 = (LinearLayout) dialog.findViewById(R.id.ll_dialog_cancel_match_reason_3);
        final LinearLayout ll_4 = (LinearLayout) dialog.findViewById(R.id.ll_dialog_cancel_match_reason_4);
        final EditText et_dialog_cancel_match = (EditText) dialog.findViewById(R.id.et_dialog_cancel_match);

        TextView btnRight = (TextView) dialog.findViewById(R.id.sc_dialog_confirm);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.sc_dialog_cancel);

        // Each reason row checks its own box and clears the other three, so the four boxes act as
        // one radio group.
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_1.setChecked(true);
                checkBox_2.setChecked(false);
                checkBox_3.setChecked(false);
                checkBox_4.setChecked(false);
            }
        });
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_1.setChecked(false);
                checkBox_2.setChecked(true);
                checkBox_3.setChecked(false);
                checkBox_4.setChecked(false);
            }
        });
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_1.setChecked(false);
                checkBox_2.setChecked(false);
                checkBox_3.setChecked(true);
                checkBox_4.setChecked(false);
            }
        });
        ll_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_1.setChecked(false);
                checkBox_2.setChecked(false);
                checkBox_3.setChecked(false);
                checkBox_4.setChecked(true);
            }
        });

        // Touching the text box selects reason 4. Returning false lets the EditText still handle
        // the touch, so it gains focus for typing.
        et_dialog_cancel_match.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkBox_1.setChecked(false);
                    checkBox_2.setChecked(false);
                    checkBox_3.setChecked(false);
                    checkBox_4.setChecked(true);

                }
                return false;
            }
        });

        // Cancel only dismisses. onCancelClick of the listener is not called anywhere in this
        // file.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked box in order 1 to 4 decides the type and text. If none is
                // checked, nothing happens and the dialog stays open. The listener is called
                // without a null check, so callers must pass one.
                if (checkBox_1.isChecked()) {
                    listener.onConfirmClick(1, UIUtils.getString(context, R.string.dialog_chat_cancel_match_inappropriate_messages));
                    dialog.dismiss();
                } else if (checkBox_2.isChecked()) {
                    listener.onConfirmClick(2, UIUtils.getString(context, R.string.dialog_chat_cancel_match_inappropriate_photos));
                    dialog.dismiss();
                } else if (checkBox_3.isChecked()) {
                    listener.onConfirmClick(3, UIUtils.getString(context, R.string.dialog_chat_cancel_match_feels_like_spam));
                    dialog.dismiss();
                } else if (checkBox_4.isChecked()) {
                    // Type 4 sends whatever was typed, which may be empty.
                    String contentStr = et_dialog_cancel_match.getText().toString();
                    listener.onConfirmClick(4, contentStr);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Receives the gender code chosen in getGenderEditDialog: 0 for both, 1 for male, 2 for
     * female.
     */
    public interface OnGenderEditCallback {
        void onGenderEdited(int gender);
    }

    /**
     * Callbacks for profile editing. In this file only onHeadImageEdit, onHeadImageDelete and
     * onIllegalPicReport are called, from showHeadImageEditDialog.
     */
    public interface OnEditCallback {
        void onNameEdited(String name);

        void onDescriptionEdited(String description);

        void onHeadImageDelete();

        void onIllegalPicReport();

        void onHeadImageEdit();

        void onEditCancel();
    }

    /**
     * Two-button callback used by the dating dialogs and getMsgDialog. Whether it runs before or
     * after dismissal depends on the dialog.
     */
    public interface OnDialogListener {
        void onCancelClick();

        void onConfirmClick();
    }

    /**
     * Callbacks for the drop-down menus. onUnMatchClick can only fire from showChatMatchMoreDialog
     * when the user is matched.
     */
    public interface OnDialogMatchMoreListener {
        void onReportClick();

        void onUnMatchClick();
    }

    /**
     * Carries the cancel-match choice: type 1 to 3 with a fixed reason string, or type 4 with the
     * user's typed text.
     */
    public interface OnDialogCancelMatchListener {
        void onCancelClick();

        void onConfirmClick(int type, String content);
    }

}
