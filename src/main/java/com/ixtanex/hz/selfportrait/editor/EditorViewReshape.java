/*
 * Hosts a manual reshaping editor inside the shared editor frame: a ManualBeautyEditor is built
 * over the engine's current edit bitmap and takes over the compare button and the display. It is
 * built in the constructor when a bitmap already exists, or else in initEditor when the view is
 * restored or shown. Resume, pause and destroy reach that editor before the base class handles
 * them. Saving may first require a purchase-unlock dialog, then asks the editor for its result
 * bitmap, loads it into the engine, records history and notifies the handler.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnResultListener;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.manual.ManualBeautyEditor;
import com.cydelor.facetune.gles.GLTextureViewImpl;

public class EditorViewReshape extends EditorViewBase {
	/**
	 * Null until built in the constructor or in initEditor; the methods that use it check for
	 * null, and saveOnManual is reached only from inside save's null check.
	 */
	protected ManualBeautyEditor beautyEditor = null;
	protected EditorViewBaseBeauty.OnEditBeautyListener editListener = null;
	private GLTextureViewImpl mGLTextureView = null;

	public EditorViewReshape(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	public EditorViewReshape(Context context, EditEngine editEngine, boolean restoring, EditorViewBaseBeauty.OnEditBeautyListener editListener) {
		super(context, editEngine, restoring, 25);
		this.editListener = editListener;
		initControls();
	}

	@Override
	protected void inflateContent() {
		inflate(getContext(), R.layout.editor_view_reshape, this);
	}

	private void initControls() {
		// 底部工具栏
		inflate(getContext(), R.layout.editor_panel_reshape_bottom, bottomPanel);

		initButtonListeners();

		// 标题
		setTitle(R.string.edt_lbl_reshape);

		// Built here only when the engine already holds a bitmap; otherwise initEditor creates it
		// later.
		if (editEngine.getEditBitmap() != null)
			beautyEditor = new ManualBeautyEditor(getContext(), mMode, this, editEngine.getEditBitmap().getBitmap(), editListener);

		// When restoring, the editor's display setup runs now instead of waiting for showEditor.
		if (restoring)
			initEditor();
	}

	/**
	 * Creates the editor if the constructor could not, then hides the base compare button and
	 * display view and hands the compare button to the editor.
	 */
	protected void initEditor() {
		// 初始化美型组件
		if (beautyEditor == null)
			beautyEditor = new ManualBeautyEditor(getContext(), mMode, this, editEngine.getEditBitmap().getBitmap(), editListener);

		if (beautyEditor != null) {
			compareView.setVisibility(View.GONE);
			mDispView.setVisibility(View.INVISIBLE);
			beautyEditor.setCompareView(compareView);
		}
	}

	@Override
	public void onResume() {
		// The editor is resumed before the base class; onPause and onDestory follow the same
		// order.
		if (beautyEditor != null)
			beautyEditor.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (beautyEditor != null)
			beautyEditor.onPause();
		super.onPause();
	}

	@Override
	public void onDestory() {
		if (beautyEditor != null)
			beautyEditor.onDestory();
		super.onDestory();
	}


	@Override
	protected void setOriginal(boolean original) {
		// Shows the compare button again, since initEditor hid it, and swaps its pressed or normal
		// image; the editor then renders either the original or the edited image.
		compareView.setVisibility(View.VISIBLE);
		compareView.setBackgroundResource(original?R.drawable.but_original_pressed:R.drawable.but_original_normal);
		if (beautyEditor != null) {
			beautyEditor.showOriginal(original);
		}
	}

	@Override
	protected void save() {
		OnEventKeys.onEventWithArgs(mContext, "edit_beauty_mode_save_click", "mode", "reshape");

		if (beautyEditor != null) {
			// Read before any dialog, so the asynchronous callback uses the state from the moment
			// save was pressed.
			final boolean modified = beautyEditor.isModified();

			// Outside debug builds, non-VIP users must confirm the purchase-unlock dialog, and
			// saving goes on only if its callback reports true; with no editListener nothing is
			// saved.
			if (!CommonUtil.DEBUG && !AppConfig.getInstance().isVipAds()) {

				if (editListener != null)
					editListener.showPurchaseUnlockDialog(false, new OnBoolResultListener() {
						@Override
						public void onResultAttached(boolean booleanResult) {
							if (booleanResult)
								saveOnManual(modified);
						}
					});
			} else
				saveOnManual(modified);
		}
	}

	private void saveOnManual(final boolean modified) {
		// The base onSave runs first, then the editor delivers its result bitmap through the
		// callback.
		onSave();
		if (editEngine != null)
			beautyEditor.onSave(new OnResultListener<Bitmap>() {
				@Override
				public void onResultAttached(Bitmap resultObject) {

					// Without a handler the result is dropped, and neither the engine nor the
					// history changes.
					if (handler != null) {
						// 如果进行过装饰操作
						if (modified) {
							// When modified, a non-null result replaces the engine image, the
							// engine bitmap is added to history and message 12291 is sent with
							// arg1 0 and arg2 -1; an unmodified save sends only 12294.
							if (editEngine != null) {
								if(resultObject != null)
									editEngine.loadImage(resultObject);
								// History reads the engine bitmap after loadImage, so a null
								// result records the unchanged image.
								EditorHistory.getInstance().addHistory(editEngine.getEditBitmap().getBitmap());

								Message msg = Message.obtain(handler, 12291, 0, -1);
								handler.sendMessage(msg);
							}
						} else
							handler.sendEmptyMessage(12294);
					}
				}
			});
	}

	@Override
	protected void showEditor() {
		initEditor();
		bottomPanel.setVisibility(View.VISIBLE);
	}
}
