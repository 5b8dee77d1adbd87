/*
 * Shows one help topic: a question, its answer and an optional list of titled sections, all taken
 * from the ActivityBundleInfo the screen was started with. initView sets up the same title bar as
 * HelpActivity, finds the text and list views, and attaches a TitleAndContentAdapter only when
 * infoList has entries. initData2 then fills in the texts and hides any part that is empty.
 * initData2 uses the views that initView found, so initView must run first.
 */
package com.cydelor.challenge.help;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.Serializable;
import java.util.List;

public class TextActivity extends BaseActivity<TextActivity.ActivityBundleInfo> {
    private TextView mTvTitle;
    private TextView mTvAnswer;
    private ListView mLvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.help.TextActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_info);
    }

    @Override
    protected void initView() {
        RelativeLayout titleBar = this.findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        // Same title bar sizing as HelpActivity: 50dp, plus the status bar height unless
        // VersionManager.isSelfie is true or the API level is below 21.
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = UIUtils.dp2px(this, 50.0F);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50.0F) + getStatusBarHeight();
        }
        titleBar.setLayoutParams(layoutParams);
        TextView titleTxt = titleBar.findViewById(R.id.tv_title);
        // The bar shows the generic help title; the topic's own question goes into mTvTitle
        // further down.
        titleTxt.setText(R.string.text_help);
        View backView = titleBar.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvTitle = (TextView) this.findViewById(R.id.tv_question_info);
        mTvAnswer = (TextView) this.findViewById(R.id.tv_answer_info);
        mLvInfo = this.findViewById(R.id.lv_help_info);

        // With a null or empty infoList no adapter is set at all, and initData2 hides the list in
        // that case, so the list without an adapter stays hidden.
        if (!ArrayUtils.isEmpty(activityInfo.infoList)) {
            TitleAndContentAdapter adapter = new TitleAndContentAdapter(activityInfo.infoList);
            mLvInfo.setAdapter(adapter);
        }
    }

    @Override
    protected void initData2() {
        // An empty question or answer collapses its view with GONE instead of leaving a blank
        // line; a topic with only an answer shows no question heading.
        if (!StringUtils.isEmpty(activityInfo.question)) {
            mTvTitle.setText(activityInfo.question);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(activityInfo.answer)) {
            mTvAnswer.setText(activityInfo.answer);
            mTvAnswer.setVisibility(View.VISIBLE);
        } else {
            mTvAnswer.setVisibility(View.GONE);
        }

        // Matches the check in initView, so the list is visible exactly when it has an adapter.
        if (ArrayUtils.isEmpty(activityInfo.infoList)) {
            mLvInfo.setVisibility(View.GONE);
        } else {
            mLvInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.help.TextActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.help.TextActivity");
        super.onStart();
    }

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;

        /**
         * The defaults are empty strings and a null list, which initView and initData2 treat as
         * "hide this part".
         */
        public String question = "";
        public String answer = "";
        public List<InfoItem> infoList = null;

        /**
         * One titled section. It implements Serializable so that the items in infoList can be
         * serialized together with the object that holds them.
         */
        public static class InfoItem implements Serializable {
            private static final long serialVersionUID = 1L;
            public String title = "";
            public String content = "";
            /**
             * Stores the arguments exactly as given, so a null argument replaces the empty-string
             * default.
             */
            public InfoItem(String title, String content) {
                this.title = title;
                this.content = content;
            }
        }
    }
}
