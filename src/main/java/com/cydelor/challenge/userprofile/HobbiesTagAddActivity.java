/*
 * Collects one hobby as free text and returns it to the caller in a result Intent under
 * HOBBIES_KEY. The TextWatcher keeps the add button dimmed and unclickable until the text has
 * non-blank content. The add click finishes the screen with or without a result. Back, by the
 * on-screen control or the system key, asks for confirmation when there is unsaved text, and
 * confirming runs the same add click.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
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

public class HobbiesTagAddActivity extends BaseActivity {
    /**
     * Extra key for the returned hobby text; callers read the result with it.
     */
    public static final String HOBBIES_KEY = "hobbies";
    private EditText mEditHobbies;
    private TextView mAddView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.HobbiesTagAddActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        this.setContentView(R.layout.activity_hobbies_tag_add);
    }

    @Override
    protected void initView() {
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.rl_title_bar);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = UIUtils.dp2px(this, 50);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        }
        relativeLayout.setLayoutParams(layoutParams);
        mAddView = (TextView) this.findViewById(R.id.tv_add);
        // Starts disabled at half opacity because the field is empty, and only the TextWatcher
        // below enables it.
        mAddView.setAlpha(0.5f);
        mAddView.setClickable(false);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned untrimmed, e.g. "  golf " comes back with its spaces. The
                // button can only be enabled when the trimmed text is non-blank. Finishing without
                // setResult leaves the caller with the default result.
                String userHobbies = mEditHobbies.getText().toString();
                if (!TextUtils.isEmpty(userHobbies)) {
                    Intent result = new Intent();
                    result.putExtra(HOBBIES_KEY, userHobbies);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });


        mEditHobbies = (EditText) this.findViewById(R.id.et_hobbies);
        mEditHobbies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input counts as empty, so "   " keeps the button dimmed.
                if (charSequence != null && !TextUtils.isEmpty(charSequence.toString().trim())) {
                    mAddView.setAlpha(1.f);
                    mAddView.setClickable(true);
                } else {
                    mAddView.setAlpha(0.5f);
                    mAddView.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData2() {

    }

    /**
     * Sends the on-screen back control to the same confirmation as the system back key.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Blank text finishes directly. Otherwise confirm runs the add click, which returns the
        // text, and cancel discards it.
        if (mEditHobbies.getText() != null && !TextUtils.isEmpty(mEditHobbies.getText().toString().trim())) {
            Dialog alertDialog = DialogUtil.getMsgDialog(this, getResources().getString(R.string.profile_interests_add_msg),
                    null, null, new DialogUtil.OnDialogListener() {
                        @Override
                        public void onConfirmClick() {
                            // callOnClick invokes the listener directly, and the button is enabled
                            // here anyway because the text is non-blank.
                            mAddView.callOnClick();
                        }

                        @Override
                        public void onCancelClick() {
                            HobbiesTagAddActivity.this.finish();
                        }
                    });

            alertDialog.show();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.HobbiesTagAddActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.HobbiesTagAddActivity");
        super.onStart();
    }
}
