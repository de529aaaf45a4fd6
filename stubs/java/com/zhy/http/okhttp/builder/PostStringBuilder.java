// Stand-in for the okhttputils class of this name: a POST of one string body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content = "";
    /**
     * Fixed here; the library also lets the caller set the media type.
     */
    private final MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(mediaType, content)).build();
        return new RequestCall(request);
    }
}
