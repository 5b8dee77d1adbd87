/*
 * Sends user reports and head-image appeals to the server and confirms them to the user with a
 * toast. Both calls stop silently when CacheUtil reports the network as disconnected. Otherwise
 * they enqueue a signed request, show the toast right after enqueuing and before any reply, and
 * only log what the server returns.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportManager {

    /**
     * Reports the item id of the given type with a reason. Without a signed-in account the request
     * still goes out, with a null user id and a null signature.
     */
    public static void report(Context context, String id, int type, String reason) {
        if (CacheUtil.isNetworkDisconnect(context)) return;
        String userId = null;
        String sign = null;
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        if (userInfo != null) {
            userId = userInfo.uid;
            sign = UserManager.sign("/userApi/report");
        }
        ChallengeRetrofitManager.getInstance().report(type, id, reason, userId, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                if (response.body() != null) {
                    LogUtils.d("ReportManager", String.format("report onResponse:%s", response.body().data));
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.d("ReportManager", "report Failure");
            }
        });

        // The success toast does not depend on the outcome, since the callbacks only log.
        ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_report_success_msg));
    }


    /**
     * Appeals against the head image at illegalPosition in the account's head image list. It needs
     * a signed-in account and a position inside that list.
     */
    public static void appealIllegalPic(Context context, int illegalPosition) {
        if (CacheUtil.isNetworkDisconnect(context)) return;
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        String userId = userInfo.uid;
        String icon = userInfo.getHeadImageList().get(illegalPosition);
        String sign = UserManager.sign("/snsUserApi/sueHeadImg");
        ChallengeRetrofitManager.getInstance()
                .sueHeadImg(userId, icon, sign)
                .enqueue(new Callback<ResultInfo>() {
                    @Override
                    public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                        if (response.body() != null) {
                            LogUtils.d("ReportManager", String.format("appealIllegalPic onResponse:%s", response.body().isSuccess()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo> call, Throwable t) {
                        LogUtils.d("ReportManager", "appealIllegalPic Failure");
                    }
                });

        // As in report, the toast is shown whatever the server later replies.
        ToastUtils.showLongToast(context, R.string.illegal_pic_report_succeed);
    }
}
