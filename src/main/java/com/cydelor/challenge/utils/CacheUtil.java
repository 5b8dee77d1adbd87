/*
 * Mixed UI helpers: relative and countdown time text, a transparent overlay bitmap with a heart
 * icon, network-error and token toasts, a GMT yyyyMMdd stamp, and debug logging of chat lists.
 * getLastTimeByLocal and setTimeDiff share the static timeDiff. setTimeDiff records the gap
 * between a server-reported remaining time and the locally computed one, and getLastTimeByLocal
 * adds that gap back so later countdowns follow the server.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CacheUtil {

    /**
     * In seconds; it stays 0 until setTimeDiff runs, and until then getLastTimeByLocal uses local
     * time alone.
     */
    public static long timeDiff = 0;

    public static String getTimeDes(Context context, long milliseconds) {
        // The argument is in seconds, since it is multiplied by 1000 before being compared with
        // the millisecond clock. A future timestamp gives a negative gap and so reads as just now.
        long gaps = System.currentTimeMillis() - milliseconds * 1000;

        if (gaps / 1000 < 60) {
            return UIUtils.getString(context, R.string.string_just_now);
        }

        if (gaps / 1000 / 60 < 60) {
            if ((int) (gaps / 1000 / 60) == 1) {
                return String.valueOf(gaps / 1000 / 60) + " " + UIUtils.getString(context, R.string.string_minute_ago);
            } else {
                return String.valueOf(gaps / 1000 / 60) + " " + UIUtils.getString(context, R.string.string_minute_ago);
            }
        }

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar calTarget = Calendar.getInstance();
        calTarget.setTimeInMillis(milliseconds * 1000);
        yesterday.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

        // A gap of 48 hours or more always shows a date; the year is dropped only when it matches
        // the current year.
        if ((gaps / 1000 / 60 / 60) >= 48) {
            boolean currentYear = (calTarget.get(Calendar.YEAR) == now.get(Calendar.YEAR));
            return currentYear ? CalendarUtils.getCalendarStringByPattern(calTarget, "dd-MM HH:mm") : CalendarUtils.getCalendarStringByPattern(calTarget, "yyyy-MM-dd HH:mm");
        }

        // Under 48 hours the day of the month decides. The same day shows whole hours, e.g. 3h10m
        // ago gives 3; the day before shows its clock time; anything else falls through to the
        // date form.
        if (calTarget.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            if ((int) (gaps / 1000 / 60 / 60) == 1) {
                return String.valueOf(gaps / 1000 / 60 / 60) + " " + UIUtils.getString(context, R.string.string_hour_ago);
            }
            return String.valueOf(gaps / 1000 / 60 / 60) + " " + UIUtils.getString(context, R.string.string_hour_ago);
        }

        if (calTarget.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
            return UIUtils.getString(context, R.string.string_yesterday) + " " + CalendarUtils.getCalendarStringByPattern(calTarget, "HH:mm");
        }

        boolean currentYear = (calTarget.get(Calendar.YEAR) == now.get(Calendar.YEAR));
        return currentYear ? CalendarUtils.getCalendarStringByPattern(calTarget, "dd-MM HH:mm") : CalendarUtils.getCalendarStringByPattern(calTarget, "yyyy-MM-dd HH:mm");
    }

    public static Bitmap getUnlikeBitmap(Context context, int width, int height) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_unlike);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // Places the icon's top-right corner 19 dp in from the right edge and 20 dp down; the rest
        // of the width×height bitmap stays transparent.
        canvas.drawBitmap(image, width - UIUtils.dp2px(context, 19) - image.getWidth(), UIUtils.dp2px(context, 20), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        image.recycle();
        return output;
    }

    /**
     * Shows the retry toast itself when offline, so callers only need the returned flag.
     */
    public static boolean isNetworkDisconnect (Context context) {
        boolean isDisconnect;
        if (NetUtils.isConnected(context)) {
            isDisconnect = false;
        } else {
            ToastUtils.showShortToast(context, UIUtils.getString(context, R.string.toast_network_error_and_retry));
            isDisconnect = true;
        }
        return isDisconnect;
    }

    public static void showNetworkError(Context context) {
        if (context != null) {
            ToastUtils.showShortToast(context, UIUtils.getString(context, R.string.toast_network_error_and_retry));
        }
    }

    public static void showTokenInvalid(Context context) {
        if (context != null) {
            ToastUtils.showShortToast(context, UIUtils.getString(context, R.string.text_token_invalid));
        }
    }

    public static String getCalendarStringyyyyMMdd() {
        Calendar calendar = Calendar.getInstance();
        // Uses GMT, so near midnight the stamp can differ from the local date.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        String sRet = "";
        if (null != calendar) {
            String pattern = "yyyyMMdd";
            if (null != pattern) {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                sdf.setLenient(false);
                sRet = sdf.format(calendar.getTime());
            }
        }
        return sRet;
    }


    public static String getTimeDescription(long second){
        String expireDisplay  = "";
        // Counts whole units, truncated: 7,300 s gives "2 hours" and 90,000 s gives "1 day". 72
        // hours or more returns an empty string and only logs.
        if(second < 2 * 60) {
            expireDisplay = "1 minute";
        }else if( second < 60 * 60 ){
            expireDisplay = second / 60 + " minutes";
        }else if( second < 2 * 60 * 60 ){
            expireDisplay = "1 hour";
        }else if( second < 24 * 60 * 60 ){
            expireDisplay = second / ( 60 * 60 ) + " hours";
        }else if( second < 48 * 60 * 60 ){
            expireDisplay = "1 day";
        }else if(second < 72 * 60 *60) {
            expireDisplay = second / (24 * 60 * 60) + " days";
        }else{
            LogUtils.d("LanrovoDebug", "Active time up three day");
        }

        LogUtils.d("LanrovoDebug", expireDisplay);
        return expireDisplay;
    }


    /**
     * Logs nothing in release builds.
     */
    public static void logChatList (List<ChatMessageModel> list) {
        if (!DebugUtils.isRelease()) {
            if (ArrayUtils.isEmpty(list)) {
                LogUtils.d("LanrovoMessage", "empty");
            } else {
                for (ChatMessageModel model: list) {
                    LogUtils.d("LanrovoMessage", model.toString());
                }
            }
        }
    }

    //根据传入的时间转化为倒计时时间
    public static String getTimerText(long time) {
        // Turns seconds into zero-padded HH:MM:SS with hours not capped at 24, e.g. 3,725 gives
        // "01:02:05" and 360,000 gives "100:00:00". Zero or negative input gives "00:00:00".
        String timerText;
        if (time <= 0) {
            timerText = "00:00:00";
        } else {
            StringBuffer timerBuffer = new StringBuffer();

            if ((time / 3600) <= 0) {
                timerBuffer.append("00:");
            } else if (time / 3600 < 10) {
                timerBuffer.append("0").append(time / 3600).append(":");
            } else {
                timerBuffer.append(time / 3600).append(":");
            }

            if (time / 60 % 60 <= 0) {
                timerBuffer.append("00:");
            } else if (time / 60 % 60 < 10) {
                timerBuffer.append("0").append(time / 60 % 60).append(":");
            } else {
                timerBuffer.append(time / 60 % 60).append(":");
            }

            if (time % 60 == 0) {
                timerBuffer.append("00");
            } else if (time % 60 < 10) {
                timerBuffer.append("0").append(time % 60);
            } else {
                timerBuffer.append(time % 60);
            }
            timerText = timerBuffer.toString();
        }
        return timerText;
    }

    /**
     * Seconds left in a 24-hour window that began at serverTime (epoch seconds), shifted by
     * timeDiff, e.g. a serverTime 100 s ago gives 86,300 + timeDiff.
     */
    public static long getLastTimeByLocal(long serverTime) {
        return (24 * 60 * 60) - (System.currentTimeMillis() / 1000 - serverTime) + timeDiff;
    }

    public static void setTimeDiff(long localTime, long serverTime) {
        // Chosen so that getLastTimeByLocal(localTime) at this moment returns serverTime. With
        // localTime 100 s ago and serverTime 80,000, timeDiff = 80,000 − 86,300 = −6,300.
        timeDiff = serverTime - ((24 * 60 * 60) - (System.currentTimeMillis() / 1000 - localTime));
        LogUtils.d("time", "timeDiff = " + timeDiff);
    }
}
