/*
 * Fetches a binding code for a device IMEI and shows it as a QR code with its creation time.
 * loadFromBundle takes the IMEI and requests the code. The receiver stores the reply and starts a
 * worker thread that builds the bitmap. The worker posts message 0 to the handler, which shows the
 * image and saves it to a file on the handler's thread. onDestroy drops pending messages and
 * unregisters the receiver that the constructor registered.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IQRCodeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.utils.UMShareUtil;
import com.teldalia.kt.utils.QRCodeUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import org.apache.commons.lang3.StringUtils;

public class QRCodePresenter {

    /**
     * Prefix to which the bind code is appended to form the QR content; it is public and
     * non-final, so other code can change it.
     */
    public static String qr_code_format = "http://qr.watchvendor.example/lr?c=";
    private Context context;
    private IQRCodeView view;

    /**
     * When false, back restores the code layout and the edit button instead of leaving the screen.
     */
    private boolean editable = true;
    private String bindCode;
    private String createdTime;
    private String serverVersion;
    private Bitmap qrBitmap;
    /**
     * Null unless the bundle has an "imei" key; passed unchanged to the code request and to the
     * saved file.
     */
    private String imei;

    /**
     * 根据所传上下文和IQRCodeView对象实例化二维码业务层
     * @param context  为上下文引用
     * @param view 实现IQRCodeView接口的处理业务的UI对象
     */
    public QRCodePresenter(Context context, IQRCodeView view){
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void loadFromBundle(Bundle bundle){
        if(bundle!=null&&bundle.containsKey("imei")){
            imei = bundle.getString("imei");
        }

        requestBindCode();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.getbindvc");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void requestBindCode(){
        // Without a network only a toast is shown and nothing is queued.
        if(!SocketUtils.hasNetwork(context)){  //处理网络情况
            view.notifyToast(context.getString(R.string.err_network));
        }else{
            SocketManager.addBindCodeGetPkg(imei);
        }
    }

    public void shareQRCode(Activity activity){
        UMShareUtil  myOpenShare = new UMShareUtil(activity);
        // Uses the bitmap from the last completed build, so call this only after the QR code has
        // been shown.
        UMImage image = new UMImage(context, qrBitmap);
        myOpenShare.openQRCodeShare(image);

        myOpenShare.setMyDialogListener(new UMShareUtil.OnMySnsPostListener() {
            @Override
            public void doShare() {
            }
        });
    }

    private void showQRCode() {
        if (view != null) {
            view.updateIvQRCode(qrBitmap);
            String time = createdTime;
            if(StringUtils.isNotBlank(time)){
                // The time is split by position: characters 0–3, 4–5, 6–7, 8–9, 10–11 and the rest
                // become year-month-day, two spaces, then hour:minute:second, so it needs at least
                // 12 characters; a blank time is shown as it is.
                String year = time.substring(0, 4);
                String month = time.substring(4, 6);
                String day = time.substring(6, 8);
                String hour = time.substring(8, 10);
                String minute = time.substring(10, 12);
                String second = time.substring(12, time.length());
                time = String.format("%s-%s-%s  %s:%s:%s", year, month, day, hour, minute, second);
            }

            view.updateTvCreatedTime(context.getString(R.string.qrcode_createdtime)+time);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (context != null) {
            // Forwards the result of an activity started for sharing so the share library can
            // finish its flow.
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 返回按钮事件处理
     */
    public void onBackPressed(){
        if(!editable){
           editable = true;
            view.updateRLEditCode();
            view.updateRightViewText(context.getString(R.string.btn_edit));
        }else{
            view.notifyToBack();
        }
    }

    /**
     * 处理销毁事件，释放监听器，注销广播等
     */
    public void onDestroy(){
        // Removing pending messages stops showQRCode and the file write from running after the
        // view and context are cleared below.
        handler.removeCallbacksAndMessages(null);    //移除未处理的消息
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }


    /*处理广播事件*/
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.teldalia.kt.getbindvc")) {
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    bindCode = intent.getStringExtra("code");            //二维码绑定验证码
                    createdTime = intent.getStringExtra("createdTime");  //二维码生成时间
                    serverVersion = intent.getStringExtra("versionServer");   //服务器版本号
                    // The bitmap is built off the calling thread; the UI is updated later through
                    // the handler.
                    new Thread(new MyThread()).start();
                    view.updateRightImageView();
                }
                // Any msg is toasted, on success or failure.
                String msg = intent.getStringExtra("msg");
                if(!TextUtils.isEmpty(msg)){
                    view.notifyToast(msg);
                }
            }
        }
    };

    /**
     * 多线程内部类，生成二维码
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {

            try {
                String content = String.format(qr_code_format+"%s",bindCode);
                qrBitmap = QRCodeUtil.CreateQRCode(content);
                // No message is posted when generation returns null, so the shown image and the
                // saved file stay unchanged.
                if (qrBitmap != null) {
                    handler.sendEmptyMessage(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     *消息处理
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the presenter, because the Handler
            // uses the no-argument constructor; message 0 is the only one handled.
            switch (msg.what) {
                case 0:  //显示二维码
                    showQRCode();
                    // Checks context because onDestroy may already have cleared it; the file is
                    // written for the current IMEI.
                    if (context != null){
                        QRCodeUtil.bmp2WearerQRFile(context,qrBitmap,imei);
                    }
                    break;
            }
        }
    };
}
