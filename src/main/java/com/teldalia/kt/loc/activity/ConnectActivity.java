package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IConnectView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.ConnectPresenter;
import com.teldalia.kt.loc.video.rtc.AbardeenSignalClient;
import com.teldalia.kt.loc.video.rtc.IceServerManager;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.RtcCallingConnectionListener;
import com.teldalia.kt.loc.video.webrtc.RtcCallingStatus;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CircleImageView;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

public class ConnectActivity extends Activity implements View.OnClickListener,
		IConnectView, RtcCallingConnectionListener {
	private static final String TAG = ConnectActivity.class.getSimpleName();
	private static final int CONNECTION_REQUEST = 1;

	private ConnectPresenter connectPresenter;
	private TextView nameTextView;
	private CircleImageView object_icon;
	private LinearLayout inCommingView;
	private LinearLayout outGoingView;
	private TextView callStateTextView;
	private RelativeLayout answerBtn;
	private RelativeLayout hangupBtn;
	private LinearLayout func_ll;
	private RelativeLayout refuseBtn;
	private RelativeLayout reCallBtn;
	private boolean isCallToYou = false;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				switchFunctionButton(true);
				callStateTextView.setText(R.string.call_status_bareaded);
				break;

			case 2:
				streamID = playMakeCallSounds();
				break;
			default:
				break;
			}
		}
	};

	private static final Handler sharedHandler = new Handler();
	private RtcCalling calling;
	private boolean goToVideo;
	private Wearer mWearer;
	private Vibrator vibrator;

	protected int outgoing, streamID = -1;
	protected SoundPool soundPool;
	protected AudioManager audioManager;
	protected Ringtone ringtone;

	public static Intent createCallingIntent(Context context) {
		return new Intent(context, ConnectActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		outgoing = soundPool.load(this, R.raw.outgoing, 1);
		calling = One2OneRtcCallingMananger.getInstance().getCurrent();
		LoveSdk.getLoveSdk().pendingConnectActivity = false;
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_call_video);
		connectPresenter = new ConnectPresenter(getApplicationContext(),
				getClass().getName(), this);
		this.nameTextView = (TextView) findViewById(R.id.object_name);
		inCommingView = (LinearLayout) findViewById(R.id.incomeView);
		func_ll = (LinearLayout) findViewById(R.id.func_ll);
		outGoingView = (LinearLayout) findViewById(R.id.outcomeView);
		callStateTextView = (TextView) findViewById(com.teldalia.kt.R.id.callStateTextView);
		object_icon = (CircleImageView) findViewById(R.id.object_icon);

		Bitmap img = BitmapFactory
				.decodeResource(this.getResources(),
						com.teldalia.kt.R.drawable.default_img);
		Bitmap img_girl = BitmapFactory.decodeResource(this.getResources(),
				com.teldalia.kt.R.drawable.default_img_girl);
		mWearer = LoveSdk.getLoveSdk()
				.getWearerByImei(calling.getRemotePeer());
		if (mWearer != null) {
			if (LoveSdk.mHeadImgMap.get(mWearer.getWearerId()) != null) {
				object_icon.setImageBitmap(LoveSdk.mHeadImgMap.get(mWearer
						.getWearerId()));
			} else {
				if (mWearer.gender == 1) {
					object_icon.setImageBitmap(img);
				} else {
					object_icon.setImageBitmap(img_girl);
				}
			}
		} else {
			object_icon.setImageBitmap(img);
		}

		answerBtn = (RelativeLayout) findViewById(R.id.answerBtn);
		refuseBtn = (RelativeLayout) findViewById(R.id.refuseBtn);
		hangupBtn = (RelativeLayout) findViewById(R.id.hangupBtn);
		reCallBtn = (RelativeLayout) findViewById(R.id.reCallBtn);
		answerBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		hangupBtn.setOnClickListener(this);
		reCallBtn.setOnClickListener(this);

		if (calling == null) {
			resetToCallable(R.string.call_status_callover);
		} else {
			if (RtcCallingStatus.NEW == calling.getRtcCallingStatus()) {
				nameTextView.setText(LoveSdk.getLoveSdk().getWearerDisplayName(
						calling.getRemotePeer()));
				if (calling.isInitiator()) {
					calling.setRtcCallingStatus(RtcCallingStatus.OFFERING);
					switchFunctionButton(false);
					if (IceServerManager.getInstance().hasIceServers()) {
						offer();
					} else {
						((AbardeenSignalClient) calling.getSignalingClient())
								.sendGetIceServersCommand(null);
					}
					mHandler.sendEmptyMessageDelayed(2, 100);
				} else {
					calling.setRtcCallingStatus(RtcCallingStatus.WAITING_ANSWER);
					switchFunctionButton(true);
					callStateTextView.setText(R.string.call_status_bareaded);
					inCallTip();// 铃声或震动
				}
			} else {
				resetToCallable(R.string.call_status_callover);
			}

			calling.getSignalingClient().setRtcCallingConnectionListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (goToVideo) {
			goToVideo = false;
			resetToCallable(R.string.call_status_callover);
			calling.getSignalingClient().setRtcCallingConnectionListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		if (goToVideo == false) {
			calling.getSignalingClient().setRtcCallingConnectionListener(null);
		}
		connectPresenter.unregisterReceiver();
		connectPresenter = null;
		if (soundPool != null) {
			soundPool.release();
		}
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		stopViberate();
		super.onDestroy();
	}

	private void switchFunctionButton(boolean isIncommingMod) {
		if (isIncommingMod) {
			isCallToYou = true;
			inCommingView.setVisibility(View.VISIBLE);
			outGoingView.setVisibility(View.INVISIBLE);
			func_ll.setVisibility(View.INVISIBLE);
		} else {
			isCallToYou = false;
			inCommingView.setVisibility(View.INVISIBLE);
			outGoingView.setVisibility(View.VISIBLE);
		}
	}

	private void offer() {
		callStateTextView.setText(R.string.call_status_mainreaded);
		((AbardeenSignalClient) calling.getSignalingClient()).sendOffer();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.answerBtn) {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (null != activeNetInfo && activeNetInfo.isConnected()) {
				if (activeNetInfo.getTypeName().equalsIgnoreCase("WIFI")) {
					calling.setRtcCallingStatus(RtcCallingStatus.READY);
					switchFunctionButton(false);
					setHangupLayout();
					if (IceServerManager.getInstance().hasIceServers()) {
						toCallActivity();
					} else {
						((AbardeenSignalClient) calling.getSignalingClient())
								.sendGetIceServersCommand(null);
					}
				} else {
					new ConfirmDialog(this).createDialog(
							getString(R.string.call_without_wifi),
							getString(com.teldalia.kt.R.string.dialog_title),
							new ConfirmDialog.OnBttonClick() {

								@Override
								public void clickcan() {
									findViewById(R.id.reCallBtn).setVisibility(
											View.INVISIBLE);
									findViewById(R.id.hangupBtn)
											.setVisibility(View.INVISIBLE);
									callStateTextView
											.setText(R.string.call_status_refused);
									inCommingView.setVisibility(View.INVISIBLE);
									func_ll.setVisibility(View.INVISIBLE);
									outGoingView.setVisibility(View.INVISIBLE);
									new Thread() {
										public void run() {
											((AbardeenSignalClient) calling
													.getSignalingClient())
													.refuseOffer(calling);
											addVideoChatText(
													getString(R.string.call_status_refused),
													true);
											finish();
										}

									}.start();
								}

								@Override
								public void clickOK() {//继续呼叫
									calling.setRtcCallingStatus(RtcCallingStatus.READY);
									switchFunctionButton(false);
									setHangupLayout();
									if (IceServerManager.getInstance()
											.hasIceServers()) {
										toCallActivity();
									} else {
										((AbardeenSignalClient) calling.getSignalingClient())
												.sendGetIceServersCommand(null);
									}
								}

							}

					).show();
				}
			}

		} else if (v.getId() == R.id.hangupBtn) {
			callStateTextView.setText(R.string.call_status_callCanceled);
			outGoingView.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((AbardeenSignalClient) calling.getSignalingClient())
							.hangup(0,
									calling.getCallingId().getOfferId());
					addVideoChatText(
							getString(R.string.call_status_callCanceled), true);
					finish();
				}
			}, 1000);

		} else if (v.getId() == R.id.reCallBtn) {
			calling = One2OneRtcCallingMananger.getInstance()
					.createRtcCalling4Initiator(
							calling.getCallingId().getLocalPeer(),
							calling.getCallingId().getRemotePeer());
			calling.getSignalingClient().setRtcCallingConnectionListener(this);
			setHangupLayout();
			offer();
		} else if (v.getId() == R.id.refuseBtn) {
			findViewById(R.id.reCallBtn).setVisibility(View.INVISIBLE);
			findViewById(R.id.hangupBtn).setVisibility(View.INVISIBLE);
			callStateTextView.setText(R.string.call_status_refused);
			inCommingView.setVisibility(View.INVISIBLE);
			func_ll.setVisibility(View.INVISIBLE);
			outGoingView.setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((AbardeenSignalClient) calling.getSignalingClient())
							.refuseOffer(calling);
					addVideoChatText(
							getString(R.string.call_status_refused), 
							true);
					finish();
				}
			}, 1000);
		}
	}

	private void resetToCallableLayout(int textResource) {
		callStateTextView.setText(textResource);
		setCallableLayout();
	}

	private void resetToCallable(int textResource) {
		callStateTextView.setText(textResource);
		switchFunctionButton(false);
		setCallableLayout();
	}

	private void inCallingToCallable(int textResource) {
		callStateTextView.setText(textResource);
		switchFunctionButton(false);
		setCallableLayout();
	}

	private void setHangupLayout() {
		findViewById(R.id.reCallBtn).setVisibility(View.GONE);
		findViewById(R.id.hangupBtn).setVisibility(View.VISIBLE);
	}

	private void setCallableLayout() {
		findViewById(R.id.hangupBtn).setVisibility(View.GONE);
	}

	@Override
	public void onStatusChanged(final RtcCallingStatus newStatus,
			final String arguments) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (newStatus) {
				case OFFERING:
					callStateTextView.setText(R.string.call_status_connecting);
					break;
				case OFFERING_FAILURE:

					if ("OFFLINE".equals(arguments)) {
						callStateTextView
								.setText(R.string.call_status_calleeOffline);
						findViewById(R.id.reCallBtn).setVisibility(View.GONE);
						findViewById(R.id.hangupBtn).setVisibility(View.GONE);
						outGoingView.setVisibility(View.GONE);
						addVideoChatText(
								getString(R.string.call_status_calleeOffline),
								false);
						finish();
						Toast.makeText(
								ConnectActivity.this,
								getString(R.string.call_status_calleeOffline),
								Toast.LENGTH_SHORT).show();
					} else if ("REFUSE"
							.equals(arguments)) {
						callStateTextView
								.setText(R.string.call_status_calleeRefuse);
						inCommingView.setVisibility(View.GONE);
						outGoingView.setVisibility(View.GONE);
						addVideoChatText(
								getString(R.string.call_status_calleeRefuse),
								false);
						finish();
						Toast.makeText(
								ConnectActivity.this,
								getString(R.string.call_status_calleeRefuse),
								Toast.LENGTH_SHORT).show();
					} else if ("BUSY"
							.equals(arguments)) {
						callStateTextView
								.setText(R.string.call_status_callee_busy);
						inCommingView.setVisibility(View.GONE);
						addVideoChatText(
								getString(R.string.call_status_callee_busy),
								false);
						finish();
						Toast.makeText(ConnectActivity.this,
								getString(R.string.call_status_callee_busy),
								Toast.LENGTH_SHORT).show();

					} else {
						resetToCallableLayout(R.string.call_status_offer_fail);
					}
					break;
				case READY:
					toCallActivity();
					break;
				case HANGUP_BY_PEER:
					if ("ANSWER_TIMEOUT".equals(arguments)) {
						switchFunctionButton(false);
						findViewById(R.id.reCallBtn).setVisibility(View.GONE);
						findViewById(R.id.hangupBtn).setVisibility(View.GONE);
						callStateTextView
								.setText(R.string.call_status_answerTimeout);
						addVideoChatText(
								getString(R.string.call_status_answerTimeout),
								false);
						finish();
					} else if ("CANCEL".equals(arguments)) {
						switchFunctionButton(false);
						findViewById(R.id.reCallBtn).setVisibility(View.GONE);
						findViewById(R.id.hangupBtn).setVisibility(View.GONE);
						callStateTextView
								.setText(R.string.call_status_canceledByCaller);
						addVideoChatText(
								getString(R.string.call_status_canceledByCaller),
								false);
						finish();
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void newCallingIncoming(RtcCalling calling) {
		this.calling = calling;
		this.calling.getSignalingClient().setRtcCallingConnectionListener(this);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onStatusChangingTimeOut(final RtcCallingStatus oldStatus,
			final RtcCallingStatus newStatus, String arguments) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (RtcCallingStatus.OFFERING == oldStatus) {
					switchFunctionButton(false);
					callStateTextView.setText(R.string.call_status_timeout);
					findViewById(R.id.reCallBtn).setVisibility(View.GONE);
					findViewById(R.id.hangupBtn).setVisibility(View.GONE);
					((AbardeenSignalClient) calling.getSignalingClient())
							.hangup(1, calling
									.getCallingId().getOfferId());
					addVideoChatText(
							getString(R.string.call_status_timeout), false);
					finish();
				}
			}
		});
	}

	private void toCallActivity() {
		goToVideo = true;
		startActivityForResult(new Intent(this, CallActivity.class),
				CONNECTION_REQUEST);
		if (soundPool != null) {
			soundPool.stop(streamID);
		}
		if (ringtone != null) {
			ringtone.stop();
		}
		stopViberate();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RtcCallingStatus.HANGUP_BY_PEER == calling
					.getRtcCallingStatus()
					|| RtcCallingStatus.HANGUP == calling.getRtcCallingStatus()) {
				ret = super.onKeyDown(keyCode, event);
			} else {

				com.teldalia.kt.loc.video.ui.ConfirmDialog.newInstance(getString(R.string.call_status_exit),
						new com.teldalia.kt.loc.video.ui.ConfirmDialog.Listener() {

							@Override
							public void onConfirm() {
								if (isCallToYou) {
									findViewById(R.id.reCallBtn)
											.setVisibility(View.INVISIBLE);
									findViewById(R.id.hangupBtn)
											.setVisibility(View.INVISIBLE);
									callStateTextView
											.setText(R.string.call_status_refused);
									inCommingView
											.setVisibility(View.INVISIBLE);
									func_ll.setVisibility(View.INVISIBLE);
									outGoingView
											.setVisibility(View.INVISIBLE);
									((AbardeenSignalClient) calling
											.getSignalingClient())
											.refuseOffer(calling);
									addVideoChatText(
											getString(R.string.call_status_refused),
											true);
									finish();
								} else {
									callStateTextView
											.setText(R.string.call_status_callCanceled);
									outGoingView.setVisibility(View.GONE);
									((AbardeenSignalClient) calling
											.getSignalingClient())
											.hangup(0,
													calling.getCallingId()
															.getOfferId());
									addVideoChatText(
											getString(R.string.call_status_callCanceled),
											true);
									finish();
								}
							}

						}).show(getFragmentManager(),
						com.teldalia.kt.loc.video.ui.ConfirmDialog.class.getName());
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == CONNECTION_REQUEST) {
			Log.d(TAG, "Return: " + resultCode);
			setResult(resultCode);
		}
		if (resultCode == 11) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (data != null
							&& !TextUtils.isEmpty(data
									.getStringExtra("duration"))) {
						addVideoChatText(
								getString(R.string.call_duration)
										+ " "
										+ data.getStringExtra("duration"),
								false);
					}
					finish();
				}
			}, 1000);
		} else if (resultCode == 22) {
			callStateTextView.setText(R.string.call_status_callCanceled);
			outGoingView.setVisibility(View.GONE);
			((AbardeenSignalClient) calling.getSignalingClient()).hangup(
					0, calling.getCallingId().getOfferId());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					addVideoChatText(
							getString(R.string.call_status_callCanceled), false);
					finish();
				}
			}, 1000);
		}
	}

	private void addVideoChatText(String text, boolean sendMessage) {
		if (mWearer == null || calling == null) {
			return;
		}
		String nickname = Utils.getStringSharedPreferences(this, "key_nameex",
				SocketManager.loginMethod);
		ChatBean b;
		if (calling.isInitiator()) {
			b = new ChatBean(0, mWearer.imei, nickname,
					1, 1L, System.currentTimeMillis(), 1,
					8);
			b.setSendState(2);
		} else {
			b = new ChatBean(0, mWearer.imei, nickname,
					0, 1L, System.currentTimeMillis(), 1,
					8);
			b.setHasRead(1);
		}
		b.setContent(text);
		b.setVoiceType(8);
		final ChatBean chatBean = b;
		LoveAroundDataBase.getInstance(this).insertVoice(this, b,
				new LoveAroundDataBase.InotifyDBhasChange() {

					@Override
					public void onChange(Object... arg0) {
						SendBroadcasts.receiverVoiceOk(SocketManager.context,
								chatBean);
					}

					@Override
					public void err(int... arg0) {
					}
				});
	}

	@Override
	public void notifyGo2CallActivity() {
		if (calling.isInitiator()) {
			((AbardeenSignalClient) calling.getSignalingClient()).sendOffer();
		} else {
			toCallActivity();
		}

	}

	@Override
	public void notifyShowKat(String msg) {
		showKot(this, msg);
	}

	public void showKot(final Context context, String msg) {
		LoveSdk.getLoveSdk().playReminder();
		if (TextUtils.isEmpty(msg)) {
			com.teldalia.kt.utils.Log.i("tag", "被踢 msg is null");
			Dialog colourDialog = new ConfirmDialog(
					context)
					.createDialog(
							context.getString(com.teldalia.kt.R.string.dialog_err_more_user_login),
							context.getString(com.teldalia.kt.R.string.dialog_err_title),
							context.getString(com.teldalia.kt.R.string.dialog_err_login),
							context.getString(com.teldalia.kt.R.string.dialog_err_exit),
							new ConfirmDialog.OnBttonClick() {
								@Override
								public void clickcan() {
									AppUtils.removeAllActivitys();
									AppUtils.removeTopActivitys();
									PreferenceUtil.setExitState(context, true);
									System.exit(0);
								}

								@Override
								public void clickOK() {
									SendBroadcasts.sendBoastcasts(
											"com.teldalia.kt.relogin", context);
									Utils.setSharedPreferencesAll(context,
											false, "key_kot",
											SocketManager.loginMethod);
								}

							});
			colourDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			colourDialog.show();
			colourDialog.setCancelable(false);

		}
	}

	@Override
	public void notifyGo2LoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void inCallTip() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// 响铃
			playIncomingSound();
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			// 震动
			startVibrate();
		}
	}

	protected int playMakeCallSounds() {
		try {
			// Play outgoing sound.
			float volume = (float) (audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING));
			float volumeRatio = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_RING)
					/ volume;
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);
			return soundPool.play(outgoing, 0.3F, 0.3F, 1, -1, 1);
		} catch (Exception e) {
		}
		return -1;
	}

	private void playIncomingSound() {
		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		audioManager.setSpeakerphoneOn(true);
		ringtone = RingtoneManager.getRingtone(this, uri);
		ringtone.play();
	}

	private void startVibrate() {
		if (vibrator == null)
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// 延时1秒后震动1.4秒，从下标0开始循环
		long[] pattern = { 1000, 1400 };
		vibrator.vibrate(pattern, 0);
	}

	private void stopViberate() {
		if (vibrator != null)
			vibrator.cancel();
	}

}
