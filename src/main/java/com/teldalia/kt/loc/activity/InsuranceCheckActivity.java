/*
 * Asks the user for the insured person's ID number and opens InsuranceInfoActivity only when it
 * matches the number held in LoveSdk's insurancePolicy. An empty entry and a mismatch each show
 * their own hint toast. A match also finishes this screen, so going back does not return to it.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 投保查看入口界面。
 *
 */
public class InsuranceCheckActivity extends CustomTitleBarActivity {

	private EditText mEditID;

	private TextView mCheckInsure;

	private InsurancePolicy mInsurancePolicy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_check);
		findView();
		AppUtils.activityS.add(this);
	}

	private void findView() {
		setTitle(getString(R.string.insure_check_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mEditID = (EditText) findViewById(R.id.insure_check_babyid);
		mCheckInsure = (TextView) findViewById(R.id.btn_check_insure);

		mCheckInsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The entry is trimmed first, so leading and trailing spaces never count against
				// the match.
				String idStr = mEditID.getText().toString().trim();
				// An empty or all-space entry goes to the hint2 toast without reading the policy.
				if (idStr != "" && idStr.length() > 0) {
					mInsurancePolicy = LoveSdk.getLoveSdk().insurancePolicy;
					// Reads LoveSdk's insurancePolicy at tap time; the whole ID number must
					// match to pass.
					if (mInsurancePolicy.getInsuredIdCardNo().equals(idStr)) {
						Intent intent = new Intent(
								InsuranceCheckActivity.this,
								InsuranceInfoActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(InsuranceCheckActivity.this,
								getString(R.string.insure_check_checkhint3),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(InsuranceCheckActivity.this,
							getString(R.string.insure_check_checkhint2),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The title bar back arrow and the back key both end the screen through toBack.
		mLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toBack();
			}
		});
	}

	private void toBack() {
		finish();
	}
	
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
	public void onResume() {
		super.onResume();
		// Umeng page tracking under the name "IC", closed again in onPause.
		MobclickAgent.onPageStart("IC");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IC");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the AppUtils.activityS.add made in onCreate.
		AppUtils.activityS.remove(this);
	}

}
