/*
 * Collects a guardian's and a child's details, a relation choice, a province and a drawn
 * signature. It checks them in a fixed order and passes them as an InsurancePolicy to
 * SocketManager.addInsurancePolicyCreatePkg. The outcome does not come back from that call: it
 * arrives later as a broadcast. The broadcast closes the progress dialog and then either opens
 * InsuranceInfoActivity or shows the returned message. The signature goes to SignatureActivity as
 * PNG bytes and comes back as bytes that are kept in signatureBitmap. mRelateship, mAddressName
 * and signatureBitmap are the state that the click, spinner and result callbacks share with
 * toJoin.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.InsuranceCompany;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.RegExp;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 宝贝医疗投保参保类
 */
public class InsuranceJoinActivity extends CustomTitleBarActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	
	private RelativeLayout mRelationBa; // 父亲关系
	private RelativeLayout mRelationMom; // 母亲关系
	private ImageView mRelationBa_img; // 父亲图片
	private ImageView mRelationMom_img; // 母亲图片
	
	private EditText mPerName; // 宝贝监护人姓名
	private EditText mPerIdCard; // 宝贝监护人身份证号
	private EditText mPerPhone; // 宝贝监护人手机号
	private EditText mPerEmail; // 宝贝监护人邮箱
	private EditText mBabyName; // 宝贝姓名
	private EditText mBabyIdCard; // 宝贝身份证号
	private Spinner mBabyAddress; // 宝贝地址
	private RelativeLayout mSignatureRl;
	private ImageView mSignature;
	
	private ImageView mReadXY; // 是否勾选监护授权协议
	private TextView mInsureXY; // 监护授权协议
	private TextView mInsureXY2; // 投保须知
	
	private TextView mBtnJoinInsure; // 确认参保

	/**
	 * Province names from the insure_provinces array; spinner positions index straight into it, so
	 * the adapter and onItemSelected must use this same array.
	 */
	private String[] mProvince;
	private ProvinceAdapter mProvinceAdapter;

	/**
	 * Province sent with the policy; findView sets it to the first entry so it has a value before
	 * the spinner reports any selection.
	 */
	private String mAddressName;
	
	/**
	 * Only 0 and 1 are ever stored; selectRelation flips between them and swaps the two images to
	 * match.
	 */
	private int mRelateship = 0; // 亲属关系 0:父亲 1:母亲
	/**
	 * Stays 1 unless the launching intent carries an int extra under insuranceCommpany.
	 */
	private int mInsureCommpany = 1; // 保险公司标识
	
	private InsuranceCompany mInsuranceCompany; // 保险公司信息
	private Wearer mWearer; // 当前穿戴者信息
	/**
	 * Null until a result with bytes comes back from SignatureActivity; toJoin refuses to submit
	 * while it is null.
	 */
	private Bitmap signatureBitmap; // 电子签名
	
	/**
	 * Used only by toAgreement; toSignature builds its own local intent.
	 */
	private Intent intent;
	/**
	 * Request code that onActivityResult matches to recognise the signature screen's reply.
	 */
	public static final int SIGNATURE_SAVE = 1;
	
	private String mImei; // 设备IMEI号
	/**
	 * Filled only at submit time; if the telephony lookup throws, it keeps whatever it held
	 * before, which is null on the first try.
	 */
	private String imsi; // 设备IMSI号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setOnClickListener needs the views found by findView, so that order must hold. The
		// activity is added to AppUtils.activityS here and removed in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_join);
		findView();
		initWearer();
		setOnClickListener();
		initData();
		initReceiver();
		AppUtils.activityS.add(this);
	}
	
	private void initWearer(){
		// Takes the shared current wearer from the LoveSdk singleton; mImei is read only once,
		// here, and that value is what toJoin sends.
		mWearer = LoveSdk.getLoveSdk().currentWearer;
		mImei = mWearer.imei;
	}
	
	/**
	 * Handles the policy-create result. It runs for any broadcast with this action while the
	 * activity exists, including while it is paused.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.teldalia.kt.insurancepolicycreate")) {
				dismissProgressDlg();

				String status = intent.getStringExtra("status");
				// Only the string "0" counts as success. Any other value, or a missing status
				// extra, shows the msg extra instead.
				if ("0".equals(status)) {
					Toast.makeText(InsuranceJoinActivity.this,
							getString(R.string.insure_add_success),
							Toast.LENGTH_LONG).show();
					Intent infoIntent=new Intent(InsuranceJoinActivity.this,InsuranceInfoActivity.class);
					infoIntent.putExtra("isFromJoin",true);
					startActivity(infoIntent);
					// Finishing removes the form from the back stack, so leaving the info screen
					// does not return to a form that was already submitted.
					finish();
					
				} else {
					String msg = intent.getStringExtra("msg");
					Toast.makeText(InsuranceJoinActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.teldalia.kt.insurancepolicycreate");  
		// Paired with unregisterReceiver in onDestroy; registering twice or skipping the
		// unregister would break that pairing.
		registerReceiver(receiver,filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("IJ");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IJ");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog left open by a submit whose result never arrived.
		dismissProgressDlg();
		unregisterReceiver(receiver);
		AppUtils.activityS.remove(this);
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The extra is read only when present, so launching without it keeps the default of 1.
		if(bundle != null && bundle.containsKey("insuranceCommpany")){
			mInsureCommpany = bundle.getInt("insuranceCommpany");
		}
		// The company is read once; its termsUrl and cautionsUrl are the pages toAgreement opens.
		mInsuranceCompany = LoveSdk.getLoveSdk().insuranceCompany;
	}

	private void findView() {
		setTitle(getString(R.string.insure_add_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		mRelationBa = (RelativeLayout) this.findViewById(R.id.insure_add_father); // 父亲关系
		mRelationMom = (RelativeLayout) this.findViewById(R.id.insure_add_mom); // 母亲关系
		mRelationBa_img = (ImageView) this.findViewById(R.id.insure_add_father_img); // 父亲图片
		mRelationMom_img = (ImageView) this.findViewById(R.id.insure_add_mom_img); // 母亲图片
		mPerName = (EditText)this.findViewById(R.id.insure_add_pername); // 宝贝监护人姓名
		mPerIdCard = (EditText)this.findViewById(R.id.insure_add_idcard); // 宝贝监护人身份证号
		mPerPhone = (EditText)this.findViewById(R.id.insure_add_phone); // 宝贝监护人手机号
		mPerEmail = (EditText)this.findViewById(R.id.insure_add_peremail); // 宝贝监护人邮箱
		mBabyName = (EditText)this.findViewById(R.id.insure_add_babyname); // 宝贝姓名
		mBabyIdCard = (EditText)this.findViewById(R.id.insure_add_babyidcard); // 宝贝身份证号
		mBabyAddress = (Spinner)this.findViewById(R.id.insure_add_address); // 宝贝地址
		mSignatureRl = (RelativeLayout)this.findViewById(R.id.rl_insure_add_signature);
		mSignature = (ImageView)this.findViewById(R.id.img_insure_add_signature);
		
		mReadXY = (ImageView)this.findViewById(R.id.insure_read_already_img); // 是否勾选监护授权协议
		mInsureXY = (TextView) this.findViewById(R.id.insure_read_already_tv1); // 监护授权协议
		mInsureXY.setTextColor(getResources().getColor(com.teldalia.kt.R.color.abardeen_blue));
		// The label is wrapped in <u> through Html.fromHtml to show it underlined like a link.
		mInsureXY.setText(Html.fromHtml("<u>"+getString(com.teldalia.kt.loc.R.string.insure_add_read_insure)+"</u>"));
		mInsureXY2 = (TextView) this.findViewById(R.id.insure_read_already_tv3); // 投保须知
		mInsureXY2.setTextColor(getResources().getColor(com.teldalia.kt.R.color.abardeen_blue));
		mInsureXY2.setText(Html.fromHtml("<u>"+getString(com.teldalia.kt.loc.R.string.insure_add_read_notice)+"</u>"));
		mBtnJoinInsure = (TextView) this.findViewById(R.id.btn_add_insure); // 确认参保

		mProvince = getResources().getStringArray(R.array.insure_provinces);
		// Matches the spinner's initial position 0, because onItemSelected may not have fired by
		// the time the user submits.
		mAddressName = mProvince[0];
		mProvinceAdapter = new ProvinceAdapter(this, mProvince);
		mBabyAddress.setAdapter(mProvinceAdapter);
	}

	private void setOnClickListener() {
		mSignatureRl.setOnClickListener(this);
		mRelationBa.setOnClickListener(this);
		mRelationMom.setOnClickListener(this);
		mBtnJoinInsure.setOnClickListener(this);
		mInsureXY.setOnClickListener(this);
		mInsureXY2.setOnClickListener(this);
		mReadXY.setOnClickListener(this);
		mSignature.setOnClickListener(this);
		mBabyAddress.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton){
			toBack();
		}else if(v.getId() == R.id.insure_add_father || v.getId() == R.id.insure_add_mom){ // 选择亲属关系
			// Toggles only when the tapped option differs from the current one. For example,
			// tapping father while mRelateship is 1 gives true != false, so it flips; tapping
			// father while it is 0 does nothing.
			if((v.getId() == R.id.insure_add_father) != (mRelateship == 0)){
				selectRelation();
			}
		}else if(v.getId() == R.id.img_insure_add_signature || v.getId() == R.id.rl_insure_add_signature){ // 电子签名
			toSignature();
		}else if(v.getId() == R.id.insure_read_already_img){
			
		}else if(v.getId() == R.id.insure_read_already_tv1){ // 监护授权协议
			toAgreement(1);
		}else if(v.getId() == R.id.insure_read_already_tv3){ // 投保须知
			toAgreement(2);
		}else if(v.getId() == R.id.btn_add_insure){ // 确认参保
			toJoin();
		}
	}

	/**
	 * 参保协议/投保须知
	 */
	private void toAgreement(int type) {
		intent = new Intent(this, WebActivity.class);
		// Any type other than 1 or 2 starts WebActivity with no title or url extras.
		switch (type) {
		case 1:
			intent.putExtra("title", getString(R.string.insurance_agreement));
			intent.putExtra("url", mInsuranceCompany.termsUrl);
			break;
		case 2:
			intent.putExtra("title", getString(R.string.insurance_notice));
			intent.putExtra("url", mInsuranceCompany.cautionsUrl);
			break;
		}
		startActivity(intent);
	}

	/**
	 * 电子签名
	 */
	private void toSignature() {
		Intent intent=new Intent(InsuranceJoinActivity.this,SignatureActivity.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads the current background, which is the layout's image or the last signature set by
		// setSignaturePic. It is sent as a lossless PNG under picBytes.
		Bitmap b = ((BitmapDrawable)mSignature.getBackground()).getBitmap();  //获取图片
		b.compress(Bitmap.CompressFormat.PNG,100, baos);
		byte[] bt = baos.toByteArray();
		intent.putExtra("picBytes", bt);	
		startActivityForResult(intent, SIGNATURE_SAVE);
	}

	/**
	 * 同意投保
	 */
	private void toJoin() {
		// The checks run one at a time. The first failing field shows its toast, and nothing after
		// it is checked or sent.
		if(!SocketUtils.hasNetwork(this)){
			 Toast.makeText(this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
		}else{
			String mPerName_hint = mPerName.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty.
			if(mPerName_hint == "" || mPerName_hint.length() <= 0){
				Toast.makeText(this, getString(R.string.insure_hint_pername), Toast.LENGTH_SHORT).show();
			}else if(!RegExp.PersonNameRegExp(mPerName_hint)){
				Toast.makeText(this, getString(R.string.edit_hint_name), Toast.LENGTH_SHORT).show();
			}else{
				String mPerIdCard_hint = mPerIdCard.getText().toString().trim();
				if(mPerIdCard_hint == "" || mPerIdCard_hint.length() <= 0){
					Toast.makeText(this, getString(R.string.insure_hint_peridcard), Toast.LENGTH_SHORT).show();
				}else if(!RegExp.IdCardRegExp(mPerIdCard_hint)){
					Toast.makeText(this, getString(R.string.edit_hint_idcard), Toast.LENGTH_SHORT).show();
				}else{
					String mPerPhone_hint = mPerPhone.getText().toString().trim();
					if(mPerPhone_hint == "" || mPerPhone_hint.length() <= 0){
						Toast.makeText(this, getString(R.string.insure_hint_perphone), Toast.LENGTH_SHORT).show();
					}else if(!RegExp.MobileNoRegExp(mPerPhone_hint)){
						Toast.makeText(this, getString(com.teldalia.kt.R.string.edit_hint_phone), Toast.LENGTH_SHORT).show();
					}else{
						String mPerEmail_hint = mPerEmail.getText().toString().trim();
						if(mPerEmail_hint == "" || mPerEmail_hint.length() <= 0){
							Toast.makeText(this, getString(R.string.insure_hint_peremail), Toast.LENGTH_SHORT).show();
						}else if(!RegExp.EmailRegExp(mPerEmail_hint)){
							Toast.makeText(this, getString(com.teldalia.kt.R.string.edit_hint_email), Toast.LENGTH_SHORT).show();
						}else{
							String mBabyName_hint = mBabyName.getText().toString().trim();
							if(mBabyName_hint == "" || mBabyName_hint.length() <= 0){
								Toast.makeText(this, getString(R.string.insure_hint_babyname), Toast.LENGTH_SHORT).show();
							}else if(!RegExp.PersonNameRegExp(mBabyName_hint)){
								Toast.makeText(this, getString(R.string.edit_hint_name), Toast.LENGTH_SHORT).show();
							}else{
								String mBabyIdCard_hint = mBabyIdCard.getText().toString().trim();
								if(mBabyIdCard_hint == "" || mBabyIdCard_hint.length() <= 0){
									Toast.makeText(this, getString(R.string.insure_hint_babyidcard), Toast.LENGTH_SHORT).show();
								}else if(!RegExp.IdCardRegExp(mBabyIdCard_hint)){
									Toast.makeText(this, getString(R.string.edit_hint_idcard), Toast.LENGTH_SHORT).show();
								}else{
									if(signatureBitmap == null){
										Toast.makeText(this, getString(R.string.insure_hint_signature), Toast.LENGTH_SHORT).show();
									}else{
										// The signature travels as JPEG bytes written as lowercase
										// hex, two characters per byte.
										byte[] bitmapByte = getBitmapByte(signatureBitmap);
										String bitmapByteToString = byte2hex(bitmapByte);
										if(bitmapByteToString == "" || bitmapByteToString.length() <= 0){
											Toast.makeText(this, getString(R.string.insure_hint_signature), Toast.LENGTH_SHORT).show();
										}else{
											// Failures in the IMSI lookup are swallowed, so the
											// submit goes ahead regardless.
											try {
												TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
												imsi = telephonyManager.getSubscriberId();
											} catch (Exception e) {
												// do nothing
											}
											
											InsurancePolicy insurancePolicy = new InsurancePolicy();
											insurancePolicy.setInsuranceCommpany(mInsureCommpany);
											insurancePolicy.setImei(mImei);
											insurancePolicy.setImsi(imsi);
											insurancePolicy.setPhName(mPerName_hint);
											insurancePolicy.setPhIdCardNo(mPerIdCard_hint);
											insurancePolicy.setPhRelateship(mRelateship);
											insurancePolicy.setPhPhone(mPerPhone_hint);
											insurancePolicy.setPhEmail(mPerEmail_hint);
											insurancePolicy.setInsuredName(mBabyName_hint);
											insurancePolicy.setInsuredIdCardNo(mBabyIdCard_hint);	
											insurancePolicy.setAddress(mAddressName);
											insurancePolicy.setSignature(bitmapByteToString);
											// The dialog stays up until the result broadcast
											// arrives or the activity is destroyed.
											showProgressDlg(getString(R.string.insure_hint_joining));
											SocketManager.addInsurancePolicyCreatePkg(insurancePolicy);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 选择亲属关系
	 */
	private void selectRelation() {
		// Sets the new value and both images together, so the images always show the relation that
		// will be submitted.
		if(mRelateship == 0){
			mRelateship = 1;
			mRelationBa_img.setImageResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);
			mRelationMom_img.setImageResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
		}else if(mRelateship == 1){
			mRelateship = 0;
			mRelationBa_img.setImageResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
			mRelationMom_img.setImageResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);
		}
	}

	private void toBack() {
		InsuranceJoinActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly instead of passing the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted as long as data is present. A reply without data keeps the
		// previous signature.
		if (requestCode == SIGNATURE_SAVE && data != null) {
			setSignaturePic(data);
		}
	}
	
	@SuppressLint("NewApi")
	private void setSignaturePic(Intent data) {
		byte[] bitmapByte = data.getByteArrayExtra("picBytes");
		if (bitmapByte.length > 0) {
			Bitmap bitmap = getBitmapFromByte(bitmapByte);
			signatureBitmap = bitmap;
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		// The width is 80% of the screen, and the height keeps the bitmap's aspect ratio. For
    		// example, a 1080 px screen gives a width of 864, and a 600x300 bitmap then gives a
    		// height of 864*300/600 = 432. The 800x400 passed to the constructor is overwritten.
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(800,400);
        	params.width = (int) (metrics.widthPixels * 0.8);
        	params.height = params.width*bitmap.getHeight()/bitmap.getWidth();
    		mSignature.setLayoutParams(params);
			int sdk = Build.VERSION.SDK_INT;
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (sdk >= 16) {
				mSignature.setBackground(new BitmapDrawable(getResources(), bitmap));
			} else {
				mSignature.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
		} 
	}
	
	/**
	 * Each byte is masked with 0xFF to get 0–255, so -1 becomes "ff", and one-digit results are
	 * left-padded, so 10 becomes "0a". An empty array gives an empty string.
	 */
	public String byte2hex(byte[] buffer) {
	        String h = "";

	        for (int i = 0; i < buffer.length; i++) {
	            String temp = Integer.toHexString(buffer[i] & 0xFF);
	            if (temp.length() == 1) {
	                temp = "0" + temp;
	            }
	            h = h + temp;
	        }

	        return h;
	 }

	/**
	 * 由字节码解析成Bitmap
	 * 
	 * @param bt
	 * @return
	 */
	public Bitmap getBitmapFromByte(byte[] bt) {
		// Returns null for a null array; decodeByteArray itself returns null for bytes it cannot
		// decode.
		if (bt != null) {
			return BitmapFactory.decodeByteArray(bt, 0, bt.length);
		} else {
			return null;
		}
	}

	/**
	 * 由Bitmap解析成字节码
	 * 
	 * @param bitmap
	 * @return
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG loss as low as possible. Closing a ByteArrayOutputStream has no
		// effect on its bytes, so the ignored IOException cannot lose data.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same array that the adapter displays, so the stored name
		// matches the row shown.
		mAddressName = mProvince[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	/**
	 * Caches the row's TextView in the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView itemName;
	}

	/**
	 * Shows each province string in a dialog_list_item row for the spinner.
	 */
	class ProvinceAdapter extends BaseAdapter {

		private Context mContext;
		private String[] addressName;
		private LayoutInflater inflater;

		public ProvinceAdapter(Context mContext, String[] addressName) {
			this.mContext = mContext;
			this.addressName = addressName;
		}

		@Override
		public int getCount() {
			return addressName.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. This class reads the selection through
			// mProvince[position] instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is created on every call, but when a row is recycled it is replaced by
			// the one stored in the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				// A null parent is passed to inflate, so the row's root layout params are not
				// resolved against the spinner.
				inflater = LayoutInflater.from(mContext);
				View itemLayout = inflater.inflate(
						R.layout.dialog_list_item, null);
				holder.itemName = (TextView) itemLayout
						.findViewById(R.id.address_name);
				convertView = itemLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemName.setText(addressName[position]);
			return convertView;
		}
	}

}
