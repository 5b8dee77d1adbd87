/*
 * Shows the help screen: a title bar with a back button, the app's own name, icon and version
 * name, and a list of help topics. Each topic's click handler packs a question, an answer and, for
 * the how-to-use topic, titled sections into a TextActivity.ActivityBundleInfo and starts
 * TextActivity with it through ActivityManager. The view fields are found in initView but only
 * filled in initData2, so initData2 depends on initView having run first. Each lifecycle override
 * records its timestamp with Firebase Performance's AppStartTrace before handing off to the
 * superclass.
 */
package com.cydelor.challenge.help;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity<HelpActivity.ActivityBundleInfo> {

    //version code
    TextView versionCodeView;

    //app name
    TextView appNameView;

    //app icon
    ImageView appIconView;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initView() {
        RelativeLayout titleBar = this.findViewById(R.id.rl_title_bar);
        // The cast assumes the title bar's direct parent is a LinearLayout; putting it in another
        // parent type makes this line throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        // The bar is 50dp tall, and on the else branch it also extends under the status bar, so a
        // 24px status bar adds 24px to the height. When VersionManager.isSelfie is true or the
        // device runs below API 21 (LOLLIPOP), the bar gets only the 50dp.
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = UIUtils.dp2px(this, 50.0F);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50.0F) + getStatusBarHeight();
        }
        // Setting the params back is what makes the changed height take effect in the next layout
        // pass.
        titleBar.setLayoutParams(layoutParams);
        TextView titleTxt = titleBar.findViewById(R.id.tv_title);
        titleTxt.setText(R.string.text_help);
        View backView = titleBar.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the arrow behaves the same as the system back
                // key.
                onBackPressed();
            }
        });

        // Kept in fields because they are filled later in initData2, not here.
        appIconView = this.findViewById(R.id.iv_application_icon);
        appNameView = this.findViewById(R.id.tv_application_name);
        versionCodeView = this.findViewById(R.id.tv_version_code);
        // Every help topic opens the same TextActivity; only the strings handed over differ, as
        // the click handlers below show.
        TextView txtHowToUse = this.findViewById(R.id.tv_how_to_use);
        txtHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onHowUserClick();
            }
        });
        TextView getMoreLikes = this.findViewById(R.id.tv_how_get_more);
        getMoreLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHowGetMoreClick();
            }
        });
        TextView userCantMatchTxt = this.findViewById(R.id.tv_can_not_match);
        userCantMatchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHowMatchClick();
            }
        });
        TextView outOfLikeTxt = this.findViewById(R.id.tv_out_of_like);
        outOfLikeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOutOfLikeClick();
            }
        });
        TextView howRewindTxt = this.findViewById(R.id.tv_how_rewind);
        howRewindTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHowRewindClick();
            }
        });
        TextView howEditTxt = this.findViewById(R.id.tv_how_edit);
        howEditTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHowEditClick();
            }
        });
        TextView keepAliveTxt = this.findViewById(R.id.tv_how_keep_alive);
        keepAliveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeepAliveClick();
            }
        });
    }

    //click event
    private void onKeepAliveClick() {
        // Every handler except onHowUserClick sets only question and answer and leaves infoList
        // null, so TextActivity hides its section list for these topics.
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_how_keep_alive);
        info.answer = UIUtils.getString(this, R.string.answer_how_keep_alive);
        // The info object is the bundle data that TextActivity is started with, and TextActivity
        // reads its question and answer from it.
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onHowEditClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_how_edit);
        info.answer = UIUtils.getString(this, R.string.answer_how_edit);
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onHowRewindClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_how_rewind);
        info.answer = UIUtils.getString(this, R.string.answer_how_rewind);
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onOutOfLikeClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_out_of_like);
        info.answer = UIUtils.getString(this, R.string.answer_out_of_like);
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onHowMatchClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_can_not_get_match);
        info.answer = UIUtils.getString(this, R.string.answer_can_not_get_match);
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onHowGetMoreClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_how_get_more_like);
        info.answer = UIUtils.getString(this, R.string.answer_how_get_more_like);
        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    private void onHowUserClick() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = UIUtils.getString(this, R.string.question_help_how_to_user);
        info.answer = UIUtils.getString(this, R.string.answer_help_how_to_use);

        // This is the only topic with sections. The three title and content pairs become, in this
        // order, the rows of TextActivity's ListView through TitleAndContentAdapter.
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(UIUtils.getString(this, R.string.answer_help_how_to_use_title_1), UIUtils.getString(this, R.string.answer_help_how_to_use_1)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(UIUtils.getString(this, R.string.answer_help_how_to_use_title_2), UIUtils.getString(this, R.string.answer_help_how_to_use_2)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(UIUtils.getString(this, R.string.answer_help_how_to_use_title_3), UIUtils.getString(this, R.string.answer_help_how_to_use_3)));

        ActivityManager.startActivity(this, TextActivity.class, info);
    }

    @Override
    protected void initData2() {

        try {
            // Label and icon are loaded from this app's own ApplicationInfo, so they follow the
            // manifest's label and icon rather than fixed layout resources.
            appNameView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                    .loadLabel(getPackageManager()));
            // Shows the version name as returned by PackageUtils, not the numeric version code; a
            // version name of 2.3.1 gives "Version 2.3.1".
            versionCodeView.setText("Version " + PackageUtils.getVersionName(this));
            // Looks up the package info a second time instead of reusing the first result; both
            // lookups are for the same package.
            appIconView.setImageDrawable(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                    .loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed. Views set after the failing call keep whatever the
            // layout gives them, so a failure at the first lookup leaves the name, version and
            // icon all unset.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for Firebase Performance's app-start trace before the
        // superclass runs its setup; onStart and onResume below do the same for their events.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.help.HelpActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.help.HelpActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.help.HelpActivity");
        super.onStart();
    }

    /**
     * Adds nothing to BaseActivityInfo; it only gives BaseActivity a type argument for this
     * screen, which takes no input from its caller.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
    }
}
