/*
 * Receives a clicked banner's open-feature string and a source tag such as "bottom_banner".
 */
package com.melnetor.homepage;

public interface OperationClickCallBack {
    void onClickCallBack(String uri, String source);
}
