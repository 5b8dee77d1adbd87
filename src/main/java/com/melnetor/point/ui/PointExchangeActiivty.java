/*
 * Shows one point-shop item as a large card and lets the user exchange points for it. onCreate
 * reads the item's shop id, color tag, name and point price from the launching intent. It loads
 * the cached point record for the logged-in user and wires the exchange button. A click either
 * sends the exchange through CardItemExchangePresenterImpl, which answers through onResult or
 * onTokenInvalid, or shows a not-enough-points dialog whose confirm button moves to
 * MakePointActivity. A successful exchange lowers and saves the cached balance, sends a broadcast
 * and sets the ad flag in AppConfig; a re-login started after an invalid token refreshes mUserInfo
 * in onActivityResult.
 */
package com.melnetor.point.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.sweet.selfie.R;

import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_70;
import com.melnetor.point.Impl.CardItemExchangePresenterImpl;
import com.melnetor.point.PointManager;
import com.melnetor.point.PointPageViewInterface;
import com.melnetor.point.presenter.PointUserInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.route.Router;
import com.cydelor.share.utils.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

public class PointExchangeActiivty extends BaseActivity implements PointPageViewInterface.ExchangePointResponse{

    private PointListCardItemView mCardView;
    private TextView mTvExchange;

    private UserInfo mUserInfo;
    private CardItemExchangePresenterImpl mExchangePresenterImpl;
    private PointUserInfo mPointUserInfo;
    /**
     * Shop id of the item, read from the intent; -1 means none was passed, and then the exchange
     * button does nothing.
     */
    private int mShopId = -1;
    private Dialog mNoEnoughPointDialog;
    /**
     * Point price of the item, from the intent (0 if absent); compared with the cached balance on
     * click and subtracted from it on success.
     */
    private int mCurrIntegralNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace time is recorded before super.onCreate so it covers the base class setup too.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.point.ui.PointExchangeActiivty");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_card_item_activity);
        // The presenter gets this activity as its callback, so its result comes back through
        // onResult or onTokenInvalid.
        mExchangePresenterImpl = new CardItemExchangePresenterImpl(this);
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this,mUserInfo);
        // When no record is cached, an empty one is created and saved at once, so the click check
        // and onResult always have a non-null record to read and change.
        if (mPointUserInfo == null) {
            mPointUserInfo = new PointUserInfo();
            PointManager.getInstance().savePointUserInfo(this,mPointUserInfo,mUserInfo);
        }
        findViewById(R.id.card_item_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCardView = (PointListCardItemView) findViewById(R.id.card_item_view);
        mTvExchange = (TextView) findViewById(R.id.exchange_btn_txt);
        // The key and default must match what PointListActivity puts; -1 keeps the exchange
        // disabled.
        mShopId = getIntent().getIntExtra("detail_point_shop_id",-1);

        String colorTag = getIntent().getStringExtra("detail_card_view_color");
        // A missing tag leaves the card and button as the layout draws them; the switch only knows
        // the four _big tags, so any other value changes the card through setBackgroundColor but
        // leaves the button background alone.
        if (!TextUtils.isEmpty(colorTag)) {
            mCardView.setBackgroundColor(colorTag);
            switch (colorTag) {
                case PointListCardItemView.COLOR_BLUE_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_blue_selector);
                    break;
                case PointListCardItemView.COLOR_YELLOW_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_yellow_selector);
                    break;
                case PointListCardItemView.COLOR_GREEN_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_green_selector);
                    break;
                case PointListCardItemView.COLOR_RED_BIG:
                    mTvExchange.setBackgroundResource(R.drawable.point_card_item_red_selector);
                    break;
            }
        }
        String name = getIntent().getStringExtra("detail_point_name");
        mCurrIntegralNum = getIntent().getIntExtra("detail_point_integral_num", 0);
        // With no name the card text and the first instruction line keep their layout defaults;
        // the price is shown only together with the name.
        if (!TextUtils.isEmpty(name)) {
            mCardView.setName(name,""+mCurrIntegralNum);
            TextView viewTv = (TextView)findViewById(R.id.product_instructions_item_1);
            viewTv.setText(String.format(getResources().getString(com.lanrovo.detect.R.string.txt_point_card_instruction_1),name));
        }

        // Usable width is the display width minus four 15dp margins; e.g. 1080 px at density 3
        // gives 1080 - 45*4 = 900, which is not under 600, so the layout size is kept.
        int scrWidth = getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dp2px(this,15) * 4;
        if (scrWidth < 600) {
            // Height is width divided by 2.1818182, so a 480 px width gives a 480 x 220 image.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scrWidth,(int)((float)scrWidth / 2.1818182f));
            mCardView.mIvBg.setLayoutParams(params);
        }

        mTvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once ads are off (bought or exchanged for points), the click only shows the
                // already-paid toast.
                if (!mConfig.isVipAds()) {
                    // If any of the three is missing the click does nothing at all, with no
                    // message.
                    if (mPointUserInfo != null && mUserInfo != null && mShopId != -1) {
                        // The check uses the cached balance, not a server value; a balance equal
                        // to the price is enough.
                        if (mPointUserInfo.integralNum >= mCurrIntegralNum) {
                            mExchangePresenterImpl.consumePointResponse(mUserInfo.uid,mUserInfo.token,mShopId);
                            OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this,
                                    "point_custompage_item_custombtn_click", "productid", "" + mShopId);
                        } else {
                            OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this,
                                    "point_custompage_lesspointdlg", "action", "show");
                            // The dialog is kept in a field so both button listeners can dismiss
                            // the same instance.
                            mNoEnoughPointDialog = NoticeDialog.showNormalAlterDialogLikeSystemStyle(PointExchangeActiivty.this, getString(com.lanrovo.detect.R.string.txt_point_not_enough),
                                    getString(com.lanrovo.detect.R.string.txt_point_dialog_btn_ok), getString(com.lanrovo.detect.R.string.txt_point_dialog_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideDialog(mNoEnoughPointDialog);
                                            // RESULT_OK makes PointListActivity, which started
                                            // this page with its request code, finish as well, so
                                            // going back does not land on the list.
                                            setResult(RESULT_OK);
                                            OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this,
                                                    "point_custompage_lesspointdlg", "action", "watchvideo");
                                            Intent toPointPage = new Intent(PointExchangeActiivty.this,MakePointActivity.class);
                                            toPointPage.putExtra("from_less_point",true);
                                            // With CLEAR_TOP, an existing MakePointActivity in the
                                            // task is brought forward and the activities above it
                                            // are cleared instead of a new copy being stacked.
                                            toPointPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(toPointPage);
                                            finishWithoutAnim();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideDialog(mNoEnoughPointDialog);
                                            OnEvent_2_70.onEventWithArgs(PointExchangeActiivty.this,
                                                    "point_custompage_lesspointdlg", "action", "cancel");
                                        }
                                    });
                                 }
                        }
                    } else {
                        ToastUtil.showShortToast(PointExchangeActiivty.this, com.lanrovo.detect.R.string.setting_pay_for_ad_payed);
                    }
            }

    });
}

    /**
     * Dismisses a dialog only while it is showing and the activity can still host it, so a late
     * click does not dismiss a dialog of a dead window.
     */
    private void hideDialog(Dialog dialog) {
        if(dialog!=null && dialog.isShowing()){
            // isDestroyed exists only from API 17; older versions fall back to isFinishing and
            // catch any exception from dismiss.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!isDestroyed()){
                    dialog.dismiss();
                }
            } else {
                if(!isFinishing()){
                    try{
                        dialog.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called by the presenter after the exchange request; isSuc false is reported as a network
     * error.
     */
    @Override
    public void onResult(boolean isSuc) {
        if (isSuc) {
            ToastUtil.showShortToast(PointExchangeActiivty.this, com.lanrovo.detect.R.string.txt_point_exchange_success);
            // The balance was at least the price when the request was sent, per the click check;
            // the new value is saved under the current user.
            mPointUserInfo.integralNum -= mCurrIntegralNum;
            PointManager.getInstance().savePointUserInfo(PointExchangeActiivty.this,mPointUserInfo,mUserInfo);
            // Receivers of this action learn that ad removal was paid for, and the AppConfig flag
            // keeps it for later checks.
            sendBroadcast(new Intent("com.melnetor.selfie.pay.for.ad.success"));
            AppConfig.getInstance().setPointVipAds(true);
        } else {
            ToastUtil.showShortToast(PointExchangeActiivty.this, com.lanrovo.detect.R.string.common_network_error);
        }
    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(PointExchangeActiivty.this, com.lanrovo.detect.R.string.str_login_tokeninvalid);
        // Request code 8 is the one onActivityResult checks to reload the user after login.
        Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only mUserInfo is reloaded; mPointUserInfo keeps the record read in onCreate.
        if(RESULT_OK == resultCode && requestCode == 8){
            mUserInfo = LoginManager.getIntance().getUserInfo(this);
         }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.point.ui.PointExchangeActiivty");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.point.ui.PointExchangeActiivty");
        super.onStart();
    }
}
