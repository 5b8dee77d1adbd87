/*
 * Fetches the card list with a GET to cardList and turns each element of the reply's data array
 * into a PointResourceInfo. The list goes to the view on the main thread. It is passed only when
 * the reply's code is 200 and data is an array. A network failure, another code, a missing array
 * or any malformed card gives null instead. BASE_URL and CLIENT are package-visible, so the
 * makePoint presenter builds its request on the same base and shares this one client.
 */
package com.melnetor.point.Impl;

import android.os.Handler;
import android.os.Looper;

import com.melnetor.point.PointPageViewInterface;
import com.melnetor.point.presenter.PointResourceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the points server for the cards on offer (GET cardList); the view gets them, or null when
 * the request failed.
 */
public class PointCardListPresenterImpl {
    /**
     * Endpoint names are appended directly, so the base keeps its trailing slash.
     */
    static final String BASE_URL = "http://api.example/point/";
    static final OkHttpClient CLIENT = new OkHttpClient();

    private final PointPageViewInterface.IPointCardList mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PointCardListPresenterImpl(PointPageViewInterface.IPointCardList view) {
        mView = view;
    }

    public void getPointCardList() {
        CLIENT.newCall(new Request.Builder().url(BASE_URL + "cardList").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null unless the code is 200 and data is an array; an empty array gives an
                // empty list, not null.
                List<PointResourceInfo> cards = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray data = json.optJSONArray("data");
                    if (json.optInt("code") == 200 && data != null) {
                        cards = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            // getJSONObject and getInt throw on a missing or non-numeric field, so
                            // one bad card discards the whole list through the catch below rather
                            // than yielding a partial list.
                            JSONObject card = data.getJSONObject(i);
                            PointResourceInfo info = new PointResourceInfo();
                            info.id = card.getInt("id");
                            info.dayNum = card.getInt("dayNum");
                            info.priceNum = card.getInt("priceNum");
                            cards.add(info);
                        }
                    }
                } catch (JSONException e) {
                    cards = null;
                } finally {
                    // Closed in finally so the body is released even when parsing throws.
                    response.close();
                }
                post(cards);
            }
        });
    }

    /**
     * Posts through the main-looper Handler, so onCardList always runs on the UI thread.
     */
    private void post(final List<PointResourceInfo> cards) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.onCardList(cards);
            }
        });
    }
}
