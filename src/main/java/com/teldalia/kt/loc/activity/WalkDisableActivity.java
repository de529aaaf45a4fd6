/*
 * Shows one toggle whose icon is decided entirely by WalkDisablePresenter. findView binds the
 * arrow before loadSettings, so the presenter's updateDistanceRemindArrow call has a view to write
 * to. Tapping the arrow asks the presenter to toggle, and dialog and toast callbacks follow the
 * same pattern as the other setting screens.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IWalkDisableView;
import com.teldalia.kt.loc.presenter.WalkDisablePresenter;

public class WalkDisableActivity extends CustomTitleBarActivity implements View.OnClickListener, IWalkDisableView {

	private ImageView distance_remind_arrow;
    private WalkDisablePresenter walkDisablePresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walk_disable);
        walkDisablePresenter= new WalkDisablePresenter(getApplicationContext(), this);
		findView();
        walkDisablePresenter.loadSettings();
	}

	private void findView() {
		centerView.setText(com.teldalia.kt.R.string.walk_disable);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		distance_remind_arrow = (ImageView) findViewById(R.id.distance_remind_arrow);
		distance_remind_arrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
        } else if (v.getId() == R.id.distance_remind_arrow) {
			walkDisablePresenter.toggleWalkDisable();
		}
	}

	private void toBack() {
		// Any progress dialog is dismissed first, so it is not left attached to a finishing
		// activity.
		dismissProgressDlg();
		this.finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here too, which covers exits that do not go through toBack.
		dismissProgressDlg();
        walkDisablePresenter.onDestroy();
        walkDisablePresenter=null;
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
    public void notifyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is empty, so the screen closes only through the title back button or the system back
     * key.
     */
    @Override
    public void notifyToBack() {

    }

    @Override
    public void updateDistanceRemindArrow(int resouceId) {
        // The presenter passes a drawable resource id, so the activity holds no on/off state
        // itself.
        distance_remind_arrow.setImageResource(resouceId);
    }
}
