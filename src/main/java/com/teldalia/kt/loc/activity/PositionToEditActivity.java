/*
 * Edit screen for one location's name and address. The presenter reads the intent extras and fills
 * the fields through updateEditName and updateEditPosition. Tapping the address asks the presenter
 * to open a map screen, and the presenter picks one of two map activities. Both are started with
 * the request code POSITIONTO_ADDRESS, and the chosen address comes back through onActivityResult
 * to setSelectedAddress. Save sends the trimmed name to the presenter, which can close the screen
 * through notifyToBack.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IPositionToEditView;
import com.teldalia.kt.loc.presenter.PositionToEditPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.RegExp;

public class PositionToEditActivity extends CustomTitleBarActivity implements View.OnClickListener, IPositionToEditView {
    /**
     * 地点名称
     */
    private EditText mEditName;
    /**
     * 地址
     */
    private TextView mEditPosition;

    private PositionToEditPresenter positionToEditPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_edit);

        // The presenter is created first, and loadArguments runs after findView so that its update
        // callbacks find the views in place.
        positionToEditPresenter = new PositionToEditPresenter(getApplicationContext(), this);

        findView();
        // getExtras() returns null when the intent has no extras, as when the screen is opened
        // from the list footer. loadArguments receives that null unchanged.
        positionToEditPresenter.loadArguments(getIntent().getExtras());
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        positionToEditPresenter.release();
        positionToEditPresenter = null;
        AppUtils.activityS.remove(this);
    }

    /**
     * Holds the map intent most recently started by either notify2 method.
     */
    private Intent intent;
    /**
     * One request code is shared by both map screens, so onActivityResult cannot tell which map
     * screen returned.
     */
    public static int POSITIONTO_ADDRESS = 112;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; a cancelled map screen leaves both fields as they were.
        // The whole result intent is passed on as well as the "address" extra.
        if (resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");

            if (requestCode == POSITIONTO_ADDRESS) {
                positionToEditPresenter.setSelectedAddress(address, data);
            }
        }
    }

    private void findView() {
        // 显示页面标题
        setTitle(getString(com.teldalia.kt.R.string.position_list_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // 添加右侧按钮
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_save));
        rightViewText.setOnClickListener(this);
        // 地点名称
        mEditName = (EditText) findViewById(R.id.position_edit_name);
        // 地点
        mEditPosition = (TextView) findViewById(R.id.position_edit_position);
        mEditPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionToEditPresenter.openMap();
            }
        });

        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the trimmed name after every edit with RegExp.StringEditRegExp. A failed
                // check only shows a toast and leaves the text as typed. Empty or whitespace-only
                // text is not checked.
                String temp = s.toString().trim();
                if (temp != null && temp != "" && temp.length() > 0) {
                    if (!RegExp.StringEditRegExp(temp)) {
                        Toast.makeText(PositionToEditActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Sends the trimmed name; deciding whether and how to save is left to the presenter.
            positionToEditPresenter.saveLocation(mEditName.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void notifyShowDialog(String text) {
        showProgressDlg(text);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String text) {
        Toast.makeText(PositionToEditActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        // Called by the presenter to close the screen.
        finish();
    }

    @Override
    public void updateEditName(String name) {
        mEditName.setText(name);
        // Places the cursor at the trimmed length. For "Home " the cursor ends at 4, just after
        // "Home".
        mEditName.setSelection(mEditName.getText().toString().trim().length());
    }

    @Override
    public void updateEditPosition(String toString) {
        mEditPosition.setText(toString);
    }

    @Override
    public void notify2CommonGMapActivity(double lat, double lng, String name) {
        // The Google map screen receives the "latitude", "longitude" and "title" keys.
        intent = new Intent(this, CommonGMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        bundle.putString("title", getString(com.teldalia.kt.R.string.position_list_title));
        intent.putExtras(bundle);
        startActivityForResult(intent, POSITIONTO_ADDRESS);
    }

    @Override
    public void notify2LocationAlertAmapActivity(double lat, double lng) {
        // The other map screen uses different keys ("mLat", "mLng") and gets ISPOSITION=true. Its
        // result arrives under the same request code.
        intent = new Intent(this, LocationAlertAmapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("mLat", lat);
        bundle.putDouble("mLng", lng);
        intent.putExtras(bundle);
        intent.putExtra("ISPOSITION", true);
        startActivityForResult(intent, POSITIONTO_ADDRESS);
    }
}
