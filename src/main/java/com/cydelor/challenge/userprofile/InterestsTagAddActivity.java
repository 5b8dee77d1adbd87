/*
 * Screen with one text field where the user types a new interest and returns it to the caller. A
 * text watcher switches the Add button between dimmed/unclickable and full/clickable based on
 * whether the trimmed text is empty. Add finishes the activity, setting RESULT_OK with the text
 * only when it is non-empty. Back with trimmed content asks through a dialog whether to add the
 * text first.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.UIUtils;

public class InterestsTagAddActivity extends BaseActivity {

    /**
     * Extra key under which the typed interest is returned.
     */
    public static final String INTEREST_KEY = "interest";

    private TextView mAddView;
    private EditText mEditInterest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.InterestsTagAddActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_interests_tag_add);
    }

    @Override
    protected void initView() {
        RelativeLayout titleBar = findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        if (!VersionManager.isSelfie(InterestsTagAddActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParam.height = UIUtils.dp2px(InterestsTagAddActivity.this, 50) + getStatusBarHeight();
        } else {
            layoutParam.height = UIUtils.dp2px(InterestsTagAddActivity.this, 50);
        }
        titleBar.setLayoutParams(layoutParam);

        mAddView = findViewById(R.id.tv_add);
        // Starts dimmed because the field begins empty.
        mAddView.setAlpha(0.5f);
        mAddView.setClickable(false);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned as typed, without trimming; with empty text no result is
                // set, so the caller sees a cancelled result.
                String interest = mEditInterest.getText().toString();
                if (!TextUtils.isEmpty(interest)) {
                    Intent intent = new Intent();
                    intent.putExtra(INTEREST_KEY, interest);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });

        mEditInterest = findViewById(R.id.et_hobbies);
        mEditInterest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty here, so a field of spaces keeps the
                // button dimmed.
                if(s == null || TextUtils.isEmpty(s.toString().trim())) {
                    mAddView.setAlpha(0.5f);
                    mAddView.setClickable(false);
                } else {
                    mAddView.setAlpha(1.0f);
                    mAddView.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData2() {

    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Uses the same trimmed-emptiness check as the watcher, so the dialog appears only when
        // Add would be active.
        if(mEditInterest.getText() != null && !TextUtils.isEmpty(mEditInterest.getText().toString().trim())) {
            DialogUtil.getMsgDialog(InterestsTagAddActivity.this,
                    getResources().getString(R.string.profile_interests_add_msg), null, null, new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    // Reuses the Add button's handler, so confirming returns the text and finishes
                    // exactly as a tap on Add would.
                    mAddView.callOnClick();
                }
                @Override
                public void onCancelClick() {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.InterestsTagAddActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.InterestsTagAddActivity");
        super.onStart();
    }
}
