/*
 * Shows one on/off image for photo positioning and hands every tap on it to PhotoLocPresenter,
 * which is built with the application context and this activity as its view. onCreate creates the
 * presenter, wires the views and only then asks the presenter to refresh, so the presenter's
 * callbacks can already draw into mBtnOnOff. onDestroy detaches the presenter and drops the
 * reference.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.inf.IPhotoLocView;
import com.teldalia.kt.loc.presenter.PhotoLocPresenter;

/**
 * 拍照定位开关。Each toggle is saved at once and reported to the caller with PHOTO_LOC_RESULT.
 */
public class PhotoLocActivity extends CustomTitleBarActivity implements View.OnClickListener, IPhotoLocView {

    private PhotoLocPresenter photoLocPresenter;
    private ImageView mBtnOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_loc);
        photoLocPresenter = new PhotoLocPresenter(getApplicationContext(), this);
        // Must run before refreshState, because updateLocOnState and updatePhotoLocOnoff write
        // straight into mBtnOnOff.
        findView();
        photoLocPresenter.refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoLocPresenter.detach();
        photoLocPresenter = null;
    }

    private void findView() {
        setTitle(getString(R.string.photo_loc));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mBtnOnOff = (ImageView) findViewById(R.id.photo_loc_onoff);
        mBtnOnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title bar's back button id comes from com.teldalia.kt.R, not from this module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (v.getId() == R.id.photo_loc_onoff) {
            photoLocPresenter.toggle();
            // Set on every toggle, so the caller gets PHOTO_LOC_RESULT even when two taps have
            // restored the first state.
            setResult(GetMoreActivity2.PHOTO_LOC_RESULT);
        }
    }

    @Override
    public void updatePhotoLocOnoff(int type) {
        // type is used directly as a drawable resource id, not as an on/off flag.
        mBtnOnOff.setImageResource(type);
    }

    @Override
    public void updateLocOnState(boolean isOn) {
        mBtnOnOff.setImageResource(isOn ? R.drawable.kaiguan_kai : R.drawable.kaiguan_guan);
    }

    @Override
    public void notifyToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
