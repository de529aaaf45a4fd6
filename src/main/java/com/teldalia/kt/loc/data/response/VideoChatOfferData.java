/*
 * Maps only params.sn, so other content of the message has no field here.
 */
package com.teldalia.kt.loc.data.response;

/**
 * Video call signalling message, read only for its session number.
 */
public class VideoChatOfferData {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String sn;

        public String getSn() {
            return sn;
        }
    }
}
