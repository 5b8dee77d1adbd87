/*
 * Shows a swipeable pager of contest works passed in through the launching Intent, starting at a
 * given position, with the current work's author header and like count above it. onCreate reads
 * the parcelable list, then setAdapter picks the mode from KEY_TYPE. For personal works,
 * setAdapter also checks whether the signed-in user owns the first work, and that choice decides
 * whether the title button deletes or reports. Every page change and deletion goes through
 * onFreshViewByDetailWorkInfo, which keeps mCurrPos and mDetailWorkInfo in step and redraws the
 * header. Deleted works are removed from the list the pager adapter also holds and are collected
 * in mDeleteArrayList, which sendDeleteIntent returns as the activity result on leaving.
 */
package com.melnetor.beautycontest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.sweet.selfie.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.presenter.impl.DetailWksPagePresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.ui.widget.CustomSizeImageView;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.GlideCircleTransform;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.route.Router;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;

/**
 * Handles clicks for the title bar and header and also receives the presenter's callbacks, so the
 * presenter created in onCreate reports token and report outcomes back here.
 */
public class DetailsActivity extends BaseLoginActivity implements View.OnClickListener,PageViewInterface.IDetailPageView {
	/**
	 * Values of KEY_TYPE: personal-work mode decides delete or report by ownership in setAdapter
	 * and returns the deleted list when leaving.
	 */
	public static final String VALUE_TYPE_PERSONAL_WORK = "value_type_personal_work";
	/**
	 * Home-pager mode always shows the author header, the likes container and the report button.
	 */
	public static final String VALUE_TYPE_HOME_PAGER = "value_type_home_pager";
	// key of the start position in the work list
	public static final String KEY_POSITION = "key_position";
	// key of the work info list
	public static final String KEY_DETAILINFO = "key_detailinfo";
	// key of result Intent
	public final static String DELETE_LIST = "delete_list";
	// key of type
	public final static String KEY_TYPE = "key_type";

	// display screen height
	public static int mDisplayHeight = 0;

	// likes count text
	private TextView mTvLikesCnt = null;
	/**
	 * Author name in the header; it is set to empty when the work has no name.
	 */
	private TextView mTvName = null;

	// camera like art work data list
	private ArrayList<DetailWorkInfo> mListDetailWorkInfo = null;

	// view pager show big pictures
	private ViewPager mViewPager = null;

	// data source type
	private String mType = VALUE_TYPE_PERSONAL_WORK;

	// head icon img
	private ImageView mIvHeadIcon = null;
	// right report or delete button
	private ImageView mIvOpterBtn = null;
	// gender icon
	private ImageView mIvGender = null;

	// true if the title button deletes, false if it reports
	private boolean mIsDelete = false;

	// person informations layout
	private RelativeLayout mRlPersonalInfo = null;

	// current position of ViewPager in data list
	private int mCurrPos = 0;

	// current detail work
	private DetailWorkInfo mDetailWorkInfo;

	// self user info
	private UserInfo mSelfUserInfo;
	
	// delete arraylist
	private ArrayList<DetailWorkInfo> mDeleteArrayList = new ArrayList<DetailWorkInfo>();
	
	// for glide
	private GlideCircleTransform mGlideCircleTransform = null;
	
	// presenter
	private DetailWksPagePresenterImpl mPresentImpl;

	// the adapter of detail viewpager
	private DetailViewPagerAdapter detailViewPagerAdapter;
	
	/**
	 * Likes container for works shown with the author header; mTvLikesCnt points into it unless
	 * setAdapter switches to the owner's view.
	 */
	private RelativeLayout mRlOtherLike = null;  
    /**
     * Separate likes container for the owner's own works, looked up and shown only in setAdapter's
     * owner branch and null otherwise.
     */
    private RelativeLayout mRlPersonalLike = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records this activity's create time with Firebase Performance before super.onCreate,
		// alongside the start and resume hooks below.
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.DetailsActivity");
		super.onCreate(savedInstanceState);
		mBooleanAlwaysLTRLayout = true;
		setContentView(R.layout.activity_work_details);
		
		// Created before any dialog can open, since both confirm buttons call into the presenter.
		mPresentImpl = new DetailWksPagePresenterImpl(this);

