/*
 * Shows an insurance advertisement for the current wearer and a button that leads to joining or to
 * checking an existing policy. onCreate shows a progress dialog and asks SocketManager to send a
 * policy-check package for the wearer's IMEI. The answer comes back as a broadcast, and the
 * receiver copies the insurable flag and the insurance company from LoveSdk, then calls updateUI.
 * updateUI sets the button, downloads the ad image on a worker thread, and posts message 0 so that
 * changeTextView can place the image and close the dialog on the main thread. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.InsuranceCompany;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InsuranceActivity extends CustomTitleBarActivity implements
		View.OnClickListener {
	private ImageView mIvInsurance;
	private TextView mBtnJoinORCheck;
	private Wearer mWearer = null;
	/**
	 * Stays null when LoveSdk has no current wearer, and is sent as-is with the check package.
	 */
	private String mImei = null;
	/**
	 * Copied from LoveSdk.insuranceFlag when a check returns status "0". It chooses between the
	 * join action and the check action.
	 */
	private boolean canInsure;
	private RelativeLayout.LayoutParams mLayoutParams;
	private Bitmap advImage;
	private String msg;
	private InsuranceCompany insuranceCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		findView();
		initWearer();
		initData();
		initReceiver();
		// AppUtils.activityS gets this activity here and loses it again in onDestroy.
		AppUtils.activityS.add(this);
	}

	private void initWearer() {
		mWearer = LoveSdk.getLoveSdk().currentWearer;
		if (null != mWearer) {
			mImei = mWearer.imei;
		}
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldalia.kt.insurancepolicycheck");
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking under the name "I", paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("I");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("I");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case the activity ends before a check answer arrives.
		dismissProgressDlg();
		unregisterReceiver(receiver);
		AppUtils.activityS.remove(this);
	}

	private void initData() {
		showProgressDlg(getString(com.teldalia.kt.R.string.common_loading));
		SocketManager.addInsurancePolicyCheckPkg(mImei);
	}

	private void findView() {
		setTitle(getString(R.string.insurance_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		mBtnJoinORCheck = (TextView) findViewById(R.id.btn_join_or_check);
		mBtnJoinORCheck.setOnClickListener(this);
		// Hidden until updateUI runs for a result where insuring is not possible.
		mBtnJoinORCheck.setVisibility(View.GONE);
		mIvInsurance = (ImageView) findViewById(R.id.iv_advertisement);
	}

	// 根据保险单的检查情况更新UI
	private void updateUI() {
		if (canInsure) {
			mBtnJoinORCheck.setText(getString(R.string.insurance_join));
		} else {
			// Only this branch makes the button visible; the insurable branch sets only its text.
			mBtnJoinORCheck.setVisibility(View.VISIBLE);
			mBtnJoinORCheck.setText(getString(R.string.insurance_check));
		}
		// The network download runs off the main thread, and the result returns to the UI through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only an ad URL containing "http" is fetched; otherwise no download is attempted.
				if (insuranceCompany != null && insuranceCompany.adUrl != null && insuranceCompany.adUrl.contains("http")) {
					advImage = getImageBitmap(insuranceCompany.adUrl);
				} else {
					advImage = null;
				}
				if (advImage != null) {
					int width = advImage.getWidth();
					int height = advImage.getHeight();
					// Scales the height to keep the image's aspect ratio at the ImageView's width.
					// For example, a 600x300 image in a 720-pixel-wide view gets a height of
					// 300*720/600 = 360.
					mLayoutParams = new RelativeLayout.LayoutParams(
							mIvInsurance.getWidth(), (height * mIvInsurance
									.getWidth()) / width);
				} else {
					// With no ad, the dialog is closed here and a bundled default image is used
					// instead.
					dismissProgressDlg();
					advImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_false);
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (v.getId() == R.id.btn_join_or_check) {
			joinCheck();
		}
	}

	private void joinCheck() {
		if (!SocketUtils.hasNetwork(InsuranceActivity.this)) {
			Toast.makeText(InsuranceActivity.this,
					getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
			return;
		}
		// An insurable result goes to toShare. Otherwise LoveSdk must hold a policy with a
		// non-zero id and an IMEI before the check screen opens.
		if (canInsure) {
			toShare();
		} else {
			if (null != LoveSdk.getLoveSdk().insurancePolicy
					&& LoveSdk.getLoveSdk().insurancePolicy.getId() != 0
					&& null != LoveSdk.getLoveSdk().insurancePolicy.getImei()) {
				Intent intent = new Intent(InsuranceActivity.this,
						InsuranceCheckActivity.class);
				// CLEAR_TOP reuses an InsuranceCheckActivity already in the task and closes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// With no usable policy, the msg field is shown if set; otherwise the generic
				// load-failed text is shown.
				if (msg != "" && msg != null) {
					Toast.makeText(InsuranceActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(InsuranceActivity.this,
							getString(R.string.insurance_load_faild),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void toShare() {
	}
	private void toBack() {
		finish();
	}

	/**
	 * Returns null if the URL is malformed, the request fails, or the stream does not decode to an
	 * image.
	 */
	private Bitmap getImageBitmap(String url) {
		URL imgUrl = null;
		Bitmap bitmap = null;
		try {
			imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e1) {

		} catch (IOException e) {

		}
		return bitmap;
	}

	private void changeTextView() {
		dismissProgressDlg();
		// mLayoutParams is null when no ad has been downloaded, so the view keeps its layout size.
		if (null != mLayoutParams) {
			mIvInsurance.setLayoutParams(mLayoutParams);
			mIvInsurance.setImageBitmap(advImage);
		} else {
			mIvInsurance.setImageBitmap(advImage);
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.teldalia.kt.insurancepolicycheck")) {
				// Status "0" takes the new data and goes on to updateUI, which closes the dialog
				// later. Any other status closes the dialog right away. A non-empty msg extra is
				// toasted in both cases.
				if ("0".equals(intent.getStringExtra("status"))) {
					canInsure = LoveSdk.getLoveSdk().insuranceFlag;
					insuranceCompany = LoveSdk.getLoveSdk().insuranceCompany;
					updateUI();
				} else {
					dismissProgressDlg();
				}
				String msg = intent.getStringExtra("msg");
				if (null != msg && msg != "") {
					Toast.makeText(InsuranceActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				changeTextView();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through toBack without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
