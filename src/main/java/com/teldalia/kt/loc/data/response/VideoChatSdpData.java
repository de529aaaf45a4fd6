/*
 * Maps a session-description message: code, then params with sn, offerId, the sender's key and sp,
 * whose sdp holds a type and the description text.
 */
package com.teldalia.kt.loc.data.response;

/**
 * Video call signalling message carrying a session description (offer or answer).
 */
public class VideoChatSdpData {
    private String code;
    private ParamsBean params;

    public String getCode() {
        return code;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        /**
         * Of the video call messages here, only this one carries both sn and offerId.
         */
        private String sn;
        private String offerId;
        private FromBean from;
        private SpBean sp;

        public String getSn() {
            return sn;
        }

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
            private SdpBean sdp;

            public SdpBean getSdp() {
                return sdp;
            }

            public static class SdpBean {
                /**
                 * type and description are kept as plain strings; nothing here checks that type is
                 * an offer or an answer.
                 */
                private String type;
                private String description;

                public String getType() {
                    return type;
                }

                public String getDescription() {
                    return description;
                }
            }
        }
    }
}