		// Views must be looked up before setAdapter and the header refresh, which write to them.
		initControls();

		// get ArrayList of camera like art works info
		if (getIntent() != null) {
			if (getIntent().hasExtra(KEY_DETAILINFO)) {
				mListDetailWorkInfo = getIntent().getParcelableArrayListExtra(KEY_DETAILINFO);
			}
		}

		// if ArrayList has data
		if (mListDetailWorkInfo != null && mListDetailWorkInfo.size() > 0) {
			// Read only once the list is known to be non-empty; it stays 0 when the extra is
			// absent.
			mCurrPos = getIntent().getIntExtra(KEY_POSITION, mCurrPos);
			mType = getIntent().getStringExtra(KEY_TYPE);
			// set ViewPager adapter and listener
			setAdapter( mCurrPos);
			// The page listener is attached after setCurrentItem, so it does not fire for the
			// start page; the header is filled here instead.
			mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
			onFreshViewByDetailWorkInfo(mCurrPos, mDetailWorkInfo);
		} else {
			// With no works to show, the activity closes at once without setting a result.
			finish();
		}

	}
	
	/**
	 * init selfie report dialog
	 */
	private void initReportDialog() {
		Resources res = getResources();
		// Builds and shows the shared alert dialog, then wires its confirm and cancel buttons by
		// id; tapping outside also dismisses it.
		final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                res.getString(com.lanrovo.detect.R.string.text_bct_per_work_report_work_tip),
                res.getString(com.lanrovo.detect.R.string.text_bct_dlg_sure),
                res.getString(com.lanrovo.detect.R.string.text_bct_dlg_close), null, null);

		dialog.setCanceledOnTouchOutside(true);

		// confirm button
		View confirm = dialog.findViewById(com.cydelor.R.id.alter_dialog_confirm);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss failures are swallowed so the report below is still sent.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}

				// Reports the currently shown work by its pid; the outcome comes back through
				// reportInvalid.
				mPresentImpl.reportInvalid(1, mDetailWorkInfo.getPid(), "");

			}
		});

		View cancle = dialog.findViewById(com.cydelor.R.id.alter_dialog_cancel);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

	}
	
	/**
	 * init delete work dialog
	 */
	private void initDeleteDialog() {
		Resources res = getResources();
		// Same dialog as the report one, but confirming removes the shown work.
		final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                res.getString(com.lanrovo.detect.R.string.text_bct_dlg_delete_msg),
                res.getString(com.lanrovo.detect.R.string.text_bct_dlg_sure),
                res.getString(com.lanrovo.detect.R.string.text_bct_dlg_close), null, null);

		dialog.setCanceledOnTouchOutside(true);

		// confirm button
		View confirm = dialog.findViewById(com.cydelor.R.id.alter_dialog_confirm);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				// Deletion needs the signed-in uid and token, which setAdapter loads only in
				// personal-work mode; without them, confirming just closes the dialog.
				if(mSelfUserInfo != null){
					OnEvent_2_30.onEventWithoutArgs(DetailsActivity.this,"challengeActivity_delete_click");
					int size = mListDetailWorkInfo.size();
					// The delete request is issued first, and the local list is updated right away
					// without waiting for its outcome.
					mPresentImpl.deleteWork(mDetailWorkInfo.getPid(), mDetailWorkInfo.getAcId(), mSelfUserInfo.uid, mSelfUserInfo.token);
					// update data
					if (mCurrPos != (size - 1)) {// if not last one, 
						int pos = mCurrPos + 1;
						DetailWorkInfo info = mListDetailWorkInfo.get(pos);
						mDeleteArrayList.add(mDetailWorkInfo);
						mListDetailWorkInfo.remove(mCurrPos);
						onFreshViewByDetailWorkInfo(pos, info);
					} else {// if last one
						// No header refresh happens in this branch; mCurrPos and mDetailWorkInfo
						// are reset from the pager below.
						mDeleteArrayList.add(mDetailWorkInfo);
						mListDetailWorkInfo.remove(mCurrPos);
					}

					if (mListDetailWorkInfo.size() > 0) {
						// The adapter shares this list and returns POSITION_NONE, so pages are
						// rebuilt against the shortened list before the current item is read back.
						detailViewPagerAdapter.notifyDataSetChanged();
						mCurrPos = mViewPager.getCurrentItem();
						mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
					} else {
						// no work left, so return the deleted list and close
						sendDeleteIntent();
						// Leaves only after the result intent holding every deleted work has been
						// set.
						finish();
					}
				}
			}
		});


		View cancle = dialog.findViewById(com.cydelor.R.id.alter_dialog_cancel);

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		
	}


	@Override
	public void onTokenInvalid(){
        // Tells the user the login expired and opens the login route for a result, then logs that
        // the login page was reached from the challenge page.
        ToastUtil.showShortToast(this, com.lanrovo.detect.R.string.str_login_tokeninvalid);
        com.melnetor.selfie.route.Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 16);

		OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
	}

    @Override
    public void reportInvalid(boolean status) {
        // Only a successful report shows feedback; a false status is silent.
        if (status) {
            ToastUtil.showShortToast(this, com.lanrovo.detect.R.string.report_invalid);
        }
    }

    /**
	 * init controls
	 */
	private void initControls() {
		// Circle transform for the avatar, drawn with a 1dp border in the head-circle colour.
		mGlideCircleTransform = new GlideCircleTransform(this.getApplicationContext(),this.getResources().getColor(R.color.home_pager_head_circle), UIUtils.dp2px(this, 1.0F));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			findViewById(com.lanrovo.detect.R.id.top_line).setVisibility(View.VISIBLE);
		}
		// person infomation layout
		mRlPersonalInfo = (RelativeLayout) findViewById(R.id.personal_info_rl);

		// head icon imageview
		mIvHeadIcon = (ImageView) findViewById(R.id.head_image);
		mIvHeadIcon.setOnClickListener(this);

		// gender image
		mIvGender = (ImageView) findViewById(R.id.head_gender_image);

		// name textview
		mTvName = (TextView) findViewById(R.id.tv_head_name);

		// view pager of item work
		mViewPager = (ViewPager) findViewById(R.id.viewpager_content);

		// center title
		TextView tv = (TextView) findViewById(com.lanrovo.detect.R.id.tv_title_center);
		tv.setText(com.lanrovo.detect.R.string.text_bct_detail_title);

		// back button
		View back = findViewById(com.lanrovo.detect.R.id.iv_back);
		back.setOnClickListener(this);
		// Starts in report mode; setAdapter switches to delete only for the owner's own works.
		mIsDelete = false;

		mIvOpterBtn = (ImageView) findViewById(R.id.iv_title_btn);
		mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
		mIvOpterBtn.setOnClickListener(this);

		// the likes container
		mRlOtherLike = (RelativeLayout) findViewById(R.id.tv_likes_rl);
		// the likes count
		mTvLikesCnt = (TextView) findViewById(R.id.tv_likes);

	}

	/**
	 * set adapter and listener to view pager
	 *
	 */
	private void setAdapter( int pos) {
		// Guards against an empty list; onCreate already checks this before calling.
		if (mListDetailWorkInfo == null || mListDetailWorkInfo.size() <= 0) {
			return;
		}
		// Home-pager works always show the author header and the report button.
		if (mType.equals(VALUE_TYPE_HOME_PAGER)) {
			mRlPersonalInfo.setVisibility(View.VISIBLE);
			mRlOtherLike.setVisibility(View.VISIBLE);
			mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
			mIsDelete = false;
			
		} else {// VALUE_TYPE_PERSONAL_WORK
			// The signed-in user is cached here and later supplies the uid and token for delete
			// requests.
			mSelfUserInfo = LoginManager.getIntance().getUserInfo(this);
			// With no signed-in uid, neither branch runs and the button stays in report mode from
			// initControls.
			if(mSelfUserInfo != null && !TextUtils.isEmpty(mSelfUserInfo.uid)){
				// Ownership is judged from the first work alone, so the whole list is treated as
				// one user's. On a match, the owner's likes view replaces mTvLikesCnt, the button
				// deletes and the author header is hidden.
				if (mSelfUserInfo.uid.equals(mListDetailWorkInfo.get(0).getUid())) { // mine
					mRlPersonalLike = (RelativeLayout) findViewById(R.id.personal_tv_likes_rl);
					mRlPersonalLike.setVisibility(View.VISIBLE);
					mTvLikesCnt = (TextView) findViewById(R.id.personal_tv_likes);
					mIvOpterBtn.setImageResource(R.drawable.home_pager_delete_selector);
					mIsDelete = true;
					mRlPersonalInfo.setVisibility(View.GONE);
				} else {// other user
					mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
					mIsDelete = false;
					mRlPersonalInfo.setVisibility(View.VISIBLE);
				}
			}
			
		}
		// create  adapter for Viewpager
		 detailViewPagerAdapter = new DetailViewPagerAdapter(this,
				mListDetailWorkInfo);
		
		// The adapter holds the same list object, so removals in the delete dialog reach it after
		// notifyDataSetChanged.
		mViewPager.setAdapter(detailViewPagerAdapter);
		// set the ViewPager to display the give item
		mViewPager.setCurrentItem(pos, false);

		// Attached after the start page is set; it refreshes the header for each newly selected
		// page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				DetailWorkInfo info = mListDetailWorkInfo.get(pos);
				onFreshViewByDetailWorkInfo(pos, info);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * change views
	 * 
	 * @param pos position of the work in the list
	 * @param info the work to show
	 */
	private void onFreshViewByDetailWorkInfo( int pos, DetailWorkInfo info) {
		// A null work leaves both the position and the header unchanged.
		if (info != null) {
			mCurrPos = pos;
			mDetailWorkInfo = info;
			setLikeAndDefeatText();
		}
	}
	/**
	 * set head image, name, likes text and gender
	 */
	public void setLikeAndDefeatText() {

		// head image
		if (!TextUtils.isEmpty(mDetailWorkInfo.getHeadImg())) {

			// The avatar URL goes through BitmapServerUtil before loading, then is drawn round,
			// with the same placeholder used when no URL is present.
			String strHeadUrl = BitmapServerUtil.getResizeBitmapUri(mDetailWorkInfo.getHeadImg(), this);
			Glide.with(this)
					.load(strHeadUrl)
					.apply(new RequestOptions().placeholder(R.drawable.home_pager_logic_head_icon).transform(mGlideCircleTransform)
							.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(mIvHeadIcon);
		}else {
			mIvHeadIcon.setImageResource(R.drawable.home_pager_logic_head_icon);
		}

		// name
		if (!TextUtils.isEmpty(mDetailWorkInfo.getUserName())) {
			mTvName.setText(mDetailWorkInfo.getUserName());
		} else {
			// Set explicitly because the same TextView is reused across works.
			mTvName.setText("");
		}

		// likes count
		setLikeAndDefeatText( mDetailWorkInfo.getLikesCount());

		// The gender icon is shown only for the two known values; any other value hides it.
		if (mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERMAN.getValue()) {
			mIvGender.setVisibility(View.VISIBLE);
			mIvGender.setImageResource(R.drawable.home_pager_icon_male);
		} else if (mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERFEMAL.getValue()) {
			mIvGender.setVisibility(View.VISIBLE);
			mIvGender.setImageResource(R.drawable.home_pager_icon_female);
		} else {
			mIvGender.setVisibility(View.GONE);
		}
	}

    public void setLikeAndDefeatText(int liketext) {
        // Formats the count into the likes template and styles it with two spans: the text before
        // the count small and the count itself large.
        String strLike = getResources().getString(com.lanrovo.detect.R.string.text_bct_likes_count);

        try {
            String likesCount = Util.transformString(liketext);
            String likesText = String.format(strLike, likesCount);
            SpannableStringBuilder builderLike = new SpannableStringBuilder(likesText);
            TextAppearanceSpan spanSmall = new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
            TextAppearanceSpan spanBlack = new TextAppearanceSpan(this,R.style.style_bct_detail_large_text);
            // The split assumes the count ends the formatted text. For example, 10 characters with
            // a 3-character count give a small span over 0 to 7 and a large span over 7 to 10.
            builderLike.setSpan(spanSmall, 0, likesText.length() - likesCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderLike.setSpan(spanBlack, likesText.length() - likesCount.length(), likesText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvLikesCnt.setText(builderLike, TextView.BufferType.SPANNABLE);
        }catch (Exception e) {
        	// If formatting or spanning throws, the raw number is shown in the template without
        	// styling.
        	mTvLikesCnt.setText(String.format(strLike, String.valueOf(liketext)));
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lanrovo.detect.R.id.iv_back:
			// Only personal-work mode returns the deleted list; home-pager mode finishes without
			// setting a result.
			if (mType.equals(VALUE_TYPE_PERSONAL_WORK)) {
				sendDeleteIntent();
			}
			finish();
			break;
		
		case R.id.iv_title_btn:
			// if isDelete == true,show delete dialog,or show report dialog
			if (mIsDelete) {
				initDeleteDialog();
			} else {
				initReportDialog();
				
			}
			break;
			
		case R.id.head_image:
			// work from the home pager
			if (mType.equals(VALUE_TYPE_HOME_PAGER)) {
				// Opens the author's profile using the current work's name, gender, avatar and
				// uid.
				openUserProfile(
						mDetailWorkInfo.getUserName(),
						mDetailWorkInfo.getGender(),
						mDetailWorkInfo.getHeadImg(),
						mDetailWorkInfo.getUid(),
						null
				);
			} else {// personal work
				// For the owner's own works the deleted list is returned first; another user's
				// avatar in personal mode only closes the screen.
				if (mIsDelete) { // mine
					sendDeleteIntent();
				}
			}
			// Last, as finish() hands the caller the result set so far.
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, whatever the
		// mode.
		sendDeleteIntent();
		super.onBackPressed();
	}
	/**
	 * send the list of deleted works as result
	 */
	private void sendDeleteIntent() {
		// Always reports RESULT_OK, with an empty list when nothing was deleted.
		Intent returnIntent = new Intent();
		returnIntent.putParcelableArrayListExtra(DELETE_LIST, mDeleteArrayList);
		setResult(RESULT_OK, returnIntent);
	}
	@Override
	protected void onResume() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.DetailsActivity");
		super.onResume();
		// Starts a timed event that onPause ends, so each visible stretch of the screen is
		// measured separately.
		OnEvent_2_30.onEventBegin("challengeActivity_detail_time");
	}


	@Override
	protected void onPause() {
		super.onPause();
		OnEvent_2_30.onEventEnd(getApplicationContext(),"challengeActivity_detail_time");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onEventBusLoginAttached(UserInfo userInfo){
		super.onEventBusLoginAttached(userInfo);
		// Only a non-null user is passed on to the inherited login handling.
		if(userInfo != null){
			handleLoginUserInfo(userInfo);
		}
	}

	@Override
	protected void onStart() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.DetailsActivity");
		super.onStart();
	}
	
	/**
	 * 
	 * DetailViewPagerAdapter
	 * 
	 */
	public static class DetailViewPagerAdapter extends PagerAdapter {

			private Context mContext = null;
			/**
			 * The same list object the activity edits on delete; getCount reads its current size
			 * each time.
			 */
			private ArrayList<DetailWorkInfo> mList = null;

			public DetailViewPagerAdapter(Context context,
					ArrayList<DetailWorkInfo> list) {
				mContext = context;
				mList = list;
			}

			@Override
			public int getCount() {
				if (mList != null) {
					return mList.size();
				}
				return 0;

			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Marks every page as gone on each data change, forcing the pager to rebuild pages
				// so a deleted work's view is not kept.
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without a parent, then added to the container by hand below.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_detail_item_view, null);

				CustomSizeImageView imgview = (CustomSizeImageView) view
						.findViewById(R.id.detail_item_iv);
				
				// adjust view bounds for large images
				imgview.setAdjustViewBounds(true);
				imgview.enable();

				container.addView(view);

				DetailWorkInfo info = mList.get(position);
				// Pages with no image URL keep the inflated view without starting a load.
				if(info != null && !TextUtils.isEmpty(info.getImgUrl())){
					Glide.with(mContext)
							.asBitmap()
							.load(info.getImgUrl())
							.apply(new RequestOptions().placeholder(com.lanrovo.detect.R.drawable.browse_defualt)
									.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(imgview);
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Cancels any pending Glide load into the page before removing it from the pager.
				Glide.with(mContext).clear((View) object);
				container.removeView((View) object);
			}

	}
}
