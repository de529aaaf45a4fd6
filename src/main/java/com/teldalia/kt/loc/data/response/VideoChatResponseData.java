/*
 * Maps the reply to an offer: code, then params with the offerId and the offline callees, each
 * given by key.
 */
package com.teldalia.kt.loc.data.response;

import java.util.List;

/**
 * Server reply to a video call offer; offlines lists the callees that are not online.
 */
public class VideoChatResponseData {
    private String code;
    private ParamsBean params;

    public String getCode() {
        return code;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String offerId;
        /**
         * Can be null when absent; an empty list means no callee was reported offline.
         */
        private List<OfflinesBean> offlines;

        public String getOfferId() {
            return offerId;
        }

        public List<OfflinesBean> getOfflines() {
            return offlines;
        }

        public static class OfflinesBean {
            private String key;

            public String getKey() {
                return key;
            }
        }
    }
}
