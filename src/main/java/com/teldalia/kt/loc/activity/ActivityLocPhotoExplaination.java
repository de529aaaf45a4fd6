/*
 * Shows a static explanation screen: it inflates activity_loc_photo_explaination, sets the title
 * from location_camera_type_info, and closes itself when the inherited left title-bar image is
 * tapped.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;

public class ActivityLocPhotoExplaination extends CustomTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_photo_explaination);
        findView();
    }

    private void findView() {
        setTitle(R.string.location_camera_type_info);
        mLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
