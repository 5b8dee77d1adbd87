/*
 * Loads the signed-in user and that user's saved points and shows the balance. The video button
 * either sends the user to log in or loads a rewarded video ad. A valid reward creates a random
 * order id, records it as pending and saves it before asking the presenter to credit it. A
 * successful reply removes the order, adds its points, saves again and redraws the balance. An
 * invalid token also sends the user to log in, and a successful login returns here and reloads
 * user and points.
 */
package com.melnetor.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydelor.login.UserInfo;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.ads.AdPosition;
import com.melnetor.ads.VideoAdItem;
import com.melnetor.login.LoginManager;
import com.melnetor.point.Impl.MakePointPesenterImpl;
import com.melnetor.point.PointManager;
import com.melnetor.point.PointPageViewInterface;
import com.melnetor.point.presenter.PointUserInfo;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;

import java.util.UUID;

import best.sweet.selfie.R;

/**
 * Earning points: a watched rewarded video makes an order, whose points the points server
 * credits. Shows the balance and leads to the card list, where points buy ad-free days.
 */
@Activity(path = "makePoint")
public class MakePointActivity extends BaseActivity implements PointPageViewInterface.MakePointResponse {
    /**
     * Both login routes use this code, so onActivityResult reloads after either one.
     */
    private static final int REQUEST_LOGIN = 8;

    private TextView mTvBalance;
    private UserInfo mUserInfo;
    private PointUserInfo mPointUserInfo;
    private VideoAdItem mVideoAdItem;
    private MakePointPesenterImpl mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_point_activity);
        mTvBalance = (TextView) findViewById(R.id.make_point_balance_tv);
        mPresenter = new MakePointPesenterImpl(this);
        findViewById(R.id.make_point_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.make_point_video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchVideo();
            }
        });
        findViewById(R.id.make_point_exchange_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MakePointActivity.this, PointListActivity.class));
            }
        });
        loadUser();
    }

    private void loadUser() {
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this, mUserInfo);
        // No saved entry yet: start from an empty record, so the balance shows 0 and orders can be
        // added.
        if (mPointUserInfo == null) {
            mPointUserInfo = new PointUserInfo();
        }
        mTvBalance.setText(getString(R.string.txt_make_point_balance, mPointUserInfo.integralNum));
    }

    private void watchVideo() {
        // Without a user there is no uid or token for the request, so login comes first; its
        // result returns through onActivityResult.
        if (mUserInfo == null) {
            Router.getInstance().build("login").putExtra("config", "login/a").exec(this, REQUEST_LOGIN);
            return;
        }
        // Created once and reused for later loads; onDestroy releases it.
        if (mVideoAdItem == null) {
            mVideoAdItem = new VideoAdItem(AdPosition.VIDEO_AD);
        }
        mVideoAdItem.loadAd(getApplicationContext(), new VideoAdItem.AdsListener() {
            @Override
            public void onShowed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onVideoAdClosed() {
            }

            @Override
            public void onRewarded(boolean isRewardValide) {
                if (isRewardValide) {
                    // A fresh UUID per reward gives each order its own id, which onResult later
                    // matches to remove it.
                    String orderId = UUID.randomUUID().toString();
                    mPointUserInfo.orderIds.add(orderId);
                    // Saved before the request, so the pending order is kept on disk even if the
                    // reply never arrives or the screen closes.
                    PointManager.getInstance().savePointUserInfo(MakePointActivity.this, mPointUserInfo, mUserInfo);
                    // The reply comes back on the main thread through onResult or onTokenInvalid
                    // of this activity.
                    mPresenter.makePoint(orderId, mUserInfo.uid, mUserInfo.token);
                }
            }

            @Override
            public void onVideoAdLoadFailed() {
                ToastUtil.showShortToast(MakePointActivity.this, R.string.txt_make_point_no_video);
            }
        });
    }

    @Override
    public void onResult(boolean isSuc, String orderId, int pointNum) {
        // A failed reply leaves the order in orderIds and the balance unchanged. Example: balance
        // 10 and a reply with points 5 remove the id and give a balance of 15, which is saved and
        // shown.
        if (isSuc) {
            mPointUserInfo.orderIds.remove(orderId);
            mPointUserInfo.integralNum += pointNum;
            PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
            mTvBalance.setText(getString(R.string.txt_make_point_balance, mPointUserInfo.integralNum));
        }
    }

    @Override
    public void onTokenInvalid() {
        Router.getInstance().build("login").putExtra("config", "login/a").exec(this, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads; a cancelled one leaves mUserInfo and the shown balance
        // as they were.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loadUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no video was ever requested on this screen.
        if (mVideoAdItem != null) {
            mVideoAdItem.destroy();
        }
    }
}
