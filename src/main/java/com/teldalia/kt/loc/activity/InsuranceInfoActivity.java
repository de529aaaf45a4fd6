/*
 * Shows the insurance policy that the shared SDK object holds for the current wearer, and lets the
 * user delete it. When the launching intent carries "isFromJoin" as true, the screen first sends a
 * policy-check request over the socket and fills its views only after a check broadcast reports
 * status "0". Otherwise it fills them at once. Deletion sends a request keyed by the policy id.
 * One receiver, registered in onCreate and unregistered in onDestroy, handles the replies to both
 * requests and shows the broadcast's "msg" on failure. The handwritten signature arrives as a hex
 * string, which is decoded to bytes, then to a bitmap, and scaled to 80% of screen width.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class InsuranceInfoActivity extends CustomTitleBarActivity implements View.OnClickListener {
    /**
     * Status labels, indexed directly by the policy's numeric status code.
     */
    private String[] mInsuranceArray;
    private String mImei;
    private Wearer mWearer;
    // 保单
    private InsurancePolicy mInsurancePolicy;
    // 保险状态
    private TextView mInsureState;
    // 宝宝姓名
    private TextView mBabyname;
    // 宝宝IMEI
    private TextView mBabyIMEI;
    // 宝宝居住城市
    private TextView mBabyAddress;
    // 监护人姓名
    private TextView mPerName;
    // 监护人关系
    private TextView mRelation;
    // 监护人证件号籍
    private TextView mPerIdCard;
    // 监护人电子邮箱
    private TextView mPerEmail;
    // 受益人
    private TextView mFavoree;
    // 手写签名
    private ImageView mSignature;
    // 删除
    private TextView mBtnDelete;

    /**
     * Stays false unless the launching extras contain the key, and it picks between the
     * fetch-first path and the immediate-display path.
     */
    private boolean isFromJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_info);
        // Views must be looked up before initData, because initData may call initUI, which writes
        // into them.
        findView();
        // Runs before initData so mImei is set when the check request is sent.
        initWearer();
        initData();
        initReceiver();
        // Kept in the shared activity list while alive; onDestroy removes it.
        AppUtils.activityS.add(this);
    }

    private void initWearer() {
        mWearer = LoveSdk.getLoveSdk().currentWearer;
        mImei = mWearer.imei;
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null && bundle.containsKey("isFromJoin")){
            isFromJoin = bundle.getBoolean("isFromJoin");
        }
        // In this path the views stay blank until the check broadcast succeeds.
        if (isFromJoin) {
            this.showProgressDlg(this.getString(com.teldalia.kt.R.string.common_loading));
            SocketManager.addInsurancePolicyCheckPkg(mImei);
        } else {
            initUI();
        }
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.insurancepolicydel");
        intentFilter.addAction("com.teldalia.kt.insurancepolicycheck");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ID");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ID");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving the activity if it closes while a request
        // is pending.
        dismissProgressDlg();
        unregisterReceiver(receiver);
        AppUtils.activityS.remove(this);
    }

    private void initUI() {
        // Read at display time, so in the join path this is whatever the SDK holds when the check
        // reply arrives.
        mInsurancePolicy = LoveSdk.getLoveSdk().insurancePolicy;
        mInsuranceArray = getResources().getStringArray(R.array.insurance_array);

        // The status code must be a valid index into the string array.
        mInsureState
                .setText(mInsuranceArray[mInsurancePolicy.getStatus()]);
        mBabyname.setText(mInsurancePolicy.getInsuredName());
        mBabyIMEI.setText(mInsurancePolicy.getImei());
        mBabyAddress.setText(mInsurancePolicy.getAddress());

        mPerName.setText(mInsurancePolicy.getPhName());

        // Relation code 0 shows father and 1 shows mother; any other code leaves the layout's
        // default text.
        if (mInsurancePolicy.getPhRelateship() == 0) {
            mRelation.setText(getString(R.string.insure_add_father));
        }else if (mInsurancePolicy.getPhRelateship() == 1) {
            mRelation.setText(getString(R.string.insure_add_mom));
        }

        mPerIdCard.setText(mInsurancePolicy.getPhIdCardNo());
        mPerEmail.setText(mInsurancePolicy.getPhEmail());
        mFavoree.setText(mInsurancePolicy.getPhName());
        // A null or empty signature string gives a null byte array and then a null bitmap, so the
        // image is left unset.
        Bitmap bitmap = getBitmapFromByte(hexStringToBytes(mInsurancePolicy.getSignature()));
        if (bitmap != null) {
            WindowManager wm = InsuranceInfoActivity.this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int dw = dm.widthPixels;
            // The 800x400 size is only initial; both dimensions are overwritten below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(800, 400);
            params.width = (int) (dw * 0.8);
            // Keeps the bitmap's aspect ratio, e.g. a 1080 px wide screen gives width 864, and a
            // 600x300 bitmap then gives height 864*300/600 = 432.
            params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
            mSignature.setLayoutParams(params);
            mSignature.setImageBitmap(bitmap);
        }
    }

    private void findView() {
        setTitle(getString(R.string.insure_check_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mInsureState = (TextView) findViewById(R.id.insure_check_state);
        mBabyname = (TextView) findViewById(R.id.insure_check_babyname);
        mBabyIMEI = (TextView) findViewById(R.id.insure_check_imei);
        mBabyAddress = (TextView) findViewById(R.id.insure_check_address);
        mPerName = (TextView) findViewById(R.id.insure_check_person);
        mRelation = (TextView) findViewById(R.id.insure_check_relation);
        mPerIdCard = (TextView) findViewById(R.id.insure_check_peridcard);
        mPerEmail = (TextView) findViewById(R.id.insure_check_peremail);
        mFavoree = (TextView) findViewById(R.id.insure_add_favoree);
        mSignature = (ImageView) findViewById(R.id.insure_check_signature);
        mBtnDelete = (TextView) findViewById(R.id.btn_check_delete);
        mBtnDelete.setOnClickListener(this);
    }

    /**
     * Packs two hex characters per byte, high nibble first, e.g. "1a" becomes "1A", then 1<<4 | 10
     * = 26; an odd trailing character is ignored because length rounds down.
     */
    private byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the uppercase lookup string in charToByte.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private byte charToByte(char c) {
        // The character's position in the lookup string is its nibble value, 0 to 15.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title-bar button id comes from the shared resource package, the delete button from
        // this module's.
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if(id == R.id.btn_check_delete){
            deleteInsure();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes the activity directly; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void deleteInsure() {
        // The policy is only set by initUI, so a tap while the join-path check is still pending
        // does nothing.
        if (mInsurancePolicy == null) {
            return;
        }
        showProgressDlg(getString(R.string.insure_hint_joining));
        // The progress dialog stays up until the delete broadcast arrives.
        SocketManager.addInsurancePolicyDelPkg(mInsurancePolicy.getId());
    }

    /**
     * Both replies dismiss the progress dialog before looking at status.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.insurancepolicydel")) {
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                // Comparing against the constant first sends a missing status to the failure
                // branch.
                if ("0".equals(status)) {
                    Toast.makeText(InsuranceInfoActivity.this,getString(R.string.insure_delete_success), Toast.LENGTH_LONG).show();
                    // After a successful delete the screen closes.
                    toBack();
                } else {
                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(InsuranceInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("com.teldalia.kt.insurancepolicycheck")) {
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    // Views are filled only on success; on failure they stay blank behind the
                    // toast.
                    initUI();
                } else {
                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(InsuranceInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            // BitmapFactory returns null when the bytes aren't a decodable image, which initUI
            // treats like a missing signature.
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }

}
