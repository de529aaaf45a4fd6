/*
 * Listens, while its screen is alive, for video-chat ICE replies, kick messages and relogin
 * requests delivered as app broadcasts. A successful ICE reply is parsed from JSON into WebRTC ICE
 * servers and stored in the IceServerManager singleton, and the view is then told to open the call
 * screen. Kick and relogin actions reach the view only while this presenter's activity is on top.
 * The constructor registers the receiver, and unregisterReceiver must end the presenter's use.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teldalia.kt.loc.inf.IConnectView;
import com.teldalia.kt.loc.video.data.GetIceData;
import com.teldalia.kt.loc.video.rtc.IceServerManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class ConnectPresenter {

    private IConnectView view;
    private Context context;
    private String activityName;

    public ConnectPresenter(Context context, String activityName, IConnectView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.videochatwebrtc");
        intentFilter.addAction("com.teldalia.kt.videochatrwebrtc");
        intentFilter.addAction("com.teldalia.kt.videochatricewebrtc");
        intentFilter.addAction("com.teldalia.kt.kot");
        intentFilter.addAction("com.teldalia.kt.relogin");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent
            // from within the app.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception during dispatch, such as malformed JSON or a missing extra, is caught
            // here, so handling of that broadcast simply stops.
            try {
                String action = intent.getAction();
                if (action.equals("com.teldalia.kt.videochatwebrtc")) {

                } else if (action.equals("com.teldalia.kt.videochatrwebrtc")) {

                } else if (action.equals("com.teldalia.kt.videochatricewebrtc")) {
                    String status = intent.getStringExtra("status");
                    String msg = intent.getStringExtra("msg");
                    // Only status "0" goes on to parse msg. Other statuses leave the ICE servers
                    // unchanged and do not navigate.
                    if(status.equals("0")){
                        Gson gson = new Gson();
                        // msg holds GetIceData JSON, and each params entry becomes one IceServer
                        // built from its uri, username and password.
                        GetIceData data = gson.fromJson(msg,GetIceData.class);
                        List<GetIceData.ParamsBean> paramsBeanList = data.getParams();
                        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                        int l = paramsBeanList.size();
                        for (int i=0;i<l;i++){
                            GetIceData.ParamsBean paramsBean = paramsBeanList.get(i);
                            iceServers.add(new PeerConnection.IceServer(paramsBean.getUri(),paramsBean.getUsername(),paramsBean.getPassword()));

                        }
                        // The servers are stored before notifyGo2CallActivity runs, so they are in
                        // place when the view navigates.
                        IceServerManager.getInstance().setIceServers(iceServers);
                        view.notifyGo2CallActivity();
                    }
                } else if ("com.teldalia.kt.kot".equals(action)) {
                    String message = intent.getStringExtra("msg");
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        // The kick message is shown only while this presenter's activity is in
                        // front.
                        view.notifyShowKat(message);
                    }
                } else if ("com.teldalia.kt.relogin".equals(action)) {
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        // Relogin navigation happens only from the top activity, which keeps
                        // background screens from also navigating.
                        view.notifyGo2LoginActivity();
                    }
                }
            }catch (Exception e){
                e.getCause();
            }
        }
    };

    /**
     * Unregisters first, while context is still valid, then drops the context and view references.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
