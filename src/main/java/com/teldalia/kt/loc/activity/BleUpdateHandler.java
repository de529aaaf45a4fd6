/*
 * Runs a Bluetooth firmware update for one wearer in steps. The check reply gives a URL, and the
 * file is downloaded into a folder named after the wearer's model. A confirm dialog then sends the
 * "lysj" socket command. After that, this object listens on "com.teldalia.kt.wearerparaset" until
 * the matching answer for the IMEI arrives, and status "0" opens OtaUpdataActivity.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.action.BleUpdateCheckAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.lib.dfu.OtaUpdataActivity;
import com.teldalia.kt.res.lib.dfu.UpdataBleFile;
import com.teldalia.kt.res.utils.DownloadFileUtil;
import com.teldalia.kt.utils.BleUtils;
import com.teldalia.kt.utils.Utils;

/**
 * 蓝牙升级: takes the BleUpdateCheckAction answer of the "BT upgrade" row (function settings,
 * GetMoreActivity2): downloads uart.hex, asks to confirm, sends "lysj" to the watch and, on the
 * watch's answer, opens OtaUpdataActivity.
 */
public class BleUpdateHandler extends BroadcastReceiver implements NetTask.IHttpHandler, DownloadFileUtil.OnDownloadCompleteListener {
	private Activity activity;
	private Wearer mWearer;
	private String bleNewVersion;

	public BleUpdateHandler(Activity activity, Wearer wearer) {
		this.activity = activity;
		this.mWearer = wearer;
	}

	private void downloadUartFile(String downloadUrl) {
		if(!TextUtils.isEmpty(downloadUrl)){
			// The folder is UPDATA_PATH plus the model stored for this IMEI in deviceModelMap; a
			// missing entry puts the text "null" into the path.
			final String saveDir = Utils.UPDATA_PATH + LoveSdk.getLoveSdk().deviceModelMap.get(mWearer.imei);
			new DownloadFileUtil(activity, this, false).startDownload(downloadUrl, saveDir, "uart.hex");
		} else {
			// A null or empty URL stops the flow here with the no-update toast.
			Toast.makeText(activity, activity.getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
		}
	}

	private void bluetoothUpdate(String mFile) {
		if(mWearer == null)return;
		String imei = mWearer.imei;
		// Both values come from the same EncoderByMd5 string of the IMEI: its first six
		// characters, upper-cased, give mac, and its last four give the order suffix. For a string
		// ending in "9f0e" the order is kt*btota*9F0E*. The string needs at least six characters
		// or substring throws.
		String mac = BleUtils.EncoderByMd5(imei);
		mac = mac.substring(0, 6).toUpperCase();
		String orderMd5 = BleUtils.EncoderByMd5(imei);
		orderMd5 = orderMd5.substring(orderMd5.length() - 4).toUpperCase();
		String orderCode = "kt*btota*" + orderMd5 + "*";

		String model = LoveSdk.getLoveSdk().deviceModelMap.get(mWearer.imei);
		String name = mWearer.getWearerName();
		// The model comes from the same deviceModelMap entry that named the download folder.
		UpdataBleFile updataBleFile = new UpdataBleFile(name, imei, "uart" , model, "uart", mac, orderCode);
		updataBleFile.setBrushOrder(orderCode);
		Intent i = new Intent(activity, OtaUpdataActivity.class);
		i.putExtra("updata", updataBleFile);
		activity.startActivity(i);
	}

	@Override
	public void onDownloadComplete(int type) {
		bleUpdateConfirm();
	}

	private void bleUpdateConfirm() {
		new ConfirmDialog(activity).createDialog(activity.getString(com.teldalia.kt.loc.R.string.dfu_update_hint), activity.getString(R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
			@Override
			public void clickcan() {
			}
			@Override
			public void clickOK() {
				// The receiver is registered before the command goes out, so an answer that
				// arrives right away is not missed.
				activity.getApplicationContext().registerReceiver(BleUpdateHandler.this, new IntentFilter("com.teldalia.kt.wearerparaset"));
				// The command carries the IMEI and this wearer's extraStringMap entry between *
				// separators; "lysj" is also the text onReceive looks for in the reply.
				SocketManager.addCMDSendPkg("lysj", mWearer.imei, "kt*lysj*"+mWearer.imei+"*" + LoveSdk.getLoveSdk().extraStringMap.get(mWearer.imei) + "*");
				Toast.makeText(activity, activity.getString(R.string.updata_message_send_order_success), Toast.LENGTH_LONG).show();//指令发送成功
			}
		}).show();
	}

	/** The watch's answer to "lysj". */
	@Override
	public void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra("status");
		String text = intent.getStringExtra("msg");
		// Answers for other wearers, empty texts and texts without "lysj" are ignored and the
		// receiver stays registered, so it keeps waiting for the matching reply.
		if(!mWearer.imei.equals(intent.getStringExtra("imei")) || TextUtils.isEmpty(text) || text.indexOf("lysj") == -1)return;
		context.unregisterReceiver(this);
		if ("0".equals(status)) {
			bluetoothUpdate("");
		} else if (!Utils.isNotOnLine(status)) {//当前不是最新版本
			Toast.makeText(activity, activity.getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void NoticeSuccess(KtAction action) {
		// as NetTask does for a screen handler: a destroyed screen gets no answer
		if(action instanceof BleUpdateCheckAction && !activity.isDestroyed()){
			bleNewVersion = ((BleUpdateCheckAction) action).getBleNewVersion();
			String url = ((BleUpdateCheckAction) action).getBleUpdateUrl();
			downloadUartFile(url);
		}
	}

	@Override
	public void NoticeUpDateSuccess(KtAction action) {

	}

	@Override
	public void NoticeError(KtAction action, int errorCode) {
		// Both failure callbacks show the same no-update toast and end the flow before any
		// download.
		if(action instanceof BleUpdateCheckAction){
			Toast.makeText(activity, activity.getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void NoticeHttpError(KtAction action, int errorCode) {
		if(action instanceof BleUpdateCheckAction){
			Toast.makeText(activity, activity.getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
		}
	}
}
