/*
 * Keeps one long-lived TLS link to a server: loop, on the caller's thread, repeatedly runs
 * reconnect, which logs in, and then processPackets, which reads and answers packets until the
 * link fails, while loopServerList rotates hosts after connection errors. Static add methods put
 * requests on the shared outQ. A writer thread that onConnected starts drains that queue and
 * writes a PingReq after a minute with nothing queued. A second thread runs DelayTimeBean timeouts
 * from DELAY_QUEUE as they expire. Queues, run flags, the Context and FACTORY_VOICE are static and
 * shared by every instance and helper, and voice, image and position messages travel as chunks
 * gathered in FACTORY_VOICE under their id.
 */
package com.teldalia.kt.loc.longsocket;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.teldalia.kt.LoveAroundSDK;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlarmRing;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.RecordVoice;
import com.teldalia.kt.loc.data.ThemeData;
import com.teldalia.kt.loc.data.TrackerAppStatus;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.data.response.AutoPowerResponseData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.protocol.ActivityAmountGetReq;
import com.teldalia.kt.loc.longsocket.protocol.ActivityAmountGetRes;
import com.teldalia.kt.loc.longsocket.protocol.ActivityTargetGetReq;
import com.teldalia.kt.loc.longsocket.protocol.ActivityTargetGetRes;
import com.teldalia.kt.loc.longsocket.protocol.ActivityTargetSetReq;
import com.teldalia.kt.loc.longsocket.protocol.ActivityTargetSetRes;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaDelReq;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaDelRes;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaEnableSetReq;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaEnableSetRes;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaGetReq;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaGetRes;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaPush;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaSetReq;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaSetRes;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.AlertAreaUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgEndReq;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgEndRes;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgPush;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgReadReq;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgReadRes;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgRequestReq;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgRequestRes;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgSendReq;
import com.teldalia.kt.loc.longsocket.protocol.AudioMsgSendRes;
import com.teldalia.kt.loc.longsocket.protocol.BindCodeGetReq;
import com.teldalia.kt.loc.longsocket.protocol.BindCodeGetRes;
import com.teldalia.kt.loc.longsocket.protocol.CTTSPush;
import com.teldalia.kt.loc.longsocket.protocol.CTTSQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.CTTSQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.CTTSSetReq;
import com.teldalia.kt.loc.longsocket.protocol.CTTSSetRes;
import com.teldalia.kt.loc.longsocket.protocol.ChangePasswordReq;
import com.teldalia.kt.loc.longsocket.protocol.ChangePasswordRsp;
import com.teldalia.kt.loc.longsocket.protocol.CityListQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.CityListQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.CitySetQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.CitySetQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.CitySettingSetReq;
import com.teldalia.kt.loc.longsocket.protocol.CitySettingSetRes;
import com.teldalia.kt.loc.longsocket.protocol.ConnectReq;
import com.teldalia.kt.loc.longsocket.protocol.ConnectRes;
import com.teldalia.kt.loc.longsocket.protocol.DynamicCodeGetReq;
import com.teldalia.kt.loc.longsocket.protocol.DynamicCodeGetRes;
import com.teldalia.kt.loc.longsocket.protocol.EmotionGetReq;
import com.teldalia.kt.loc.longsocket.protocol.EmotionGetRes;
import com.teldalia.kt.loc.longsocket.protocol.FeedbackReq;
import com.teldalia.kt.loc.longsocket.protocol.FeedbackRes;
import com.teldalia.kt.loc.longsocket.protocol.FamilyNumbersQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.FamilyNumbersQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.FamilyNumbersSetReq;
import com.teldalia.kt.loc.longsocket.protocol.FamilyNumbersSetRes;
import com.teldalia.kt.loc.longsocket.protocol.GameSetReq;
import com.teldalia.kt.loc.longsocket.protocol.GameSetRes;
import com.teldalia.kt.loc.longsocket.protocol.GameStatusPush;
import com.teldalia.kt.loc.longsocket.protocol.HobbyPush;
import com.teldalia.kt.loc.longsocket.protocol.HobbyQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.HobbyQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.HobbySetReq;
import com.teldalia.kt.loc.longsocket.protocol.HobbySetRes;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyCheckReq;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyCheckRes;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyCreateReq;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyCreateRes;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyDelReq;
import com.teldalia.kt.loc.longsocket.protocol.InsurancePolicyDelRes;
import com.teldalia.kt.loc.longsocket.protocol.KotPush;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertSetReq;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertSetRes;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.LocAlertUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkDelReq;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkDelRes;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkSetReq;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkSetRes;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.LocMarkUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.NewFamilyNumbersPush;
import com.teldalia.kt.loc.longsocket.protocol.NewFamilyNumbersQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.NewFamilyNumbersQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.NewFamilyNumbersSetReq;
import com.teldalia.kt.loc.longsocket.protocol.NewFamilyNumbersSetRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertDelReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertDelRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertLogPush;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertLogQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertLogQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertLogSetReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertLogSetRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertSetReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertSetRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeDelReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeDelRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertTimeUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.NewLocAlertUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.OperationPush;
import com.teldalia.kt.loc.longsocket.protocol.Packet;
import com.teldalia.kt.loc.longsocket.protocol.PingReq;
import com.teldalia.kt.loc.longsocket.protocol.PingRes;
import com.teldalia.kt.loc.longsocket.protocol.QuietTimePush;
import com.teldalia.kt.loc.longsocket.protocol.QuietTimeQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.QuietTimeQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.QuietTimeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.QuietTimeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.RestSetReq;
import com.teldalia.kt.loc.longsocket.protocol.RestSetRes;
import com.teldalia.kt.loc.longsocket.protocol.SendStorySetReq;
import com.teldalia.kt.loc.longsocket.protocol.SendStorySetRes;
import com.teldalia.kt.loc.longsocket.protocol.StoryTellerMemberReq;
import com.teldalia.kt.loc.longsocket.protocol.StoryTellerMemberRes;
import com.teldalia.kt.loc.longsocket.protocol.TauntQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TauntQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAlarmRingPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAlarmRingQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAlarmRingQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAlarmRingSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAlarmRingSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAppModeGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAppModeGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAppModeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAppModeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoAnswerPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoAnswerSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoAnswerSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoPowerPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoPowerQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoPowerQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoPowerSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerAutoPowerSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsDelReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsDelRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerBluFriendsUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerCMDSendReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerCMDSendRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerConnectModePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerConnectModeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerConnectModeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerForbidTimePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerForbidTimeQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerForbidTimeQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerForbidTimeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerForbidTimeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerGetAllReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerGetAllRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerHistoryGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerHistoryGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerInfoGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerInfoGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLDGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLDGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLDPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLocSMSPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLocSMSSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLocSMSSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLocUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerLocUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerNoticePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerPushMusciQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerPushMusicQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRealTimePosReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRelationQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRelationQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRingModePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRingModeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerRingModeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerSMSConnectReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerShutdownPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerSimChangedPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTariffPushRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTariffQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTariffQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerThemeGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerThemeGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerThemeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerThemeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTimeModePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTimeModeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerTimeModeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWhiteListPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWhiteListSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWhiteListSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiLocQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiLocQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiLocReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiLocRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWishesGetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWishesGetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWishesPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeHVPush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeHVQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeHVQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeHVSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeHVSetRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModePush;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWorkModeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.UseTrendEvalGetReq;
import com.teldalia.kt.loc.longsocket.protocol.UseTrendEvalGetRes;
import com.teldalia.kt.loc.longsocket.protocol.VideoChatRIceServerRes;
import com.teldalia.kt.loc.longsocket.protocol.VideoChatRwebRtcRes;
import com.teldalia.kt.loc.longsocket.protocol.VideoChatWebRtcReq;
import com.teldalia.kt.loc.longsocket.protocol.VideoChatWebRtcRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerAddReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerAddRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerAdminChangeReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerAdminChangeRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerAvatarGetReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerAvatarGetRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerAvatarUploadReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerAvatarUploadRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerBoundGetReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerBoundGetRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerBoundPush;
import com.teldalia.kt.loc.longsocket.protocol.WearerDelReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerDelRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerTimeSetReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerTimeSetRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerUnbindReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerUnbindRes;
import com.teldalia.kt.loc.longsocket.protocol.WearerUpdateReq;
import com.teldalia.kt.loc.longsocket.protocol.WearerUpdateRes;
import com.teldalia.kt.loc.longsocket.protocol.WifiConnectSetReq;
import com.teldalia.kt.loc.longsocket.protocol.WifiConnectSetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2AlertMessage;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneInfoQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneInfoQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneSettingPush;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneSettingQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneSettingQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneSettingSetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2AppAloneSettingSetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2AppListPush;
import com.teldalia.kt.loc.longsocket.protocol.X2AppListQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.X2AppListQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.X2AppSettingSetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2AppSettingSetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2SettingPush;
import com.teldalia.kt.loc.longsocket.protocol.X2SettingQueryReq;
import com.teldalia.kt.loc.longsocket.protocol.X2SettingQueryRes;
import com.teldalia.kt.loc.longsocket.protocol.X2SettingSetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2SettingSetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2TemplateSetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2TemplateSetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDataGetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDataGetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDetailDataGetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDetailDataGetRes;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDetailUseGetReq;
import com.teldalia.kt.loc.longsocket.protocol.X2UsageDetailUseGetRes;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Encrypt;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.webrtc.IceCandidate;

/**
 * Instance state is limited to host, port, socket, streams and the two worker threads; everything
 * the add methods touch is static, so they work before an instance exists, though the callbacks
 * some of them schedule read the static context that a constructor stores.
 */
@SuppressLint("DefaultLocale")
public class SocketManager {
    public static final String TAG = "SocketManager";
    /**
     * Default port for the four-argument constructor; the six-argument one takes its port from the
     * caller.
     */
    public static final int PORT = Utils.LONG_SOCKET_POOT;
    /**
     * Poll timeout of the writer thread in sending(). KEEP_ALIVE is declared below but is a
     * compile-time constant, so this forward reference reads 60000 and not 0; an idle link
     * therefore gets a PingReq after 60,000 ms without queued packets. Being a non-final static,
     * it can be changed at run time and takes effect on the writer's next poll.
     */
    public static int currentKeepAliveTime = SocketManager.KEEP_ALIVE;
    /**
     * 1 × 60 × 1000 = 60,000 ms.
     */
    public static final int KEEP_ALIVE = 1 * 60 * 1000;
    /**
     * Read timeout in milliseconds applied to every new socket in reconnect. A read blocked this
     * long throws SocketTimeoutException, which processPackets counts as one retry: with mTryCount
     * 3 it tolerates four such timeouts in a row, about 4 × 90 s = 360 s with no packet at all,
     * before it gives up and loop reconnects.
     */
    public static final int SO_TIMEOUT = 90000;
    /**
     * Highest retry count at which processPackets still reads; the count goes back to 0 after any
     * packet arrives.
     */
    public static int mTryCount = 3;
    public static final int MAX_RECONNECT = 100;
    /**
     * Fixed per instance; reconnect dials host:port on every attempt.
     */
    private final int port;
    /**
     * Not final: reconnect may replace it with the host stored under key_abardeen, and
     * loopServerList looks it up in Utils.KT_HOSTS to choose the next one.
     */
    private String host;
    /**
     * Static, so each constructor call overwrites it for all instances and for the static helpers
     * and delayed callbacks that post broadcasts or touch the database.
     */
    public static Context context;
    /**
     * Assigned through addResponHandler, which replaces any earlier handler for every instance.
     */
    public static Handler rspHandler = null;
    /**
     * Key prefixes for FACTORY_VOICE: an incoming transfer with id 42 is kept under "R42" and an
     * outgoing one under "S42", so the same id can be in flight in both directions without
     * clashing.
     */
    public static final String RECEIVE_VOICE = "R";
    public static final String SEND_VOICE = "S";
    /**
     * Prefix that sendTarget puts before each device id and receiverTarget strips again.
     */
    public static final String TARGET_ID_TITILE = "T";
    public static final String SEND_VOICE_GOUP_ID = "SG";
    /**
     * Transfers in progress, keyed by direction prefix plus message id. addRecordPacket and
     * onStartReceiverRecord create entries; onReceiverRecord fills incoming ones,
     * onReceiveVoiceEnd checks them, and saveVoice removes them once stored, or at once when the
     * sender is not a known wearer.
     */
    public static final Map<String, RecordVoice> FACTORY_VOICE = new TreeMap<String, RecordVoice>();
    /**
     * 成功响应码
     */
    public static final String STR_CODE_OK = "0";
    /**
     * Status passed to AudioMsgEndRes when every chunk of an incoming transfer has arrived.
     */
    public static final int CODE_OK = 0;
    /**
     * 失败响应码(设备不存在)
     */
    public static final String STR_CODE_NOFOUNT_ERR = "E105";
    public static final String STR_CODE_ERR = "1";
    /**
     * Status passed to AudioMsgEndRes when chunks are still missing; the missing list travels with
     * it.
     */
    public static final int CODE_ERR = 1;
    /**
     * 失败响应码（用户不在线）,
     */
    public static final String STR_NOT_ONLINE = "2";
    public static final String STR_SMS_NOT_ONLINE = "SGIP:24";
    public static final int CODE_NOT_LINE = 2;
    /**
     * 用户不在线响应码
     */
    public static final String STR_CODE_NOT_LINE = "W001";
    /**
     * 密码错误响应码
     */
    public static final String STR_CODE_PASSERR = "E108";
    /**
     * 服务器错误响应码
     */
    public static final String STR_CODE_SERVER_ERR = "E500";
    /**
     * 发送包队列
     */
    protected static final BlockingQueue<Packet> outQ = new LinkedBlockingQueue<Packet>();
    /**
     * 延时事件队列
     */
    protected static final DelayQueue<DelayTimeBean> DELAY_QUEUE = new DelayQueue();
    /**
     * 接收线程运行状态
     */
    public static AtomicBoolean isRunning = null;
    /**
     * 连接状态
     */
    public static final AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * 提供接口，外部操作是否启动LoginSocket
     */
    public static boolean enableConn = true;
    /**
     * Passed as the last argument of every Utils preference call in this class, so all stored
     * values here are read and written under the same login method; 0 unless changed elsewhere.
     */
    public static int loginMethod = 0;
    public static int frequenceTime = 480000;

