// Stand-in for the WebRTC class of this name: an empty set of constraints.
package org.webrtc;

public class MediaConstraints {
}
