/*
 * Builds and drives a manual touch-up panel: the constructor fills a button bar whose buttons
 * depend on the mode number, and each button click becomes an action code for onItemClick.
 * onItemClick queues effect setup on the GL view's render queue, toggles whether touch moves the
 * picture, logs an analytics event, or opens a tutorial. setImage and visible rebuild the GL view
 * and renderer around a bitmap, and a handler loop polls isModified to reveal the compare view.
 * The host must call setCompareView to start that loop and forward onResume, onPause and
 * onDestory.
 */
package com.ixtanex.hz.selfportrait.editor.manual;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.base.OnResultListener;
import com.melnetor.selfie.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.ixtanex.hz.selfportrait.editor.EditorViewBaseBeauty;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

public class ManualBeautyEditor implements OnClickListener {
	
	private Context mCtx;
	/**
	 * Horizontal bar of tool buttons; every button added here shares the same weighted layout
	 * params, so each takes an equal share of the width.
	 */
	private LinearLayout mLlManualItemLayout = null;
	/**
	 * Container that setImage clears and refills with a new GL view and the background cover.
	 */
	private RelativeLayout mRlManualContentLayout = null;
	/**
	 * Tool button currently shown as selected; null until the first click.
	 */
	private TextView mCurrentView = null;
	private EditorViewBaseBeauty.OnEditBeautyListener mOnEditBeautyListener = null;
	private GLTextureViewImpl mGLTextureView;
	private EffectRender effectRender;
	private Bitmap mBmpOriginal = null;
	private int mMode;
	/**
	 * Button clicked automatically by visible(true) to pick the default tool; left null for any
	 * mode other than 9, 14, 17 and 25.
	 */
	private View mSelectView = null;
	/**
	 * Flat cover added over the GL view by setImage; visible() shows it while the panel is hidden
	 * and hides it while the panel is shown.
	 */
	private View mViewBg = null;
	private View mCompareView = null;
	/**
	 * Shared by the GL view in the constructor and by the cover in setImage, so both fill the
	 * container.
	 */
	private RelativeLayout.LayoutParams mViewBgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	private int mBmpWidth,mBmpHeight;
	/**
	 * Set only for a first-load tutorial launch and cleared after the next tutorial opens, so
	 * autoplay applies once.
	 */
	private boolean mBoolCourseAutoPlay = false;
	
