/*
 * Stacks a photo grid, a folder list and a floating delete button in one FrameLayout, where the
 * folder list slides down over the grid when updateFolders is called and slides back up when
 * updateData loads a bucket. The photo adapter is created lazily on the first non-null bucket, and
 * later calls only push new items into it. Long-click and browse flags are stored and reapplied on
 * every updateData, so they hold whether set before or after the adapter exists. Camera-view and
 * ads flags are read only when that adapter is built. The delete button asks for confirmation in a
 * dialog before telling the adapter to delete.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.cydelor.common.dialog.NoticeDialog;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.gallery.R;

import java.util.List;

public class GalleryLayoutEx extends FrameLayout {

	public static final String TAG = GalleryLayoutEx.class.getName();

	public final static int TYPE_PHOTO = 1;
	public final static int TYPE_PHOTO_FOLDER = 2;
	/**
	 * Static, so shared by every instance; initViews recomputes mPhotoItemWidth from it for each
	 * new layout, e.g. a 1080 px wide screen gives 1080 / 4 = 270, and the last-built layout's
	 * value wins.
	 */
	public static int mPhotoColumn = 4;
	public static int mPhotoItemWidth;

	protected Context context = null;

	protected RecyclerView folderRecyclerView = null;
	protected RecyclerView photoRecyclerView = null;

	private LayoutAdapterEx mPhotoAdapter = null;
	private PhotoFolderAdapter mPhotoFolderAdapter = null;
	protected Animation showFolderAnimation = null;
	protected Animation hideFolderAnimation = null;
	protected ImageView deleteButton = null;
	private boolean mEnableLongClick = true;
	private boolean mEnableBrowse = true;
	private boolean mEnableCameraView = false;
	private boolean mEnableAds = false;

	public GalleryLayoutEx(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public GalleryLayoutEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		mPhotoItemWidth = getResources().getDisplayMetrics().widthPixels / mPhotoColumn;

		photoRecyclerView = new RecyclerView(this.context);
		photoRecyclerView.setLayoutManager(new GridLayoutManager(this.context,3,RecyclerView.VERTICAL,false));
		photoRecyclerView.setLongClickable(true);
		photoRecyclerView.setBackgroundColor(Color.WHITE);

		folderRecyclerView = new RecyclerView(this.context);
		folderRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		folderRecyclerView.setBackgroundColor(Color.WHITE);
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.leftMargin = params.rightMargin = UIUtils.dp2px(context, 5);
		// Child order sets drawing order: the folder list is added after the grid so it paints
		// over it, and the delete button is added last so it floats above both.
		addView(photoRecyclerView, params);
		addView(folderRecyclerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		photoRecyclerView.setVisibility(View.VISIBLE);
		folderRecyclerView.setVisibility(View.GONE);

		//设置删除业务按钮
		deleteButton = new ImageView(context);
		deleteButton.setImageResource(R.drawable.gallery_iv_gallery_delete_selector);
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		int margin = UIUtils.dp2px(context, 10);
		para.setMargins(0, 0, margin, margin);
		addView(deleteButton, para);
		deleteButton.setOnClickListener(deleteClickListener);
		deleteButton.setVisibility(View.GONE);
		
		// Show slides from one own height above into place; hide slides from place up by one own
		// height.
		showFolderAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		hideFolderAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		showFolderAnimation.setDuration(200);
		hideFolderAnimation.setDuration(200);

		hideFolderAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The translate only moves the drawing, so the list is set GONE at the end to stop it
			// taking touches; until then getType still reports TYPE_PHOTO_FOLDER.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (folderRecyclerView != null) {
					folderRecyclerView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A null info leaves the adapter untouched but still slides the folder list away.
	 */
	public void updateData(Style style,  GalleryUtil.BucketInfo info, Activity activity) {
		if (info != null) {
			if (null == mPhotoAdapter) {

				mPhotoAdapter = new LayoutAdapterEx(style, activity, info, photoRecyclerView, mEnableCameraView);
				mPhotoAdapter.enableAds(mEnableAds);
				//初始化悬浮条
				initSuspendDateBar(activity.getApplicationContext());
				photoRecyclerView.setAdapter(mPhotoAdapter);
			} else {
				mPhotoAdapter.UpdateDataImageList(info.innerItem,info);
			}
			mPhotoAdapter.enableLongClick(mEnableLongClick);
			mPhotoAdapter.enableBrowse(mEnableBrowse);
		}

		// Skipped when already GONE so the hide is not replayed; during a running hide the list is
		// still VISIBLE, so a second call restarts it.
		if (folderRecyclerView.getVisibility() != View.GONE) {
			folderRecyclerView.startAnimation(hideFolderAnimation);
		}
        
	}

	/**
	 * Stored so the adapter picks it up when updateData builds it.
	 */
	public void enableLongClick(boolean enable) {
		mEnableLongClick = enable;
		if (mPhotoAdapter != null)
			mPhotoAdapter.enableLongClick(mEnableLongClick);
	}

	public void enableBrowse(boolean enable) {
		mEnableBrowse = enable;
		if (mPhotoAdapter != null)
			mPhotoAdapter.enableBrowse(mEnableBrowse);
	}

	/**
	 * Only stored; it affects nothing unless set before the first updateData with a non-null
	 * bucket.
	 */
	public void enableCameraView(boolean enable) {
		mEnableCameraView = enable;
	}

	public void enableAds(boolean enable) {
		mEnableAds = enable;
	}

	private void initSuspendDateBar(final Context context) {
	}
	//==================================photo folder==========================


	public void updateFolders(List<GalleryUtil.BucketInfo> mFolders) {
		if (mFolders != null) {
            if (mPhotoFolderAdapter == null) {
                // Folder thumbnails are three quarters of a photo cell, e.g. 3 * 270 / 4 = 202
                // with integer division.
                mPhotoFolderAdapter = new PhotoFolderAdapter(context, mFolders,  3* mPhotoItemWidth/4);
                folderRecyclerView.setAdapter(mPhotoFolderAdapter);
            } else {
                mPhotoFolderAdapter.updateData(mFolders);
            }
		}

        // bringToFront moves the list to the end of the child order, above the delete button too,
        // before it slides in.
        if (folderRecyclerView.getVisibility() != View.VISIBLE) {
			folderRecyclerView.bringToFront();
			folderRecyclerView.setVisibility(View.VISIBLE);
			folderRecyclerView.startAnimation(showFolderAnimation);
		}
	}

	public void notifyDataSetChanged(int type) {
		// Only TYPE_PHOTO is acted on; any other type is ignored.
		switch (type) {
		case TYPE_PHOTO:
			if (mPhotoAdapter != null) mPhotoAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Releases the adapter's resources but keeps the reference, so later calls still reach the
	 * destroyed adapter.
	 */
	public void onDetach() {
		if (null != mPhotoAdapter) {
			mPhotoAdapter.onDestroy();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Hiding the whole layout drops the folder list at once without animation, so showing it
		// again starts on the grid.
		if (visibility != View.VISIBLE) {
			if (folderRecyclerView != null && folderRecyclerView.getVisibility() != View.GONE)
				folderRecyclerView.setVisibility(View.GONE);
		}
	}
	
	public int getType(){
		return folderRecyclerView.getVisibility() == View.VISIBLE ? TYPE_PHOTO_FOLDER : TYPE_PHOTO;
	}

	private Dialog mDeleteAlterDialog =null;
	/**
	 * Each click builds a new dialog and keeps it in mDeleteAlterDialog so both button handlers
	 * can dismiss it.
	 */
	protected OnClickListener deleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			mDeleteAlterDialog = NoticeDialog.showGallerAlterDialog(
					context,
					context.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirm path: the adapter deletes, the delete button is hidden, then
							// the dialog closes.
							if (mPhotoAdapter != null) mPhotoAdapter.clickDeleteBtn();
							deleteButton.setVisibility(View.GONE);
							if (null != mDeleteAlterDialog){
							mDeleteAlterDialog.dismiss();
							}
						}
					},
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {

							if (null != mDeleteAlterDialog){
								mDeleteAlterDialog.dismiss();
							}
						}
					});
			
			
			// Any exception thrown by show is printed and swallowed rather than propagated from
			// the click.
			try{
				mDeleteAlterDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * hide controls visibility and status disables it, e.g. ensureDelStatus(false, true) shows a
	 * greyed-out, unclickable button.
	 */
	public void ensureDelStatus(boolean hide, boolean status) {
		deleteButton.setVisibility(hide ? View.GONE : View.VISIBLE);
		deleteButton.setEnabled(!status);
	}

	/**
	 * Returns false when no adapter exists; otherwise hides the delete button and returns whatever
	 * changeMode to Style.SINGLE reports.
	 */
	public boolean onBackPressed() {
		boolean ret =  false;
		if (mPhotoAdapter != null) {
			deleteButton.setVisibility(View.GONE);
			ret = mPhotoAdapter.changeMode(Style.SINGLE);
		}
		return ret;
	}
	public boolean ismPhotoAdapterNull() {
		return mPhotoAdapter == null;
	}
}
