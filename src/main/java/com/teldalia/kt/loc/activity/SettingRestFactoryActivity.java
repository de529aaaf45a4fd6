/*
 * Shows a reset-to-factory screen for the current wearer, with a single action button that is
 * routed through SettingRestFactoryPresenter. Pressing the button only asks the presenter to start
 * the flow. The presenter then drives the screen through the view callbacks: a progress dialog,
 * toasts, closing the screen, and a confirmation dialog. Confirming that dialog is what calls
 * requestReset. The layout is adjusted once in findView, based on the current wearer's imei.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingRestFactoryView;
import com.teldalia.kt.loc.presenter.SettingRestFactoryPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.FunUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingRestFactoryActivity extends CustomTitleBarActivity implements
		View.OnClickListener, ISettingRestFactoryView {
    /**
     * Created in onCreate with the application context and released in onDestroy; every button
     * press and dialog choice goes through it.
     */
    private SettingRestFactoryPresenter settingRestFactoryPresenter;
	private TextView mBtnRestFactory, mResetHint2;
	private LinearLayout mAppPart;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_reset_factory);
        settingRestFactoryPresenter = new SettingRestFactoryPresenter(getApplicationContext(), this);

		findView();
		AppUtils.activityS.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RF"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RF");
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		setTitle(getString(R.string.set_watchfactory_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		// This screen has no save action, so the right-hand title text is hidden.
		rightViewText.setVisibility(View.GONE);

		mBtnRestFactory = (TextView) findViewById(R.id.btn_restfactory);
		mBtnRestFactory.setOnClickListener(this);

		mAppPart = (LinearLayout) findViewById(R.id.app_part);
		mResetHint2 = (TextView) findViewById(R.id.reset_hint2);

		// The current wearer's imei decides the layout. When FunUtils.isTrackerSupportOSReset
		// accepts it, the app section is hidden and hint7 is appended to the hint2 text; otherwise
		// the layout stays as inflated.
		String imei = LoveSdk.getLoveSdk().getCurrentWearer().imei;
		if (FunUtils.isTrackerSupportOSReset(imei)) {
			mAppPart.setVisibility(View.GONE);
			mResetHint2.setText(getString(R.string.set_factory_hint2) + getString(R.string.set_factory_hint7));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_restfactory) {
            // The button does not reset anything itself; the presenter decides what to show first.
            settingRestFactoryPresenter.showResetDialog();
		} else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}
	
	private void toBack() {
	    finish();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        settingRestFactoryPresenter.onDestroy();
        settingRestFactoryPresenter = null;
        AppUtils.activityS.remove(this);
    }

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// 4 is KeyEvent.KEYCODE_BACK; the screen finishes itself and reports the key as not
		// handled.
		if (paramInt == 4) {
			toBack();
			return false;
		} 
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

    @Override
    public void notifyShowDialog(String content) {
        showProgressDlg(content);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String content) {
        Toast.makeText(SettingRestFactoryActivity.this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void notifyShowSettingDialog() {
        // The dialog is built on the activity rather than the application context, because a
        // dialog needs an activity window to attach to.
        final MyDialog settingDialog = new MyDialog(SettingRestFactoryActivity.this).createDialog(getString(R.string.set_watchfactory_title), getString(R.string.set_watchfactory_hint));
        settingDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

            @Override
            public void doOk() {
                // OK closes the dialog and then asks the presenter to reset; Cancel only closes it
                // and sends nothing to the presenter.
                if (settingDialog != null && settingDialog.isShowing()) {
                    settingDialog.dismiss();
                }

                settingRestFactoryPresenter.requestReset();
            }

            @Override
            public void doCancel() {
                if (settingDialog != null && settingDialog.isShowing()) {
                    settingDialog.dismiss();
                }
            }
        });
        settingDialog.show();
    }
}
