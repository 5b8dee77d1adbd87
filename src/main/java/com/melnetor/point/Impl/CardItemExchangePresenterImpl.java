/*
 * Posts the user's uid and token and a shop item id as a form to the consume endpoint, using the
 * shared client of PointCardListPresenterImpl, and reports the outcome to the view on the main
 * thread. The network callback runs on an OkHttp thread and reduces every outcome to one integer
 * code, which it hands to the main-thread Handler. The Handler maps 301 to onTokenInvalid, 200 to
 * onResult(true), and any other code to onResult(false).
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
 * Spends points on a card (POST consume): the server takes the card's price off the user's
 * points.
 */
public class CardItemExchangePresenterImpl {
    private final PointPageViewInterface.ExchangePointResponse mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CardItemExchangePresenterImpl(PointPageViewInterface.ExchangePointResponse view) {
        mView = view;
    }

    public void consumePointResponse(String uid, String token, int shopId) {
        FormBody body = new FormBody.Builder().add("uid", uid).add("token", token)
                .add("shopId", String.valueOf(shopId)).build();
        Request request = new Request.Builder().url(PointCardListPresenterImpl.BASE_URL + "consume").post(body).build();
        PointCardListPresenterImpl.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as code 0, so the view gets onResult(false).
                post(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code;
                try {
                    // Only the JSON code field counts and the HTTP status is not checked; a body
                    // without a code gives optInt's 0.
                    code = new JSONObject(response.body().string()).optInt("code");
                } catch (JSONException e) {
                    code = 0;
                } finally {
                    // Closing in finally releases the response whether parsing worked or not.
                    response.close();
                }
                post(code);
            }

            private void post(final int code) {
                // The view is touched only on the main looper, because OkHttp callbacks run on
                // background threads.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 301) {
                            mView.onTokenInvalid();
                        } else {
                            mView.onResult(code == 200);
                        }
                    }
                });
            }
        });
    }
}
