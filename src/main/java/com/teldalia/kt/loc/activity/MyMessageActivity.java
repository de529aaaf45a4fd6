/*
 * Shows the signed-in user's profile and lets the user edit the name and email, while a phone
 * change goes to AmendPhoneNumActivity. onCreate binds the views in read-only mode and sends
 * GetUserInfoAction, and NoticeSuccess fills the fields and stores the returned source in the
 * presenter. The title's right button asks the presenter to toggle edit mode, and it answers
 * through notifyEditUI. Entering edit mode unlocks the fields; leaving it validates them and sends
 * EditUserInfoAction, whose success shows the server's message and closes the screen. onRestart
 * fetches the profile again while the socket is connected.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.action.EditUserInfoAction;
import com.teldalia.kt.action.GetUserInfoAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IMyMessageView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.MyMessagePresenter;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * @类说明: 个人信息编辑界面
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener, IMyMessageView {

    private MyMessagePresenter myMessagePresenter;

    private EditText mEmail;
    private EditText mName;
    private EditText mUserName;
    private TextView mPhone;
    private RelativeLayout mBtnPhone;
    private TextView mRightTitle;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Built with the application context and this activity as its view.
        myMessagePresenter = new MyMessagePresenter(getApplicationContext(), MyMessageActivity.this);

        findView();
        // The first fetch runs after findView, so the success callback can fill the bound fields.
        sendGetInfoMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("P"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("P");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The profile is fetched again only when the socket is connected; otherwise the fields
        // keep their previous values.
        if (SocketManager.isConnected.get()) {
            sendGetInfoMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMessagePresenter.release();
        myMessagePresenter = null;
    }

    private void findView() {
        ((TextView) findViewById(com.teldalia.kt.R.id.ivTitleName)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(com.teldalia.kt.R.id.ivTitleName)).setText(getString(R.string.message_my_title));
        ((ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton)).setOnClickListener(this);

        ((TextView) findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText)).setVisibility(View.VISIBLE);
        // The right title text starts as edit and is reset to it after each successful profile
        // fetch.
        mRightTitle = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText);
        mRightTitle.setText(getString(com.teldalia.kt.R.string.btn_edit));
        mRightTitle.setOnClickListener(this);

        mUserName = (EditText) findViewById(R.id.ed_mymessage_username);
        mName = (EditText) findViewById(R.id.ed_mymessage_name);
        mEmail = (EditText) findViewById(R.id.ed_mymessage_email);
        mPhone = (TextView) findViewById(R.id.ed_mymessage_phone);
        mPhone.setOnClickListener(this);
        mBtnPhone = (RelativeLayout) findViewById(R.id.rl_mymessage_phone);
        mBtnPhone.setOnClickListener(this);
        mBtnPhone.setEnabled(true);

        // In the foreign build the phone row is hidden, so the phone cannot be changed here.
        if (Utils.IS_FOREIGN_VERSION) {
            mBtnPhone.setVisibility(View.GONE);
        }

        // The screen starts read-only. mUserName is never passed to setEnabled, so it stays as the
        // layout defines it.
        setEnabled(false);
        initUI();
    }

    private void setEnabled(boolean enabled) {
        mName.setEnabled(enabled);
        mEmail.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            myMessagePresenter.toggleEditMode();
        } else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (view.getId() == R.id.rl_mymessage_phone || view.getId() == R.id.ed_mymessage_phone) {
            intent = new Intent(MyMessageActivity.this, AmendPhoneNumActivity.class);
            intent.putExtra("phone", mPhone.getText().toString());
            intent.putExtra("source", myMessagePresenter.getMessageType());
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * The checks run in order: name not empty, name pattern, email not empty, email pattern. The
     * first failure shows its toast and stops, so nothing is sent.
     */
    private void toSubmitData() {
        String name = mName.getText().toString().trim();
        if (name.length() <= 0) {
            Toast.makeText(MyMessageActivity.this, getString(R.string.message_my_namehint), Toast.LENGTH_SHORT).show();
        } else if (!RegExp.StringEditRegExp(name)) {
            Toast.makeText(MyMessageActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
        } else {
            String email = mEmail.getText().toString().trim();
            if (email.length() <= 0) {
                Toast.makeText(MyMessageActivity.this, getString(R.string.message_my_emailhint), Toast.LENGTH_SHORT).show();
            } else if (!RegExp.EmailRegExp(email)) {
                Toast.makeText(MyMessageActivity.this, getString(com.teldalia.kt.R.string.edit_hint_email), Toast.LENGTH_SHORT).show();
            } else {
                String nickName = "";
                sendEditInfoMessage(name, email, nickName);
            }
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

    private void sendGetInfoMessage() {
        // Both requests are keyed by LoveSdk's uuid and show a waiting dialog while in flight.
        GetUserInfoAction action = new GetUserInfoAction(this, this, LoveSdk.getLoveSdk().getUuid());
        action.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    private void sendEditInfoMessage(String name, String email, String nickName) {
        EditUserInfoAction action = new EditUserInfoAction(this, this, LoveSdk.getLoveSdk().getUuid(), name, email, nickName);
        action.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    /**
     * A fetch result fills the fields and puts the screen back into view mode. An edit result
     * shows the server's description and closes the screen.
     */
    @Override
    public void NoticeSuccess(KtAction action) {
        super.NoticeSuccess(action);
        dismissDialog();
        if (action instanceof GetUserInfoAction) {
            changeTextView(action);
            setEnabled(false);
            mRightTitle.setText(getString(com.teldalia.kt.R.string.btn_edit));
            myMessagePresenter.setMessageType(((GetUserInfoAction) action).getSource());
        } else if (action instanceof EditUserInfoAction) {
            showToast(action.getKtMessage().getResDesc());
            finish();
        }
    }

    private void changeTextView(KtAction action) {
        // Without a set source, the email and login name are shown as returned, with null shown as
        // empty.
        if (!LoveSdk.getLoveSdk().isSourceSet()) {
            mEmail.setText(((GetUserInfoAction) action).getEmail() != null ? ((GetUserInfoAction) action).getEmail() : "");
            mUserName.setText(LoveSdk.getLoveSdk().getLoginName() != null ? LoveSdk.getLoveSdk().getLoginName() : "");
        } else {
            String email = "";
            if (((GetUserInfoAction) action).getEmail() != null) {
                email = ((GetUserInfoAction) action).getEmail();
            }
            // An email containing this fixed marker is shown blank, and any other email is shown
            // as is.
            if (email.indexOf("kidwatch.example") != -1) {
                mEmail.setText("");
            } else {
                mEmail.setText(email);
            }
            // The stored source defaults to SocketManager.loginMethod when none is saved.
            String source = Utils.getStringSharedPreferences(MyMessageActivity.this, "source", SocketManager.loginMethod);
            String userName = "";
            if (LoveSdk.getLoveSdk().getLoginName() != null) {
                userName = LoveSdk.getLoveSdk().getLoginName();
            }
            // Sources "2", "3" and "4" each put their own short tag in front of the login name;
            // any other source leaves it unchanged.
            if (source.equals("4")) {
                userName = "sina" + userName;
            } else if (source.equals("3")) {
                userName = "qq" + userName;
            } else if (source.equals("2")) {
                userName = "wx" + userName;
            }
            mUserName.setText(userName);
        }
        // Name and phone are filled in both branches, with null shown as an empty string.
        mName.setText(((GetUserInfoAction) action).getMemName() != null ? ((GetUserInfoAction) action).getMemName() : "");
        mPhone.setText(((GetUserInfoAction) action).getPhone() != null ? ((GetUserInfoAction) action).getPhone() : "");
    }

    /**
     * Read-only mode shows no hints; initHint adds them when editing starts.
     */
    private void initUI() {
        // 灰色提示字符
        mName.setHint("");
        mEmail.setHint("");
    }

    private void initHint() {
        // 灰色提示字符
        mName.setHint(getString(R.string.message_my_namehint));
        // Places the cursor at the end of the trimmed text, ready for typing.
        mName.setSelection(mName.getText().toString().trim().length());
        mEmail.setHint(getString(R.string.message_my_emailhint));
        mEmail.setSelection(mEmail.getText().toString().trim().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the phone screen closes this screen too. Otherwise a returned "mobile"
        // extra replaces the shown phone, and null data leaves it unchanged.
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            if (data != null) {
                mPhone.setText(data.getStringExtra("mobile"));
            }
        }
    }

    /**
     * These presenter callbacks are accepted but do nothing on this screen.
     */
    @Override
    public void notifyShowDialog(String msg) {
    }

    @Override
    public void notifyDismissDialog() {
    }

    @Override
    public void notifyToast(String str) {
    }

    @Override
    public void notifyToBack() {
    }

    /**
     * Entering edit mode locks the phone row and turns the title into save. Leaving it unlocks the
     * row and submits. If validation fails, the fields stay editable and the title still reads
     * save.
     */
    @Override
    public void notifyEditUI(boolean isEdit) {
        if (isEdit) {
            setEnabled(true);
            mBtnPhone.setEnabled(false);
            mRightTitle.setText(getString(com.teldalia.kt.R.string.btn_save));
            initHint();
        } else {
            mBtnPhone.setEnabled(true);
            toSubmitData();
        }
    }
}
