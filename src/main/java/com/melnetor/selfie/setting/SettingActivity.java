/*
 * Builds the settings screen: four check boxes mirror AppConfig values, and a set of rows handle
 * the other actions. Each check box writes its key back to AppConfig as soon as it changes.
 * onClick sends the subscription row to SubscribeActivity and the privacy row through Router to
 * the web page screen. The rate row opens the store page, and the feedback row opens a dialog
 * whose text sendFeedback posts, together with FeedbackInfo's fields and OnPictureTokenInfo's last
 * picture.
 */
package com.melnetor.selfie.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.service.retrofit.HttpParameterBuilder;
import com.cydelor.service.retrofit.ResultBean;
import com.cydelor.service.retrofit.RetrofitServiceInstance;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.feedback.FeedbackInfo;
import com.melnetor.selfie.setting.feedback.OnPictureTokenInfo;
import com.melnetor.selfie.subscribe.SubscribeActivity;

import java.io.File;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's settings, opened from the home screen: the switches that the camera, the editor and
 * the home screen read from AppConfig, the subscription, the privacy policy, the app's store
 * page and a feedback message to the app's server.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    public static final String PRIVACY_POLICY_URL = "http://res.app-vendor.example/aboutus/src/policy.other.html";

    /**
     * Read in onCreate before the check boxes are bound, so the listeners can write through it.
     */
    private AppConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_setting);
        mConfig = AppConfig.getInstance();
        // Each box starts from the stored value and then writes every change straight back under
        // its own key; there is no save step.
        bindSwitch(R.id.cb_setting_home_open, AppConfig.SP_KEY_SETTING_HOME_OPEN, mConfig.getSettingHomeOpenValue());
        bindSwitch(R.id.cb_setting_mirror, AppConfig.SP_KEY_SET_MIRROR, mConfig.getMirrorValue());
        bindSwitch(R.id.cb_setting_watermark, AppConfig.SP_KEY_SET_WATERMARSK, mConfig.getWaterMakerValue());
        bindSwitch(R.id.cb_setting_save_origin, AppConfig.SP_KEY_SAVE_ORIGIN, mConfig.getSaveOriginImageValue());
        findViewById(R.id.iv_setting_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_subscribe).setOnClickListener(this);
        findViewById(R.id.tv_setting_privacy).setOnClickListener(this);
        findViewById(R.id.tv_setting_rate).setOnClickListener(this);
        findViewById(R.id.tv_setting_feedback).setOnClickListener(this);
        // The version shown is the one FeedbackInfo stored, so it is empty until updateVersionInfo
        // has run.
        Map<String, String> info = FeedbackInfo.getInfo(this);
        ((TextView) findViewById(R.id.tv_setting_version)).setText(
                getString(R.string.setting_version, info.get("versionName")));
    }

    /**
     * The listener is attached after setChecked, so setting the starting value doesn't write it
     * back to the preferences.
     */
    private void bindSwitch(int id, final String key, boolean value) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.setPreferenceValue(key, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting_back) {
            finish();
        } else if (id == R.id.tv_setting_subscribe) {
            // The "from" extra is logged by SubscribeActivity as the page that opened it.
            startActivity(new Intent(this, SubscribeActivity.class).putExtra("from", "setting"));
        } else if (id == R.id.tv_setting_privacy) {
            // Router resolves this path to the web page screen, which takes its title from "text"
            // and its page from "http".
            Router.getInstance().build("SettingWebActivity")
                    .putExtra("text", getString(R.string.about_privacy))
                    .putExtra("http", PRIVACY_POLICY_URL)
                    .exec(this);
        } else if (id == R.id.tv_setting_rate) {
            try {
                // The market scheme needs a store app to handle it; without one, startActivity
                // throws and a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_setting_feedback) {
            showFeedbackDialog();
        }
    }

    private void showFeedbackDialog() {
        // Made final so the button listener can read the typed text when the dialog is confirmed.
        final EditText input = new EditText(this);
        input.setHint(R.string.setting_feedback_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_feed_back)
                .setView(input)
                .setPositiveButton(R.string.setting_feedback_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text that is blank after trimming is dropped without sending anything.
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            sendFeedback(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Posts the message with the app's and device's details and the last picture saved.
     */
    private void sendFeedback(String text) {
        // The message goes first, followed by FeedbackInfo's fields in that map's order.
        HttpParameterBuilder builder = HttpParameterBuilder.newBuilder().addParameter("content", text);
        for (Map.Entry<String, String> field : FeedbackInfo.getInfo(this).entrySet()) {
            builder.addParameter(field.getKey(), field.getValue());
        }
        // The stored path defaults to the empty string, and isFile skips a picture that has since
        // been deleted, so the report is sent without an image in both cases.
        String picture = OnPictureTokenInfo.getInstance(this).getSourcePictureTokenPath();
        if (!TextUtils.isEmpty(picture) && new File(picture).isFile()) {
            builder.addFile("image", new File(picture));
        }
        // The call runs asynchronously; the result is shown through a toast on the application
        // context, since this screen may already be gone by then.
        RetrofitServiceInstance.getInstance().feedback(builder.bulider()).enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // A reply that arrives but isn't successful gets the same network error toast as a
                // failed call.
                Toast.makeText(getApplicationContext(), response.isSuccessful()
                        ? R.string.setting_feedback_sent : R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
