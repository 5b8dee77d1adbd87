/*
 * Fills a user profile layout from a UserInfo. It shows a square photo pager with a sliding page
 * indicator, then the name, a gender and age badge, location, a distance and last-active line, the
 * description, the first job, the first school, the hometown, and up to three gallery thumbnails.
 * The constructor inflates the layout, lets the subclass run setUpViews, then binds the child
 * views in findViews, so a pagerAdapter assigned in setUpViews is the one handed to the pager.
 * Callers store data with refreshUserInfo and then call refreshViews. That runs the text pass, the
 * subclass head image pass and the gallery pass in that order, and all three read the stored
 * userInfo.
 */
package com.cydelor.challenge.userprofile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideImageView;
import com.cydelor.login.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseProfileView extends LinearLayout {
    /**
     * Set only by refreshUserInfo; the refresh methods dereference it without a null check, so it
     * must be stored before refreshViews runs.
     */
    protected UserInfo userInfo;

    protected ViewPager viewPager;
    protected PagerAdapter pagerAdapter;

    public IndicatorView mIndicatorView;

    protected TextView userNameText;

    protected LinearLayout superLikeLayout;
    protected LinearLayout genderAgeLayout;
    public ImageView ivGender;
    protected TextView ageText;
    protected LinearLayout locationLayout;
    protected TextView locationText;

    protected TextView distanceTimeText;
    protected TextView likeNumberText;

    public RelativeLayout mRLPhotoContainer;
    public RelativeLayout mRLDefaultHeadImage;
    public RelativeLayout mRLLike;
    public RelativeLayout mRLGallery;
    public ProfileScrollView mScrollView;

    protected TextView descriptionText;

    protected LinearLayout descriptionLayout;
    protected LinearLayout galleryLayout;
    ////////////////////////////////////////
    //// 工作、教育、家乡
    ////////////////////////////////////////
    protected View exInfoView;
    protected View jobView;
    protected TextView jobText;
    protected View educationView;
    protected TextView educationText;
    protected View hometownView;
    protected TextView hometownText;
    public ImageView ivShareProfile;
    public ImageView ivShareLikeNumber;

    public BaseProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent makes the layout's children exist before setUpViews
        // and findViews look them up.
        inflate(context, R.layout.view_user_profile, this);

        // Runs before findViews, so the view fields bound there are still null while setUpViews
        // executes.
        setUpViews();

        findViews();
    }

    /**
     * Subclass hook called from the constructor between inflation and findViews; whatever it
     * stores in pagerAdapter becomes the pager's adapter.
     */
    protected abstract void setUpViews();

    protected void findViews() {

        mScrollView = (ProfileScrollView) findViewById(R.id.sv_scroll);

        mRLPhotoContainer = (RelativeLayout) findViewById(R.id.rl_viewpager);
        // Makes the photo area's height equal to the screen width in pixels.
        mRLPhotoContainer.getLayoutParams().height = UIUtils.getScreenWidth(getContext());

        viewPager = (ViewPager) findViewById(R.id.vg_photos);

        // Forwards pager scroll progress to the indicator so the marker slides with the drag, e.g.
        // position 1 with offset 0.5 moves it 1.5 marker widths; mIndicatorView is bound below,
        // before any scroll event can arrive.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicatorView.setIndex(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        // Uses whatever pagerAdapter holds at this moment, so it must be assigned in setUpViews to
        // take effect here.
        viewPager.setAdapter(pagerAdapter);

        mRLDefaultHeadImage = (RelativeLayout) findViewById(R.id.rl_default_headimage);


        mIndicatorView = (IndicatorView) findViewById(R.id.ipv_index_points);

        userNameText = (TextView) findViewById(R.id.tv_profile_user_name);

        superLikeLayout = (LinearLayout) findViewById(R.id.ll_profile_super_like);

        genderAgeLayout = (LinearLayout) findViewById(R.id.ll_profile_gender_and_age);
        ivGender = (ImageView) findViewById(R.id.iv_profile_user_info_gender);
        ageText = (TextView) findViewById(R.id.iv_profile_user_info_age);

        locationLayout = (LinearLayout) findViewById(R.id.ll_profile_location);
        locationText = (TextView) findViewById(R.id.tv_profile_location);
        distanceTimeText = (TextView) findViewById(R.id.tv_profile_distance_and_active_time);

        mRLLike = (RelativeLayout) findViewById(R.id.rl_like_no);
        likeNumberText = (TextView) findViewById(R.id.tv_like_no);

        ivShareLikeNumber = (ImageView) findViewById(R.id.iv_share_like_number);

        descriptionText = (TextView) findViewById(R.id.tv_description);
        descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);

        galleryLayout = (LinearLayout) findViewById(R.id.ll_user_gallery);
        mRLGallery = (RelativeLayout) findViewById(R.id.rl_gallery);

        exInfoView = findViewById(R.id.ll_ex_info);
        jobView = findViewById(R.id.rl_ex_job);
        jobText = (TextView) findViewById(R.id.tv_job);
        educationView = findViewById(R.id.rl_ex_educations);
        educationText = (TextView) findViewById(R.id.tv_educations);
        hometownView = findViewById(R.id.rl_ex_hometown);
        hometownText = (TextView) findViewById(R.id.tv_hometown);

        ivShareProfile = (ImageView) findViewById(R.id.iv_share_other);
    }

    /**
     * 刷新用户信息
     *
     * @param userInfo
     */
    @CallSuper
    public void refreshUserInfo(UserInfo userInfo) {
        // Only stores the data; nothing on screen changes until refreshViews or one of the refresh
        // methods runs. Overrides must call super so the field is set.
        this.userInfo = userInfo;
    }

    public void refreshViews() {
        // Skips every refresh when the context is an Activity that is finishing; any non-Activity
        // context always refreshes.
        if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
            refreshUserInfoViews();
            refreshHeadImageView();
            refreshGalleryView();
        }
    }

    @SuppressLint("DefaultLocale")
    @CallSuper
    public void refreshUserInfoViews() {
        if (!TextUtils.isEmpty(userInfo.userName)) {
            userNameText.setText(userInfo.userName);
        } else {
            // Clearing the text on a null or empty name keeps a previously shown name from
            // remaining.
            userNameText.setText("");
        }

        // Gender 1 and 2 select the male and female icon with a blue or red badge; any other
        // value, including 0 or negative, falls to the gray unknown icon. Each branch leaves the
        // icon visible.
        switch (userInfo.gender) {
            case 1:
                ivGender.setVisibility(VISIBLE);
                ivGender.setImageResource(R.drawable.icon_gender_male_translate);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_blue);
                break;
            case 2:
                ivGender.setVisibility(VISIBLE);
                ivGender.setImageResource(R.drawable.icon_gender_female_translate);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_red);
                break;
            default:
                ivGender.setVisibility(VISIBLE);
                ivGender.setImageResource(R.drawable.icon_unkown);
                genderAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_gray);
                break;
        }

        // Long.MIN_VALUE marks an unknown birth time, which hides the age.
        if (userInfo.birthTime != Long.MIN_VALUE) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to yyyy-MM-dd and parsing back in the default time zone gives the birth
            // date at local midnight.
            String birthday = sdf.format(userInfo.birthTime);
            try {
                Calendar calendar = Calendar.getInstance();
                Date birthdayDate = sdf.parse(birthday);
                // 计算年龄的逻辑
                int age = calendar.get(Calendar.YEAR) - birthdayDate.getYear() - 1900;
                // Encodes month and day as month*100+day, both months zero-based. A birthday at
                // month index 5, day 20 gives 520; today at month index 3, day 10 gives 310, which
                // is smaller, so a 30-year difference becomes age 29. On the birthday itself the
                // values are equal and no year is taken off.
                if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)
                        < birthdayDate.getMonth() * 100 + birthdayDate.getDate()) {
                    age--;
                }
                ageText.setVisibility(VISIBLE);
                ageText.setText(age + "");
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure hides the age rather than showing a wrong value.
                ageText.setVisibility(GONE);
            }
        } else {
            ageText.setVisibility(GONE);
        }


        // The badge is shown when either the gender icon or the age is visible.
        if (ivGender.getVisibility() == VISIBLE || ageText.getVisibility() == VISIBLE) {
            genderAgeLayout.setVisibility(VISIBLE);
        } else {
            genderAgeLayout.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(userInfo.location)) {
            locationText.setText(userInfo.location);
            locationLayout.setVisibility(VISIBLE);
        } else {
            locationLayout.setVisibility(GONE);
        }

        // Distances under 1000 show as metres, e.g. 850 gives "850m"; larger values show
        // kilometres with one decimal, e.g. 2400 gives "2.4km". String.format uses the default
        // locale here, so the decimal separator follows the device.
        String midLineText = null;
        // A distance of -1 means unknown and leaves the line without a distance part.
        if (userInfo.distance != -1) {
            if (userInfo.distance < 1000) {
                midLineText = String.format("%dm", userInfo.distance);
            } else {
                midLineText = String.format("%.1fkm", userInfo.distance / 1000.0);
            }
            String prefixText = null;
            if (!TextUtils.isEmpty(prefixText)) {
                midLineText = prefixText + ", " + midLineText;
            }
        }
        // A negative afterLastActTime means unknown. Otherwise CacheUtil's text plus the "ago"
        // string is appended after the distance with ", ", or stands alone when there is no
        // distance.
        if (userInfo.afterLastActTime >= 0) {
            String lastActTimeText = CacheUtil.getTimeDescription(userInfo.afterLastActTime);
            if (!StringUtils.isEmpty(lastActTimeText)) {
                if (StringUtils.isEmpty(midLineText)) {
                    midLineText = lastActTimeText + " " + getResources().getString(R.string.profile_activetime_ago);
                } else {
                    midLineText += ", " + lastActTimeText + " " + getResources().getString(R.string.profile_activetime_ago);
                }
            }
        }

        // The whole line is hidden when both the distance and the activity text are missing.
        if (!TextUtils.isEmpty(midLineText)) {
            distanceTimeText.setText(midLineText);
            distanceTimeText.setVisibility(VISIBLE);
        } else {
            distanceTimeText.setVisibility(GONE);
        }

        // 若无签名
        if (TextUtils.isEmpty(userInfo.description) || TextUtils.isEmpty(userInfo.description.trim())) {
            descriptionText.setText(getContext().getResources().getString(R.string.user_profile_default_description));
        } else {
            descriptionText.setText(userInfo.description);
        }

        // 专业
        if (userInfo.works != null && userInfo.works.size() > 0 && !TextUtils.isEmpty(userInfo.works.get(0).employer)) {
            jobView.setVisibility(VISIBLE);
            jobText.setText(userInfo.works.get(0).employer);
        } else {
            jobView.setVisibility(GONE);
            jobText.setText("");
        }
        // 教育信息
        if (userInfo.educations != null && userInfo.educations.size() > 0 && !TextUtils.isEmpty(userInfo.educations.get(0).school)) {
            educationView.setVisibility(VISIBLE);
            educationText.setText(userInfo.educations.get(0).school);
        } else {
            educationView.setVisibility(GONE);
            educationText.setText("");
        }

        if (!TextUtils.isEmpty(userInfo.hometown)) {
            hometownView.setVisibility(VISIBLE);
            hometownText.setText(userInfo.hometown);
        } else {
            hometownView.setVisibility(GONE);
            hometownText.setText("");
        }

        // The extra info block is hidden only when the job, education and hometown rows are all
        // hidden.
        if (jobView.getVisibility() == View.GONE && educationView.getVisibility() == View.GONE
                && hometownView.getVisibility() == View.GONE) {
            exInfoView.setVisibility(View.GONE);
        } else {
            exInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclass hook for the header photos, called by refreshViews after the text pass and before
     * the gallery.
     */
    public abstract void refreshHeadImageView();

    public void refreshGalleryView() {
        // Clearing first keeps repeated refreshes from stacking thumbnails.
        galleryLayout.removeAllViews();

        List<String> galleryList = userInfo.getGalleryList();
        // The gallery appears only with at least one image and when VersionManager.isSelfie is
        // true for this context; otherwise the whole section is hidden.
        if (galleryList != null && galleryList.size() > 0 && VersionManager.isSelfie(getContext())) {
            mRLGallery.setVisibility(VISIBLE);

            // At most three thumbnails are added, each a 65dp square with 10dp margins on the
            // left, top and bottom, center-cropped and loaded with a placeholder.
            for (int i = 0; i < galleryList.size() && i < 3; i++) {
                GlideImageView glideImageView = new GlideImageView(getContext(), null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(getContext(), 65.0f), UIUtils.dp2px(getContext(), 65.0f));
                params.setMargins(UIUtils.dp2px(getContext(), 10.0f), UIUtils.dp2px(getContext(), 10.0f), 0, UIUtils.dp2px(getContext(), 10.0f));
                glideImageView.setLayoutParams(params);

                glideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                glideImageView.setImageUrl(galleryList.get(i))
                        .setScaleType(BitmapServerUtil.Scale.C_100_100).setPlaceHold(R.drawable.placehold_image_150).load();
                galleryLayout.addView(glideImageView);

                mRLGallery.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts the context to Activity, so a tap only works when this view lives
                        // in an Activity; it passes the current userInfo and 103 to the gallery
                        // route.
                        SelfieRouterInterface.jumpToChallengeGallery((Activity) getContext(), userInfo, 103);
                    }
                });
            }
        } else {
            mRLGallery.setVisibility(GONE);
        }
    }

    public interface OnHeadImageClickListener {
        void onHeadImageClick(int position);
    }

    /**
     * Page indicator made of one 32dp-wide marker inside a strip sized to 32dp per page; moving
     * between pages translates the marker by one marker width per page.
     */
    public static class IndicatorView extends LinearLayout {
        final View indicatorView;
        final int indicatorWidth;
        int pageCount = 0;

        public IndicatorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            indicatorWidth = UIUtils.dp2px(context, 32);
            indicatorView = new View(context);
            indicatorView.setBackgroundResource(R.drawable.shape_cur_profile_vp_ind_white);
            addView(indicatorView, new LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * With more than one page it widens the strip to count times 32dp (e.g. 4 pages give
         * 128dp), moves the marker to the first page and shows it. With 0 or 1 page it becomes
         * INVISIBLE and keeps its space. The view must already have layout params, as it does once
         * inflated into a parent.
         */
        public void setSize(int count) {
            pageCount = count;
            if (count > 1) {
                getLayoutParams().width = indicatorWidth * count;
                setIndex(0);
                setVisibility(VISIBLE);
            } else {
                setVisibility(INVISIBLE);
            }
        }

        public void setIndex(int index) {
            // Ignored while not visible, so pager callbacks after setSize(1) or setSize(0) move
            // nothing.
            if (getVisibility() == VISIBLE) {
                indicatorView.setTranslationX(indicatorWidth * index);
            }
        }

        public void setIndex(int index, float offset) {
            if (getVisibility() == VISIBLE) {
                // The fractional offset lets the marker follow a drag between pages instead of
                // jumping.
                indicatorView.setTranslationX((index + offset) * indicatorWidth);
            }
        }

        public int getSize() {
            return pageCount;
        }
    }
}
