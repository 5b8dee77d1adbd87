/*
 * Retrofit callback that sorts responses with a UserBaseModel body into four abstract outcomes. A
 * null body goes to onEmptyResponse, code 301 to onTokenInvalid, and code 0 or 200 to onSuccess.
 * Any other code goes to onError with the body's message, and transport failures also reach
 * onError with the exception message.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NeedLoginCallback<T extends UserBaseModel> implements Callback<T> {

    /**
     * Zero counts as success alongside 200, e.g. a body whose code field is absent from the JSON.
     */
    private static final int RESPONSE_CODE_DEFAULT = 0;
    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_TOKEN_INVALID = 301;
    private static final String ERROR_MSG_TOKEN_INVALID = "token 失效";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        LogUtils.d("netWork", "=====================================");
        LogUtils.d("netWork", response.raw().request().url().uri().toString());
        LogUtils.d("netWork", (Object) response.body());
        LogUtils.d("netWork", "=====================================");
        if (response == null || response.body() == null) {

            onEmptyResponse("response is empty");
            return;
        }
        T userBaseModel = response.body();
        // The token check runs before the success test, so a 301 never reaches onSuccess.
        if (userBaseModel.code == RESPONSE_CODE_TOKEN_INVALID) {
            //token 失效
            onTokenInvalid();
        } else if (userBaseModel.code == RESPONSE_CODE_DEFAULT || userBaseModel.code == RESPONSE_CODE_SUCCESS) {
            onSuccess(response.body());
        } else {
            onError(userBaseModel.message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Throwable.getMessage() may be null, so onError implementations can receive null.
        onError(t.getMessage());
    }

    protected abstract void onTokenInvalid();

    protected abstract void onSuccess(T result);

    protected abstract void onError(String message);

    protected abstract void onEmptyResponse(String message);

}
