/*
 * A bare FrameLayout with only the code constructor, so it cannot be inflated from XML.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A help overlay of the face tools (they hold a field of this type and never show one).
 */
public class CommonHelpView extends FrameLayout {
    public CommonHelpView(Context context) {
        super(context);
    }
}
