/*
 * Sends the detail screen's report and delete requests as form POSTs through one shared
 * OkHttpClient and turns each reply into a call on the view. post enqueues the request, reads the
 * reply's JSON on OkHttp's worker thread, and uses a main-looper Handler to run the Answer, so the
 * view is only touched on the main thread. A network failure or an unreadable body becomes code 0
 * with an empty JSON object.
 */
package com.melnetor.beautycontest.presenter.impl;

import android.os.Handler;
import android.os.Looper;

import com.melnetor.beautycontest.ui.view.PageViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports a work or deletes one's own work on the beauty-contest server.
 */
public class DetailWksPagePresenterImpl {
    public static final String BASE_URL = "http://api.example/beautyContest/";
    /**
     * Static, so every presenter shares one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final PageViewInterface.IDetailPageView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DetailWksPagePresenterImpl(PageViewInterface.IDetailPageView view) {
        mView = view;
    }

    public void reportInvalid(int type, String pid, String reason) {
        FormBody body = new FormBody.Builder().add("type", String.valueOf(type)).add("pid", pid)
                .add("reason", reason).build();
        post("report", body, new Answer() {
            @Override
            public void on(int code, JSONObject json) {
                // Succeeds only when the server's code is 200 and its "data" field is true; a
                // failed call arrives as code 0 and reports false.
                mView.reportInvalid(code == 200 && json.optBoolean("data"));
            }
        });
    }

    /**
     * Deletes the work on the server; the screen has already taken it off its list, so only an
     * invalid token is reported.
     */
    public void deleteWork(String pid, String acId, String uid, String token) {
        FormBody body = new FormBody.Builder().add("pid", pid).add("acId", acId).add("uid", uid)
                .add("token", token).build();
        post("deleteWork", body, new Answer() {
            @Override
            public void on(int code, JSONObject json) {
                // Every other code, failures included, is ignored.
                if (code == 301) {
                    mView.onTokenInvalid();
                }
            }
        });
    }

    private interface Answer {
        void on(int code, JSONObject json);
    }

    private void post(String path, FormBody body, final Answer answer) {
        CLIENT.newCall(new Request.Builder().url(BASE_URL + path).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(0, new JSONObject());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json;
                try {
                    // A body that isn't a JSON object falls back to an empty one, so optInt below
                    // gives code 0; the finally closes the response either way.
                    json = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    json = new JSONObject();
                } finally {
                    response.close();
                }
                deliver(json.optInt("code"), json);
            }

            private void deliver(final int code, final JSONObject json) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.on(code, json);
                    }
                });
            }
        });
    }
}
