/*
 * A process-wide holder builds one time or date stamp widget at a time and caches a scaled
 * thumbnail for each stamp. `createWidget` turns the stamp's time into text chosen by the stamp
 * index. `getWidget` reuses the cached widget or rebuilds it from the canvas rect stored by the
 * last `createWidget` or `setRectCanv`. `getThumbBitmap` renders that widget to a bitmap, shrinks
 * it to a thumbnail and keeps it per tag key. Only one widget is held, because asking for a
 * different key clears the widget map, while thumbnails stay cached until `destroy`.
 */
package com.ixtanex.hz.selfportrait.editor.engine2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.melnetor.faceeditor.R;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.stamp.TimeStamp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimeCtrlManager {

    //week全称列表
    private static final String[] WEEK_LIST = new String[] {"SUNDAY", "MONDAY",
        "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    //month全称列表
    private static final String[] MONTH_LIST = new String[] {"JANUARY","FEBRUARY",
        "MARCH","APRIL","MAY","JUNE","JULY","AUGUST","SEPTEMBER","OCTOBER", "NOVEMBER", "DECEMBER"};

    /**
     * Holds at most one entry, since every new entry is put only after the map has been cleared.
     */
    private Map<String, TimeCtrlTransWidget> listCtrl = new HashMap<String, TimeCtrlTransWidget>();
    /**
     * Keyed by stamp tag key and never cleared except in `destroy`, so thumbnails for every stamp
     * seen so far stay cached.
     */
    private Map<String,Bitmap> widgetBitmap = new HashMap<String, Bitmap>();
    /**
     * `getWidget` can rebuild a missing widget only once this is non-null.
     */
    private RectF mRectCanv;

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first `getInstance` call.
     */
    private static class Singleton {
        private static TimeCtrlManager instance  = new TimeCtrlManager();
    }

    /**
     * Entries are removed through the iterators so the maps can be emptied while they are walked.
     * The canvas rect is kept, so later calls rebuild widgets and thumbnails on demand.
     */
    public void destroy() {
        Iterator<Map.Entry<String, Bitmap>> it = widgetBitmap.entrySet().iterator() ;
        while(it.hasNext()){
            Map.Entry<String, Bitmap> entry = it.next();
            Bitmap bmp = entry.getValue();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            it.remove();
        }
        Iterator<Map.Entry<String, TimeCtrlTransWidget>> itTran = listCtrl.entrySet().iterator() ;
        while(itTran.hasNext()){
            Map.Entry<String, TimeCtrlTransWidget> entry = itTran.next();
            TimeCtrlTransWidget tran = entry.getValue();
            if (null != tran) {
                tran.destroy();
            }
            itTran.remove();
        }
    }

    /**
     * Pads to two digits, for example 7 gives "07" and 12 gives "12".
     */
    private String formatTwoNumber(int num) {
        return num < 10 ? "0" + num : num + "";
    }

    public static TimeCtrlManager getInstance() {
        return Singleton.instance;
    }

    public RectF getRectCanv() {
        return mRectCanv;
    }

    public void setRectCanv(RectF rect) {
        this.mRectCanv = rect;
    }

    /**
     * A hit on the same tag key returns the existing widget without using `rect`. A miss drops any
     * other widget and records `rect` as the canvas rect that `getWidget` reuses.
     */
    public TimeCtrlTransWidget createWidget(Context context,TimeStamp stamp,RectF rect) {
        if (stamp == null) return null;
        if (listCtrl.get(stamp.getTagKey()) != null) {
            return listCtrl.get(stamp.getTagKey());
        }
        listCtrl.clear();
        mRectCanv = rect;
        // The stamp's millisecond time is read in the default time zone of `Calendar.getInstance`.
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTimeInMillis(stamp.getCurrentTimes());
        TimeCtrlTransWidget.Builder builder = new TimeCtrlTransWidget.Builder(context)
          .config(stamp.getConfigPath())
          .setShowBorderEnable(true)
          .setAutoAdapterSize(true)
          .setBorderColor(Color.WHITE)
          .setBmpDel(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete))
          .setBmpCtrl(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rotate))
          .setDisplayRect(rect, 4, false)
          .setImageDispRect(rect);
        switch (stamp.getIndex()) {
            // This is the 24-hour "HH:mm" form, so 21:05 gives "21:05".
            case 0:
                builder.setText(formatTwoNumber(tCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + formatTwoNumber(tCalendar.get(Calendar.MINUTE)));
                break;
            // The hour is not padded, so 00:30 gives "12:30am" and 13:07 gives "1:07pm".
            case 1:
                // 12-hour clock shows 12 instead of 0
                int hour = tCalendar.get(Calendar.HOUR);
                String strTime = (hour == 0 ? 12 : hour) + ":" + formatTwoNumber(tCalendar.get(Calendar.MINUTE));
                if (tCalendar.get(Calendar.AM_PM) == 0 ) strTime = strTime + "am";
                else strTime = strTime + "pm";
                builder.setText(strTime);
                break;
            // This is the compact 24-hour "HHmm" form, so 21:05 gives "2105".
            case 2:
                builder.setText(formatTwoNumber(tCalendar.get(Calendar.HOUR_OF_DAY)) + formatTwoNumber(tCalendar.get(Calendar.MINUTE)));
                break;
            // This case uses a larger 30dp paint size. For example, DAY_OF_WEEK 4 gives index 3,
            // which is "WEDNESDAY".
            case 3:
                // DAY_OF_WEEK is 1 for Sunday whatever the first day of the week is
                String strWeek = WEEK_LIST[(tCalendar.get(Calendar.DAY_OF_WEEK) - 1) % WEEK_LIST.length];
                builder.setPaintSize(UIUtils.dp2px(context, 30.0f));
                builder.setText(strWeek);
                break;
            case 4:
                // MONTH counts from 0, so month 2 and day 9 give "MARCH 9", with the day unpadded.
                String strdate = MONTH_LIST[tCalendar.get(Calendar.MONTH) % MONTH_LIST.length];
                strdate = strdate + " " + tCalendar.get(Calendar.DAY_OF_MONTH);
                builder.setPaintSize(UIUtils.dp2px(context, 30.0f));
                builder.setText(strdate);
                break;
            // Any other index leaves the builder's text unset.
            default:
                break;
        }
        TimeCtrlTransWidget widget = builder.create();
        listCtrl.put(stamp.getTagKey(),widget);
        return widget;
    }

    /**
     * On a miss the widget cache is emptied even when no canvas rect is known, and in that case
     * null is returned.
     */
    public TimeCtrlTransWidget getWidget(Context context, TimeStamp stamp) {
        if (stamp == null) return null;
        TimeCtrlTransWidget ret = listCtrl.get(stamp.getTagKey());
        if (ret == null) listCtrl.clear();
        if (ret == null && mRectCanv != null) {
            ret = createWidget(context, stamp, mRectCanv);
        }
        return ret;
    }

    /**
     * A result of null means no widget, display or bitmap was available. Nothing is cached then,
     * so the next call tries again.
     */
    public Bitmap getThumbBitmap(Context context, TimeStamp stamp){
        if (widgetBitmap.get(stamp.getTagKey()) != null) {
            return widgetBitmap.get(stamp.getTagKey());
        }
        TimeCtrlTransWidget widget = getWidget(context,stamp);
        Bitmap wl = null;
        if (widget != null && widget.getDisplay() != null) {
            wl =  widget.getDisplay().toBitmap();
        }
        if (wl != null) {
            Bitmap thumb = createScaleBitmap(context, wl);
            widgetBitmap.put(stamp.getTagKey(), thumb);
            return thumb;
        }
        return null;
    }

    private Bitmap createScaleBitmap(Context context, Bitmap bitmap) {
        // The target width is 60% of a third of the screen width, with the integer division done
        // first, so 1080 gives 360 and then 216. The height keeps the aspect ratio, so a 400x100
        // source becomes 216x54.
        int width = (int)((context.getResources().getDisplayMetrics().widthPixels / 3) * 0.6);
        // A zero width or height would divide by zero, so the source is returned unscaled.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), false);
        }
        return bitmap;
    }
}