	public static final int MSG_WHAT_UPDATECOMPARE = 1001;
	/**
	 * Action codes are distinct values that onItemClick compares one at a time.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_TYPE_MOVE = 0x01;
	public static final int ACTION_TYPE_SMOONTH = 0x02;
	public static final int ACTION_TYPE_SMOONTHER = 0x04;
	public static final int ACTION_TYPE_WHITENTEETH = 0x08;
	public static final int ACTION_TYPE_BRIGHTEYE = 0x10;
	public static final int ACTION_TYPE_ERASER = 0x20;
	public static final int ACTION_TYPE_COURSE = 0x40;
	public static final int ACTION_TYPE_RESHAPE = 0x80;
	public static final int ACTION_TYPE_REFINE = 0x100;
	
	/**
	 * Runs the compare-view poll on the thread this object was built on.
	 */
	private Handler mHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case MSG_WHAT_UPDATECOMPARE:{
            	// Once the renderer reports a change the compare view is shown; nothing in this
            	// class hides it again.
            	if (isModified())
            		mCompareView.setVisibility(View.VISIBLE);
        		// Re-posts itself every 100 ms whether or not anything changed, so the loop runs
        		// until visible(false) or onDestory removes the message.
        		mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATECOMPARE, 100);
            }  
                break;  
            default:  
                super.handleMessage(msg);  
            }  
        }  
	};
	
	/**
	 * Passed as the last argument of each effect or reshape setup, then set to 1, so only the
	 * first setup after visible() resets it sees 0.
	 */
	private int mSmoothHasInit = 0;
	/**
	 * Compared against incoming action codes by onItemClick; this class never assigns it, so it
	 * stays 0, which equals ACTION_NONE.
	 */
	private int mItemType = 0;
	private CourseDialog mDialogCourse = null;
	
	public ManualBeautyEditor(Context ctx, int mode, View manualview, Bitmap bmpOriginal, EditorViewBaseBeauty.OnEditBeautyListener listen){
		mOnEditBeautyListener = listen;
		// Kept as a mutable copy so visible(false) can later hand setImage the unedited picture.
		mBmpOriginal = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
		mMode = mode;
		
		mCtx = ctx;
		mRlManualContentLayout = (RelativeLayout)manualview.findViewById(R.id.rl_manualcontent_layout);
		mLlManualItemLayout = (LinearLayout)manualview.findViewById(R.id.ll_manualitem_layout);

		// Text color comes from a state list, so a button's selected state switches its color.
		ColorStateList colorstate = ctx.getResources().getColorStateList(R.color.color_textview);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		
		Resources res = ctx.getResources();
		TextView textmanualmove = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualmove, res.getDrawable(R.drawable.editor_beauty_manual_move_selector));
		textmanualmove.setId(R.id.editor_beauty_manual_move);
		TextView textmanualcourse = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualcourse, res.getDrawable(R.drawable.editor_beauty_manual_course_selector));
		textmanualcourse.setId(R.id.editor_beauty_manual_course);
		
		// Button order is move, then the mode's tools, then eraser (skipped for mode 25), then
		// tutorial last.
		mLlManualItemLayout.addView(textmanualmove, params);
		textmanualmove.setOnClickListener(this);
		
		// Mode 14 adds two smoothing buttons, 17 one teeth button, 9 one eye button and 25 reshape
		// and refine; the first tool added becomes the default selection.
		switch(mode){
		case 14:
			TextView textmanualsmooth = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualsmooth, res.getDrawable(R.drawable.edit_btn_skin_soft_select));
			textmanualsmooth.setId(R.id.editor_beauty_manual_smooth);
			TextView textmanualsmoother = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualsmoother, res.getDrawable(R.drawable.editor_beauty_manual_smoother_selector));
			textmanualsmoother.setId(R.id.editor_beauty_manual_smoother);
			
			mLlManualItemLayout.addView(textmanualsmooth, params);
			mLlManualItemLayout.addView(textmanualsmoother, params);
			textmanualsmooth.setOnClickListener(this);
			textmanualsmoother.setOnClickListener(this);
			
			mSelectView = textmanualsmooth;
			break;
		case 17:
			TextView textmanualwhiteteeth = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualwhiteteeth, res.getDrawable(R.drawable.edit_btn_teeth_white_select));
			textmanualwhiteteeth.setId(R.id.editor_beauty_manual_whiteteeth);
			
			mLlManualItemLayout.addView(textmanualwhiteteeth, params);
			textmanualwhiteteeth.setOnClickListener(this);
			
			mSelectView = textmanualwhiteteeth;
			break;
		case 9:
			TextView textmanualbrighteye = generateTextView(ctx, colorstate, R.string.eye_bright, res.getDrawable(R.drawable.edit_btn_eye_bright_select));
			textmanualbrighteye.setId(R.id.editor_beauty_manual_brighteye);
			
			mLlManualItemLayout.addView(textmanualbrighteye, params);
			textmanualbrighteye.setOnClickListener(this);
			
			mSelectView = textmanualbrighteye;
			break;
		case 25:
			TextView textmanualreshape = generateTextView(ctx, colorstate, R.string.edt_lbl_reshape_reshape, res.getDrawable(R.drawable.edit_btn_reshape_select));
			textmanualreshape.setId(R.id.editor_beauty_manual_reshape);
			TextView textmanualrefine = generateTextView(ctx, colorstate, R.string.edt_lbl_reshape_refine, res.getDrawable(R.drawable.editor_beauty_manual_refine_selector));
			textmanualrefine.setId(R.id.editor_beauty_manual_refine);
			
			mLlManualItemLayout.addView(textmanualreshape, params);
			mLlManualItemLayout.addView(textmanualrefine, params);
			textmanualreshape.setOnClickListener(this);
			textmanualrefine.setOnClickListener(this);
			
			mSelectView = textmanualreshape;
			break;
		}
		
		if (mode != 25){
			TextView texteraser = generateTextView(ctx, colorstate, R.string.string_editbeauty_manualeraser, res.getDrawable(R.drawable.editor_beauty_manual_eraser_selector));
			texteraser.setId(R.id.editor_beauty_manual_eraser);
			texteraser.setOnClickListener(this);
			
			mLlManualItemLayout.addView(texteraser, params);
		}
		
		mLlManualItemLayout.addView(textmanualcourse, params);
		textmanualcourse.setOnClickListener(this);
		
		mViewBg = new View(mCtx);
		mViewBg.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		// Only mode 25 builds its GL view here; the other modes have none until setImage is
		// called, so their clicks take the delayed path in onClick.
		if (mMode == 25){
	    	// A second copy goes to the renderer, keeping mBmpOriginal apart from the renderer's
	    	// bitmap.
	    	Bitmap bmpCopy = mBmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
	    	
	    	int w = mBmpOriginal.getWidth();
	    	int h = mBmpOriginal.getHeight();
	    	
	    	mBmpWidth = w;
	    	mBmpHeight = h;
	    	
	    	mRlManualContentLayout.removeAllViews();
	    	mGLTextureView = new GLTextureViewImpl(mCtx);
	    	mRlManualContentLayout.addView(mGLTextureView, mViewBgLayoutParams);
	    	
	    	effectRender = new EffectRender(w, h, bmpCopy, mCtx);
	    	mGLTextureView.setIsCanTouch(true);
	    	mGLTextureView.setMoveFlag(true);
	    	mGLTextureView.setRenderer(effectRender);
	    	mGLTextureView.setPicSize(w, h);
	    	mGLTextureView.setHandler(mHandler);
	    	
	    	// Runs the default-tool click and the first-load tutorial right away, since this
	    	// mode's view already exists.
	    	visible(true);
		}
	}
	
	@Override
	public void onClick(View view){
		final int id = view.getId();
		
		// The first click ever just becomes the selection, so the id check below is then false and
		// the selection does not change.
		if (mCurrentView == null){
			mCurrentView = (TextView)view;
			mCurrentView.setSelected(true);
		}
		
		if (mCurrentView != null && mCurrentView.getId() != id){
			// The tutorial opens without taking the selection from the current tool; it returns
			// before the mapping below.
			if (id == R.id.editor_beauty_manual_course){
				onItemClick(ACTION_TYPE_COURSE);
				return;
			}else{
				mCurrentView.setSelected(false);
				view.setSelected(true);
				mCurrentView = (TextView)view;
			}
		}
		
		// Without a GL view yet, the action is applied after a short delay
		if (mGLTextureView == null)
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Any id not matched earlier in the chain maps to ACTION_TYPE_COURSE, so a
					// tutorial click that was also the first click still opens it.
					onItemClick(id==R.id.editor_beauty_manual_move?ACTION_TYPE_MOVE:(id==R.id.editor_beauty_manual_smooth?ACTION_TYPE_SMOONTH:(id==R.id.editor_beauty_manual_smoother?ACTION_TYPE_SMOONTHER:
						(id==R.id.editor_beauty_manual_whiteteeth?ACTION_TYPE_WHITENTEETH:(id==R.id.editor_beauty_manual_brighteye?ACTION_TYPE_BRIGHTEYE:
						(id==R.id.editor_beauty_manual_eraser?ACTION_TYPE_ERASER:(id==R.id.editor_beauty_manual_reshape?ACTION_TYPE_RESHAPE:(id==R.id.editor_beauty_manual_refine?ACTION_TYPE_REFINE:ACTION_TYPE_COURSE))))))));
				}
			}, 600L);
		else
			onItemClick(id==R.id.editor_beauty_manual_move?ACTION_TYPE_MOVE:(id==R.id.editor_beauty_manual_smooth?ACTION_TYPE_SMOONTH:(id==R.id.editor_beauty_manual_smoother?ACTION_TYPE_SMOONTHER:
				(id==R.id.editor_beauty_manual_whiteteeth?ACTION_TYPE_WHITENTEETH:(id==R.id.editor_beauty_manual_brighteye?ACTION_TYPE_BRIGHTEYE:
				(id==R.id.editor_beauty_manual_eraser?ACTION_TYPE_ERASER:(id==R.id.editor_beauty_manual_reshape?ACTION_TYPE_RESHAPE:(id==R.id.editor_beauty_manual_refine?ACTION_TYPE_REFINE:ACTION_TYPE_COURSE))))))));
	}
	
	/**
	 * Makes a tool button with a 10 dp centered label and its icon drawn above the text.
	 */
	private TextView generateTextView(Context ctx, ColorStateList colorstate, int text, Drawable top){
		TextView textView = new TextView(ctx);
		textView.setTextColor(colorstate);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		
		return textView;
	}
	
	/**
	 * Replaces the GL view and renderer with new ones built around a copy of bmpshow, and records
	 * its size for onSave.
	 */
	public void setImage(Bitmap bmpshow) {
    	Bitmap bmpOriginal = bmpshow.copy(Bitmap.Config.ARGB_8888, true);
    	
    	int w = bmpshow.getWidth();
    	int h = bmpshow.getHeight();
    	
    	mBmpWidth = w;
    	mBmpHeight = h;
    	
    	if (mGLTextureView != null){
    		// Captured in a final local because effectRender is reassigned below, before the
    		// queued task runs.
    		final EffectRender oldRender = effectRender;
    		mGLTextureView.queueEvent(new Runnable() {
    			@Override
    			public void run() {
    				// The old renderer is torn down through the old view's queue, which is queued
    				// before that view's onDestroy call.
    				if (oldRender != null)
    					oldRender.destroyEffect();
    			}
    		});
    		mGLTextureView.onDestroy();
    	}
    	
    	mRlManualContentLayout.removeAllViews();
    	mGLTextureView = new GLTextureViewImpl(mCtx);
    	mRlManualContentLayout.addView(mGLTextureView);
    	
    	// Added after the GL view, so in the RelativeLayout it draws on top and can cover the
    	// picture.
    	mRlManualContentLayout.addView(mViewBg, mViewBgLayoutParams);
    	
    	effectRender = new EffectRender(w, h, bmpOriginal, mCtx);
    	mGLTextureView.setIsCanTouch(true);
    	mGLTextureView.setMoveFlag(true);
    	mGLTextureView.setRenderer(effectRender);
    	mGLTextureView.setPicSize(w, h);
    	mGLTextureView.setHandler(mHandler);
	}
	
	/**
	 * Shows or hides the panel; hiding stops the compare poll and resets the picture to the bitmap
	 * kept by the constructor.
	 */
	public void visible(boolean visible){
		// Cleared on every show or hide, so the next effect setup passes 0 again.
		mSmoothHasInit = 0;
		if (visible) {
			// On first load the tutorial opens with autoplay; for modes other than 25 the dialog
			// just created is told to play.
			if (AppConfig.getInstance().isFirstLoad("firstshowcourse")){
				mBoolCourseAutoPlay = true;
				onItemClick(ACTION_TYPE_COURSE);
				if (mDialogCourse != null)
					mDialogCourse.onPlay(true);
			}
			
			// Clicking the default button selects it and applies its tool, delayed by 600 ms when
			// there is no GL view yet.
			if (mSelectView != null)
				onClick(mSelectView);
		}else{
			mHandler.removeMessages(MSG_WHAT_UPDATECOMPARE);
			setImage(mBmpOriginal);
		}
		
		// While the panel is shown the cover is invisible; while hidden it covers the view and the
		// button bar is removed from layout.
		mViewBg.setVisibility(visible?View.INVISIBLE:View.VISIBLE);
		mLlManualItemLayout.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Applies one action code; unknown codes match no case, leave mode null and log nothing.
	 */
	public void onItemClick(int actiontype){
		if (mItemType == actiontype) return;
		
		String mode = null;
		
		switch(actiontype){
		// Move turns touch panning on; every other tool that reaches the GL view turns it off so
		// touches paint instead.
		case ACTION_TYPE_MOVE:{
			if (mGLTextureView != null)
				mGLTextureView.setMoveFlag(true);
		}
		// Analytics label picks its suffix from the mode number, with any mode other than 14, 9
		// and 25 falling to the teeth label.
		if (mMode == 14)
			mode = "move" + "_smooth";
		else if (mMode == 9)
			mode = "move" + "_eyebright";
		else if (mMode == 25)
			mode = "move" + "_reshape";
		else
			mode = "move" + "_whiteteeth";
			break;
		case ACTION_TYPE_SMOONTH:
			if (mGLTextureView != null) {
				// Effect setup runs on the GL view's queue; the 0 and 1 third arguments are all
				// that separate smooth from smoother.
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		effectRender.releaseEffect(BTType.Smooth, BSWork.Paint, 0, mSmoothHasInit);
		            		
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
		mode = "smooth";
			break;
		case ACTION_TYPE_SMOONTHER:
			if (mGLTextureView != null) {
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		effectRender.releaseEffect(BTType.Smooth, BSWork.Paint, 1, mSmoothHasInit);
		            		
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
		mode = "smoother";
			break;
		case ACTION_TYPE_WHITENTEETH:
			if (mGLTextureView != null) {
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		effectRender.releaseEffect(BTType.TeethWhite, BSWork.Paint, 0, mSmoothHasInit);
		            		
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
		mode = "teethwhite";
			break;
		case ACTION_TYPE_BRIGHTEYE:
			if (mGLTextureView != null) {
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		effectRender.releaseEffect(BTType.Detail, BSWork.Paint, 0, mSmoothHasInit);
		            		
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
		mode = "brighteye";
			break;
		case ACTION_TYPE_ERASER:
			if (mGLTextureView != null) {
				// Erase always passes 0 for both numeric arguments and leaves mSmoothHasInit
				// unchanged.
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null)
		            		effectRender.releaseEffect(BTType.NONE, BSWork.Erase, 0, 0);
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
		if (mMode == 14)
			mode = "eraser" + "_smooth";
		else if (mMode == 9)
			mode = "eraser" + "_eyebright";
		else
			mode = "eraser" + "_whiteteeth";
			break;
		case ACTION_TYPE_COURSE:
			if (mMode == 14)
				mode = "course" + "_smooth";
			else if (mMode == 9)
				mode = "course" + "_eyebright";
			else if (mMode == 25)
				mode = "course" + "_reshape";
			else
				mode = "course" + "_whiteteeth";
			// Mode 25 opens a tutorial activity; FLAG_ACTIVITY_NEW_TASK lets mCtx start it even
			// when mCtx is not an Activity. Other modes show a dialog owned by the listener's
			// activity.
			if (mMode == 25){
				Intent speedintent = new Intent(mCtx, CourseReshapeActivity.class);
				speedintent.putExtra("autoplay", mBoolCourseAutoPlay);
				speedintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCtx.startActivity(speedintent); 
			}else{
				mDialogCourse = new CourseDialog(mOnEditBeautyListener.getActivity(), mMode);
				mDialogCourse.show();
			}
			mBoolCourseAutoPlay = false;
			break;
		case ACTION_TYPE_RESHAPE:
			if (mGLTextureView != null) {
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		// The first argument is the inverse of the view's current zoom; a
		            		// scale of 2 gives 0.5.
		            		effectRender.initReshape(1.0f/mGLTextureView.getScale(), 0, mSmoothHasInit);
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
			mode = "reshape";
			break;
		case ACTION_TYPE_REFINE:
			if (mGLTextureView != null) {
				mGLTextureView.queueEvent(new Runnable(){
		            @Override
		            public void run() {
		            	if (effectRender != null) {
		            		// Refine is the same reshape setup with 1 instead of 0 as the second
		            		// argument.
		            		effectRender.initReshape(1.0f/mGLTextureView.getScale(), 1, mSmoothHasInit);
		            		mSmoothHasInit = 1;
		            	}
		            }
		        });
				mGLTextureView.setMoveFlag(false);
			}
			mode = "refine";
			break;
		}
		
		// One event per handled action, tagged with the label chosen above.
		if (!TextUtils.isEmpty(mode))OnEventKeys.onEventWithArgs(mCtx, "edit_beautymanual_mode_click", "mode", mode);
	}
	
	/**
	 * Requires a GL view and renderer; compare(1) or compare(0) is queued on the view and a redraw
	 * is requested.
	 */
	public void showOriginal(boolean show){
		if (show) {
			mGLTextureView.queueEvent(new Runnable() {
				 
		        @Override
		        public void run() {
		        	effectRender.compare(1);
		        }
		    });
			mGLTextureView.requestRender();
		}else{
			mGLTextureView.queueEvent(new Runnable() {
				
		        @Override
		        public void run() {
		        	effectRender.compare(0);
		        }
		    });
			mGLTextureView.requestRender();
		}
    }
	
	/**
	 * The listener gets the rendered bitmap only when the renderer reports changes and the
	 * recorded size is positive, and gets null otherwise.
	 */
	public void onSave(final OnResultListener<Bitmap> listener){
		if (mGLTextureView != null) {
			// The bitmap is read inside a task queued on the GL view, with the other renderer
			// calls, instead of directly here.
			mGLTextureView.queueEvent(new Runnable() {
			
			    @Override
			    public void run() {
			    	if (listener != null)
				    	listener.onResultAttached((isModified() && effectRender != null && mBmpWidth > 0 && mBmpHeight > 0) ? effectRender.getBitmap():null);
			    }
			});
		}else
			if (listener != null) listener.onResultAttached(null);
	}
	
	/**
	 * Forwards the lifecycle to the GL view and to the tutorial dialog if it is showing.
	 */
	public void onResume(){
		if (mGLTextureView != null)
			mGLTextureView.onResume();
		
		if (mDialogCourse != null && mDialogCourse.isShowing())
			mDialogCourse.onResume();
	}
	
	public void onPause(){
		if (mGLTextureView != null)
			mGLTextureView.onPause();
		
		if (mDialogCourse != null && mDialogCourse.isShowing())
			mDialogCourse.onPause();
	}
	
	/**
	 * Queues renderer teardown before destroying the view, stops the compare poll, and closes a
	 * showing tutorial dialog.
	 */
	public void onDestory(){
		if (mGLTextureView != null){
			mGLTextureView.queueEvent(new Runnable() {
				 
		        @Override
		        public void run() {
		        	if (effectRender != null)
		        		effectRender.destroyEffect();
		        }
		    });
			mGLTextureView.onDestroy();
		}
		
		mHandler.removeMessages(MSG_WHAT_UPDATECOMPARE);
		
		if (mDialogCourse != null && mDialogCourse.isShowing())
			mDialogCourse.onDestory();
	}
	
	/**
	 * Reports false until a renderer exists.
	 */
	public boolean isModified(){
		return effectRender != null ? effectRender.isModified() : false;
	}

	/**
	 * Removing pending messages first keeps a single poll loop when this is called more than once.
	 */
	public void setCompareView(View compareTextView) {
		mCompareView = compareTextView;
		
		mHandler.removeMessages(MSG_WHAT_UPDATECOMPARE);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATECOMPARE, 100);
	}
}
