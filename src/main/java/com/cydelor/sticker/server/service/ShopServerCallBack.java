/*
 * Generic callback that receives either a result with a from-cache flag or an error message.
 */
package com.cydelor.sticker.server.service;

/**
 * 服务器请求回调
 */
public interface ShopServerCallBack<T> {
    void onSuccess(T object, boolean fromCache);

    void onFail(String errorMsg);
}
