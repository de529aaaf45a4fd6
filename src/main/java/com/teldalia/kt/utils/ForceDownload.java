/*
 * Drives an app self-update check against a Version object and reports the outcome to a Listener
 * as a success flag plus an Integer code. checkVersion compares the offered code with the
 * installed versionCode and picks one of three paths: an upgrade dialog, an up-to-date dialog when
 * manualCheck is set, or an immediate callback. The upgrade dialog cannot be dismissed by back key
 * or touch, only through its buttons. showVersionToast checks for network first and shows the
 * installed version name.
 */
package com.teldalia.kt.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Version;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.ConfirmDialog;

import java.io.File;
import java.io.IOException;

public class ForceDownload {
	private static String TAG = "ForceDownload";

	private Context context;
	private Listener listener;
	private final static String JSON_VERSION_CODE = "latestver";
	private final static String JSON_VERSION_DESC = "desc";
	private final static String JSON_VERSION_URI = "updateurl";
	private final static String JSON_VERSION_NAME = "softwareVer";
	private final static String JSON_VERSION_FORCE = "ismust";
	
	/**
	 * Cleared when the upgrade button is tapped and set when the cancel button is tapped.
	 */
	private boolean cancelled;
	/**
	 * Only the three-argument constructor sets this, so it is false otherwise. When true, an
	 * up-to-date dialog is shown and the force flag is ignored on cancel.
	 */
	private boolean manualCheck;
	
	AlertDialog alertDialog = null;

	/**
	 * Codes passed to onResult here are 0 for no network (success false), 1 for up to date, 2 for
	 * a failed package lookup and 3 for a dismissed upgrade; onExit follows a declined forced
	 * update.
	 */
	public interface Listener {
		void onResult(boolean success, Object result);
		void onExit();
	}

	public ForceDownload(Context context, Listener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}
	
	public ForceDownload(Context context, Listener listener, boolean check) {
		super();
		this.context = context;
		this.listener = listener;
		this.manualCheck = check;
	}
	
	/**
	 * Without network it reports onResult(false, 0) and shows nothing.
	 */
	public void showVersionToast(String url) {
    	if (!SocketUtils.hasNetwork(context)) {
    		listener.onResult(false, 0);
    		Log.i("tag", "没有网络");
    	} else {
    		int versionCode = 0;
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = pi.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = (pi != null ? pi.versionName : "");
			url = String.format(url, versionCode);
			Toast.makeText(context, String.format(context.getString(R.string.head_version), versionName), Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Example: ver.code 12 against installed 10 opens the upgrade dialog, while 10 against 10 with
	 * manualCheck false reports onResult(true, 1).
	 */
	private void checkVersion(Version ver) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.i("text", ""+pi.versionCode);
			if (ver.code > pi.versionCode) {
				showUpgradeDialog(ver);
			} else if (manualCheck) {
				showUpToDateDialog(pi, manualCheck);
			} else {
				// up to date, nothing to show
				listener.onResult(true, 1);
			}
		} catch (NameNotFoundException e) {
			// A failed lookup still reports success true, with code 2.
			listener.onResult(true, 2);
		}
		
	}

	/**
	 * Shows an OK dialog with the installed version name; this path itself calls no listener
	 * method.
	 */
	private void showUpToDateDialog(PackageInfo pi, boolean manualCheck) {
		String versionName = pi.versionName;
		
		ConfirmDialog dlg = new ConfirmDialog(context);
		dlg.createOkDialog(String.format(context.getString(R.string.head_version), versionName), context.getString(R.string.btn_upgrade), null).show();
		
	}
	
	private void showUpgradeDialog(final Version version) {
		final KeyBlockDialog dialog;
		dialog = new KeyBlockDialog(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_check_version,null);
		TextView tPrompt = (TextView) view.findViewById(R.id.textView3);
		tPrompt.setText(version.prompt);
		// Makes a long prompt scrollable inside the fixed dialog.
		tPrompt.setMovementMethod(ScrollingMovementMethod.getInstance());
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbDownload);
		
		final String uri = version.uri;
		
		final Button button = (Button) view.findViewById(R.id.btnUpgrade);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v2) {
				// Disabling blocks repeated taps until cancel re-enables the button.
				setButtonEnabled(button, false);
				Log.i("test", "下载：" + uri);
				cancelled = false;
				final File saveFile = new File(Utils.PATH_ROOT, "lovearound" + version.name + ".apk");
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		Button bCancel = (Button) view.findViewById(R.id.btnCancel);
		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				setButtonEnabled(button, true);
				if (dialog != null) {
					dialog.cancel();
				}
				// Exit only when the check was automatic and force equals "2"; a force of "1" or a
				// manual check reports onResult(true, 3) instead.
				if (!manualCheck && "2".equals(version.force)){
					listener.onExit();
				} else {
					listener.onResult(true, 3);
				}
				
			}
		});
		dialog.setContentView(view);
		
		LayoutParams params = dialog.getWindow().getAttributes();
		// Passes 0.95 to Utils.setParams to size the dialog window relative to the screen.
		Utils.setParams(params, context, 0.95);
		// Together with KeyBlockDialog's back-key handling, this keeps the dialog open until one
		// of its buttons is used.
		dialog.setCancelable(false);
		dialog.show();
		Log.i("text", "dialog.show");
	}
	
	private void setButtonEnabled(Button button, boolean enabled) {
		button.setEnabled(enabled);
		button.setClickable(enabled);
	}
	
	private void installApk(File file) {
		try {
			// chmod 644 makes the file world-readable so the package installer can open it; an
			// IOException is ignored.
			Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
		} catch (IOException e) { }
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Dialog that swallows the back key
	class KeyBlockDialog extends Dialog {
		public KeyBlockDialog(Context context) {
			super(context, R.style.CustomProgressDialog);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the back key; every other key gets the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	}
	
}
