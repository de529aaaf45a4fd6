// Stand-in for the okhttputils class of this name: turns a response into a value on the network thread and hears the outcome on the main thread. onResponse takes Object here, not T, so that subclasses overriding onResponse(Object) and those overriding onResponse(String) both compile.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void inProgress(float progress, long total) {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Object response);
}
