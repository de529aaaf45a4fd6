/*
 * Shows the local settings screen: it sets the inherited title text and back button, and a click
 * on that button finishes the activity.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;

public class LocalSetActivity extends CustomTitleBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_set);
        findView();
    }

    private void findView() {
        centerView.setText(R.string.local_setting);
        mLeftImageView.setVisibility(View.VISIBLE);

        mLeftImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's left button is handled; any other clicked id is ignored.
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

}
