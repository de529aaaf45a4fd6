// Stand-in for the AMap search SDK class of this name: no place database can be had here, so a search finds nothing; the answer comes on the main thread with the SDK's success code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The bound is dropped, whereas the SDK limits its search to it; here nothing is found either
     * way.
     */
    public void setBound(SearchBound bound) {
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public static class Query {
        public Query(String query, String category, String city) {
        }

        public void setPageSize(int pageSize) {
        }

        public void setPageNum(int pageNum) {
        }
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radiusInMeters) {
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
