/*
 * Lets the user query charge and data flow, either through two query buttons or by typing a number
 * into an edit text and sending it; a QueryChargePresenter handles the requests and updates this
 * screen through the IQueryChargeView callbacks. The intent's extras restore the presenter's state
 * after the views are looked up. updatePanel switches between the button panel and the input
 * panel, the presenter sets each button's enabled state, colour and text, and results land in the
 * charge, flow, hint and log text views. Recent numbers are saved on every pause and the presenter
 * is released in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IQueryChargeView;
import com.teldalia.kt.loc.presenter.QueryChargePresenter;
import com.teldalia.kt.loc.widget.SimpleListPopupWindow;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QueryChargeActivity extends CustomTitleBarActivity implements View.OnClickListener, IQueryChargeView, SimpleListPopupWindow.OnItemClick {

    private TextView mObjectName;
    private TextView mTvCharge;
    private TextView mTvFlow;
    private TextView mTvTimeHint;
    private RelativeLayout mQueryChargeRl;
    private RelativeLayout mQueryFlowRl;
    private TextView mBtnQCharge;
    private TextView mBtnQFlow;
    private ImageView mChangeToInput;
    private LinearLayout mBtnPanel;
    private ImageView mChangeToSel;
    private RelativeLayout mInputPanel;
    private TextView mBtnSend;
    private EditText mEditText;
    private TextView mQueryLogTv;
    private CustomProgressDialog dialog;
    private SimpleListPopupWindow mPopupWindow;


    private QueryChargePresenter queryChargePresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_charge);
        queryChargePresenter = new QueryChargePresenter(getApplicationContext(),this);
        findView();
        // Placed after findView so that callbacks such as updateObjectName find their views
        // assigned.
        queryChargePresenter.restoreFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page "QC" is opened here and closed in onPause, one pair per visible span.
        MobclickAgent.onPageStart("QC");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QC");
        MobclickAgent.onPause(this);
        // Saved on every pause rather than only in onDestroy, so the list is written each time the
        // screen leaves the foreground.
        queryChargePresenter.saveRecentNumbers();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after release; notifyDelayResetStatus checks isFinishing so it does
        // not reach the null presenter afterwards.
        queryChargePresenter.release();
        queryChargePresenter = null;
    }


    /**
     * Only the back button, the two query buttons, the two panel switches and send get listeners;
     * the text views are filled later by the presenter's update callbacks.
     */
    private void findView() {
        setTitle(getString(R.string.setting_queryf_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mObjectName = (TextView) findViewById(R.id.queryf_objectname);
        mTvCharge = (TextView) findViewById(R.id.queryf_charge_tv);
        mTvFlow = (TextView) findViewById(R.id.queryf_flow_tv);
        mTvTimeHint = (TextView) findViewById(R.id.queryf_hint);
        mQueryChargeRl = (RelativeLayout) findViewById(R.id.rl_queryf_charge);
        mQueryFlowRl = (RelativeLayout) findViewById(R.id.rl_queryf_flow);
        mBtnQCharge = (TextView) findViewById(R.id.btn_queryf_charge);
        mBtnQCharge.setOnClickListener(this);
        mBtnQFlow = (TextView) findViewById(R.id.btn_queryf_flow);
        mBtnQFlow.setOnClickListener(this);
        mChangeToInput = (ImageView) findViewById(R.id.btn_change_input);
        mChangeToInput.setOnClickListener(this);
        mBtnPanel = (LinearLayout) findViewById(R.id.ll_queryf_charge);
        mChangeToSel = (ImageView) findViewById(R.id.btn_change_sel);
        mChangeToSel.setOnClickListener(this);
        mInputPanel = (RelativeLayout) findViewById(R.id.rl_queryf_input);
        mBtnSend = (TextView) findViewById(R.id.btn_send_code);
        mBtnSend.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.queryf_et);
        mQueryLogTv = (TextView) findViewById(R.id.queryf_log);




    }

    @Override
    public void onClick(View v) {
        // The back button uses the library's id; every other branch uses this module's R ids.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.btn_queryf_charge) {
            queryChargePresenter.queryCharge();
        } else if (v.getId() == R.id.btn_queryf_flow) {
            queryChargePresenter.queryFlow();
        } else if (v.getId() == R.id.btn_change_input) {
            // Both panel switches only ask the presenter; it answers through updatePanel with the
            // visibilities to apply.
            queryChargePresenter.showNumberPanel();
        } else if (v.getId() == R.id.btn_change_sel) {
            queryChargePresenter.hidePanel();
        } else if (v.getId() == R.id.btn_send_code) {
            // Surrounding spaces are stripped, so "  12345 " is sent as "12345"; the edit text's
            // window token goes along with it.
            String smsNumber = mEditText.getText().toString().trim();
            queryChargePresenter.addNumberAndQuery(smsNumber,mEditText.getWindowToken());
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and the key is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(String str) {
        // Empty or null selections are ignored; otherwise the cursor moves to the end, for "12345"
        // to position 5.
        if (!TextUtils.isEmpty(str)){
            mEditText.setText(str);
            mEditText.setSelection(str.length());
        }
    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent intent) {

    }

    @Override
    public void updateObjectName(String name) {
        mObjectName.setText(name);
    }

    @Override
    public void dismissCustomProgressDialog() {
        // Dismisses only while the activity is not finishing and the dialog exists and is showing.
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void updateQueryChargeRlVisible(int visible) {
        mQueryChargeRl.setVisibility(visible);
    }

    @Override
    public void updateQueryFlowRlVisible(int visible) {
        mQueryFlowRl.setVisibility(visible);
    }

    @Override
    public void updateBtnQChargeUI(boolean isEnable, int color) {
        // The presenter supplies both state and colour, so enabled state and text colour always
        // change together.
        mBtnQCharge.setEnabled(isEnable);
        mBtnQCharge.setTextColor(color);
    }

    @Override
    public void updateBtnQChargeText(String text) {
        mBtnQCharge.setText(text);
    }

    @Override
    public void updateBtnQFlowUI(boolean isEnable, int color) {
        mBtnQFlow.setEnabled(isEnable);
        mBtnQFlow.setTextColor(color);
    }

    @Override
    public void updateBtnQFlowText(String text) {
        mBtnQFlow.setText(text);
    }

    @Override
    public void updateQueryLogTv(StringBuffer str) {
        // A StringBuffer is a CharSequence, so the log is shown as passed.
        mQueryLogTv.setText(str);
    }

    @Override
    public void updateBtnSendUI(boolean isEnable, int color) {
        mBtnSend.setEnabled(isEnable);
        mBtnSend.setTextColor(color);
    }

    @Override
    public void notifyShowPopup(List<String> list) {
        // A new popup is built from the given list on each call; this activity is its item
        // listener, so a chosen entry ends in onItemClick and fills the edit text.
        mPopupWindow = new SimpleListPopupWindow(this, list, this);
        if (!mPopupWindow.isShowing()) {
            // Anchored below the edit text, offset by Utils.dip2px(this, 5.0F) both horizontally
            // and vertically.
            mPopupWindow.showAsDropDown(mEditText, Utils.dip2px(this, 5.0F), Utils.dip2px(this, 5.0F));
        } else {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void updateTvChargeText(String text) {
        mTvCharge.setText(text);
    }

    @Override
    public void updateTvChargeColor(int color) {
        mTvCharge.setTextColor(color);
    }

    @Override
    public void updateTvFlowText(String text) {
        mTvFlow.setText(text);
    }

    @Override
    public void updateTvFlowColor(int color) {
        mTvFlow.setTextColor(color);
    }

    @Override
    public void updateTvTimeHintText(String text) {
        mTvTimeHint.setText(text);
    }

    @Override
    public void notifyDelayResetStatus() {
        // Skipped once finishing, since onDestroy may already have released and nulled the
        // presenter; otherwise the query state is reset before the buttons are refreshed from it.
        if (!isFinishing()) {
            queryChargePresenter.resetQueryState();
            queryChargePresenter.updateButtonsState();
        }
    }

    @Override
    public void updatePanel(int btnPanel, int inputPanel) {
        // Each argument is a View visibility constant, e.g. VISIBLE and GONE to show only the
        // button panel.
        mBtnPanel.setVisibility(btnPanel);
        mInputPanel.setVisibility(inputPanel);
    }

}
