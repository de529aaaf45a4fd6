/*
 * Maps an answer or hang-up message: code names the message, and params holds the offerId, the
 * sender's key and sp.
 */
package com.teldalia.kt.loc.data.response;

/**
 * Video call signalling message answering or hanging up a call; sp.reason tells why a call ended.
 */
public class VideoChatAnswerData {
    private String code;
    private ParamsBean params;

    public String getCode() {
        return code;
    }

    public ParamsBean getParams() {
        return params;
    }

    /**
     * Each nested bean is its own class, so this FromBean is a different type from the FromBean of
     * the other messages, even though both hold one key.
     */
    public static class ParamsBean {
        private String offerId;
        private FromBean from;
        private SpBean sp;

        public String getOfferId() {
            return offerId;
        }

        public FromBean getFrom() {
            return from;
        }

        public SpBean getSp() {
            return sp;
        }

        public static class FromBean {
            private String key;

            public String getKey() {
                return key;
            }
        }

        public static class SpBean {
            private String reason;

            public String getReason() {
                return reason;
            }
        }
    }
}
