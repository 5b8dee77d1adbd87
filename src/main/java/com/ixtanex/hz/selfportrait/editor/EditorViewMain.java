/*
 * Main editor screen. The constructor fills the tool strip from three parallel arrays and wires
 * undo, redo, share and the bottom buttons. Each of these either posts a message to the host's
 * handler or steps through the shared EditorHistory. Stepping reloads the engine with the step's
 * bitmap and refreshes the undo and redo buttons, and isModified also reads the history. The
 * bottom panel is hidden while a tool is open and shown again by startEnterAnimation.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

/**
 * The editor's main screen: the picture, the list of tools (a tap sends 12291 with the tool as
 * arg1), undo and redo over the EditorHistory, before/after, back (12294), save (12290) and save
 * and share (12295).
 */
public class EditorViewMain extends EditorViewBase {

    /** What the host of the main screen answers besides the resource calls. */
    public interface EditorMainListener {
        boolean isThirdPart();
    }

    /** Tool modes in menu order, with their labels and the feature keys of their "new" tags. */
    private static final int[] MODES = {24, 4, 2, 21, 22, 23, 16, 5, 20, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17, 18, 19, 25};
    /**
     * Index i of MODES, LABELS and NEW_KEYS describes the same tool, so the three arrays must keep
     * the same length and order. A null key means the tool never gets a "new" tag.
     */
    private static final int[] LABELS = {
            R.string.edt_lbl_makeup, R.string.edt_lbl_filter, R.string.edt_lbl_stamp, R.string.edt_lbl_text,
            R.string.edt_lbl_graffiti, R.string.edt_lbl_particle, R.string.edt_lbl_frame, R.string.edt_lbl_crop,
            R.string.edt_lbl_rotate, R.string.edt_lbl_facewhiten, R.string.edt_lbl_facetrim,
            R.string.edt_lbl_enlargeeyes, R.string.eye_bright, R.string.edt_lbl_eyecircle, R.string.edt_lbl_eyebag,
            R.string.edt_lbl_deblemish, R.string.edt_lbl_facesoften, R.string.edt_lbl_facecolor, R.string.teeth_white,
            R.string.edt_lbl_fleckerremove, R.string.edt_lbl_thinofwing, R.string.edt_lbl_reshape};
    private static final String[] NEW_KEYS = {null, "filter_new", null, "editor_font_new", "editor_graffiti_new",
            "editor_particle_new", null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null};

    private final ViewGroup mToolList;
    private String mEventArgs = "";

    public EditorViewMain(Context context, EditEngine engine) {
        super(context, engine, true, 0);
        inflate(getContext(), R.layout.editor_panel_main_bottom, mBottomPanel);
        setTitle(R.string.edt_lbl_editor);
        mToolList = (ViewGroup) findViewById(R.id.editor_main_tools);
        // Children are added in array order, so child i of mToolList is tool i; setEditorTagIcon
        // relies on this.
        for (int i = 0; i < MODES.length; i++) {
            TextView item = (TextView) inflate(getContext(), R.layout.editor_main_tool_item, null);
            item.setText(LABELS[i]);
            // The tag carries the tool mode that the click sends as arg1.
            item.setTag(MODES[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.obtainMessage(12291, (Integer) v.getTag(), 0).sendToTarget();
                }
            });
            mToolList.addView(item);
        }
        previousView = (ImageView) findViewById(R.id.editor_main_previous);
        nextView = (ImageView) findViewById(R.id.editor_main_next);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showStep loads whatever bitmap the history returns and skips loading when it is
                // null, but refreshes both buttons either way.
                showStep(EditorHistory.getInstance().previous());
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(EditorHistory.getInstance().next());
            }
        });
        findViewById(R.id.editor_main_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(12295);
            }
        });
        // The buttons are refreshed and the tags set only after the list is filled, since both
        // read views built above.
        initButtons();
        updatePreviousNextStatus();
        setEditorTagIcon();
    }

    /** Cancel is the host's back; confirm saves the picture to a file. */
    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(12294);
            }
        });
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(12290);
            }
        });
    }

    private void showStep(Bitmap bitmap) {
        if (bitmap != null) {
            // The makeup engine is reset before the step's bitmap is loaded as the picture to
            // edit; then the display redraws.
            mEngine.resetMakeupEngine();
            mEngine.loadImage(bitmap);
            mDispView.invalidate();
        }
        updatePreviousNextStatus();
    }

    /** Modified once a tool has added a step and the history is not back at the loaded picture. */
    @Override
    public boolean isModified() {
        // Index 0 is taken as the loaded picture, so undoing back to it reads as unmodified even
        // while redo steps remain.
        return EditorHistory.getInstance().getIndex() > 0;
    }

    public void updatePreviousNextStatus() {
        EditorHistory history = EditorHistory.getInstance();
        previousView.setEnabled(history.hasPrevious());
        // hasPrevious and hasNext set both the enabled state and the icon, so each button's look
        // always matches whether it can be tapped.
        previousView.setImageResource(history.hasPrevious() ? R.drawable.editor_previous_select : R.drawable.editor_previous_enable);
        nextView.setEnabled(history.hasNext());
        nextView.setImageResource(history.hasNext() ? R.drawable.editor_next_select : R.drawable.editor_next_enable);
    }

    /** A "new" tag on each tool whose feature was not used since the update. */
    public void setEditorTagIcon() {
        for (int i = 0; i < MODES.length; i++) {
            // Tools without a key never get a tag; the others ask the app about their key each
            // time this runs.
            boolean isNew = NEW_KEYS[i] != null && app.isFeatureUsedAfterUpdate(NEW_KEYS[i]);
            ((TextView) mToolList.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, isNew ? R.drawable.edit_tag_new : 0, 0);
        }
    }

    /** Where the editor was opened from ("activity", "edit", "selfie"). */
    public void setEventArgs(String args) {
        mEventArgs = args;
    }

    public void showBottomItem() {
        mBottomPanel.setVisibility(VISIBLE);
    }

    /** Hidden while a tool is open; startEnterAnimation shows it again. */
    public void hideBottomItem() {
        mBottomPanel.setVisibility(INVISIBLE);
    }

    @Override
    public void startEnterAnimation() {
        // The panel hidden by hideBottomItem is made visible before the base animation starts.
        showBottomItem();
        super.startEnterAnimation();
    }
}
