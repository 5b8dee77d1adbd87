/*
 * Sends the order id, uid and token as a form POST to makePoint on the shared OkHttp client. It
 * reads the JSON reply's code and data.points and hands the outcome to the view on the main
 * thread. A network failure or an unparseable reply both end as code 0, which the view gets as a
 * failed credit with 0 points. Code 301 goes to onTokenInvalid instead of onResult.
 */
package com.melnetor.point.Impl;

import android.os.Handler;
import android.os.Looper;

import com.melnetor.point.PointPageViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Has the points server credit an order's points (POST makePoint); an order is credited once.
 */
public class MakePointPesenterImpl {
    private final PointPageViewInterface.MakePointResponse mView;
    /**
     * Bound to the main looper, so the view callbacks run on the UI thread whatever thread OkHttp
     * answers on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MakePointPesenterImpl(PointPageViewInterface.MakePointResponse view) {
        mView = view;
    }

    public void makePoint(final String orderId, String uid, String token) {
        FormBody body = new FormBody.Builder().add("orderId", orderId).add("uid", uid).add("token", token).build();
        Request request = new Request.Builder().url(PointCardListPresenterImpl.BASE_URL + "makePoint").post(body).build();
        PointCardListPresenterImpl.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reaches the view the same way as a failed reply:
                // onResult(false, orderId, 0).
                post(0, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = 0;
                int points = 0;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A missing code reads as 0, and a missing data object leaves points at 0;
                    // only 200 counts as success.
                    code = json.optInt("code");
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        points = data.optInt("points");
                    }
                } catch (JSONException e) {
                    code = 0;
                } finally {
                    // Closed in finally so the body is released even when parsing throws.
                    response.close();
                }
                post(code, points);
            }

            private void post(final int code, final int points) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: {"code":301} calls only onTokenInvalid;
                        // {"code":200,"data":{"points":5}} gives onResult(true, orderId, 5);
                        // {"code":500} gives onResult(false, orderId, 0).
                        if (code == 301) {
                            mView.onTokenInvalid();
                        } else {
                            mView.onResult(code == 200, orderId, points);
                        }
                    }
                });
            }
        });
    }
}
