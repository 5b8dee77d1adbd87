/*
 * Applies one of five one-key makeup strengths to the image being edited, chosen by tapping five
 * level buttons in the bottom panel. A tap maps the button to level 0–4 and calls doMakeupAsync.
 * That method swaps the pressed images, then either applies a bitmap from the disk cache or sends
 * a Runnable to the shared handler that runs doMakeup. doMakeup renders the makeup style into the
 * edit bitmap and hands it to the edit engine. mIsWorking and mLastLevel are shared by both paths,
 * so taps are dropped while a render is pending or when they repeat the current level.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;
import com.ixtanex.hz.selfportrait.util.BitmapDiskCache;

import java.util.HashMap;

/** 美妆视图 */
public class EditorViewOneKeyBeautify extends EditorViewBase implements
		View.OnClickListener {
	private static final String TAG = "EditorViewOneKeyBeautify";

	private Activity mActivity;
	/**
	 * Indexed by level 0–4; the same index selects the matching drawable in levelRes and
	 * levelPressRes.
	 */
	private ImageView[] levelView = new ImageView[5];
	private int[] levelRes = new int[] { R.drawable.onkey_level_1_select,
			R.drawable.onkey_level_2_select, R.drawable.onkey_level_3_select,
			R.drawable.onkey_level_4_select, R.drawable.onkey_level_5_select };
	private int[] levelPressRes = new int[] {
			R.drawable.beautify_level_1_pressed,R.drawable.beautify_level_2_pressed,
			R.drawable.beautify_level_3_pressed,
			R.drawable.beautify_level_4_pressed,
			R.drawable.beautify_level_5_pressed, };
	/**
	 * -1 means no level has been chosen yet, so doMakeupAsync has no previous button to reset.
	 */
	private int mLastLevel = -1;

	private BitmapDiskCache mBmpCache = null;
	private boolean mIsModified = true;
	private boolean mIsWorking = false; // 是否正在生成资指定渐变级数美妆位图
	/**
	 * Starts as "2" to match the default level requested at start; doMakeup overwrites it with the
	 * rendered level as text, and onSaveState copies it to the engine.
	 */
	private String mSaveOneKeyName ="2"; // 一键美妆等级

	public EditorViewOneKeyBeautify(Activity activity, Handler handler,
			EditEngine editEngine, boolean imageLoaded) {
		super(activity, editEngine, imageLoaded, 24);
		setHandler(handler);
		initControls();
	}

	public EditorViewOneKeyBeautify(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	/**
	 * 初始化视图
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		inflate(getContext(), R.layout.editor_one_key_beautify, bottomPanel);

		/*阿拉伯等RTL语言调整布局*/
	    if (CommonUtil.isRtlLayout()){
			findViewById(R.id.level_item_ll).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		bindButtons();
		// 1 ~ 5 级美妆 触摸选择
		levelView[0] = (ImageView) findViewById(R.id.editor_onekey_level_1);
		levelView[0].setOnClickListener(this);
		levelView[1] = (ImageView) findViewById(R.id.editor_onekey_level_2);
		levelView[1].setOnClickListener(this);
		levelView[2] = (ImageView) findViewById(R.id.editor_onekey_level_3);
		levelView[2].setOnClickListener(this);
		levelView[3] = (ImageView) findViewById(R.id.editor_onekey_level_4);
		levelView[3].setOnClickListener(this);
		levelView[4] = (ImageView) findViewById(R.id.editor_onekey_level_5);
		levelView[4].setOnClickListener(this);

		mBmpCache = new BitmapDiskCache(app.appContext,
				"EditorViewOneKeyBeautify");
		// Cleared on every construction so no bitmap from an earlier editor session is reused.
		mBmpCache.clear(); // 不复用缓存

		// Level 2 is the middle of the five strengths; onShow requests it too, but returns early
		// if it is already selected.
		if (mImageLoaded)
			doMakeupAsync(2);
	}

	/** 视图显示回调 */
	@Override
	protected void onShow() {
		doMakeupAsync(2);
		bottomPanel.setVisibility(View.VISIBLE);
	}
	/** 视图点击事件 */
	@Override
	public void onClick(View v) {
		int level = -1;
		int id = v.getId();
		if (id == R.id.editor_onekey_level_1) {
			level = 0;
		} else if (id == R.id.editor_onekey_level_2) {
			level = 1;
		} else if (id == R.id.editor_onekey_level_3) {
			level = 2;
		} else if (id == R.id.editor_onekey_level_4) {
			level = 3;
		} else if (id == R.id.editor_onekey_level_5) {
			level = 4;
		}
		if (level > -1) {
			// Tapping the current level renders nothing but still marks the view as modified.
			if (level != mLastLevel)
				doMakeupAsync(level);
			mIsModified = true;
		}
	}

	public void doMakeupAsync(int level) {
		// Both guards come before mIsWorking is set; otherwise an ignored call would leave the
		// flag stuck at true.
		if (mIsWorking)
			return;
		if(mLastLevel == level)
			return;
		mIsWorking = true;
		if (mLastLevel != -1)
			levelView[mLastLevel].setImageResource(levelRes[mLastLevel]);
		levelView[level].setImageResource(levelPressRes[level]);
		mLastLevel = level;
		// 从缓存中快速取一个位图
		Bitmap bmp = mBmpCache.get(level);
		if (bmp == null) { // 缓存没有
			// On a cache miss, message what 4101 carries the Runnable as its callback, so doMakeup
			// runs on the handler's thread and mIsWorking stays true until doMakeup clears it.
			Message.obtain(handler, 4101,
					new Runnable() {
						@Override
						public void run() {
							doMakeup(level, false);
						}
					}).sendToTarget();
		} else {
			// On a cache hit, the bitmap is applied and recycled at once, so the flag can be
			// cleared here.
			editEngine.apply(bmp);
			bmp.recycle();
			mDispView.invalidate();
			mIsWorking = false;
		}
	}

	/** 生成指定等级美妆位图 */
	public void doMakeup(int level, boolean isAdjusting) {
		mIsWorking = true;
		int newStyle = -1;
		// Level 0–4 maps to style 1–5; for example, level 2 gives style 3, and any other level
		// leaves -1.
		switch (level) {
		case 0:
			newStyle = 1;
			break;
		case 1:
			newStyle = 2;
			break;
		case 2:
			newStyle = 3;
			break;
		case 3:
			newStyle = 4;
			break;
		case 4:
			newStyle = 5;
			break;
		}

		Bitmap currBmp = editEngine.getEditBitmap().getBitmap();
		StyleInfo info = new StyleInfo(newStyle, isAdjusting);
		editEngine.getMaekupEngine().setStyle(info);
		// makeEffect is given the edit bitmap itself, and that same object is then passed to
		// apply.
		editEngine.getMaekupEngine().makeEffect(currBmp);
		final Bitmap bmp = currBmp;
		editEngine.apply(bmp);
		if (!bmp.isRecycled()) {
			mDispView.postInvalidate();
			// The button image, analytics and the mIsWorking reset are posted to the handler,
			// while postInvalidate can be called from any thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					levelView[level].setImageResource(levelPressRes[level]);
					//统计埋点
					HashMap<String, String> map = new HashMap<String, String>();
					// Stored as text; for example, level 3 becomes "3".
					mSaveOneKeyName = level +"";
					map.put("BeautyStrength", mSaveOneKeyName);
					OnEvent_2_18.onEvent(getContext(), "edit_Makeup_click", map);
					mIsWorking = false;
				}
			});
			mLastLevel = level;
		}
	}

	/** 获取美妆图片是否改变 */
	@Override
	public boolean isModified() {
		return mIsModified;
	}
	
	@Override
	protected void onSaveState()
	{
		super.onSaveState();
		
		// Copied so the engine holds the last rendered level at save time.
		editEngine.mSaveOneKeyBeautify = mSaveOneKeyName;
	}
}
