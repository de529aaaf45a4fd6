/*
 * Edits a wearer's location alert (home and school addresses, home arrival time, school in and out
 * times, and to-school days) as the view half of a presenter pair. Clicks and dialog results are
 * forwarded to LocationAlertPresenter, which calls back through the update and notify methods to
 * fill the text views, show dialogs or toasts, and close the screen. Addresses come back from
 * LocationAlertAmapActivity started for a result, times come from a TimePickerDialog, and the
 * to-school days come from a week dialog. On save, the current text of all six rows goes to the
 * presenter.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ILocationAlertView;
import com.teldalia.kt.loc.presenter.LocationAlertPresenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;

import java.util.Map;

/**
 * Location Alert Activity
 *
 */
public class LocationAlertActivity extends CustomTitleBarActivity implements
		View.OnClickListener, ILocationAlertView ,MyDialog.OnMyDialogListener {
	/**
	 * Request code: select home address
	 */
	private static final int SELECT_HOME_ADDRESS = 110;
	/**
	 * Request code: select school address
	 */
	private static final int SELECT_SCHOOL_ADDRESS = 111;

	/*****************************presenter**********************************/
	private LocationAlertPresenter locationAlertPresenter;

	/*****************************data**********************************/
	private TextView mTvHomeAddress;
	private TextView mTvInHomeTime;
	private TextView mTvSchoolAddress;
	private TextView mTvInSchoolTime;
	private TextView mTvOutSchoolTime;
	/**
	 * Shows the to-school day selection as text; the presenter sets it through
	 * updateTvToSchoolTime, and the text is read back on save.
	 */
	private TextView mTvToSchoolTime;
	/**
	 * Reused for each address-picker launch; only the latest intent is kept.
	 */
	private Intent intent;
	/**
	 * Holds the week dialog built by the most recent notifyMyDialog, so doOk and doCancel act on
	 * that same instance.
	 */
	private MyDialog mLocAlertDialog;

	/**
	 * Call back function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localert_edit);
		/*************************** presenter ***********************************/
		locationAlertPresenter = new LocationAlertPresenter(getApplicationContext(), this);

		// Views must be bound before the presenter loads, because its callbacks write into these
		// text views.
		findView();
		locationAlertPresenter.loadAlertData();
		locationAlertPresenter.resetDefaults();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog the presenter may have left open, before the presenter is
		// released.
		dismissProgressDlg();
		locationAlertPresenter.onDestroy();
		// After this the presenter is gone, so listener code reached after destroy would have
		// nothing to call.
		locationAlertPresenter = null;
	}

	/**
	 * Init Activity
	 */
	private void findView(){
		// set up title
		setTitle(getResources().getString(com.teldalia.kt.R.string.locationalert_title));

		// The title-bar views come from CustomTitleBarActivity; both title buttons share this
		// activity's onClick.
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);

		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.btn_save));
		rightViewText.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.rl_localert_home)).setOnClickListener(this);
		mTvHomeAddress = (TextView) findViewById(R.id.localert_homeaddress);

		((RelativeLayout) findViewById(R.id.rl_localert_hometime)).setOnClickListener(this);
		mTvInHomeTime = (TextView) findViewById(R.id.localert_hometime);

		((RelativeLayout) findViewById(R.id.rl_localert_school)).setOnClickListener(this);
		mTvSchoolAddress = (TextView) findViewById(R.id.localert_schooladdress);

		((RelativeLayout) findViewById(R.id.rl_localert_inschooltime)).setOnClickListener(this);
		mTvInSchoolTime = (TextView) findViewById(R.id.localert_inschooltime);

		((RelativeLayout) findViewById(R.id.rl_localert_outschooltime)).setOnClickListener(this);
		mTvOutSchoolTime = (TextView) findViewById(R.id.localert_outschooltime);

		((RelativeLayout) findViewById(R.id.rl_localert_toschooltime)).setOnClickListener(this);
		mTvToSchoolTime = (TextView) findViewById(R.id.localert_toschooltime);
	}

	/**
	 * All kinds of button's listener
	 */
	@Override
	public void onClick(View v) {
		// Branches on view id: the title-bar ids come from the shared R, and the row ids come from
		// this module's R.
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (v.getId() == R.id.rl_localert_home) {
			intent = new Intent(this,
					LocationAlertAmapActivity.class);
			// The presenter adds the current home location to the intent, and the chosen address
			// comes back in onActivityResult under SELECT_HOME_ADDRESS.
			startActivityForResult(locationAlertPresenter.putHomeLocation(intent), SELECT_HOME_ADDRESS);
		} else if (v.getId() == R.id.rl_localert_hometime) {
			setTime(mTvInHomeTime);
		} else if (v.getId() == R.id.rl_localert_school) {
			intent = new Intent(this,
					LocationAlertAmapActivity.class);
			startActivityForResult(locationAlertPresenter.putSchoolLocation(intent), SELECT_SCHOOL_ADDRESS);
		} else if (v.getId() == R.id.rl_localert_inschooltime) {
			setTime(mTvInSchoolTime);
		} else if (v.getId() == R.id.rl_localert_outschooltime) {
			setTime(mTvOutSchoolTime);
		} else if (v.getId() == R.id.rl_localert_toschooltime) {
			// The presenter builds the week selection and calls back notifyMyDialog to show it.
			locationAlertPresenter.showWeekDialog();
		} else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			// Passes the trimmed row texts in a fixed order: home address, home time, school
			// address, in-school time, out-school time, to-school days.
			locationAlertPresenter.onSaveClick(mTvHomeAddress.getText().toString().trim(),
					mTvInHomeTime.getText().toString().trim(),
					mTvSchoolAddress.getText().toString().trim(),
					mTvInSchoolTime.getText().toString().trim(),
					mTvOutSchoolTime.getText().toString().trim(),
					mTvToSchoolTime.getText().toString().trim());
		}
	}

	/**
	 * Set Time
	 */
	@SuppressLint("InlinedApi")
	private void setTime(final View v) {
		TimePickerDialog dialog = null;
		int currentHour = 0;
		int currentMinute = 0;
		// Parses "HH:MM" as the picker's start value, e.g. "07:30" becomes "0730", giving hour 7
		// and minute 30; any other length after removing colons, e.g. "7:30" to "730", starts the
		// picker at 0:00.
		String arr = ((TextView) v).getText().toString().trim();
		arr = arr.replace(":", "");
		if (!"".equals(arr) && arr.length() == 4) {
			currentHour = Integer.parseInt(arr.substring(0, 2));
			currentMinute = Integer.parseInt(arr.substring(2, 4));
		}

		// A 24-hour picker; the chosen time is formatted by Utils and written back into the same
		// view, where save reads it.
		dialog = new TimePickerDialog(this,
				TimePickerDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						((TextView) v).setText(Utils.getFormartTime(hourOfDay,minute));
					}
				}, currentHour, currentMinute, true);
		dialog.show();
	}

	/**
	 * Call back function
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepted picks change anything, and the address comes from the "address" extra. The
		// whole result intent also goes to the presenter, so it can read any other extras.
		if (resultCode == RESULT_OK) {
			String addrs = data.getStringExtra("address");
			if (requestCode == SELECT_HOME_ADDRESS) {
				mTvHomeAddress.setText(addrs);
				locationAlertPresenter.onHomeAddressPicked(addrs, data);
			} else if (requestCode == SELECT_SCHOOL_ADDRESS) {
				mTvSchoolAddress.setText(addrs);
				locationAlertPresenter.onSchoolAddressPicked(addrs, data);
			}
		}
	}

	/**
	 * Back Org Activity
	 */
	private void toBack() {
		finish();
	}

	/**
	 * Call back function : back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			// Consumes back by finishing directly instead of passing the key to the superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void doOk() {
		// The dialog's selection map goes to the presenter before the dialog closes, and the
		// presenter then refreshes the to-school text.
		locationAlertPresenter.setWeekStatus(mLocAlertDialog.getMap());
		if (null != mLocAlertDialog && mLocAlertDialog.isShowing()) {
			mLocAlertDialog.dismiss();
		}
		locationAlertPresenter.updateToSchoolText();
	}

	@Override
	public void doCancel() {
		if (null != mLocAlertDialog && mLocAlertDialog.isShowing()) {
			mLocAlertDialog.dismiss();
		}
	}

	@Override
	public void notifyMyDialog(Map<String, Integer> weeksMap) {
		// Each call builds a new dialog and replaces the field; this activity is its listener, so
		// doOk and doCancel handle its buttons.
		mLocAlertDialog = new MyDialog(this).createDialog(
				getString(com.teldalia.kt.R.string.dialog_title), weeksMap);
		mLocAlertDialog.setMyDialogListener(this);
		mLocAlertDialog.show();
	}

	@Override
	public void notifyShowDialog(String message) {
		showProgressDlg(message);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyShowMyDialog(Wearer wearer) {
		// A confirmation dialog with its own listener; OK asks the presenter to send the
		// attendance query, and either button closes it.
		final MyDialog mDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title),
				getString(R.string.localert_setonhint));

		mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

			@Override
			public void doOk() {
				locationAlertPresenter.sendAttendanceQuery();
				mDialog.dismiss();
			}

			@Override
			public void doCancel() {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	@Override
	public void updateTvInHomeTime(String time) {
		// The update methods are called by the presenter to put loaded or default values into the
		// rows.
		mTvInHomeTime.setText(time);
	}

	@Override
	public void updateTvInSchoolTime(String time) {
		mTvInSchoolTime.setText(time);
	}

	@Override
	public void updateTvOutSchoolTime(String time) {
		mTvOutSchoolTime.setText(time);
	}

	@Override
	public void updateTvHomeAddress(String address) {
		mTvHomeAddress.setText(address);
	}

	@Override
	public void updateTvSchoolAddress(String address) {
		mTvSchoolAddress.setText(address);
	}

	@Override
	public void updateTvToSchoolTime(String time) {
		mTvToSchoolTime.setText(time);
	}

	@Override
	public void notifyToBack() {
		finish();
	}
}
