/*
 * Loads data for the story home screen through two chained HTTP requests and supplies the fixed
 * category grid. loadAccessToken shows a loading dialog and asks for a token; its reply is parsed
 * into tokenBean, and a message to handler stores accessToken and starts the request for child
 * tags. That second reply is parsed into childTags, and the dialog closes after it or after a
 * failure in either request. Grid taps and search hand accessToken to the view, so they carry a
 * null token until the first request has finished.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AccessTokenBean;
import com.teldalia.kt.loc.data.StoryChildTagBean;
import com.teldalia.kt.loc.data.TagInfoBean;
import com.teldalia.kt.loc.inf.IStoryView;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OkHUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class StoryPresenter {
    private static final String TAG = "StoryActivity";
    private IStoryView view;
    private Context context;
    private List<StoryChildTagBean> childTags;
    private AccessTokenBean tokenBean;
    private String accessToken;
    private TagInfoBean tagInfo;
    /**
     * Message codes for handler: 1 a parsed token, 2 close the dialog, 3 refresh the adapter.
     */
    private final int tokenWhat = 1;
    private final int dismissWhat = 2;
    private final int adapterWhat = 3;
    /**
     * iconIds, titleIds and titles are parallel arrays of ten entries each, indexed by grid
     * position.
     */
    private int[] iconIds = {R.drawable.pic_mother,R.drawable.pic_ear,R.drawable.pic_knowledge,R.drawable.pic_child,R.drawable.pic_pocket,R.drawable.pic_allsong,R.drawable.pic_enlighten,R.drawable.pic_school,R.drawable.pic_babyshow,R.drawable.pic_cartoon};
    private int[] titleIds = {R.string.mother,R.string.ear,R.string.knowledge,R.string.child,R.string.poket,R.string.allsong,R.string.enlighten,R.string.school,R.string.babyshow,R.string.cartoon};
    /**
     * These strings are passed on as the second argument of the classify navigation, separate from
     * the localized titleIds text.
     */
    private String[] titles = {"新妈听听看","英文磨耳朵","科普涨知识","亲子学堂","口袋故事集","儿歌大全","国学启蒙","中小学必备","宝贝SHOW","卡通动画片"};

    public StoryPresenter(Context context, IStoryView view) {
        this.context = context;
        this.view = view;
    }

    public void onItemClick(int position) {
        // position must be 0 to 9 to index the three arrays.
        view.notifyGo2StoryAlbumClassifyActivity(context.getString(titleIds[position]),titles[position],accessToken);
    }

    public void loadAccessToken() {
        view.notifyShowDialog(context.getString(R.string.is_loading));
        // Starts the chain; the dialog is closed through dismissWhat after the tag list arrives or
        // after a failure.
        OkHUtils.getAccessTaken(new GetAccessCallBack(),context);
    }

    private void loadChildClassify(String accessToken) {
        OkHUtils.getChildClassify(context,accessToken,new GetChildClassifyCallBack());
    }

    public class GetAccessCallBack extends StringCallback {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.e(TAG, e.getMessage());
            // Sent to handler instead of calling the view, so the dialog closes on the handler's
            // thread.
            handler.sendEmptyMessage(dismissWhat);
        }

        /**
         * A parse failure is handled as a failed request: the loading dialog closes.
         */
        public void handleResponse(String response) {
            Log.i(TAG,response);
            Gson gson = new Gson();
            try {
                tokenBean = gson.fromJson(response, AccessTokenBean.class);
                // tokenBean is read by handler, so it is set before the message is sent.
                handler.sendEmptyMessage(tokenWhat);
            } catch (Exception e) {
                onError(null, e);
            }
        }
    }
    public class GetChildClassifyCallBack extends StringCallback {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {
            handler.sendEmptyMessage(dismissWhat);
        }

        public void handleResponse(String response) {
            Gson gson = new Gson();
            try {
                // The reply is a JSON array, parsed through a TypeToken into the list kept in
                // childTags.
                childTags = gson.fromJson(response, new TypeToken<List<StoryChildTagBean>>() {
                }.getType());
                // Success only closes the dialog; the parsed list stays in childTags.
                handler.sendEmptyMessage(dismissWhat);
            } catch (Exception e) {
                onError(null, e);
            }
        }
    }

    public void goToSearch() {
        view.notifyGo2SearchActivity(accessToken);
    }

    public int[] getIconIds() {
        // Returns the array itself, not a copy.
        return iconIds;
    }

    public String[] getTitles() {
        return titles;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tokenWhat:
                    // Runs on the handler's thread, so the second request starts there once the
                    // token is known.
                    accessToken = tokenBean.getAccess_token();
                    loadChildClassify(accessToken);
                    break;
                case dismissWhat:
                    if (view != null) {
                        view.notifyDismissDialog();
                    }
                    break;
                case adapterWhat:
                    if (view != null) {
                        view.notifyAdapterDataChanged(childTags);
                    }
                    break;
            }
        }
    };

    public void release() {
        // Queued messages are dropped so that a late token does not start the second request after
        // release.
        handler.removeCallbacksAndMessages(null);
        context = null;
        view = null;
    }

    public class GetTagInfoCallBack extends StringCallback {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {

        }

        public void handleResponse(String response) {

        }
    }
}
