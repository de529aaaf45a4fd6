/*
 * Shows the posture-reminder settings screen and forwards its clicks to a PostRemindPresenter,
 * which drives the screen back through the IPostRemindView callbacks. Two arrow images toggle the
 * sitting reminder and the distance reminder, the title bar's right text saves, and the left image
 * leaves the screen. The presenter is created first, then the views are looked up, then
 * loadSettings fills the arrow images; onDestroy releases the presenter and drops the reference.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IPostRemindView;
import com.teldalia.kt.loc.presenter.PostRemindPresenter;

public class PostRemindActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,IPostRemindView {

    private ImageView sitting_remind_arrow;
    private ImageView distance_remind_arrow;

    private PostRemindPresenter postRemindPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_remind);
        postRemindPresenter = new PostRemindPresenter(getApplicationContext(),this);
        findView();
        // Runs after findView so that any update callback it triggers finds both arrow views
        // already assigned.
        postRemindPresenter.loadSettings();
    }

    /**
     * centerView, mLeftImageView and rightViewText are title bar views inherited from
     * CustomTitleBarActivity; their ids live in com.teldalia.kt.R, while the arrows use this
     * module's R.
     */
    private void findView() {
        centerView.setText(com.teldalia.kt.R.string.post_remind);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_save));
        rightViewText.setOnClickListener(this);

        sitting_remind_arrow = (ImageView) findViewById(R.id.sitting_remind_arrow);
        distance_remind_arrow = (ImageView) findViewById(R.id.distance_remind_arrow);
        sitting_remind_arrow.setOnClickListener(this);
        distance_remind_arrow.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; a click on any other view does nothing.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
           postRemindPresenter.saveSettings();
        } else if(v.getId() == R.id.sitting_remind_arrow){
            postRemindPresenter.toggleSitPosture();
        } else if(v.getId() == R.id.distance_remind_arrow){
            postRemindPresenter.toggleDisRemind();
        }
    }

    private void toBack(){
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDlg();
        postRemindPresenter.onDestroy();
        postRemindPresenter = null;
    }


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
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateDisRemindBacground(int id) {
        distance_remind_arrow.setImageResource(id);
    }

    @Override
    public void updateSitRemindBacground(int id) {
        sitting_remind_arrow.setImageResource(id);
    }
}
