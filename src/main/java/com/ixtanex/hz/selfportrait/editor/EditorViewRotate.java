/*
 * Lets the user rotate the current image in 90-degree steps and mirror it, previewing the result
 * in a RotateImageView while the shared display view is hidden. The transform buttons change only
 * the preview's state, which confirm reads back through getRotate, getMirrorX and getMirrorY, and
 * each click logs an analytics event. Confirm applies that transform to EditorHistory's original
 * image through ImageUtil.rotate, records the result in history, reloads the engine and tells the
 * handler. The enter and leave animations slide the top and bottom panels in and out and switch
 * visibility between the preview and the display view.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.rotate.RotateImageView;
import com.cydelor.editor.util.ImageUtil;

public class EditorViewRotate extends EditorViewBase implements View.OnClickListener {
	private RotateImageView mRotateImageView;

	public EditorViewRotate(Context context, EditEngine editEngine, boolean restoring) {
		super(context, editEngine, restoring, 20);
		initControl();
	}

	public EditorViewRotate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	private void initControl() {
		inflate(getContext(), R.layout.editor_panel_rotate_bottom, bottomPanel);
		compareView.setVisibility(View.GONE);
		
		// Cancel and confirm get this listener here, but initButtonListeners at the end of this
		// method replaces both with their own listeners, so onClick handles only the four
		// transform buttons.
		findViewById(R.id.editor_button_cancel).setOnClickListener(this);
		findViewById(R.id.btn_rotate_left).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_rotate_mirrorx).setOnClickListener(this);
		findViewById(R.id.btn_rotate_mirrory).setOnClickListener(this);
		findViewById(R.id.editor_button_confirm).setOnClickListener(this);

		// Ripple backgrounds need API 21; older devices keep the backgrounds from the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_cancel).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
			findViewById(R.id.btn_rotate_left).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
			findViewById(R.id.btn_rotate_right).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
			findViewById(R.id.btn_rotate_mirrorx).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
			findViewById(R.id.btn_rotate_mirrory).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
			findViewById(R.id.editor_button_confirm).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
		}
		
		mDispView.setVisibility(View.GONE);
		
		// The preview takes the place of the display view, which was hidden just above.
		mRotateImageView = new RotateImageView(mContext);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		// Index 0 puts the preview first in drawing order, so every existing child draws over it;
		// the ABOVE rule keeps it out of the bottom panel's area.
		addView(mRotateImageView, 0, param);
		
		initButtonListeners();
		
		// A restored view loads the bitmap now; otherwise showEditor does it.
		if (restoring)
			setImage();
	}

	private void setImage() {
		// The preview shows the engine's current edit bitmap, while confirm transforms the image
		// returned by EditorHistory.original(false).
		mRotateImageView.setImageBitmap(editEngine.getEditBitmap().getBitmap());
	}

	@Override
	protected void showEditor() {
		setImage();
		bottomPanel.setVisibility(View.VISIBLE);
		mDispView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each branch sets a label for the analytics event: -90 degrees for left and 90 for right.
		// Clicks on any other view leave the label null, so no event is logged.
		String flag = null;
		if( v.getId() == R.id.btn_rotate_left) {
			mRotateImageView.rotate(-90);
			flag = "noneclockwise";
		}
		if( v.getId() == R.id.btn_rotate_right) {
			mRotateImageView.rotate(90);
			flag = "clockwise";
		}
		if( v.getId() == R.id.btn_rotate_mirrorx) {
			mRotateImageView.mirrorX();
			flag = "horizonalflip";
		}
		if( v.getId() == R.id.btn_rotate_mirrory) {
			mRotateImageView.mirrorY();
			flag = "verticalflip";
		}
		if (!TextUtils.isEmpty(flag)) {
			OnEventKeys.onEventWithArgs(getContext(),
					"editpage_item_action_click",
					"rotate", flag);
		}
	}

	@Override
	protected void initButtonListeners() {
		findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the engine and the history untouched and only sends 12294.
				handler.sendEmptyMessage(12294);
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_cancel).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_confirm).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
		}
		
		findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null result changes nothing and sends no message.
				Bitmap dst = ImageUtil.rotate(EditorHistory.getInstance().original(false),
											  mRotateImageView.getRotate(),
					  						  mRotateImageView.getMirrorX(),
					  						  mRotateImageView.getMirrorY());
				if(dst != null)
				{
					EditorHistory.getInstance().addHistory(dst);
					// History receives the new bitmap first, then the makeup engine is reset
					// before the bitmap becomes the engine's image, and 12291 is sent with arg1 0
					// and arg2 -1.
					editEngine.resetMakeupEngine();
					editEngine.loadImage(dst);
					Message msg = Message.obtain(handler, 12291, 0, -1);
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void startEnterAnimation() {
		// Posted to the handler, so the panel heights are read on a later pass of the message
		// queue rather than right away.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The top panel slides down from one panel-height above, and the bottom panel
				// slides up from one height below; both take 300 ms.
				Animation animation = new TranslateAnimation(0, 0,	-topPanel.getHeight(), 0);
				animation.setDuration(300);
				topPanel.startAnimation(animation);

				
				animation = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
				animation.setDuration(300);
				bottomPanel.startAnimation(animation);
				
				// Attached after the bottom panel's animation has started; when it ends, the panel
				// is made visible and the display view stays hidden.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {									
							@Override
							public void run() {
								bottomPanel.setVisibility(View.VISIBLE);
								mDispView.setVisibility(View.GONE);
							}
						});						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});				
			}
		});		
	}

	@Override
	public void startLeaveAnimation(final Animation.AnimationListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The preview is hidden and the display view restored first, so the display shows
				// while the panels slide out.
				mRotateImageView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);
				Animation animation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				animation.setDuration(300);
				topPanel.startAnimation(animation);

				animation = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
				animation.setDuration(300);
				// This empty listener is replaced below when the caller passes one, so the caller
				// learns when the bottom panel's slide ends.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				bottomPanel.startAnimation(animation);

				if (listener != null) {
					animation.setAnimationListener(listener);
				}
			}
		});
	}
}
