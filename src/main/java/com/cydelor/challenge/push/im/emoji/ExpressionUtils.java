/*
 * Turns emoji in chat text into picture spans, and rewrites old bracket tokens as emoji
 * characters. Both rely on the parallel arrays of ExpressionCache: unicode holds each emoji's code
 * point, icon the drawable at the same index, and iconString the old token. unicodeToImage walks
 * the text by code point and looks each one up through indexOf. StringToUnicode is a plain text
 * replace over the whole table.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cydelor.challenge.push.im.ui.ExpressionCache;

/**
 * The app's emoji pictures in chat text.
 */
public class ExpressionUtils {

    /**
     * text with each emoji of the picker (ExpressionCache.unicode) drawn as its picture
     * (ExpressionCache.icon), as high as the text of the view.
     */
    public static CharSequence unicodeToImage(Context context, TextView textView, String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // The picture is 1.2 times the text size, so a 20 px font gives 24 px square icons.
        // Without a view, size is 0 and the drawable's own size is used.
        int size = textView == null ? 0 : Math.round(textView.getTextSize() * 1.2f);
        int offset = 0;
        while (offset < text.length()) {
            // Stepping by code point rather than by char keeps an emoji outside the basic plane
            // (two chars) as one unit, and the span covers all of it.
            int codePoint = text.codePointAt(offset);
            int length = Character.charCount(codePoint);
            int index = indexOf(codePoint);
            if (index >= 0) {
                Drawable drawable = context.getResources().getDrawable(ExpressionCache.icon[index]);
                if (drawable != null) {
                    int w = size > 0 ? size : drawable.getIntrinsicWidth();
                    int h = size > 0 ? size : drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, w, h);
                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), offset, offset + length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            offset += length;
        }
        return spannable;
    }

    /**
     * text with each emoji token of the old form ("[h]00[/h]", ExpressionCache.iconString) written as
     * the emoji character itself.
     */
    public static String StringToUnicode(String text) {
        // Text without "[h]" cannot hold a token, so it comes back unchanged as the same instance.
        if (text == null || text.indexOf("[h]") < 0) {
            return text;
        }
        for (int i = 0; i < ExpressionCache.iconString.length && i < ExpressionCache.unicode.length; i++) {
            // A zero entry has no emoji character, and its token is left as written.
            if (ExpressionCache.unicode[i] != 0) {
                text = text.replace(ExpressionCache.iconString[i], new String(Character.toChars(ExpressionCache.unicode[i])));
            }
        }
        return text;
    }

    private static int indexOf(int codePoint) {
        // Zero marks an empty table entry, so it must never match.
        if (codePoint == 0) {
            return -1;
        }
        // The loop is bounded by both arrays, so every hit has a drawable in icon. Each code point
        // costs a linear search.
        for (int i = 0; i < ExpressionCache.unicode.length && i < ExpressionCache.icon.length; i++) {
            if (ExpressionCache.unicode[i] == codePoint) {
                return i;
            }
        }
        return -1;
    }
}
