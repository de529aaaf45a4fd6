// Stand-in for the WebRTC class of this name: a plain SDP offer/answer value.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    public enum Type {
        /**
         * Unlike WebRTC's Type, there is no PRANSWER, so fromCanonicalForm("pranswer") throws
         * here.
         */
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }
}
