/*
 * Maps a candidate message: code, then params with the offerId, the sender's key and sp, whose
 * candidate holds sdpMid, sdpMLineIndex and the candidate line in sdp.
 */
package com.teldalia.kt.loc.data.response;

/**
 * Video call signalling message carrying an ICE candidate.
 */
public class VideoChatCandidateData {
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

        /**
         * sp nests the candidate one level deeper, so reading it takes
         * getParams().getSp().getCandidate(), and any step can be null.
         */
        public static class SpBean {
            private CandidateBean candidate;

            public CandidateBean getCandidate() {
                return candidate;
            }

            public static class CandidateBean {
                private String sdpMid;
                /**
                 * sdpMLineIndex is a primitive int, so an absent index cannot be told apart from
                 * index 0.
                 */
                private int sdpMLineIndex;
                private String sdp;

                public String getSdpMid() {
                    return sdpMid;
                }

                public int getSdpMLineIndex() {
                    return sdpMLineIndex;
                }

                public String getSdp() {
                    return sdp;
                }
            }
        }
    }
}
