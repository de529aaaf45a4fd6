/*
 * Shows a read-only summary of a preset configuration template, chosen by type 1 to 4, and lets
 * the user apply it. onCreate builds a TemplatePresenter and passes it the launching Intent
 * through loadSettings before findView runs, because findView branches on getTemplateType to pick
 * the title, each on/off label and the hint texts. Tapping the right title text calls
 * applyTemplate. The presenter reports progress through the ITemplateView callbacks, and
 * notifyToBack hands its result code to the caller before finishing.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ITemplateView;
import com.teldalia.kt.loc.presenter.TemplatePresenter;

public class TemplateActivity extends CustomTitleBarActivity implements View.OnClickListener, ITemplateView {

    private TextView communicate_filter_switch;
    private TextView install_control_switch;
    private TextView time_control_switch;
    private TextView time_manage_switch;
    private TextView onOff_control_switch;
    private TextView walk_disable_switch;
    private TextView post_remind_switch;
    private TextView mSilenceSwitch;
    private TextView mPhoneTimeSetHint;
    private TextView mSilenceTimeSetHint;
    private TextView mOnOffSetHint;
    private RelativeLayout mSilenceRl;
    /**
     * Created in onCreate and released then set to null in onDestroy, so it is only usable between
     * those two callbacks.
     */
    private TemplatePresenter templatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // The presenter receives the application context, this activity's class name and the
        // activity itself as its view callback target.
        templatePresenter = new TemplatePresenter(getApplicationContext(), getClass().getName(), this);
        // This must run before findView, whose whole layout choice depends on the template type
        // read from the Intent here.
        templatePresenter.loadSettings(getIntent());
        findView();
    }

    private void findView() {
        // centerView, mLeftImageView and rightViewText are title-bar views inherited from
        // CustomTitleBarActivity, so they need no findViewById here.
        centerView.setText(R.string.configuration_template);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.choose_template));
        rightViewText.setOnClickListener(this);
        communicate_filter_switch = (TextView) findViewById(R.id.communicate_filter_switch);
        install_control_switch = (TextView) findViewById(R.id.install_control_switch);
        time_control_switch = (TextView) findViewById(R.id.time_control_switch);
        time_manage_switch = (TextView) findViewById(R.id.time_manage_switch);
        onOff_control_switch = (TextView) findViewById(R.id.onOff_control_switch);
        walk_disable_switch = (TextView) findViewById(R.id.walk_disable_switch);
        post_remind_switch = (TextView) findViewById(R.id.post_remind_switch);
        mSilenceSwitch = (TextView) findViewById(R.id.time_silence_switch);
        mPhoneTimeSetHint = (TextView) findViewById(R.id.time_manage_hint);
        mSilenceTimeSetHint = (TextView) findViewById(R.id.time_silence_hint);
        mOnOffSetHint = (TextView) findViewById(R.id.onOff_control_hint);
        mSilenceRl = (RelativeLayout) findViewById(R.id.time_silence_position);
        // Each branch sets every summary row explicitly. A type outside 1 to 4 matches no branch,
        // which leaves the labels, hints and silence row as the layout defines them.
        if (templatePresenter.getTemplateType() == 4) {
            setTitle(R.string.easy_template);
            setText(communicate_filter_switch, getString(R.string.function_off));
            setText(install_control_switch, getString(R.string.function_off));
            setText(time_control_switch, getString(R.string.function_off));
            setText(time_manage_switch, getString(R.string.function_off));
            setText(onOff_control_switch, getString(R.string.function_off));
            setText(walk_disable_switch, getString(R.string.function_on));
            setText(post_remind_switch, getString(R.string.function_on));
            // Type 4 never touches mSilenceSwitch because its whole row is hidden.
            mSilenceRl.setVisibility(View.GONE);
        } else if (templatePresenter.getTemplateType() == 3) {
            setTitle(R.string.difficulty_template);
            setText(communicate_filter_switch, getString(R.string.function_off));
            setText(install_control_switch, getString(R.string.function_on));
            setText(time_control_switch, getString(R.string.function_on));
            setText(time_manage_switch, getString(R.string.function_on));
            setText(onOff_control_switch, getString(R.string.function_on));
            setText(walk_disable_switch, getString(R.string.function_on));
            setText(post_remind_switch, getString(R.string.function_on));
            // String.format fills the two placeholders of time_manage_hint with "60" and "40".
            // Type 1 uses the same pair, and type 2 uses "120" and "30".
            mPhoneTimeSetHint.setText(String.format(getString(R.string.time_manage_hint), "60", "40"));
            mPhoneTimeSetHint.setVisibility(View.VISIBLE);
            // The power hint gets "7" and "10" here and for type 1, while type 2 uses "7" and
            // "11".
            mOnOffSetHint.setText(String.format(getString(R.string.power_set_hint), "7", "10"));
            mOnOffSetHint.setVisibility(View.VISIBLE);
            mSilenceRl.setVisibility(View.GONE);
        } else if (templatePresenter.getTemplateType() == 1) {
            setTitle(R.string.semester_template);
            setText(communicate_filter_switch, getString(R.string.function_off));
            setText(install_control_switch, getString(R.string.function_on));
            setText(time_control_switch, getString(R.string.function_on));
            setText(time_manage_switch, getString(R.string.function_on));
            setText(onOff_control_switch, getString(R.string.function_on));
            setText(walk_disable_switch, getString(R.string.function_on));
            setText(post_remind_switch, getString(R.string.function_on));
            setText(mSilenceSwitch, getString(R.string.function_on));
            mPhoneTimeSetHint.setText(String.format(getString(R.string.time_manage_hint), "60", "40"));
            mPhoneTimeSetHint.setVisibility(View.VISIBLE);
            mSilenceTimeSetHint.setText(getString(R.string.silence_set_hint));
            mSilenceTimeSetHint.setVisibility(View.VISIBLE);
            mOnOffSetHint.setText(String.format(getString(R.string.power_set_hint), "7", "10"));
            mOnOffSetHint.setVisibility(View.VISIBLE);
            // Only types 1 and 2 show the silence row. Type 1 also shows its hint, while type 2
            // shows the row with the switch off and no hint.
            mSilenceRl.setVisibility(View.VISIBLE);
        } else if (templatePresenter.getTemplateType() == 2) {
            setTitle(R.string.vocation_template);
            setText(communicate_filter_switch, getString(R.string.function_off));
            setText(install_control_switch, getString(R.string.function_off));
            setText(time_control_switch, getString(R.string.function_off));
            setText(time_manage_switch, getString(R.string.function_on));
            setText(onOff_control_switch, getString(R.string.function_on));
            setText(walk_disable_switch, getString(R.string.function_on));
            setText(post_remind_switch, getString(R.string.function_on));
            setText(mSilenceSwitch, getString(R.string.function_off));
            mPhoneTimeSetHint.setText(String.format(getString(R.string.time_manage_hint), "120", "30"));
            mPhoneTimeSetHint.setVisibility(View.VISIBLE);
            mOnOffSetHint.setText(String.format(getString(R.string.power_set_hint), "7", "11"));
            mOnOffSetHint.setVisibility(View.VISIBLE);
            mSilenceRl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The colour is picked by comparing str against the same two resource strings the callers
     * pass. function_off gets color_relation_select and function_on gets color_green_text. Any
     * other string matches neither branch, so the view keeps its text and colour.
     */
    private void setText(TextView textView, String str) {
        if (str.equals(getString(R.string.function_off))) {
            textView.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_relation_select));
            textView.setText(str);
        } else if (str.equals(getString(R.string.function_on))) {
            textView.setTextColor(getResources().getColor(R.color.color_green_text));
            textView.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        // Both title-bar ids come from the shared com.teldalia.kt.R, not this module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            templatePresenter.applyTemplate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called before the reference is cleared, so the presenter can free its
        // resources while it is still reachable.
        templatePresenter.release();
        templatePresenter = null;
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
     * Only results 4, 1 and 2 are forwarded. Any other value, 3 for example, finishes without
     * calling setResult, so the caller receives Android's default canceled result.
     */
    @Override
    public void notifyToBack(int result) {
        if (result == 4) {
            setResult(4);
        } else if (result == 1) {
            setResult(1);
        } else if (result == 2) {
            setResult(2);
        }
        finish();
    }
}
