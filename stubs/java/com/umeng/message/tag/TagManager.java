// Stand-in for the UMeng push class of this name: keeps the tags in memory and answers from that memory on the main thread.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held only in this object, so the tags are gone when the process ends; the push service keeps
     * them on its server.
     */
    private final Set<String> tags = new LinkedHashSet<String>();

    public TagManager() {
    }

    public void add(final TCallBack callBack, String... newTags) {
        synchronized (tags) {
            tags.addAll(Arrays.asList(newTags));
        }
        answer(callBack);
    }

    /**
     * The given tags replace the stored ones.
     */
    public void update(final TCallBack callBack, String... newTags) {
        synchronized (tags) {
            tags.clear();
            tags.addAll(Arrays.asList(newTags));
        }
        answer(callBack);
    }

    public void list(final TagListCallBack callBack) {
        final List<String> copy;
        synchronized (tags) {
            copy = new ArrayList<String>(tags);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onMessage(true, copy);
                }
            }
        });
    }

    /**
     * Always reports success; the real push service can refuse or fail a tag request.
     */
    private void answer(final TCallBack callBack) {
        final ITagManager.Result result = new ITagManager.Result("{\"success\":\"ok\"}");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onMessage(true, result);
                }
            }
        });
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }
}