    /**
     * Stores the Context in the static field and resets run state: isRunning becomes a new
     * AtomicBoolean(true) and lastReconnect 0. reconnect dials only when isRunning is false, and a
     * lastReconnect of 0 means that first dial skips the 5-second wait. clientId and pPwd are
     * accepted but not kept; the login credentials are read from preferences in reconnect.
     */
    public SocketManager(Context context, Handler rspHandler,
                         String host, int port,
                         String clientId, String pPwd) {
        this.context = context;
        this.host = host;
        this.port = port;
        isRunning = new AtomicBoolean(true);
        lastReconnect = 0L;
    }

    /**
     * Resolves the host with Utils.getHostStr and uses PORT, then registers receiver for three
     * broadcast actions. loop unregisters that receiver after stop returns, so an instance built
     * this way should end through loop to release it.
     */
    public SocketManager(Context context, Handler gpsAdapter,
                         String imei, String pPwd) {
        this(context, gpsAdapter, Utils.getHostStr(context), PORT, imei,
                pPwd);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //蓝牙搜索
        mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, mIntentFilter);
    }

    /**
     * Only ACTION_CLOSE_SYSTEM_DIALOGS is examined; its reason extra is read, and a broadcast
     * without that extra returns early.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null)
                    return;
                if (reason.equals("homekey")) {
                }
            }
        }
    };


    /**
     * Drives the connection on the calling thread and returns only when enableConn turns false,
     * the network is gone or the thread is interrupted. Each pass calls reconnect, which dials
     * only when isRunning is false, and then processPackets, which blocks reading until the link
     * fails. Exceptions from reconnect skip reading for that pass: connection, socket, timeout and
     * unknown-host errors rotate to the next host, TLS errors retry the same host, and anything
     * else also stamps lastReconnect so the next attempt waits up to 5 s.
     */
    public void loop() {
        log("SocketManager loop start,enableConn=" + enableConn);
        // enableConn is read only at the top of each pass; clearing it, as onKot does, takes
        // effect once the current processPackets call returns.
        while (enableConn) {
            try {
                // Without a network the loop ends instead of waiting, so starting it again once
                // connectivity returns is up to the caller.
                if (SocketUtils.hasNetwork(context)) {
                    reconnect();
                } else {
                    log("has no network, stop");
                    isRunning.set(false);
                    break;
                }
            } catch (InterruptedException e) {
                // shut down
                Log.i(TAG, "reconnect InterruptedException");
                // An interrupt while sleeping or connecting is treated as shutdown: the loop exits
                // and stop runs below.
                isRunning.set(false);
                break;
            } catch (SSLException e) {
                // retry the secure connection
                Log.i(TAG, "reconnect InterruptedException");
                // SSLException, including the host-name mismatch that reconnect throws as
                // SSLPeerUnverifiedException, clears isRunning so the next pass tears down and
                // dials the same host again without rotating the list.
                isRunning.set(false);
                continue;

            } catch (ConnectException e) {
                // These connection failures go through loopServerList, which clears isRunning.
                // reconnect stamped lastReconnect when it began this attempt, so the next dial
                // waits until 5 s after that start: a connect refused after 1 s leads to about
                // four more 1-second sleeps.
                loopServerList();
                continue;
            } catch (SocketException se) {
                loopServerList();
                continue;
            } catch (SocketTimeoutException te) {
                loopServerList();
                continue;
            } catch (UnknownHostException ue) {
                loopServerList();
                continue;
            } catch (Throwable e) {
                // something else happened
                log("connect error: %s, retry...", e.toString());
                // Stamping here restarts the 5-second window from the failure itself rather than
                // from the moment the attempt began.
                lastReconnect = System.currentTimeMillis();
                loopServerList();
                isRunning.set(false);
                continue;
            }

            /**
             * Reset status, like wake lock.
             */
            SocketUtils.unlock(context);

            // start to process packets
            processPackets();
        }
        try {
            // stop clears the run flags, ends both worker threads and closes the socket;
            // unregisterReceiver pairs with the registration in the four-argument constructor.
            stop();
            context.unregisterReceiver(receiver);
        } catch (InterruptedException e) {
            // If stop is interrupted, unregisterReceiver is skipped and only the run flag is
            // cleared.
            isRunning.set(false);
        }
        log("ShakeAndVibrate loop end,enableConn=" + enableConn);
    }

    //循环IP列表，用来切换地址
    private void loopServerList() {
        // Finds the current host's index in Utils.KT_HOSTS, defaulting to 0 when it is not listed,
        // and takes the next index with wrap-around: with three hosts, index 0 gives 1 and index 2
        // gives (2 + 1) % 3 = 0; with a single host the result stays 0. The choice is written
        // under key_abardeen only when Utils.currentProducts is guanwang, and reconnect reads that
        // key back under the same condition, so for other products the host does not change.
        int pos = 0;//当前本服务器的host在KT_HOSTS数组的位置
        for (int i = 0; i < Utils.KT_HOSTS.length; i++) {
            if (Utils.KT_HOSTS[i].equals(host)) {
                pos = i;
                break;
            }
        }
        int nextpos = 0;//下一个服务器的位置
        if (pos == Utils.KT_HOSTS.length - 1) {
            nextpos = (pos + 1) % Utils.KT_HOSTS.length;
        } else {
            nextpos = pos + 1;
        }
        if (Utils.currentProducts.equals("guanwang")) {
            Utils.setSharedPreferencesAll(context, Utils.KT_HOSTS[nextpos], "key_abardeen", loginMethod);
        }
        // Clearing isRunning makes the next reconnect tear the old socket down and dial again.
        isRunning.set(false);
    }

    /**
     * Reads packets from the socket and queues the responses to send back.
     */
    private void processPackets() {
        // Reads on the loop thread until the link is judged dead. Each decoded packet's respond
        // gets this manager and returns a reply; anything but NULL_PACKET is queued for the
        // writer, behind requests already waiting. A read timeout bumps retry, any packet resets
        // it, and once retry passes mTryCount reading ends with isRunning false. I/O and
        // null-pointer errors also end it with isRunning false, so loop reconnects. Any other
        // Throwable, such as one raised while responding, returns with isRunning unchanged; if
        // still true, the next reconnect does nothing and reading resumes on the same socket.
        int retry = 0;
        log("", "");
        Packet pkt = null;
        while (isRunning.get()) {
            try {
                if (retry <= mTryCount) {
                    try {
                        Log.e(TAG, "阻塞准备读服务器数据");
                        // Blocks up to SO_TIMEOUT, 90 s, waiting for the next packet.
                        pkt = Packet.decode(is);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        log("read packet timeout in retry #%s", retry);
                        retry++;
                        continue;
                    } catch (NullPointerException e) {
                        isRunning.set(false);
                        return;
                    } catch (IOException ie) {
                        isRunning.set(false);
                        return;
                    }
                    // NULL_PACKET is one shared instance, so the identity test below is enough to
                    // recognise a packet that needs no reply.
                    Packet p = pkt.respond(this);
                    if (NULL_PACKET != p) {
                        Log.e(TAG, "添加进包队列");
                        outQ.put(p);
                    }
                    // A packet proves the link alive, so the timeout count starts over.
                    retry = 0;
                } else {
                    log("retry over times, reconnecting", retry);
                    isRunning.set(false);
                    return;
                }

            } catch (InterruptedException e) {
                isRunning.set(false);
                return;
            } catch (Throwable e) {
                log("receiving error: %s, isRunning=%b retry", e.toString(),
                        isRunning.get());
                lastReconnect = System.currentTimeMillis();
                return;
            }
        }
    }

    /**
     * 关闭线程，释放Socket资源
     */
    protected void stop() throws InterruptedException {
        // Shuts down in this order: run flags cleared, writer woken with NULL_PACKET and
        // interrupted, delay thread given a STOP bean and interrupted, then the socket closed.
        // sending skips NULL_PACKET and carries on, so the writer actually ends on the interrupt,
        // whose InterruptedException makes sending return false; the delay thread ends the same
        // way, or on the STOP bean if the queue hands it out first. The thread and socket fields
        // are nulled so the next onConnected starts fresh threads.
        isRunning.set(false);
        onDisconnected();
        if (null != writeThread) {
            outQ.put(NULL_PACKET);
            if (writeThread != null) {
                writeThread.interrupt();
            }
            writeThread = null;
        }
        if (null != delayThread) {
            DELAY_QUEUE.put(new DelayTimeBean("STOP"));
            if (delayThread != null) {
                delayThread.interrupt();
            }
            delayThread = null;
        }
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                // may happened if STOP called in other thread
            } catch (Exception e) {

            }
            socket = null;
            log("soc is null");
        }
        log("soc manager stopped");
    }

    /**
     * A runnable for sending thread used to loop out message and write to
     * socket.
     */
    private static final class Writer implements Runnable {
        private final SocketManager sm;

        public Writer(SocketManager sm) {
            this.sm = sm;
        }

        /**
         * Loops for as long as sending returns true. Each call blocks in poll for up to
         * currentKeepAliveTime, so this does not spin; write errors return true as well, and only
         * an interrupt ends the thread.
         */
        public void run() {
            while (sm.sending())
                ;
        }
    }

    /**
     * Shared sentinel with an empty command. processPackets treats it as "no reply" and stop uses
     * it to wake the writer; its dup returns the same object, so it stays a single instance.
     */
    public static final Packet NULL_PACKET = new Packet("") {
        @Override
        protected Packet dup() {
            return this;
        }
    };

    /**
     * Maps each command name on the wire to a prototype instance of the packet class that handles
     * it, filled once in the static block below. Reply names are mostly the request name with R_
     * in front, such as Q_FN and R_Q_FN.
     */
    public static final Map<String, Packet> PACKET_FACTORY = new TreeMap<String, Packet>();

    static {
        // The login exchange: reconnect writes a ConnectReq, listed under REQ, and the reply class
        // is listed under ARE.
        PACKET_FACTORY.put("REQ", new ConnectReq());
        PACKET_FACTORY.put("ARE", new ConnectRes());
        PACKET_FACTORY.put("", new PingReq());
        PACKET_FACTORY.put("", new PingRes());
        PACKET_FACTORY.put("U_PASSWORD", new ChangePasswordReq());
        PACKET_FACTORY.put("R_U_PASSWORD", new ChangePasswordRsp());
        PACKET_FACTORY.put("S_FN", new FamilyNumbersSetReq());
        PACKET_FACTORY.put("R_S_FN", new FamilyNumbersSetRes());
        PACKET_FACTORY.put("Q_FN", new FamilyNumbersQueryReq());
        PACKET_FACTORY.put("R_Q_FN", new FamilyNumbersQueryRes());
        PACKET_FACTORY.put("S_FN_EX", new NewFamilyNumbersSetReq());
        PACKET_FACTORY.put("R_S_FN_EX", new NewFamilyNumbersSetRes());
        PACKET_FACTORY.put("Q_FN_EX", new NewFamilyNumbersQueryReq());
        PACKET_FACTORY.put("R_Q_FN_EX", new NewFamilyNumbersQueryRes());
        // Most names starting with P_ map to push classes and have no request entry of their own.
        PACKET_FACTORY.put("P_FN_EX", new NewFamilyNumbersPush());
        PACKET_FACTORY.put("S_MUTE_RANGE", new QuietTimeSetReq());
        PACKET_FACTORY.put("R_S_MUTE_RANGE", new QuietTimeSetRes());
        PACKET_FACTORY.put("Q_MUTE_RANGE", new QuietTimeQueryReq());
        PACKET_FACTORY.put("R_Q_MUTE_RANGE", new QuietTimeQueryRes());
        PACKET_FACTORY.put("P_MUTE_RANGE", new QuietTimePush());
        PACKET_FACTORY.put("R_S_FORBID_RANGE", new TrackerForbidTimeSetRes());
        PACKET_FACTORY.put("R_Q_FORBID_RANGE", new TrackerForbidTimeQueryRes());
        PACKET_FACTORY.put("P_FORBID_RANGE", new TrackerForbidTimePush());
        PACKET_FACTORY.put("P_ALERT_MSG", new OperationPush());
        PACKET_FACTORY.put("S_DATETIME", new WearerTimeSetReq());
        PACKET_FACTORY.put("R_S_DATETIME", new WearerTimeSetRes());
        PACKET_FACTORY.put("G_BINDING_VALIDATION_CODE", new BindCodeGetReq());
        PACKET_FACTORY.put("R_G_BINDING_VALIDATION_CODE", new BindCodeGetRes());
        PACKET_FACTORY.put("G_TRACKER_VALIDATION_CODE", new DynamicCodeGetReq());
        PACKET_FACTORY.put("R_G_TRACKER_VALIDATION_CODE", new DynamicCodeGetRes());
        PACKET_FACTORY.put("C_WEARER", new WearerAddReq());
        PACKET_FACTORY.put("R_C_WEARER", new WearerAddRes());
        PACKET_FACTORY.put("U_WEARER", new WearerUpdateReq());
        PACKET_FACTORY.put("R_U_WEARER", new WearerUpdateRes());
        PACKET_FACTORY.put("D_WEARER", new WearerDelReq());
        PACKET_FACTORY.put("R_D_WEARER", new WearerDelRes());
        PACKET_FACTORY.put("Q_WEARER", new WearerQueryReq());
        PACKET_FACTORY.put("R_Q_WEARER", new WearerQueryRes());
        PACKET_FACTORY.put("C_WEARER_AVATAR", new WearerAvatarUploadReq());
        PACKET_FACTORY.put("R_C_WEARER_AVATAR", new WearerAvatarUploadRes());
        PACKET_FACTORY.put("G_WEARER_AVATAR", new WearerAvatarGetReq());
        PACKET_FACTORY.put("R_G_WEARER_AVATAR", new WearerAvatarGetRes());
        PACKET_FACTORY.put("C_ALERT_AREA", new AlertAreaSetReq());
        PACKET_FACTORY.put("R_C_ALERT_AREA", new AlertAreaSetRes());
        PACKET_FACTORY.put("G_ALERT_AREA", new AlertAreaGetReq());
        PACKET_FACTORY.put("R_G_ALERT_AREA", new AlertAreaGetRes());
        PACKET_FACTORY.put("D_ALERT_AREA", new AlertAreaDelReq());
        PACKET_FACTORY.put("R_D_ALERT_AREA", new AlertAreaDelRes());
        PACKET_FACTORY.put("P_ALERT", new AlertAreaPush());
        PACKET_FACTORY.put("R_ENABLE_ALERT_AREA", new AlertAreaEnableSetRes());
        PACKET_FACTORY.put("S_ACT_CFG", new ActivityTargetSetReq());
        PACKET_FACTORY.put("R_S_ACT_CFG", new ActivityTargetSetRes());
        PACKET_FACTORY.put("G_DAILY_ACTIVITY", new ActivityTargetGetReq());
        PACKET_FACTORY.put("R_G_ACT_CFG", new ActivityAmountGetRes());
        PACKET_FACTORY.put("G_ACT_CFG", new ActivityAmountGetReq());
        PACKET_FACTORY.put("R_G_DAILY_ACTIVITY", new ActivityTargetGetRes());
        PACKET_FACTORY.put("C_LOC_MARK", new LocMarkSetReq());
        PACKET_FACTORY.put("R_C_LOC_MARK", new LocMarkSetRes());
        PACKET_FACTORY.put("U_LOC_MARK", new LocMarkUpdateReq());
        PACKET_FACTORY.put("R_U_LOC_MARK", new LocMarkUpdateRes());
        PACKET_FACTORY.put("D_LOC_MARK", new LocMarkDelReq());
        PACKET_FACTORY.put("R_D_LOC_MARK", new LocMarkDelRes());
        PACKET_FACTORY.put("Q_LOC_MARK", new LocMarkQueryReq());
        PACKET_FACTORY.put("R_Q_LOC_MARK", new LocMarkQueryRes());
        PACKET_FACTORY.put("C_INSURANCE_POLICY", new InsurancePolicyCreateReq());
        PACKET_FACTORY.put("R_C_INSURANCE_POLICY", new InsurancePolicyCreateRes());
        PACKET_FACTORY.put("D_INSURANCE_POLICY", new InsurancePolicyDelReq());
        PACKET_FACTORY.put("R_D_INSURANCE_POLICY", new InsurancePolicyDelRes());
        PACKET_FACTORY.put("CHECK_INSURANCE_INFO", new InsurancePolicyCheckReq());
        PACKET_FACTORY.put("R_CHECK_INSURANCE_INFO", new InsurancePolicyCheckRes());
        PACKET_FACTORY.put("G_TRACKER_WIFI", new TrackerWifiGetReq());
        PACKET_FACTORY.put("R_G_TRACKER_WIFI", new TrackerWifiGetRes());
        PACKET_FACTORY.put("TLD", new TrackerLDPush());
        PACKET_FACTORY.put("Q_TLD", new TrackerLDGetReq());
        PACKET_FACTORY.put("R_Q_TLD", new TrackerLDGetRes());
        PACKET_FACTORY.put("Q_TLL", new TrackerGetAllReq());
        PACKET_FACTORY.put("R_Q_TLL", new TrackerGetAllRes());
        PACKET_FACTORY.put("Q_LOCATION", new TrackerHistoryGetReq());
        PACKET_FACTORY.put("R_Q_LOCATION", new TrackerHistoryGetRes());
        PACKET_FACTORY.put("KOT", new KotPush());
        // Audio transfer names: RAU offers a transfer, which addRecordPacket builds, and ARA
        // answers it; SAU carries one chunk, sent by startSendVoice and repeatSendVoice; SAE
        // closes the transfer and ASA answers it; ARD marks a message read.
        PACKET_FACTORY.put("SAU", new AudioMsgSendReq());
        PACKET_FACTORY.put("R_SAU", new AudioMsgSendRes());
        PACKET_FACTORY.put("PAU", new AudioMsgPush());
        PACKET_FACTORY.put("ARD", new AudioMsgReadReq());
        PACKET_FACTORY.put("R_ARD", new AudioMsgReadRes());
        PACKET_FACTORY.put("RAU", new AudioMsgRequestReq());
        PACKET_FACTORY.put("ARA", new AudioMsgRequestRes());
        PACKET_FACTORY.put("SAE", new AudioMsgEndReq());
        PACKET_FACTORY.put("ASA", new AudioMsgEndRes());
        PACKET_FACTORY.put("R_U_TRACKER_LOCATION", new TrackerLocUpdateRes());
        PACKET_FACTORY.put("R_SET_GAME", new GameSetRes());
        PACKET_FACTORY.put("SEND_GAME_STATUS", new GameStatusPush());
        PACKET_FACTORY.put("U_WIFI_LOCATION", new TrackerWifiLocReq());
        PACKET_FACTORY.put("R_U_WIFI_LOCATION", new TrackerWifiLocRes());
        PACKET_FACTORY.put("Q_WIFI_LOCATION", new TrackerWifiLocQueryReq());
        PACKET_FACTORY.put("R_Q_WIFI_LOCATION", new TrackerWifiLocQueryRes());
        PACKET_FACTORY.put("U_ALERT_AREA", new AlertAreaUpdateReq());
        PACKET_FACTORY.put("R_U_ALERT_AREA", new AlertAreaUpdateRes());
        PACKET_FACTORY.put("C_LOC_MARK", new LocAlertSetReq());
        PACKET_FACTORY.put("R_C_JXTX", new LocAlertSetRes());
        PACKET_FACTORY.put("U_LOC_MARK", new LocAlertUpdateReq());
        PACKET_FACTORY.put("R_U_JXTX", new LocAlertUpdateRes());
        PACKET_FACTORY.put("Q_LOC_MARK", new LocAlertQueryReq());
        PACKET_FACTORY.put("R_Q_JXTX", new LocAlertQueryRes());
        PACKET_FACTORY.put("ACM", new TrackerCMDSendRes());
        PACKET_FACTORY.put("Q_TARIFFS", new TrackerTariffQueryReq());
        PACKET_FACTORY.put("R_Q_TARIFFS", new TrackerTariffQueryRes());
        PACKET_FACTORY.put("P_TARIFFS", new TrackerTariffPushRes());
        PACKET_FACTORY.put("S_SMS_LOC", new TrackerLocSMSSetReq());
        PACKET_FACTORY.put("R_S_SMS_LOC", new TrackerLocSMSSetRes());
        PACKET_FACTORY.put("P_SMS_LOC", new TrackerLocSMSPush());
        PACKET_FACTORY.put("S_WORK_MODE", new TrackerWorkModeSetReq());
        PACKET_FACTORY.put("R_S_WORK_MODE", new TrackerWorkModeSetRes());
        PACKET_FACTORY.put("Q_WORK_MODE", new TrackerWorkModeQueryReq());
        PACKET_FACTORY.put("R_Q_WORK_MODE", new TrackerWorkModeQueryRes());
        PACKET_FACTORY.put("P_WORK_MODE", new TrackerWorkModePush());
        PACKET_FACTORY.put("R_S_WORK_MODE_HV", new TrackerWorkModeHVSetRes());
        PACKET_FACTORY.put("R_Q_WORK_MODE_HV", new TrackerWorkModeHVQueryRes());
        PACKET_FACTORY.put("P_WORK_MODE_HV", new TrackerWorkModeHVPush());
        PACKET_FACTORY.put("RESET_TRACKER", new RestSetReq());
        PACKET_FACTORY.put("R_RESET_TRACKER", new RestSetRes());
        PACKET_FACTORY.put("Q_FRI", new TrackerBluFriendsQueryReq());
        PACKET_FACTORY.put("R_Q_FRI", new TrackerBluFriendsQueryRes());
        PACKET_FACTORY.put("U_FRI", new TrackerBluFriendsUpdateReq());
        PACKET_FACTORY.put("R_U_FRI", new TrackerBluFriendsUpdateRes());
        PACKET_FACTORY.put("D_FRI", new TrackerBluFriendsDelReq());
        PACKET_FACTORY.put("R_D_FRI", new TrackerBluFriendsDelRes());
        PACKET_FACTORY.put("P_FRI", new TrackerBluFriendsPush());
        PACKET_FACTORY.put("G_TRACKER_INFO", new TrackerRelationQueryReq());
        PACKET_FACTORY.put("R_G_TRACKER_INFO", new TrackerRelationQueryRes());
        PACKET_FACTORY.put("R_Q_TRACKER_INFO", new TrackerInfoGetRes());
        PACKET_FACTORY.put("R_S_RING_MODE", new TrackerRingModeSetRes());
        PACKET_FACTORY.put("P_RI", new TrackerRingModePush());
        PACKET_FACTORY.put("R_S_CONNECT_MODE", new TrackerConnectModeSetRes());
        PACKET_FACTORY.put("P_CM", new TrackerConnectModePush());
        PACKET_FACTORY.put("R_GET_ALL_EMOTICON", new EmotionGetRes());
        PACKET_FACTORY.put("R_S_AUTO_ANSWER", new TrackerAutoAnswerSetRes());
        PACKET_FACTORY.put("P_AA", new TrackerAutoAnswerPush());
        PACKET_FACTORY.put("R_E_WL", new TrackerWhiteListSetRes());
        PACKET_FACTORY.put("P_E_WL", new TrackerWhiteListPush());
        PACKET_FACTORY.put("TRACKER_CHANGED_SIM", new TrackerSimChangedPush());
        PACKET_FACTORY.put("C_LOCATION_INFO", new NewLocAlertSetReq());
        PACKET_FACTORY.put("R_C_LOCATION_INFO", new NewLocAlertSetRes());
        PACKET_FACTORY.put("Q_LOCATION_DATA", new NewLocAlertQueryReq());
        PACKET_FACTORY.put("R_Q_LOCATION_DATA", new NewLocAlertQueryRes());
        PACKET_FACTORY.put("Q_ALERT_PUSH_HIS", new NewLocAlertLogQueryReq());
        PACKET_FACTORY.put("R_Q_ALERT_PUSH_HIS", new NewLocAlertLogQueryRes());
        PACKET_FACTORY.put("U_LOCATION_INFO", new NewLocAlertUpdateReq());
        PACKET_FACTORY.put("R_U_LOCATION_INFO", new NewLocAlertUpdateRes());
        PACKET_FACTORY.put("C_LOCATION_TIMES", new NewLocAlertTimeSetReq());
        PACKET_FACTORY.put("R_C_LOCATION_TIMES", new NewLocAlertTimeSetRes());
        PACKET_FACTORY.put("U_LOCATION_TIMES", new NewLocAlertTimeUpdateReq());
        PACKET_FACTORY.put("R_U_LOCATION_TIMES", new NewLocAlertTimeUpdateRes());
        PACKET_FACTORY.put("D_LOCATION_INFO", new NewLocAlertDelReq());
        PACKET_FACTORY.put("R_D_LOCATION_INFO", new NewLocAlertDelRes());
        PACKET_FACTORY.put("D_LOCATION_TIMES", new NewLocAlertTimeDelReq());
        PACKET_FACTORY.put("R_D_LOCATION_TIMES", new NewLocAlertTimeDelRes());
        PACKET_FACTORY.put("P_HS", new NewLocAlertLogPush());
        PACKET_FACTORY.put("C_PUSH_MESSAGE_HIS", new NewLocAlertLogSetReq());
        PACKET_FACTORY.put("R_C_PUSH_MESSAGE_HIS", new NewLocAlertLogSetRes());
        PACKET_FACTORY.put("R_WEARER_GET_ALL_BINDINGS", new WearerBoundGetRes());
        PACKET_FACTORY.put("R_WEARER_CHANGE_ADMIN", new WearerAdminChangeRes());
        PACKET_FACTORY.put("R_WEARER_ADMIN_DELETE", new WearerUnbindRes());
        PACKET_FACTORY.put("P_WADC", new WearerBoundPush());
        PACKET_FACTORY.put("P_TSTP", new TrackerShutdownPush());
        PACKET_FACTORY.put("R_SET_TIME_MODE", new TrackerTimeModeSetRes());
        PACKET_FACTORY.put("P_TM", new TrackerTimeModePush());
        PACKET_FACTORY.put("P_ALARM_RING", new TrackerAlarmRingPush());
        PACKET_FACTORY.put("R_S_ALARM_RING", new TrackerAlarmRingSetRes());
        PACKET_FACTORY.put("R_Q_ALARM_RING", new TrackerAlarmRingQueryRes());
        PACKET_FACTORY.put("P_CTTS", new CTTSPush());
        PACKET_FACTORY.put("R_MS_CTTS", new CTTSSetRes());
        PACKET_FACTORY.put("R_MG_ALL_CTTS", new CTTSQueryRes());
        PACKET_FACTORY.put("R_Q_WISHES", new TrackerWishesGetRes());
        PACKET_FACTORY.put("P_WISHES", new TrackerWishesPush());
        PACKET_FACTORY.put("R_C_TELLER_MEMBER", new StoryTellerMemberRes());
        PACKET_FACTORY.put("S_AUTO_POWER", new TrackerAutoPowerSetReq());
        PACKET_FACTORY.put("R_S_AUTO_POWER", new TrackerAutoPowerSetRes());
        PACKET_FACTORY.put("MQ_AUTO_POWER", new TrackerAutoPowerQueryReq());
        PACKET_FACTORY.put("R_MQ_AUTO_POWER", new TrackerAutoPowerQueryRes());
        PACKET_FACTORY.put("P_AUTO_POWER", new TrackerAutoPowerPush());
        PACKET_FACTORY.put("M_SET_WIFI", new WifiConnectSetReq());
        PACKET_FACTORY.put("R_M_SET_WIFI", new WifiConnectSetRes());
        PACKET_FACTORY.put("SET_X2_GOOD_HABIT", new HobbySetReq());
        PACKET_FACTORY.put("R_SET_X2_GOOD_HABIT", new HobbySetRes());
        PACKET_FACTORY.put("QUERY_X2_GOOD_HABIT", new HobbyQueryReq());
        PACKET_FACTORY.put("R_QUERY_X2_GOOD_HABIT", new HobbyQueryRes());
        PACKET_FACTORY.put("P_X2_APP_GOOD_HABIT", new HobbyPush());
        PACKET_FACTORY.put("Q_USER_MOMENTS", new TauntQueryReq());
        PACKET_FACTORY.put("R_Q_USER_MOMENTS", new TauntQueryRes());
        PACKET_FACTORY.put("M_DOWN_RESOURCE", new SendStorySetReq());
        PACKET_FACTORY.put("R_M_DOWN_RESOURCE", new SendStorySetRes());
        PACKET_FACTORY.put("P_TRACKER_NOTICE_TO_MEMBER", new TrackerNoticePush());
        PACKET_FACTORY.put("R_X2_SETTING", new X2SettingSetRes());
        PACKET_FACTORY.put("R_QUERY_X2_SETTING", new X2SettingQueryRes());
        PACKET_FACTORY.put("P_X2_SETTING", new X2SettingPush());
        PACKET_FACTORY.put("R_X2_APP_SETTING", new X2AppSettingSetRes());
        PACKET_FACTORY.put("R_QUERY_THIRD_PARTY_LIST", new X2AppListQueryRes());
        PACKET_FACTORY.put("P_X2_APP_SETTING", new X2AppListPush());
        PACKET_FACTORY.put("R_QUERY_X2_DURATION_LIST", new X2UsageDataGetRes());
        PACKET_FACTORY.put("R_QUERY_X2_DURATION_DETAIL_LIST", new X2UsageDetailDataGetRes());
        PACKET_FACTORY.put("M_SET_CITY", new CitySettingSetReq());
        PACKET_FACTORY.put("R_M_SET_CITY", new CitySettingSetRes());
        PACKET_FACTORY.put("Q_TRACKER_CITY", new CitySetQueryReq());
        PACKET_FACTORY.put("R_Q_TRACKER_CITY", new CitySetQueryRes());
        PACKET_FACTORY.put("R_Q_TRACKER_CITY_LIST", new CityListQueryRes());
        PACKET_FACTORY.put("R_C_FEEDBACK", new FeedbackRes());
        PACKET_FACTORY.put("R_M_SET_THEME", new TrackerThemeSetRes());
        PACKET_FACTORY.put("R_M_QUERY_THEME", new TrackerThemeGetRes());
        PACKET_FACTORY.put("M_GCW", new X2UsageDetailUseGetReq());
        PACKET_FACTORY.put("R_M_GCW", new X2UsageDetailUseGetRes());
        PACKET_FACTORY.put("P_X2_ALERT_MESSAGE", new X2AlertMessage());
        PACKET_FACTORY.put("R_X2_ALONE_APP_SETTING", new X2AppAloneSettingSetRes());
        PACKET_FACTORY.put("R_QUERY_X2_ALONE_SETTING", new X2AppAloneSettingQueryRes());
        PACKET_FACTORY.put("P_X2_ALONE_SETTING", new X2AppAloneSettingPush());
        PACKET_FACTORY.put("R_QUERY_X2_ALONE_INFO", new X2AppAloneInfoQueryRes());
        PACKET_FACTORY.put("R_X2_SET_TEMPLATE", new X2TemplateSetRes());
        // WebRTC signalling replies; the matching requests go out through the addVideoChat helpers
        // as VideoChatWebRtcReq.
        PACKET_FACTORY.put("WEBRTC_RS", new VideoChatWebRtcRes());
        PACKET_FACTORY.put("R_WEBRTC_RS", new VideoChatRwebRtcRes());
        PACKET_FACTORY.put("R_G_ICE_SERVERS", new VideoChatRIceServerRes());
        PACKET_FACTORY.put("R_M_SET_MODE", new TrackerAppModeSetRes());
        PACKET_FACTORY.put("R_M_QUERY_MODE", new TrackerAppModeGetRes());
        PACKET_FACTORY.put("R_Q_PUSH_MUSIC", new TrackerPushMusicQueryRes());
        PACKET_FACTORY.put("R_QUERY_X2_APP_DESCRIBE", new UseTrendEvalGetRes());
    }

    /**
     * Called repeatedly by the writer thread. It waits up to currentKeepAliveTime for a queued
     * packet; when none arrives in time it writes a fresh PingReq instead, so an idle link still
     * carries traffic once a minute. Returns false only when interrupted, which ends Writer.run;
     * I/O and other failures are caught and return true, so the thread keeps polling and tries the
     * next packet on whatever stream os then holds.
     */
    protected boolean sending() {
        boolean flag = false;
        try {
            // infinitely write
            Packet p = outQ.poll(currentKeepAliveTime, TimeUnit.MILLISECONDS);
            // The sentinel is dropped without writing anything.
            if (NULL_PACKET == p) {
                flag = true;
            } else {
                if (p == null) {
                    //无数据发送的时候发送心跳
                    p = new PingReq();
                    Log.i("PingReq", "---p == null ,send heart");
                }
                if (p != null) {
                    // os is read afresh on every call, so after reconnect the writer uses the new
                    // stream.
                    p.encode(os);
                }
                flag = true;
            }
        } catch (InterruptedException e) {
            // shut down
        } catch (IOException ie) {
            ie.printStackTrace();
            flag = true;
        } catch (Exception e) {
            flag = true;
        }
        return flag;
    }

    /**
     * A runnable for the delay thread that runs delay events when they expire.
     */
    private static final class Delay implements Runnable {
        private final SocketManager sm;

        public Delay(SocketManager sm) {
            this.sm = sm;
        }

        /**
         * Loops while delaying returns true; take blocks until an event is due, so this does not
         * spin.
         */
        public void run() {
            while (sm.delaying())
                ;
        }
    }

    /**
     * Takes the next expired DelayTimeBean, blocking until one is due. A bean whose id is STOP
     * ends the delay thread; any other has start called on this thread, so a slow callback holds
     * back every later event. An interrupt also returns false.
     */
    protected boolean delaying() {
        boolean flag = false;
        try {
            DelayTimeBean p = DELAY_QUEUE.take();
            if (null != p) {
                if (p.getId().equals("STOP")) {
                    return false;
                }
                p.start();
            }
            flag = true;
        } catch (InterruptedException e) {
        }
        return flag;
    }


    /**
     * Time of the last connect attempt or failure; reconnect reads it to keep attempts at least 5
     * s apart.
     */
    private volatile long lastReconnect;
    /**
     * Created by onConnected when null, and cleared by stop and reconnect so that the next login
     * starts a new thread.
     */
    private volatile Thread writeThread;
    private volatile Thread delayThread;
    /**
     * Socket and streams are replaced on every reconnect; volatile because the writer thread reads
     * os while the loop thread swaps it.
     */
    private volatile Socket socket;
    private volatile InputStream is;
    private volatile OutputStream os;
    private volatile int reconnectCount = 0;

    /**
     * 1. Clear all the packet in out queue. 2. Shut down Input stream. 3. Shut
     * down Output stream. 4. Shut down Socket. 5. Start a new connecting with
     * login packet.
     */
    private void reconnect() throws InterruptedException, IOException,
            KeyManagementException, NoSuchAlgorithmException {
        // Does nothing while isRunning is true. Otherwise it first sleeps in 1-second steps until
        // 5 s have passed since lastReconnect, then tears down the old session, picks the host,
        // opens a TLS socket and writes the login packet. isRunning becomes true only when a
        // stored user name and password exist; without them it stays false, processPackets returns
        // at once and loop calls back here, which waits out the 5 s again, so a missing login is
        // retried about every 5 s.
        SSLSocketFactory sslSF = null;
        SSLContext sslContext = null;
        long rbt = System.currentTimeMillis();
        // Example: lastReconnect stamped at t and this call at t + 1.5 s; sleeps end at about t +
        // 2.5, 3.5, 4.5 and 5.5 s, the loop leaves after the fourth, and dialing starts roughly 5
        // s after t. When isRunning is true the condition fails at once.
        while (!isRunning.get() && (rbt - lastReconnect) < 5 * 1000) {
            log("wait 5s and retry");
            Thread.sleep(1000);
            rbt = System.currentTimeMillis();
            reconnectCount++;
        }

        if (!isRunning.get()) {
            onDisconnected();
            SendBroadcasts.SendSocketDisConnectBroadCast(context);
            // Stamped before dialing, so a connect that fails quickly still spaces the next
            // attempt 5 s from this moment.
            lastReconnect = rbt;

            // Clear Queue
            if (!outQ.isEmpty()) {
                // Requests queued for the old session are dropped rather than replayed after the
                // new login.
                outQ.clear();
            } else {
                Log.i(TAG, "reconnect,outQ为空");
            }
            // Both worker threads are stopped here; onConnected creates new ones after the next
            // login because the fields are left null.
            if (null != writeThread) {
                writeThread.interrupt();
                writeThread = null;
            }
            if (null != delayThread) {
                delayThread.interrupt();
                delayThread = null;
            }
            // Input stream, output stream and socket are closed in separate try blocks, so a
            // failure closing one does not stop the others from being closed.
            try {
                if (null != is) {
                    is.close();
                    is = null;
                }
            } catch (Throwable t) {
            }
            try {
                if (null != os) {
                    os.close();
                    os = null;
                }
            } catch (Throwable t) {
            }
            try {
                if (null != socket && !socket.isClosed()) {
                    socket.close();
                    socket = null;
                }
            } catch (Throwable t) {
            }

            // For the guanwang product, a host saved under key_abardeen, defaulting to
            // PreferenceUtil.getUrl, replaces the current one; an empty value keeps host as it is.
            // loopServerList writes this key after failures and the code below writes it after a
            // successful login.
            String abardeenHost = "";
            if (Utils.currentProducts.equals("guanwang")) {
                abardeenHost = Utils.getStringSharedPreferences(context, "key_abardeen", PreferenceUtil.getUrl(context), loginMethod);
            }
            if (!TextUtils.isEmpty(abardeenHost)) {
                host = abardeenHost;
            }
            log("connecting to %s:%d", host, port);
            // 准备连接
            log("reconnect()+准备连接new Socket();");
            // isSupportSSL is private, starts true and is not changed in this class, so this TLS
            // branch is the one taken.
            if (isSupportSSL) {
                // The context trusts what the platform's default trust manager trusts, through
                // MyX509TrustManager. createSocket connects at once, and the explicit
                // startHandshake makes certificate failures surface here as SSLException, which
                // loop handles by retrying the same host.
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{new MyX509TrustManager()}, new SecureRandom());

                sslSF = sslContext.getSocketFactory();
                SSLSocket ss = (SSLSocket) sslSF.createSocket(host, port);
                ss.startHandshake();
                // The handshake alone does not check the host name, so the default
                // HostnameVerifier is applied to the session; on mismatch the socket is closed and
                // SSLPeerUnverifiedException, itself an SSLException, goes back to loop.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ss.getSession())) {
                    ss.close();
                    throw new SSLPeerUnverifiedException("Host name mismatch: " + host);
                }
                socket = ss;
            } else {
                // Plain-socket path; a connect timeout of 0 means waiting without limit.
                socket = new Socket();
                //设置连接超时时间
                socket.connect(new InetSocketAddress(host, port), 0);
            }
            /**
             * 设置响应超时
             */
            socket.setSoTimeout(SO_TIMEOUT);
            log("connected to %s:%d", host, port);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            // The stored password is encoded with DES under DES.getCodeKey before it goes into the
            // login packet. Only an Error from DES leads to the Encrypt.decryptPwd fallback; an
            // Exception propagates to loop's catch-all branch, which waits and rotates the host.
            String sppws = Utils.getStringSharedPreferences(context, "socket_pass", loginMethod);
            String pws = "";
            try {
                DES des = new DES();
                pws = des.crypt(sppws, "ENCODE", DES.getCodeKey());
            } catch (Error err) {
                pws = Encrypt.decryptPwd(sppws);
            }
            String nameex = Utils.getStringSharedPreferences(context, "key_nameex", loginMethod);
            // Both the account name and the encoded password must be non-empty; otherwise no login
            // is sent and isRunning stays false.
            if (!TextUtils.isEmpty(nameex) && !TextUtils.isEmpty(pws)) {
                String currentSource = Utils.getStringSharedPreferences(context, "source", loginMethod);
                // log login
                Packet pkg1 = new ConnectReq(nameex, pws,
                        Utils.getRegisterId(), Utils.getDeviceToken(context),
                        nameex, currentSource);
                // Written and flushed directly rather than through outQ: the writer thread is not
                // running yet, and requests queued before onConnected wait until it starts.
                pkg1.encode(os);
                os.flush();
                // Lets processPackets start reading, beginning with the server's answer to the
                // login.
                isRunning.set(true);
                // The host that took the login is saved so the next reconnect starts from it.
                if (Utils.currentProducts.equals("guanwang")) {
                    Utils.setSharedPreferencesAll(context, host, "key_abardeen", loginMethod);
                }
            } else {
                isRunning.set(false);
            }
        }
    }

    /**
     * Delegates every check to the platform's default X509TrustManager, looked up again on each
     * call from a TrustManagerFactory initialised with a null KeyStore, which selects the system
     * default store. Lookup failures become CertificateException, which fails the handshake.
     */
    public static class MyX509TrustManager implements X509TrustManager {
        /**
         * Returns the first X509TrustManager the factory offers; when there is none, the
         * CertificateException below is thrown.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        /**
         * When no default trust manager can be found, an empty array is returned rather than an
         * exception.
         */
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }

    /**
     * Reads the shared run flag that processPackets loops on.
     */
    public boolean isruning() {
        return isRunning.get();
    }

    private boolean isSupportSSL = true;

    /**
     * Marks the session connected, sets the Utils login flags and starts the writer and delay
     * threads if they are absent; until this runs, packets from the add methods sit in outQ
     * unsent. Synchronized so two calls cannot both see a null thread field and start two writers.
     * A non-null content additionally broadcasts connection success and sets Utils.is_login_state.
     */
    public synchronized void onConnected(String content) {
        isConnected.set(true);
        Utils.thread_flag = true;
        Utils.login_ok = true;
        if (this.writeThread == null) {
            this.writeThread = new Thread(new Writer(this));
            this.writeThread.start();
        }

        if (this.delayThread == null) {
            this.delayThread = new Thread(new Delay(this));
            this.delayThread.start();
        }
        if (content != null) {
            Log.i(TAG, "onConnected ToJson.parseContectMessage");
            Log.i(TAG, "查询工作模式");
            SendBroadcasts.sendConnectSuccess(context);
            if (!Utils.is_login_state) {
            }
            Utils.is_login_state = true;
        }
    }

    /**
     * Only the isConnected flag changes; threads and socket are left to stop and reconnect.
     */
    public void onDisconnected() {
        isConnected.set(false);
    }

    /**
     * Replaces the single static handler shared by all instances.
     */
    public static void addResponHandler(Handler handler) {
        SocketManager.rspHandler = handler;
    }

    /**
     * Common path for every add method. outQ is unbounded, so put returns at once from any thread,
     * and the packet leaves when the writer thread polls it. Anything still waiting when reconnect
     * tears a session down is cleared. Failures while putting are printed and swallowed.
     */
    private static void addOutQ(Packet p) {
        if (outQ == null) {
            return;
        }
        Log.d("Packet", "添加进发送包队列:cmd=" + p.cmd);
        if (null != p) {
            try {
                outQ.put(p);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DelayQueue hands beans out in expiry order to delaying on the delay thread, which runs only
     * after onConnected; adding never blocks because the queue is unbounded.
     */
    public static void addDelayQ(DelayTimeBean p) {
        if (DELAY_QUEUE == null) {
            return;
        }
        Log.d("Packet", "添加进发送包队列:cmd=" + p.getId());
        DELAY_QUEUE.put(p);
    }

    /**
     * Cancels a pending delayed event by id: walks the queue, removes the first bean whose id
     * matches and returns it, or returns null when none matches or it has already fired. Removing
     * the bean a send scheduled, such as the message id used by addRecordPacket or 10001 from
     * addNewLocAlertQueryPkg, stops its timeout callback.
     */
    public DelayTimeBean removeDelayQ(String id) {
        Iterator<DelayTimeBean> it = DELAY_QUEUE.iterator();
        DelayTimeBean p = null;
        while (it.hasNext()) {
            p = it.next();
            if (p.getId().equals(id)) {
                DELAY_QUEUE.remove(p);
                return p;
            }
        }
        return null;
    }

    /**
     * for request
     */
    public static void addPwdModifyPkg(String oldPwd, String newPwd) {
        // Same as addChangePasswordPkg.
        addChangePasswordPkg(oldPwd, newPwd);
    }

    public static void addFamilyNumbersSetPkg(String id,
                                              List<FamilyNumber> numbers) {
        // Like every add method below, this only builds the request and queues it; the answer
        // arrives later through processPackets and the respond method of the reply packet.
        addOutQ(new FamilyNumbersSetReq(id, numbers));
    }

    public static void addFamilyNumbersQueryPkg(String id) {
        addOutQ(new FamilyNumbersQueryReq(id));
    }

    /**
     * The _EX family-number pair: requests S_FN_EX and Q_FN_EX, answered by R_S_FN_EX and
     * R_Q_FN_EX, with P_FN_EX as the push.
     */
    public static void addNewFamilyNumbersSetPkg(String imei, List<NewFamilyNumData> numbers) {
        addOutQ(new NewFamilyNumbersSetReq(imei, numbers));
    }

    public static void addNewFamilyNumbersQueryPkg(String imei) {
        addOutQ(new NewFamilyNumbersQueryReq(imei));
    }

    /**
     * Takes the same NewFamilyNumData list type as the _EX family numbers but builds a CTTSSetReq.
     */
    public static void addCTTSSetPkg(String imei, List<NewFamilyNumData> numbers) {
        addOutQ(new CTTSSetReq(imei, numbers));
    }

    public static void addCTTSQueryPkg(String id) {
        addOutQ(new CTTSQueryReq(id));
    }

    public static void addQuietTimeSetPkg(String id,
                                          List<QuietTime> mQuietTimes) {
        addOutQ(new QuietTimeSetReq(id, mQuietTimes));
    }

    public static void addQuietTimeQueryPkg(String id) {
        addOutQ(new QuietTimeQueryReq(id));
    }

    public static void addForbinTimeSetPkg(String id,
                                           List<QuietTime> mQuietTimes) {
        addOutQ(new TrackerForbidTimeSetReq(id, mQuietTimes));
    }

    public static void addForbinTimeQueryPkg(String id) {
        addOutQ(new TrackerForbidTimeQueryReq(id));
    }

    public static void addWearerTimeSetPkg(String id, String timeZone) {
        addOutQ(new WearerTimeSetReq(id, timeZone));
    }

    public static void addBindCodeGetPkg(String id) {
        addOutQ(new BindCodeGetReq(id));
    }

    public static void addDynamicCodeGetPkg(String id) {
        addOutQ(new DynamicCodeGetReq(id));
    }

    /**
     * The two addWearerAddPkg overloads build WearerAddReq either from an id with a bind flag or
     * from a Wearer object, both with iccid passed as given.
     */
    public static void addWearerAddPkg(String id, boolean isBind, String iccid) {
        addOutQ(new WearerAddReq(id, isBind, iccid));
    }

    public static void addWearerAddPkg(Wearer w, String id, String iccid) {
        addOutQ(new WearerAddReq(w, id, iccid));
    }

    public static void addWearerUpdatePkg(Wearer w) {
        addOutQ(new WearerUpdateReq(w));
    }

    public static void addWearerDelPkg(String id) {
        addOutQ(new WearerDelReq(id));
    }

    public static void addWearerQueryPkg() {
        addOutQ(new WearerQueryReq());
    }

    /**
     * The whole avatar goes in one packet with its length, unlike voice transfers, which are split
     * into chunks.
     */
    public static void addWearerAvatarUploadPkg(String id, String key,
                                                long length, byte[] buffer) {
        addOutQ(new WearerAvatarUploadReq(id, key, length, buffer));
    }

    public static void addWearerAvatarGetPkg(String id) {
        addOutQ(new WearerAvatarGetReq(id));
    }

    public static void addAlertAreaSetPkg(String id, String areaName,
                                          String center, List<List<Double>> points) {
        addOutQ(new AlertAreaSetReq(id, areaName, center, points));
    }

    public static void addAlertAreaUpdatePkg(String id, String areaName, String center, List<List<Double>> points) {
        addOutQ(new AlertAreaUpdateReq(id, areaName, center, points));
    }

    public static void addAlertAreaGetPkg(String id) {
        addOutQ(new AlertAreaGetReq(id));
    }

    public static void addAlertAreaEnableSetPkg(String id, String areaId,
                                                boolean isEnable) {
        addOutQ(new AlertAreaEnableSetReq(id, areaId, isEnable));
    }

    public static void addAlertAreaDelPkg(String id) {
        addOutQ(new AlertAreaDelReq(id));
    }

    public static void addActivityTargetSetPkg(String apiId, String target) {
        addOutQ(new ActivityTargetSetReq(apiId, target));
    }

    public static void addActivityTargetGetPkg(String apiId,
                                               String logDateStart, String logDateEnd) {
        addOutQ(new ActivityTargetGetReq(apiId, logDateStart, logDateEnd));
    }

    public static void addActivityAmountGetPkg(String apiId) {
        addOutQ(new ActivityAmountGetReq(apiId));
    }

    public static void addLocMarkSetPkg(String targetId, String name,
                                        int focus, int focus_length, Double lng, Double lat,
                                        String desc, boolean isTime24) {
        addOutQ(new LocMarkSetReq(targetId, name, focus, focus_length, lng,
                lat, desc, isTime24));
    }

    /**
     * The two addLocMarkUpdatePkg overloads differ only in where desc sits; each forwards its
     * arguments in the same order to the matching LocMarkUpdateReq constructor, so the argument
     * order chooses which constructor is used.
     */
    public static void addLocMarkUpdatePkg(long id, String targetId, int focus,
                                           int focus_length, String name, double lng, double lat,
                                           String desc, boolean isTime24) {
        addOutQ(new LocMarkUpdateReq(id, targetId, focus, focus_length, name,
                lng, lat, desc, isTime24));
    }

    public static void addLocMarkUpdatePkg(long id, String targetId,
                                           String desc, int focus, int focus_length, String name, double lng,
                                           double lat, boolean isTime24) {
        addOutQ(new LocMarkUpdateReq(id, targetId, desc, focus, focus_length,
                name, lng, lat, isTime24));
    }

    public static void addLocMarkDelPkg(String targetId, List<Long> ids) {
        addOutQ(new LocMarkDelReq(targetId, ids));
    }

    public static void addLocMarkQueryPkg(String targetId, int focus,
                                          boolean isTime24) {
        addOutQ(new LocMarkQueryReq(targetId, focus, isTime24));
    }

    public static void addInsurancePolicyCreatePkg(InsurancePolicy privacy) {
        addOutQ(new InsurancePolicyCreateReq(privacy));
    }

    public static void addInsurancePolicyDelPkg(long privacyId) {
        addOutQ(new InsurancePolicyDelReq(privacyId));
    }

    public static void addInsurancePolicyCheckPkg(String id) {
        addOutQ(new InsurancePolicyCheckReq(id));
    }

    public static void addFeedbackPkg(String id, String content) {
        addOutQ(new FeedbackReq(id, content));
    }

    public static void addTrackerWifiGetPkg(String id) {
        addOutQ(new TrackerWifiGetReq(id));
    }

    public static void addTrackerLDGetPkg(String id) {
        addOutQ(new TrackerLDGetReq(id));
    }

    public static void addTrackerGetAllPkg() {
        addOutQ(new TrackerGetAllReq());
    }

    public static void addTrackerHistoryGetPkg(String id, String type) {
        addOutQ(new TrackerHistoryGetReq(id, type));
    }

    /**
     * Queues a KotPush, the class PACKET_FACTORY lists under KOT.
     */
    public static void addKotPkg() {
        addOutQ(new KotPush());
    }

    /**
     * Queues one audio chunk; startSendVoice and repeatSendVoice build the same request directly
     * for each stored chunk.
     */
    public static void addAudioMsgSendPkg(String target, String index,
                                          byte[] buffer) {
        addOutQ(new AudioMsgSendReq(target, index, buffer));
    }

    public static void addAudioMsgReadPkg(String msgId) {
        addOutQ(new AudioMsgReadReq(msgId));
    }

    public static void addTrackerLocUpdatePkg(String id, double lat,
                                              double lng, int mapId) {
        addOutQ(new TrackerLocUpdateReq(id, lat, lng, mapId));
    }

    public static void addTrackerWifiLocPkg(String id, Double lat, Double lng,
                                            List<WiFiData> wifiList) {
        addOutQ(new TrackerWifiLocReq(id, lat, lng, wifiList));
    }

    public static void addTrackerWifiLocQueryPkg(String id) {
        addOutQ(new TrackerWifiLocQueryReq(id));
    }

    public static void addGameSetPkg(String id, int gameLevel, String target,
                                     String inviteFlag) {
        addOutQ(new GameSetReq(id, gameLevel, target, inviteFlag));
    }

    public static void addRealTimePosPkg(String target, int posType) {
        addOutQ(new TrackerRealTimePosReq(target, posType));
    }

    public static void addNewLocAlertSetPkg(List<NewLocalertData> list) {
        addOutQ(new NewLocAlertSetReq(list));
    }

    /**
     * Besides the query, schedules a DelayTimeBean with id 10001 whose endDelay broadcasts
     * com.teldalia.kt.newlocalertdelay once the bean expires. removeDelayQ with that id cancels
     * the broadcast; the two-argument overload below queues the query alone.
     */
    public static void addNewLocAlertQueryPkg() {
        addOutQ(new NewLocAlertQueryReq());
        addDelayQ(new DelayTimeBean("10001", new IDelayChange() {
            @Override
            public void endDelay() {
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertdelay", context);
            }
        }));
    }

    public static void addNewLocAlertLogQueryPkg(String id) {
        addOutQ(new NewLocAlertLogQueryReq(id));
    }

    public static void addNewLocAlertQueryPkg(String id, String target) {
        addOutQ(new NewLocAlertQueryReq(id, target));
    }

    /**
     * The five video-chat helpers differ only in which VideoChatWebRtcReq constructor they call.
     */
    public static void addVideoChatOfferOrAnswerPkg(String targetID, String id, String sdp) {
        addOutQ(new VideoChatWebRtcReq(targetID, id, sdp));
    }

    public static void addVideoChatOfferOrAnswerPkg(String targetID, String id, String sdp, boolean isBreach, boolean isExit) {
        addOutQ(new VideoChatWebRtcReq(targetID, id, sdp, isBreach, isExit));
    }

    public static void addVideoChatOfferOrAnswerPkg(String targetID, String id, int height, String sdp) {
        addOutQ(new VideoChatWebRtcReq(targetID, id, height, sdp));
    }

    public static void addVideoChatSdpPkg(String targetID, String id, String candidate, String sdpMLineIndex) {
        addOutQ(new VideoChatWebRtcReq(targetID, id, candidate, sdpMLineIndex));
    }

    public static void addVideoChatCandidate(String targetID, String id, IceCandidate candidate) {
        addOutQ(new VideoChatWebRtcReq(targetID, id, candidate));
    }

    public static void addNewLocAlertUpdatePkg(List<NewLocalertData> list) {
        addOutQ(new NewLocAlertUpdateReq(list));
    }

    public static void addNewLocAlertTimeSetPkg(List<NewLocalertTimeData> list) {
        addOutQ(new NewLocAlertTimeSetReq(list));
    }

    public static void addNewLocAlertTimeUpdatePkg(List<NewLocalertTimeData> list) {
        addOutQ(new NewLocAlertTimeUpdateReq(list));
    }

    /**
     * listID holds the ids to delete; id and target are passed through as given, as in
     * addNewLocAlertTimeDelPkg.
     */
    public static void addNewLocAlertDelPkg(List<String> listID, String id, String target) {
        addOutQ(new NewLocAlertDelReq(listID, id, target));
    }

    public static void addNewLocAlertTimeDelPkg(List<String> listID, String id, String target) {
        addOutQ(new NewLocAlertTimeDelReq(listID, id, target));
    }

    public static void addNewLocAlertLogSetPkg(String id, String target, String list, String data, int readflag, int page, int pagesize) {
        addOutQ(new NewLocAlertLogSetReq(id, target, list, data, readflag, page, pagesize));
    }

    public static void addLocAlertSetPkg(List<LocationAlertData> alertData) {
        addOutQ(new LocAlertSetReq(alertData));
    }

    public static void addLocAlertUpdatePkg(List<LocationAlertData> alertData) {
        addOutQ(new LocAlertUpdateReq(alertData));
    }

    public static void addLocAlertQueryPkg(String id) {
        addOutQ(new LocAlertQueryReq(id));
    }

    public static void addCMDSendPkg(String targetId, String cmdId,
                                     String cmdStr) {
        addOutQ(new TrackerCMDSendReq(targetId, cmdId, cmdStr));
    }

    public static void addResetPkg(String imei) {
        addOutQ(new RestSetReq(imei));
    }

    /**
     * The request id comes from Utils.getDalayTimeId, as in addGetTrackerWorkModePkg.
     */
    public static void addChangePasswordPkg(String oldPass, String newPass) {
        addOutQ(new ChangePasswordReq(Utils.getDalayTimeId(), oldPass, newPass));
    }

    public static void addTrackerInfoGetPkg(String id) {
        addOutQ(new TrackerInfoGetReq(id));
    }

    public static void addSetWorkModeHVPkg(String apiId, String logdate,
                                           String mode, String weekMask, String periods, boolean auto85,
                                           boolean time, QuietTime mQuietTime) {
        addOutQ(new TrackerWorkModeHVSetReq(apiId, logdate, mode, weekMask, periods, auto85, time, mQuietTime));
    }

    public static void addGetTrackerWorkModeHVPkg(String id) {
        addOutQ(new TrackerWorkModeHVQueryReq(id));
    }

    public static void addSetWorkModePkg(String trackerId, String logDate,
                                         String mode, String weekMask, String periods, boolean isNeedPos) {
        addOutQ(new TrackerWorkModeSetReq(trackerId, logDate, mode, weekMask,
                periods, isNeedPos));
    }

    public static void addGetTrackerWorkModePkg(String id) {
        addOutQ(new TrackerWorkModeQueryReq(Utils.getDalayTimeId(), id));
    }

    public static void addGetTrackerTariffPkg(String apiId, String logdate,
                                              String isIncludeTariffs, String phone) {
        addOutQ(new TrackerTariffQueryReq(apiId, logdate, isIncludeTariffs,
                phone));
    }

    public static void addSetTrackerLocSMS(String trackerId, String phone) {
        addOutQ(new TrackerLocSMSSetReq(trackerId, phone));
    }

    public static void addTrackerRingModeSetPkg(String trackerId, int ringMode) {
        addOutQ(new TrackerRingModeSetReq(trackerId, ringMode));
    }

    public static void addTrackerConnectModeSetPkg(String trackerId, int connectMode) {
        addOutQ(new TrackerConnectModeSetReq(trackerId, connectMode));
    }

    public static void addTrackerAutoAnswerSetPkg(String trackerId, int autoAnswerState, int autoAnswerTime) {
        addOutQ(new TrackerAutoAnswerSetReq(trackerId, autoAnswerState, autoAnswerTime));
    }

    public static void addTrackerWhiteListSetPkg(String trackerId, int whiteListState) {
        addOutQ(new TrackerWhiteListSetReq(trackerId, whiteListState));
    }

    public static void addGetTrackerBluFriendsPkg(String id) {
        addOutQ(new TrackerBluFriendsQueryReq(id));
    }

    public static void addUpdateTrackerBluFriendsPkg(String trackerId, String Mac, String blueName, int ringMode, String pinCode, String imagePath) {
        addOutQ(new TrackerBluFriendsUpdateReq(trackerId, Mac, blueName, ringMode, pinCode, imagePath));
    }

    public static void addDelTrackerBluFriendsPkg(String trackerId, List<String> idList) {
        addOutQ(new TrackerBluFriendsDelReq(trackerId, idList));
    }

    public static void addGetTrackerRelationsPkg(String targetId) {
        addOutQ(new TrackerRelationQueryReq(targetId));
    }

    public static void addEmotionGetPkg(int state) {
        addOutQ(new EmotionGetReq(state));
    }

    public static void addWearerBoundGetPkg(String apiId) {
        addOutQ(new WearerBoundGetReq(apiId));
    }

    public static void addWearerAdminChangePkg(String apiId, String targetId) {
        addOutQ(new WearerAdminChangeReq(apiId, targetId));
    }

    public static void addWearerUnbindPkd(String apiId, String targetId, String password) {
        addOutQ(new WearerUnbindReq(apiId, targetId, password));
    }

    public static void addTrackerTimeModeSetPkg(String apiId, int timeMode) {
        addOutQ(new TrackerTimeModeSetReq(apiId, timeMode));
    }

    public static void addTrackerAlarmRingSetPkg(String apiId, List<AlarmRing> ringList) {
        addOutQ(new TrackerAlarmRingSetReq(apiId, ringList));
    }

    public static void addTrackerAlarmRingQueryPkg(String apiId) {
        addOutQ(new TrackerAlarmRingQueryReq(apiId));
    }

    public static void addTrackerWishesGetPkg(String imei) {
        addOutQ(new TrackerWishesGetReq(imei));
    }

    public static void addTrackerAutoPowerSetPkg(AutoPowerResponseData apd) {
        addOutQ(new TrackerAutoPowerSetReq(apd));
    }

    public static void addTrackerAutoPowerQueryPkg(String apiid) {
        addOutQ(new TrackerAutoPowerQueryReq(apiid));
    }

    public static void addStoryTellerMemberPkg(String imei, String wearerName, double lat, double lng, String msisdn, String coverUrl, String musicUrl) {
        addOutQ(new StoryTellerMemberReq(imei, wearerName, lat, lng, msisdn, coverUrl, musicUrl));
    }

    public static void addWifiConnectSetPkg(String apiId, String type, String children) {
        addOutQ(new WifiConnectSetReq(apiId, type, children));
    }

    public static void addHobbySetPkg(String apiId, String id, String phone, int registerId, String type, String smallType, String time) {
        addOutQ(new HobbySetReq(apiId, id, phone, registerId, type, smallType, time));
    }

    public static void addHobbyQueryPkg(String apiId) {
        addOutQ(new HobbyQueryReq(apiId));
    }

    public static void addTauntQueryPkg(String apiid, String time, String apiId) {
        addOutQ(new TauntQueryReq(apiid, time, apiId));
    }

    public static void addSendStorySetPkg(String apiId, JSONArray musicObject) {
        addOutQ(new SendStorySetReq(apiId, musicObject));
    }

    public static void addCitySettingSetPkg(String apiId, String hardware, String dataType, String city, Double latitude, Double longitude) {
        addOutQ(new CitySettingSetReq(apiId, hardware, dataType, city, latitude, longitude));
    }

    public static void addCitySetQueryPkg(String apiId) {
        addOutQ(new CitySetQueryReq(apiId));
    }

    public static void addCityListQueryPkg(String apiId, String englishName) {
        addOutQ(new CityListQueryReq(apiId, englishName));
    }

    public static void addX2SettingSetPkg(String apiId) {
        addOutQ(new X2SettingSetReq(apiId));
    }

    public static void addX2SettingGetPkg(String apiId) {
        addOutQ(new X2SettingQueryReq(apiId));
    }

    public static void addX2AppSettingSetPkg(String apiId) {
        addOutQ(new X2AppSettingSetReq(apiId));
    }

    public static void addX2AppListGetPkg(String apiId) {
        addOutQ(new X2AppListQueryReq(apiId));
    }

    public static void addX2UsageDataGetPkg(String apiId) {
        addOutQ(new X2UsageDataGetReq(apiId));
    }

    public static void addX2UsageDetailDataGetPkg(String apiId) {
        addOutQ(new X2UsageDetailDataGetReq(apiId));
    }

    public static void addX2UsageDetailUseGetPkg(String apiId) {
        addOutQ(new X2UsageDetailUseGetReq(apiId));
    }

    /**
     * Unlike addX2AppSettingSetPkg, which queues X2AppSettingSetReq, this queues
     * X2AppAloneSettingSetReq; the Get and Info helpers below likewise build the Alone variants.
     */
    public static void addX2AppSettingSetReq(String apiId) {
        addOutQ(new X2AppAloneSettingSetReq(apiId));
    }

    public static void addX2AppSettingGetReq(String apiId) {
        addOutQ(new X2AppAloneSettingQueryReq(apiId));
    }

    public static void addX2AppInfoGetReq(String apiId) {
        addOutQ(new X2AppAloneInfoQueryReq(apiId));
    }

    public static void addX2TemplateSetReq(String apiId) {
        addOutQ(new X2TemplateSetReq(apiId));
    }

    public static void addTrackerThemeSetPkg(String apiId, ThemeData themeinfo) {
        addOutQ(new TrackerThemeSetReq(apiId, themeinfo));
    }

    public static void addTrackerThemeGetPkg(String apiid) {
        addOutQ(new TrackerThemeGetReq(apiid));
    }

    public static void addTrackerAppStatusSetPkg(TrackerAppStatus status) {
        addOutQ(new TrackerAppModeSetReq(status));
    }

    public static void addTrackerAppStatusGetPkg(String apiId) {
        addOutQ(new TrackerAppModeGetReq(apiId));
    }

    public static void addTrackerPushMusicGetPkg(String apiId, int page, int pagesize) {
        addOutQ(new TrackerPushMusciQueryReq(apiId, page, pagesize));
    }

    public static void addTrackerSMSConnectPkg() {
        addOutQ(new TrackerSMSConnectReq());
    }

    public static void addUseTrendEvalGetPkg(int use_trend, int trend_value, int eval_value) {
        addOutQ(new UseTrendEvalGetReq(use_trend, trend_value, eval_value));
    }


    /**
     * Handles being signed out by the server. Clearing enableConn stops loop from starting another
     * pass; the app's activities are removed, key_kot and the exit state are stored, and both run
     * flags are cleared so processPackets stops at its next check. LoveSdk then ends the socket
     * and its uuid is emptied. After 500 ms on a new thread the SDK session is cleared and a
     * sendSocketKot broadcast carries msg; when LoveAroundService.isActivityPager is false a
     * notification is shown first.
     */
    public void onKot(final String msg) {
        enableConn = false;
        AppUtils.removeAllActivitys();
        Utils.setSharedPreferencesAll(context, true, "key_kot", loginMethod);
        PreferenceUtil.setExitState(context, true);
        isRunning.set(false);
        isConnected.set(false);
        LoveSdk.endSocket(context);
        LoveSdk.getLoveSdk().setUuid("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    LoveSdk.getLoveSdk().clearSession();
                    if (LoveAroundService.isActivityPager) {
                        Log.e(TAG, "踢掉发广播");
                        SendBroadcasts.sendSocketKot(context, msg);
                    } else {
                        Log.e(TAG, "踢掉发通知,notification");
                        NotifiMessage.notifyKotOffLine(context);
                        SendBroadcasts.sendSocketKot(context, msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Formats with String.format and logs at error level; a message with a stray % and no matching
     * argument throws IllegalFormatException here.
     */
    private void log(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    /**
     * Writes under key with the shared static context and loginMethod, so a constructor must have
     * run first.
     */
    public static void setValue2Prefs(String key, Object value) {
        Utils.setSharedPreferencesAll(context, value, key, loginMethod);
    }

    /**
     * Only the runtime type of object selects the getter: Boolean, String, or Integer with default
     * 0. Its value is ignored, and any other type, Long included, yields null. Example:
     * getValueFromPrefs("k", 5) reads k as an int.
     */
    public static Object getValueFromPrefs(String key, Object object) {
        Object o = null;
        if (object instanceof Boolean) {
            o = Utils.getBooleanSharedPreferences(context, key, loginMethod);
        } else if (object instanceof String) {
            o = Utils.getStringSharedPreferences(context, key, loginMethod);
        } else if (object instanceof Integer) {
            o = Utils.getIntSharedPreferences(context, key, 0, loginMethod);
        }
        return o;
    }

    /**
     * Maps the chat file type to the transfer type code: 0 → DF, 1 → EI, 5 → PO, 2 → DI, 8 → TM, 9
     * → IM, anything else DF. It then offers the transfer and schedules a DelayTimeBean keyed by
     * the message id; if that bean expires before removeDelayQ cancels it, the message's send
     * state is set to 1 in the database and a voice-over-time broadcast is sent.
     */
    public static void addRecordPacket(ChatBean entity, File data, long recordlength) {
        String type = "DF";
        if (entity.getFileType() == 0) {
            type = "DF";
        } else if (entity.getFileType() == 1) {
            type = "EI";
        } else if (entity.getFileType() == 5) {
            type = "PO";
        } else if (entity.getFileType() == 2) {
            type = "DI";
        } else if (entity.getFileType() == 8) {
            type = "TM";
        } else if (entity.getFileType() == 9) {
            type = "IM";
        }
        addRecordPacket(entity.getImei(), entity.getId() + "", data, recordlength, type, entity.getLocInfoBytes());
        addDelayQ(new DelayTimeBean(entity.getId() + "", new IDelayChange() {
            @Override
            public void endDelay() {
                LoveAroundDataBase.getInstance(context).updateVoiceSendState(
                        Utils.getStringSharedPreferences(context, "key_nameex", loginMethod), entity.getImei(), entity.getId() + "",
                        1, new LoveAroundDataBase.InotifyDBhasChange() {
                            @Override
                            public void onChange(Object... obj) {
                                SendBroadcasts.sendVoiceOverTime(context, entity.getImei(), entity.getId() + "");
                            }

                            @Override
                            public void err(int... args) {
                            }
                        });
            }
        }));
    }

    /**
     * @param target     设备id
     * @param id         语音ID
     * @param voiceByte  语音文件
     * @param recordTime 语音时长
     * @param types      语音types类型
     * @param locInfo    语音参数
     */
    public static void addRecordPacket(String target, String id, File voiceByte, long recordTime, String types, byte[] locInfo) {
        // Loads the payload into chunks and offers the transfer with an AudioMsgRequestReq; the
        // chunks stay in FACTORY_VOICE under S plus id until startSendVoice or repeatSendVoice
        // queues them. A file is read in blocks of up to 10,240 bytes, each copied to an array of
        // exactly the bytes read: a 25,000-byte file normally gives 10,240, 10,240 and 4,520, so 3
        // chunks and byteCount 25,000. With no file, only PO, TM and IM use locInfo as a single
        // chunk; an empty file queues nothing.
        int byteCount = 0;
        List<byte[]> baseRecords = new ArrayList<byte[]>();
        if (voiceByte != null) {
            // try-with-resources closes the stream on every path, including the early returns
            // below.
            try (FileInputStream fis = new FileInputStream(voiceByte)) {

                byte[] buffer = new byte[10240];
                int length = 0;
                while ((length = fis.read(buffer)) != -1) {
                    byte[] temp = new byte[length];
                    System.arraycopy(buffer, 0, temp, 0, length);
                    baseRecords.add(temp);
                    byteCount += length;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // A missing or unreadable file abandons the transfer before anything is stored or
                // queued.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            if ("PO".equals(types) || "TM".equals(types) || "IM".equals(types)) {
                byteCount = locInfo.length;
                baseRecords.add(locInfo);
            }
        }
        if (baseRecords.size() == 0) {//如果长度为零就丢弃这个包
            Log.v("tag", "没有语音字节，不发送");
            return;
        }
        RecordVoice voice = new RecordVoice(baseRecords.size());
        voice.setByte(baseRecords);
        voice.setTarget(target);
        voice.setFileLength(byteCount);
        // A second call with the same id replaces the chunks stored for it.
        FACTORY_VOICE.put(SEND_VOICE + id, voice);
        Packet pkt = new AudioMsgRequestReq(target, id + "", byteCount, baseRecords.size(), recordTime, types);
        addOutQ(pkt);
    }

    /**
     * Queues every stored chunk of the outgoing transfer as AudioMsgSendReq, with its index as a
     * decimal string, then AudioMsgEndReq. With 3 chunks the queue gets indexes 0, 1 and 2 and
     * then the end packet, and the single writer thread keeps that order. The end packet is queued
     * even when nothing is stored for id.
     */
    public void startSendVoice(String id) {
        RecordVoice rv = FACTORY_VOICE.get(SEND_VOICE + id);
        if (null != rv) {
            for (int i = 0; i < rv.getAllCount(); i++) {
                Packet pkt = new AudioMsgSendReq(id, i + "", rv.getByte(i));
                addOutQ(pkt);
            }
        }
        Packet pkg1 = new AudioMsgEndReq(id);
        addOutQ(pkg1);
    }

    /**
     * 补请求
     *
     * @param id
     * @param target
     */
    public void repeatSendVoice(String id, String target) {
        // Resends only the chunks named in target, a dash-separated list of indexes: "1-4" resends
        // chunks 1 and 4 and then queues the end packet again. A non-numeric part throws
        // NumberFormatException before any later index is queued; an unknown id queues nothing,
        // not even the end packet.
        String[] indexes = target.split("-");
        RecordVoice rv = FACTORY_VOICE.get(SEND_VOICE + id);
        if (rv == null) {
            return;
        }
        for (String index : indexes) {
            int i = Integer.parseInt(index);
            Packet pkt = new AudioMsgSendReq(id, i + "", rv.getByte(i));
            addOutQ(pkt);
        }
        Packet pkg1 = new AudioMsgEndReq(id);
        addOutQ(pkg1);
    }

    /**
     * 对方不在线时更新语音发送状态
     *
     * @param imei
     * @param audioId
     */
    public void sendVoiceNotOnline(final String imei, final String audioId) {
        // Writes send state 2 for the message, where the delayed timeout in addRecordPacket writes
        // 1, then broadcasts the not-online event once the database reports the change.
        LoveAroundDataBase.getInstance(context).updateVoiceSendState(
                Utils.getStringSharedPreferences(context, "key_nameex", loginMethod), imei, audioId, 2, new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... obj) {
                        SendBroadcasts.sendVoiceNotOnLine(context, imei, audioId);
                    }

                    @Override
                    public void err(int... args) {
                    }
                });
    }

    /**
     * Opens an incoming transfer under R plus id, expecting allCount chunks; onReceiverRecord
     * fills it and onReceiveVoiceEnd checks it. A repeated start with the same id replaces any
     * chunks already received.
     */
    public void onStartReceiverRecord(String target, String id, int fileLength, int allCount, long recordTime, String types, long dateTime) {
        RecordVoice re = new RecordVoice(allCount);
        re.setTarget(target);
        re.setRecordTime(recordTime);
        re.setFileLength(fileLength);
        re.setType(types);
        re.setSendTime(dateTime);
        FACTORY_VOICE.put(RECEIVE_VOICE + id, re);
    }

    /**
     * @param id 语音ID
     * @return
     */
    public AudioMsgEndRes onReceiveVoiceEnd(String id) {
        // Returns null for an id with no open transfer. When getNeed reports nothing missing the
        // message is saved and CODE_OK returned; otherwise CODE_ERR goes back with the need
        // string, and the entry stays open so further chunks can fill the gaps before the next end
        // packet.
        RecordVoice re = FACTORY_VOICE.get(RECEIVE_VOICE + id);
        AudioMsgEndRes pRep;
        if (re == null) {
            return null;
        }
        String need = re.getNeed();
        if ("".equals(need)) {
            saveVoice(re, id);
            pRep = new AudioMsgEndRes(CODE_OK, id, need);
        } else {
            pRep = new AudioMsgEndRes(CODE_ERR, id, need);
        }

        return pRep;
    }

    /**
     * @param re 接收到的语音
     * @param id 语音ID
     */
    private void saveVoice(final RecordVoice re, final String id) {
        // Drops the transfer unstored when it has no target or LoveSdk knows no wearer name for
        // it. The file is named after the send time when positive, else the current time. The type
        // code picks storage and the voiceType/fileType pair: DF, HJ and RV go to a recorder file,
        // DI, EI and PI to an image path, VF to a video file, while PO, TM and IM copy position
        // fields instead. An unknown type saves nothing and keeps ChatBean defaults. The entry is
        // removed only when the insert succeeds.
        if (re.getTarget() == null) {
            FACTORY_VOICE.remove(RECEIVE_VOICE + id);
            return;
        }
        if (TextUtils.isEmpty(LoveSdk.getLoveSdk().getWearerNameByImei(re.getTarget()))) {
            FACTORY_VOICE.remove(RECEIVE_VOICE + id);
            return;
        }
        String uID = Utils.getStringSharedPreferences(context, "key_nameex", loginMethod);
        String userString = LoveSdk.getLoveSdk().getUuid();
        long fileName;
        if (re.getSendTime() > 0) {
            fileName = re.getSendTime();
        } else {
            fileName = System.currentTimeMillis();
        }
        final ChatBean chatBean = new ChatBean(0, re.getTarget(), uID, 0, re.getRecordTime(), fileName, 0, id);
        if (re.getType().equals("DF")) {
            re.saveFile(Utils.getRecorderFile(userString, fileName + ""));
            chatBean.setVoiceType(0);
        } else if (re.getType().equals("HJ")) {
            re.saveFile(Utils.getRecorderFile(userString, fileName + ""));
            chatBean.setVoiceType(3);
        } else if (re.getType().equals("DI")) {
            re.saveFile(Utils.getImageFilePath(userString, fileName + "", re.getTarget()));
            chatBean.setVoiceType(2);
            chatBean.setFileType(2);
        } else if (re.getType().equals("EI")) {
            re.saveFile(Utils.getImageFilePath(userString, fileName + "", re.getTarget()));
            chatBean.setVoiceType(1);
            chatBean.setFileType(1);
        } else if (re.getType().equals("PO")) {
            // getPosition is called before mPositionMsg is read, here and in the TM and IM
            // branches.
            re.getPosition();
            chatBean.setPositionAddr(re.mPositionMsg.address);
            chatBean.setPositionLat(re.mPositionMsg.lat);
            chatBean.setPositionLon(re.mPositionMsg.lon);
            chatBean.setContent(re.mPositionMsg.content);
            chatBean.setContentType(re.mPositionMsg.txtType);
            chatBean.setVoiceType(5);
            chatBean.setFileType(5);
        } else if (re.getType().equals("TM")) {
            re.getPosition();
            chatBean.setPositionAddr(re.mPositionMsg.address);
            chatBean.setPositionLat(re.mPositionMsg.lat);
            chatBean.setPositionLon(re.mPositionMsg.lon);
            chatBean.setContent(re.mPositionMsg.content);
            chatBean.setContentType(re.mPositionMsg.txtType);
            chatBean.setVoiceType(8);
            chatBean.setFileType(8);
        } else if (re.getType().equals("IM")) {
            re.getPosition();
            chatBean.setPositionAddr(re.mPositionMsg.address);
            chatBean.setPositionLat(re.mPositionMsg.lat);
            chatBean.setPositionLon(re.mPositionMsg.lon);
            chatBean.setContent(re.mPositionMsg.content);
            chatBean.setContentType(re.mPositionMsg.txtType);
            chatBean.setVoiceType(9);
            chatBean.setFileType(9);
        } else if (re.getType().equals("PI")) {
            re.saveFile(Utils.getImageFilePath(userString, fileName + "", re.getTarget()));
            chatBean.setVoiceType(6);
            chatBean.setFileType(6);
        } else if (re.getType().equals("VF")) {//video
            re.saveFile(Utils.getVideoFile(userString, fileName + ""));
            chatBean.setVoiceType(10);
            chatBean.setFileType(10);
        } else if (re.getType().equals("RV")) {
            re.saveFile(Utils.getRecorderFile(userString, fileName + ""));
            chatBean.setVoiceType(7);
        }
        Log.v("tag", fileName + ";re.getType()=" + re.getType());
        chatBean.setSourceID(id);
        // Runs once the insert reports a change: frees the transfer, then broadcasts by voice
        // type. Types 6, 7 and 10 get their own broadcast actions; type 9 and every other type
        // broadcast receiverVoiceOk and post a notification unless the matching chat screen is on
        // top while LoveAroundService.isActivityPager is set.
        LoveAroundDataBase.getInstance(context).insertVoice(context, chatBean, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... obj) {
                FACTORY_VOICE.remove(RECEIVE_VOICE + id);
                if (chatBean.getVoiceType() == 6) {
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.pimsgpush", context, chatBean.getImei());
                } else if (chatBean.getVoiceType() == 7) {
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.rvmsgpush", context, chatBean.getImei());
                } else if (chatBean.getVoiceType() == 10) {
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.vfmsgpush", context, chatBean.getImei());
                } else if (chatBean.getVoiceType() == 9) {
                    SendBroadcasts.receiverVoiceOk(context, chatBean);
                    // For type 9, only the live-chat screen being on top suppresses the
                    // notification.
                    if ((ActivityTaskUtil.isTopActivity(context, "com.teldalia.kt.loc.activity.LiveChatActivity")) && LoveAroundService.isActivityPager) {
                    } else {
                        String imeiReceiverVoice = re.getTarget();
                        int count = LoveAroundDataBase.getInstance(context).countUnreadType9(
                                Utils.getStringSharedPreferences(context, "key_nameex", loginMethod),
                                imeiReceiverVoice
                        );
                        // A notification is posted only while countUnreadType9 returns less than
                        // 2.
                        if (count < 2) {
                            // The notification id is the target's last four characters parsed as
                            // an int, so a target ending in 0123 gives 123; this needs a target of
                            // at least four characters that ends in digits.
                            int uniqueID = Integer.parseInt(imeiReceiverVoice.substring(imeiReceiverVoice.length() - 4, imeiReceiverVoice.length()));
                            NotifiMessage.notifyXdChat(context, uniqueID, imeiReceiverVoice);
                        }
                    }
                } else {
                    SendBroadcasts.receiverVoiceOk(context, chatBean);
                    // For the remaining types it is the voice-chat screen that suppresses the
                    // notification.
                    if ((ActivityTaskUtil.isTopActivity(context, "com.teldalia.kt.loc.activity.VoiceChatActivity")) && LoveAroundService.isActivityPager) {
                    } else {
                        String imeiReceiverVoice = re.getTarget();
                        int uniqueID = Integer.parseInt(imeiReceiverVoice.substring(imeiReceiverVoice.length() - 4, imeiReceiverVoice.length()));
                        NotifiMessage.notifyVoice(context, uniqueID, imeiReceiverVoice);
                    }
                    // When Utils.IS_SDK is set, the SDK listener is also told about the new
                    // message.
                    if (Utils.IS_SDK) {
                        LoveAroundSDK.getSdk().notifyVoiceReceived(chatBean);
                    }
                }
            }

            @Override
            public void err(int... args) {
            }
        });
    }

    /**
     * Stores one incoming chunk at the index that target gives as a decimal string. Chunks for an
     * id with no open transfer are ignored, and a non-numeric index throws NumberFormatException.
     */
    public void onReceiverRecord(final String id, final String target, byte[] data) {
        RecordVoice rv = FACTORY_VOICE.get(RECEIVE_VOICE + id);
        if (rv != null) {
            rv.setByte(Integer.parseInt(target), data);
        }
    }

    /**
     * 更新录音的播放状态
     * 改为已读
     *
     * @param id
     * @param imei
     */
    public void onUpdateVoiceRead(final String id, final String imei) {
        // Marks the message played in the database and broadcasts the read event once the change
        // is reported.
        LoveAroundDataBase.getInstance(context).markVoicePlayed(
                Utils.getStringSharedPreferences(context, "key_nameex", loginMethod),
                imei, id, new LoveAroundDataBase.InotifyDBhasChange() {

                    @Override
                    public void onChange(Object... obj) {
                        SendBroadcasts.sendVoiceHasRead(context, imei, id);
                    }

                    @Override
                    public void err(int... args) {
                    }
                });
    }

    /**
     * 发送单个多个设备
     *
     * @param imeis
     * @return
     */
    public static String sendTarget(String imeis) {
        // Prefixes T to each semicolon-separated device id: "A" → "TA", "A;B" → "TA;TB". When
        // split yields one element the whole input is returned with a single T, so "A;" becomes
        // "TA;", because split drops the trailing empty part.
        String result = "";
        String[] ims = imeis.split(";");
        if (ims.length == 1) {
            return TARGET_ID_TITILE + imeis;
        }

        StringBuffer buffer = new StringBuffer();
        for (String im : ims) {
            buffer.append(TARGET_ID_TITILE + im + ";");
        }
        if (buffer.length() > 0) {
            result = buffer.substring(0, buffer.length() - 1);
        } else {
            result = TARGET_ID_TITILE + imeis;
        }
        return result;
    }

    /**
     * 接收多个设备的格式转化
     *
     * @param imeis
     * @return
     */
    public static String receiverTarget(String imeis) {
        // Turns the form made by sendTarget back into ids: "TA;TB" → "A;B". Input not starting
        // with T is returned unchanged; otherwise replaceAll removes every T in the string,
        // including any inside an id.
        String result = "";
        if (!imeis.startsWith(TARGET_ID_TITILE)) {
            result = imeis;
        } else {
            result = imeis.replaceAll(TARGET_ID_TITILE, "");
        }
        return result;
    }

    static interface IConnect {
        void success(Object... obj);
    }
}
