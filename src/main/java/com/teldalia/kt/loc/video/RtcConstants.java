/*
 * String constants for video-call signalling: message names, signal kinds, attribute keys and
 * reason values.
 */
package com.teldalia.kt.loc.video;

public class RtcConstants {

	public static final String GET_ICE="G_ICE_SERVERS";//视频电话通话获取ice地址
	/**
	 * Each reply name is its request name with an "R_" prefix; for example, GET_ICE is
	 * "G_ICE_SERVERS" and R_GET_ICE is "R_G_ICE_SERVERS".
	 */
	public static final String R_GET_ICE="R_G_ICE_SERVERS";//接收得到IC地址
	
	public static final String WEBRTC_RS="WEBRTC_RS";
	public static final String R_WEBRTC_RS="R_WEBRTC_RS";
	
	public static final String MOBILE="M";
	public static final String TRACKER="T";
	public static final String SIGNAL_HANGUP="HANGUP";
	public static final String SIGNAL_CANDIDATE="CANDIDATE";
	public static final String SIGNAL_SDP="SDP";
	public static final String SIGNAL_SDP_OFFER="SDP_OFFER";
	public static final String SIGNAL_SDP_ANSWER="SDP_ANSWER";
	public static final String SIGNAL_OFFER="OFFER";
	public static final String SIGNAL_ANSWER="ANSWER";
	public static final String CODE_OFFLINE="W001";  //离线
	/**
	 * SIGNAL_CANCLE and REASON_CANCEL both hold "CANCEL", just as SIGNAL_REFUSE and REASON_REFUSE
	 * both hold "REFUSE", so a plain string comparison cannot tell them apart.
	 */
	public static final String SIGNAL_CANCLE="CANCEL";
	public static final String SIGNAL_REFUSE="REFUSE";

	public static final String ATTR_TARGET_TYPE="type";
	public static final String ATTR_TARGET_KEY="key";


	//视频通话相关的
	public static final String REASON_ANSWER_TIMEOUT="ANSWER_TIMEOUT";
	public static final String REASON_POWER_LOW="POWER_LOW";
	public static final String REASON_OFFLINE="OFFLINE";
	public static final String REASON_CANCEL="CANCEL";
	/**
	 * "offlines" is lower case and plural, unlike REASON_OFFLINE's "OFFLINE". String.equals is
	 * case-sensitive, so the two never match.
	 */
	public static final String ATTR_OFFLINES= "offlines";
	public static final String REASON_REFUSE="REFUSE";
	public static final String REASON_BUSY = "BUSY";
	public static final String ATTR_REASON = "reason";
}
