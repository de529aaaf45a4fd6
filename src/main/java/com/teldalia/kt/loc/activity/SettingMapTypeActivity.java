/*
 * Lets the user pick one of two map types. Tapping a row sends index 0 or 1 to
 * SettingMapTypePresenter, and the presenter reports the selected index back through
 * notifyUpdateUI, which shows the matching tick image and hides the other. The presenter is
 * created in onCreate with the application context, then released and cleared in onDestroy. The
 * activity is listed in AppUtils.activityS from onCreate until onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingMapTypeView;
import com.teldalia.kt.loc.presenter.SettingMapTypePresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingMapTypeActivity extends CustomTitleBarActivity implements ISettingMapTypeView {
    private RelativeLayout mAmapRl;
    private ImageView mAmapImg;
    private RelativeLayout mGoogleRl;
    private ImageView mGooglemg;

    private SettingMapTypePresenter settingMapTypePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_maptype);
        settingMapTypePresenter = new SettingMapTypePresenter(getApplicationContext(), this);
        findView();
        // load comes after findView so that any view callback it triggers, such as notifyUpdateUI,
        // finds the image fields already assigned.
        settingMapTypePresenter.load();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts under "MT" here and ends under the same name in onPause, so the two
        // names must match.
        MobclickAgent.onPageStart("MT");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MT");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingMapTypePresenter.release();
        // Cleared after release so the released presenter is not reached again through this field.
        settingMapTypePresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
    	setTitle(getString(R.string.mapchange_tv));
    	mLeftImageView.setVisibility(View.VISIBLE);
    	mLeftImageView.setOnClickListener(this);
    	
        mAmapRl = (RelativeLayout) findViewById(R.id.set_amap_rl);
        mAmapRl.setOnClickListener(this);
        mAmapImg = (ImageView) findViewById(R.id.set_map_gaode_img);
        
        mGoogleRl = (RelativeLayout) findViewById(R.id.set_google_rl);
        mGoogleRl.setOnClickListener(this);
        mGooglemg = (ImageView) findViewById(R.id.set_map_google_img);

        mAmapRl.setEnabled(true);
        mGoogleRl.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
    	if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton){
			toBack();
		} else if (v.getId() == R.id.set_amap_rl) {
            // Rows map to indices 0 and 1, the same values notifyUpdateUI switches on to place the
            // tick.
            settingMapTypePresenter.setMapType(0);
        } else if (v.getId() == R.id.set_google_rl) {
            settingMapTypePresenter.setMapType(1);
        }
    }
    
    private void toBack() {
		this.finish();
	
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this stays false, so after finishing the activity the handler reports
		// the key as not consumed; other keys go to the superclass.
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				toBack();
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

    /************************* 接口实现 **************************/

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String msg) {

    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifyUpdateUI(int index) {
        // Any index other than 0 or 1 leaves both tick images as they were.
        switch (index) {
            case 0:
                mAmapImg.setVisibility(View.VISIBLE);
                mGooglemg.setVisibility(View.GONE);
                break;
            case 1:
                mAmapImg.setVisibility(View.GONE);
                mGooglemg.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    
    
}
