/*
 * Lets the user pick a quick schedule template and submit the choice. FastTemplatePresenter loads
 * the stored settings before the views exist, and once findView has bound the three check-mark
 * images it reports the current choice through updateSelectTemplate. Each template row opens
 * TemplateActivity with its own type extra, and a result code equal to one of those types makes
 * the presenter reload. The right title text submits the settings, and the presenter reports
 * progress and errors through the dialog and toast callbacks.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IFastTemplateView;
import com.teldalia.kt.loc.presenter.FastTemplatePresenter;

public class FastTemplateActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,IFastTemplateView {

	private RelativeLayout easy_template_rl;
	private RelativeLayout mSemesterRl;
	private RelativeLayout mVocationRl;
	private ImageView choose_easy_template;
	private ImageView mSemesterTemplate;
	private ImageView mVocationTemplate;
	/**
	 * Holds the intent for the template screen most recently opened.
	 */
	private Intent mIntent;

	private FastTemplatePresenter fastTemplatePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_template);

		// The presenter receives this activity's class name along with the application context and
		// the view callbacks.
		fastTemplatePresenter = new FastTemplatePresenter(getApplicationContext(), this.getClass().getName(), this);
		// Settings are loaded before findView, so the presenter already has data when
		// updateTemplateSelection runs at the end of findView.
		fastTemplatePresenter.loadSettings();
		findView();
	}

	private void findView() {
		centerView.setText(R.string.shortcut_setting);

		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(R.string.empty));
		// The right title text is the submit control; tapping it calls submitSettings.
		rightViewText.setOnClickListener(this);

		choose_easy_template = (ImageView) findViewById(R.id.choose_easy_template);
		mSemesterTemplate = (ImageView) findViewById(R.id.choose_semester_template);
		mVocationTemplate = (ImageView) findViewById(R.id.choose_vocation_template);
		easy_template_rl = (RelativeLayout) findViewById(R.id.easy_template_rl);
		mSemesterRl = (RelativeLayout) findViewById(R.id.semester_template_rl);
		mVocationRl = (RelativeLayout) findViewById(R.id.vocation_template_rl);

		easy_template_rl.setOnClickListener(this);
		mSemesterRl.setOnClickListener(this);
		mVocationRl.setOnClickListener(this);

		// Called last, after the three check-mark images are bound, because the presenter responds
		// through updateSelectTemplate, which touches them.
		fastTemplatePresenter.updateTemplateSelection();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (view.getId() == R.id.easy_template_rl) {
			mIntent = new Intent(FastTemplateActivity.this, TemplateActivity.class);
			// Rows map to type extras 4 for easy, 1 for semester and 2 for vacation, each opened
			// with request code 200.
			mIntent.putExtra("type", 4);
			startActivityForResult(mIntent, 200);
		} else if (view.getId() == R.id.semester_template_rl) {
			mIntent = new Intent(FastTemplateActivity.this, TemplateActivity.class);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, 200);
		} else if (view.getId() == R.id.vocation_template_rl) {
			mIntent = new Intent(FastTemplateActivity.this, TemplateActivity.class);
			mIntent.putExtra("type", 2);
			startActivityForResult(mIntent, 200);
		} else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText){
			fastTemplatePresenter.submitSettings();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; only result codes 4, 1 or 2 trigger a reload, so
		// RESULT_OK (-1) or RESULT_CANCELED (0) leaves the screen as it was.
		if (resultCode == 4 || resultCode == 1 || resultCode == 2) {
			fastTemplatePresenter.reloadSettings();
		}
	}

	private void toBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any open progress dialog is dismissed before the presenter is released and dropped.
		dismissProgressDlg();
		fastTemplatePresenter.release();
		fastTemplatePresenter = null;
	}

	@Override
	public void notifyShowDialog(String warningText) {
		showProgressDlg(warningText);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void updateSelectTemplate(int selected) {
		// A value of 0 is VISIBLE and 4 is INVISIBLE, which keeps each mark's space so the rows do
		// not shift. Selection 1 marks easy, 3 marks semester and 4 marks vacation; 2 and 5 hide
		// all three marks, and any other value leaves them unchanged.
		switch (selected) {
		case 1:
			choose_easy_template.setVisibility(0);
			mSemesterTemplate.setVisibility(4);
			mVocationTemplate.setVisibility(4);
			break;
		case 2:
			choose_easy_template.setVisibility(4);
			mSemesterTemplate.setVisibility(4);
			mVocationTemplate.setVisibility(4);
			break;
		case 3:
			choose_easy_template.setVisibility(4);
			mSemesterTemplate.setVisibility(0);
			mVocationTemplate.setVisibility(4);
			break;
		case 4:
			choose_easy_template.setVisibility(4);
			mSemesterTemplate.setVisibility(4);
			mVocationTemplate.setVisibility(0);
			break;
		case 5:
			choose_easy_template.setVisibility(4);
			mSemesterTemplate.setVisibility(4);
			mVocationTemplate.setVisibility(4);
			break;
		default:
			break;
		}
	}
}
