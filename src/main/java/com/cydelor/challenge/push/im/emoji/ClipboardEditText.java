/*
 * EditText that takes over the paste menu action. It puts the first clipboard item, as text, over
 * the current selection, passes the whole result through ExpressionUtils.unicodeToImage, and moves
 * the cursor past the pasted text. Every other menu action goes to the default EditText behavior.
 * A paste with no clipboard service, no primary clip or an empty clip also goes to the default.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.EditText;

public class ClipboardEditText extends EditText {
    public ClipboardEditText(Context context) {
        super(context);
    }

    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            final ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard == null) {
                return super.onTextContextMenuItem(id);
            } else if (!clipboard.hasPrimaryClip() ) {
                return super.onTextContextMenuItem(id);
            } else if (clipboard.getPrimaryClip().getItemCount() <= 0) {
                return super.onTextContextMenuItem(id);
            } else {
                // The selection start can be past its end when text was selected backwards, so min
                // and max give the range to replace. With no selection both equal the cursor, and
                // the paste becomes a plain insert.
                int index = Math.min(getSelectionStart(), getSelectionEnd());
                int end = Math.max(getSelectionStart(), getSelectionEnd());
                // Only the first clip item is used; coerceToText turns non-text items such as URIs
                // into text.
                CharSequence pasted = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
                StringBuilder builder = new StringBuilder(getText().toString());
                builder.replace(index, end, pasted.toString());
                setText(ExpressionUtils.unicodeToImage(getContext(), this, builder.toString()));
                // The cursor moves past the pasted text only when that offset is within
                // the rendered length. For example, cursor 3 plus 5 pasted chars gives 8, which
                // needs a rendered length of at least 8.
                if (index + pasted.length() >= 0 && index + pasted.length() <= ExpressionUtils.unicodeToImage(getContext(), this, builder.toString()).length()){
                    setSelection(index + pasted.length());
                }
                // Returning true marks the paste as handled, so the default paste does not also
                // run.
                return true;
            }

        } else {
            return super.onTextContextMenuItem(id);
        }
    }

}
