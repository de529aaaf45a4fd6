/*
 * Lets the user sign on a SignatureBoardView drawn over an optional background picture taken from
 * the "picBytes" intent extra. Save goes to SignaturePresenter only once the board has been drawn
 * on. The presenter then calls updateSbView to have the board bitmap written into its stream, and
 * notifyToBack to return its intent and close. Cancel only clears the board.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISignatureView;
import com.teldalia.kt.loc.presenter.SignaturePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.widget.SignatureBoardView;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends CustomTitleBarActivity implements View.OnClickListener, ISignatureView {

	private SignaturePresenter signaturePresenter;

	private SignatureBoardView sbView;

	private TextView mBtnSave, mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		// The presenter gets the application context rather than the activity, and this activity
		// as its view; onDestroy releases it and drops the reference.
		signaturePresenter = new SignaturePresenter(this.getApplicationContext(), this);
		findView();
		setOnClickListener();
		AppUtils.activityS.add(this);
	}

	private void setOnClickListener() {
		mBtnSave.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	private void findView() {
		this.setTitle(getString(R.string.insure_signature_title));
		this.mLeftImageView.setVisibility(View.VISIBLE);
		this.mLeftImageView.setOnClickListener(this);

		Bitmap bit = null;
		Intent intent = getIntent();
		byte[] picBytes = intent.getByteArrayExtra("picBytes");
		// A missing or empty extra leaves bit null, so the board gets a null background.
		if (picBytes != null && picBytes.length > 0) {
			bit = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
		}

		this.mBtnSave = (TextView) findViewById(R.id.btn_signature_save);
		this.mBtnCancel = (TextView) findViewById(R.id.btn_signature_cancel);

		this.sbView = (SignatureBoardView) findViewById(R.id.signature_draw);
		sbView.setBackgroundBitmap(bit);
		sbView.setTextView(getString(R.string.insurance_signaturehint));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			// 返回键
			this.toBack();
		} else if (v.getId() == R.id.btn_signature_save) {
			// While isClean is set, nothing is sent and only the hint toast appears.
			if (!sbView.isClean) {
				signaturePresenter.sendSignature();
			} else {
				Toast.makeText(this, getString(R.string.insure_signature_hint), Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (v.getId() == R.id.btn_signature_cancel) {
			sbView.clean();
		}
	}

	private void toBack() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without calling setResult, so the caller gets no signature intent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signaturePresenter.release();
		signaturePresenter = null;
		AppUtils.activityS.remove(this);
	}

	@Override
	public void notifyToBack(Intent intent) {
		// Result code 1 returns the intent that the presenter built.
		this.setResult(1, intent);
		this.finish();
	}

	@Override
	public void updateSbView(ByteArrayOutputStream stream) {
		// Fills the stream the presenter supplies; PNG is lossless, so the quality value of 100
		// does not change the output.
		sbView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
	}

}
