/*
 * Collects multipart form fields and files into one OkHttp form body and returns its parts, the
 * form the feedback call in RetrofitServiceInstance takes. newBuilder must be called first. It
 * keeps a single shared instance but replaces the static form builder on each call, so every add
 * call and bulider act on the builder from the latest newBuilder call, and two builds cannot
 * overlap.
 */
package com.cydelor.service.retrofit;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpParameterBuilder {
    private static MultipartBody.Builder mBuilder;
    private static HttpParameterBuilder mParameterBuilder;

    private HttpParameterBuilder() {

    }

    public static HttpParameterBuilder newBuilder() {
        if (mParameterBuilder == null) {
            mParameterBuilder = new HttpParameterBuilder();
        }
        mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return mParameterBuilder;
    }

    /**
     * Null and empty values are dropped, so the field is absent from the request rather than sent
     * empty.
     */
    public HttpParameterBuilder addParameter(String name, String value) {
        if (value != null && !value.equals("")) {
            mBuilder.addFormDataPart(name, value);
        }
        return this;
    }

    /**
     * keepEmpty sends a null or empty value as an empty field instead of leaving it out.
     */
    public HttpParameterBuilder addParameter(String name, String value, boolean keepEmpty) {
        if (keepEmpty && (value == null || value.equals(""))) {
            mBuilder.addFormDataPart(name, "");
            return this;
        }
        return addParameter(name, value);
    }

    public HttpParameterBuilder addImage(String parameterName, String imagePath) {
        // A null path adds nothing.
        return addFile(parameterName, imagePath == null ? null : new File(imagePath));
    }

    public HttpParameterBuilder addImages(String parameterName, List<String> imagePaths) {
        // Each path becomes its own file part under the same field name, named by the file's last
        // path segment; the list itself must not be null.
        for (int i = 0; i < imagePaths.size(); i++) {//对于图片属于表单，并且属于多个文件，所以这里for循环添加
            File file = new File(imagePaths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(parameterName, file.getName(), requestBody);
        }
        return this;
    }

    public HttpParameterBuilder addFile(String parameterName, File file) {
        if (file!=null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mBuilder.addFormDataPart(parameterName, file.getName(), requestBody);
        }
        return this;
    }

    /**
     * Builds the form body and returns its parts; OkHttp's build throws IllegalStateException when
     * no part was added, for example when every value was null or empty.
     */
    public List<MultipartBody.Part> bulider() {
        return mBuilder.build().parts();
    }
}
