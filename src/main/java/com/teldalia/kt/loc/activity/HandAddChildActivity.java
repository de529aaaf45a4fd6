/*
 * Shows a form for adding or editing a wearer's profile (name, sex, birthday, height, weight,
 * watch and phone numbers, IMEI, relation and photos) and hands what the user enters to a
 * HandAddChildPresenter. The activity is the passive view: it forwards clicks and trimmed field
 * text to the presenter, and the presenter calls back through the IHandAddChildView methods to
 * fill fields, show dialogs, toasts and countdowns, and start pickers. The presenter has to exist
 * before the views are looked up, because view setup asks it for input filters, the relation list
 * and the code timer. Picker results come back through onActivityResult, keyed by request code,
 * and go to the presenter or straight into the relation button.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IHandAddChildView;
import com.teldalia.kt.loc.presenter.HandAddChildPresenter;
import com.teldalia.kt.loc.widget.RelationDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.RoundBGRelativeLayout;
import com.teldalia.kt.res.SelectImageDialog;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as its own listener for the date picker, view clicks and the leave-confirmation dialog, so
 * doOk and doCancel below always refer to mEditHintDialog and never to the dialogs that install
 * their own listener.
 */
public class HandAddChildActivity extends CustomTitleBarActivity implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener, IHandAddChildView, MyDialog.OnMyDialogListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which presenter method receives the returned Intent.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 结果

    private RelativeLayout mWatchMobile;
    private RelativeLayout mMobile;
    private RoundBGRelativeLayout mPhotoObject;
    private EditText mEditName, mEditHeight, mEditWeight, mEditWatchNum, mEditMobileNum, mEditIMEI, mEditCode;
    private TextView mTextSex, mTextBirthday, mBtnRelation, mBtnCode;
    private ImageView mPhotoRelation;
    private RelativeLayout mRlCode;
    /**
     * mEditHintDialog is the leave confirmation built by toBack; mWhatDialog is rebuilt on every
     * notifyShowWaitDialog call.
     */
    private MyDialog mEditHintDialog, mWhatDialog;

    /**
     * Request codes for the relation pickers; each one leads onActivityResult to a different
     * presenter method (selectRelationImage, selectFnRelationImage or setRelationPhoto).
     */
    private static final int SELECT_RELATION_VERSIONS4 = 114;
    private static final int SELECT_RELATION_VERSIONS5 = 115;
    private static final int SELECT_RELATION_VERSIONS6 = 116;

    private RelativeLayout mRelationRl1;
    private RelativeLayout mRelationRl2;
    private TextView mRelationNameEt;
    private HandAddChildPresenter handAddChildPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childmessage);
        // Created before findView, because findView calls getDecimalFilter, initRelationArray and
        // createCodeTimer on it.
        handAddChildPresenter = new HandAddChildPresenter(getApplicationContext(), this);
        findView();
        setOnClickListener();
        // Runs only after the views are found and their listeners set, so any view callbacks the
        // presenter makes while restoring have assigned fields to write to.
        handAddChildPresenter.restoreState(getIntent().getExtras());
        // Registers this activity in the shared AppUtils.activityS collection; onDestroy removes
        // it again, so the two calls must stay paired.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls for "TU" are paired across onResume and onPause so that
        // each visit to the screen is reported once.
        MobclickAgent.onPageStart("TU");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TU");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter gets its own teardown call before the reference is dropped, and any
        // progress dialog shown through notifyShowDialog is dismissed so it does not outlive the
        // window.
        handAddChildPresenter.onDestroy();
        handAddChildPresenter = null;
        dismissProgressDlg();
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.addobject_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.objectmsg_battery)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.objectmsg_qrcode)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.objectmsg_delete)).setVisibility(View.GONE);

        mPhotoObject = (RoundBGRelativeLayout) findViewById(R.id.objectmsg_photo);// 头像
        mPhotoObject.setBGResource(com.teldalia.kt.R.drawable.default_img);
        mEditName = (EditText) findViewById(R.id.objectmsg_name);// 爱宝名
        mEditName.requestFocus();
        // Caps the name at 20 characters in the foreign build and at 5 otherwise; the filter array
        // replaces any filters set in the layout.
        if (Utils.IS_FOREIGN_VERSION) {
            mEditName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            mEditName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }
        mTextSex = (TextView) findViewById(R.id.objectmsg_gender);// 性别
        mTextBirthday = (TextView) findViewById(R.id.objectmsg_birthday);// 生日
        mEditHeight = (EditText) findViewById(R.id.objectmsg_height);// 身高
        mEditWeight = (EditText) findViewById(R.id.objectmsg_weight);// 体重
        mEditWatchNum = (EditText) findViewById(R.id.objectmsg_watchphone);// 爱宝手表号码
        mEditMobileNum = (EditText) findViewById(R.id.objectmsg_phone);// 爱宝手机号码
        mEditIMEI = (EditText) findViewById(R.id.objectmsg_imei);// IMEI
        mRlCode = (RelativeLayout) findViewById(R.id.objectmsg_code_rl);
        mEditCode = (EditText) findViewById(R.id.ed_objectmsg_code);
        mBtnCode = (TextView) findViewById(R.id.objectmsg_code);
        mBtnRelation = (TextView) findViewById(R.id.objectmsg_relation);// 与对象的关系btn
        mPhotoRelation = (ImageView) findViewById(R.id.objectmsg_myphoto);// 我的头像

        mWatchMobile = (RelativeLayout) findViewById(R.id.objectmsg_watchphone_what);
        mWatchMobile.setVisibility(View.VISIBLE);

        mMobile = (RelativeLayout) findViewById(R.id.objectmsg_phone_what);
        mMobile.setVisibility(View.VISIBLE);

        mRelationRl1 = (RelativeLayout) findViewById(R.id.relation_rl1);
        mRelationRl2 = (RelativeLayout) findViewById(R.id.relation_rl2);
        mRelationNameEt = (EditText) findViewById(R.id.objectmsg_phone_relation_et);

        // Height and weight share the presenter's decimal filter, which restricts what can be
        // typed into those two fields.
        mEditHeight.setFilters(new InputFilter[]{handAddChildPresenter.getDecimalFilter()});
        mEditWeight.setFilters(new InputFilter[]{handAddChildPresenter.getDecimalFilter()});

        handAddChildPresenter.initRelationArray();
        handAddChildPresenter.createCodeTimer();

        // Watches the IMEI field so the presenter can look up existing relations as soon as a
        // complete number is present.
        mEditIMEI.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A full IMEI has 15 digits
                if (s.toString().trim().length() > 0 && s.toString().trim().length() == 15) {
                    handAddChildPresenter.requestTrackerRelations(s.toString().trim());
                }
            }
        });
    }


    @Override
    public void updateRelationArray(String name, int photoResId) {
        mBtnRelation.setText(name);
        mPhotoRelation.setImageResource(photoResId);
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
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyEditCode() {
        // Reads the verification code the user typed and passes it, trimmed, to the presenter,
        // which adds the wearer using that code.
        String code = mEditCode.getText().toString().trim();
        handAddChildPresenter.addWearerWithCode(code);
    }

    @Override
    public void updatePhotoObject(Bitmap bitmap) {
        this.mPhotoObject.setBGBitmap(bitmap);
    }

    @Override
    public void updatePhotoObject(int resId) {
        this.mPhotoObject.setBGResource(resId);
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void notifyIsEdit(boolean isEdit) {
        // In edit mode the verification-code row is hidden; when adding, the title is reset to the
        // add title and the row is shown.
        if (isEdit) {
            mRlCode.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.addobject_title));
            mRlCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyToBack(){
        finish();
    }

    @Override
    public void updateEditWatchNum(String watchNum) {
        // Existing text is kept and only the cursor is moved to its end; the presenter's number is
        // written only when the field is empty, so a number the user typed is never overwritten.
        if(mEditWatchNum.getText().toString().trim().length()>0){
            mEditWatchNum.setSelection(mEditWatchNum.getText().toString().trim().length());
        }else{
            mEditWatchNum.setText(watchNum);
            mEditWatchNum.setSelection(mEditWatchNum.getText().toString().trim().length());
        }
    }

    @Override
    public void notifyUploadWearInfoToServer(Wearer wearInfo) {
        uploadWearInfoToServer(wearInfo);
    }

    @Override
    public void updateRelationInfo(String name, int photoResId) {
        mBtnRelation.setText(name);
        mPhotoRelation.setImageResource(photoResId);
    }

    @Override
    public void notifyCodeTimerFinish() {
        // Restores the send-code button once the countdown ends: original label, blue background,
        // and clicks allowed again.
        mBtnCode.setText(getString(com.teldalia.kt.R.string.addobject_code));
        mBtnCode.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);
        mBtnCode.setClickable(true);
    }

    @Override
    public void notifyCodeTimerTick(long millisUntilFinished) {
        // Blocks repeat requests while counting down; integer division drops the fraction, so
        // 45300 ms left shows 45 followed by the seconds unit.
        mBtnCode.setClickable(false);
        mBtnCode.setBackgroundResource(com.teldalia.kt.R.drawable.btn_gray_bg_n);
        mBtnCode.setText(millisUntilFinished / 1000 + getString(com.teldalia.kt.R.string.second_unit));
    }

    @Override
    public String updateTextViewInEdit(List<Wearer> wearList, int position, String mDateOfDay) {
        // Copies the wearer at position into the form; setting the IMEI text also runs the IMEI
        // watcher, so a 15-character stored IMEI starts a relation lookup even though the field is
        // disabled right after.
        mEditName.setText(wearList.get(position).getWearerName());
        mEditName.setSelection(mEditName.getText().toString().trim().length());
        mTextBirthday.setText(mDateOfDay);
        mEditHeight.setText(String.valueOf(wearList.get(position).height));
        mEditWeight.setText(String.valueOf(wearList.get(position).weight));
        mEditWatchNum.setText(wearList.get(position).mobile);
        mEditMobileNum.setText(wearList.get(position).userMobile);
        mEditIMEI.setText(wearList.get(position).imei);
        mEditIMEI.setEnabled(false);
        // Returns the IMEI as shown in the field, trimmed, so the presenter gets the same value
        // the user sees.
        return mEditIMEI.getText().toString().trim();
    }

    @Override
    public void updateTextViewOutEdit(RelationData relationData, String mDateOfDay) {
        // Defaults for a new wearer: girl avatar and girl sex label, plus the relation name and
        // photo resolved from relationData's current ids.
        mPhotoObject.setBGResource(com.teldalia.kt.R.drawable.default_img_girl);// 女生头像
        mTextSex.setText(getString(com.teldalia.kt.R.string.objectmsg_girl));// 性别
        mTextBirthday.setText(mDateOfDay);
        mBtnRelation.setText(relationData.getNameByNameId());
        mPhotoRelation.setImageResource(relationData.getPhotoByPhotoId());
    }


    @Override
    public void updateEditMobileNum(String mobile) {
        mEditMobileNum.setText(mobile);
    }

    @Override
    public void updateTextSex(String sex) {
        mTextSex.setText(sex);
    }

    @Override
    public void updatePhotoRelation(int photoId) {
        mPhotoRelation.setImageResource(photoId);
    }

    @Override
    public void updatePhotoRelation(Bitmap bitmap) {
        mPhotoRelation.setImageBitmap(bitmap);
    }

    @Override
    public void updatePhotoRelationByUrl(String imgUrl) {
        // Loads the relation photo from a URL; the same icon serves as placeholder and as error
        // image, so a load that fails still leaves the icon in place.
        Glide.with(this)
                .load(imgUrl)
                .placeholder(com.teldalia.kt.R.drawable.icon_new_fn0)
                .error(com.teldalia.kt.R.drawable.icon_new_fn0)
                .into(mPhotoRelation);
    }

    @Override
    public void updateBtnRelation(String name) {
        mBtnRelation.setText(name);
    }

    @Override
    public void updateRelationNameEt(String mName) {
        mRelationNameEt.setText(mName);
    }

    @Override
    public void notifyStartActivityForResult(Intent intent, int flag) {
        // Maps the presenter's flag to a request code: 1 to PHOTO_REQUEST_CUT, 2 to
        // SELECT_RELATION_VERSIONS6, 3 to SELECT_RELATION_VERSIONS5, 4 to
        // SELECT_RELATION_VERSIONS4; any other flag starts nothing. The three notifyGo2 methods
        // below use the same mapping.
        if (flag == 1) {
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } else if (flag == 2) {
            startActivityForResult(intent, SELECT_RELATION_VERSIONS6);
        } else if (flag == 3) {
            startActivityForResult(intent, SELECT_RELATION_VERSIONS5);
        } else if (flag == 4) {
            startActivityForResult(intent, SELECT_RELATION_VERSIONS4);
        }
    }

    @Override
    public void notifyGo2AddContactsActivity(int photoId, String name, String photoUrl, String imei, boolean isFromBind, boolean isEdit, int flag) {
        Intent intent_Relation = new Intent(HandAddChildActivity.this, RelationShipActivity.class);
        Bundle bundle = new Bundle();
        // These extra keys are the same ones the SELECT_RELATION_VERSIONS6 branch of
        // onActivityResult reads back ("photoIndex", "name", "imgurl").
        bundle.putInt("photoIndex", photoId);
        bundle.putString("name", name);
        bundle.putString("imgurl", photoUrl);
        bundle.putString("imei", imei);
        bundle.putBoolean("isFromBind", isFromBind);
        bundle.putBoolean("isEdit", isEdit);
        intent_Relation.putExtras(bundle);
        if (flag == 1) {
            startActivityForResult(intent_Relation, PHOTO_REQUEST_CUT);
        } else if (flag == 2) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS6);
        } else if (flag == 3) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS5);
        } else if (flag == 4) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS4);
        }
    }

    @Override
    public void notifyGo2RelationDialog2Activity(int photoId, String name, int flag) {
        Intent intent_Relation = new Intent(HandAddChildActivity.this, RelationDialog2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("photoIndex", photoId);
        bundle.putString("name", name);
        intent_Relation.putExtras(bundle);
        if (flag == 1) {
            startActivityForResult(intent_Relation, PHOTO_REQUEST_CUT);
        } else if (flag == 2) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS6);
        } else if (flag == 3) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS5);
        } else if (flag == 4) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS4);
        }
    }

    @Override
    public void notifyGo2RelationDialogActivity(int photoId, String name, int flag) {
        Intent intent_Relation = new Intent(HandAddChildActivity.this, RelationDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("photoIndex", photoId);
        bundle.putString("name", name);
        intent_Relation.putExtras(bundle);
        if (flag == 1) {
            startActivityForResult(intent_Relation, PHOTO_REQUEST_CUT);
        } else if (flag == 2) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS6);
        } else if (flag == 3) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS5);
        } else if (flag == 4) {
            startActivityForResult(intent_Relation, SELECT_RELATION_VERSIONS4);
        }
    }

    @Override
    public void showDatePickerDialog(String[] dateParts, boolean hasDate) {
        // dateParts is read as year, month, day; the month is reduced by one because
        // DatePickerDialog counts months from zero, so "2016-07-09" opens on July 9. A non-numeric
        // part makes Integer.parseInt throw NumberFormatException, and fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        if (hasDate) {
            new DatePickerDialog(this, 3, this, Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                    Integer.parseInt(dateParts[2])).show();
        } else {
            // With no stored date the picker opens on a fixed default; month 3 is zero-based, so
            // it shows April 1, 2014.
            new DatePickerDialog(this, 3, this, 2014, 3, 1).show();
        }
    }

    @Override
    public void notifyShowWaitDialog(String content) {
        // Builds an informational dialog with the shared title and the given content; no listener
        // is attached here.
        mWhatDialog = new MyDialog(this).createDialog(getResources().getString(com.teldalia.kt.R.string.dialog_title), content, "");
        mWhatDialog.show();
    }

    @Override
    public void notifyMyDialog() {
        // Asks for confirmation before a dynamic code is requested; this dialog has its own
        // listener, so its buttons never reach the activity's doOk or doCancel.
        final MyDialog mDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.addobject_getcode_hint));
        mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                mDialog.dismiss();
                handAddChildPresenter.requestDynamicCode();
            }

            @Override
            public void doCancel() {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 点击事件监听
     */
    private void setOnClickListener() {
        mBtnRelation.setOnClickListener(this);
        mTextSex.setOnClickListener(this);
        mTextBirthday.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mPhotoObject.setOnClickListener(this);
        mPhotoRelation.setOnClickListener(this);
        mWatchMobile.setOnClickListener(this);
        mMobile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Save hands the presenter ten trimmed values in a fixed order (name, birthday, height,
        // weight, sex, watch number, phone number, IMEI, relation, code), and the call's argument
        // order must match saveWearer's parameters.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {// 保存
            handAddChildPresenter.saveWearer(mEditName.getText().toString().trim(), mTextBirthday.getText().toString().trim(), mEditHeight.getText().toString().trim(), mEditWeight.getText().toString().trim(), mTextSex.getText().toString().trim(), mEditWatchNum.getText().toString().trim(), mEditMobileNum.getText().toString().trim(), mEditIMEI.getText().toString().trim(), mBtnRelation.getText().toString().trim(), mEditCode.getText().toString().trim());
            return;
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {// 返回
            toBack();
            return;
        }else if (v.getId() == R.id.objectmsg_photo){
            new SelectImageDialog(this).show();
        } else if (v.getId() == R.id.objectmsg_gender) {//性别
            handAddChildPresenter.toggleSex();
        } else if (v.getId() == R.id.objectmsg_birthday) {//生日
            handAddChildPresenter.showDatePicker(mTextBirthday.getText().toString().trim());
        } else if (v.getId() == R.id.objectmsg_code) {//发送验证码
            handAddChildPresenter.checkImeiAndShowDialog(mEditIMEI.getText().toString().trim());
        } else if (v.getId() == R.id.objectmsg_relation || v.getId() == R.id.objectmsg_myphoto) {
            handAddChildPresenter.chooseRelation(mBtnRelation.getText().toString().trim(), mEditIMEI.getText().toString().trim());
        } else if (v.getId() == R.id.objectmsg_watchphone_what) {
            // The two help icons share one presenter method; true selects the watch number hint
            // and false the phone number hint.
            handAddChildPresenter.showWaitDialog(true);
        } else if (v.getId() == R.id.objectmsg_phone_what) {
            handAddChildPresenter.showWaitDialog(false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_CUT:// 结果
                // The crop reply is handed on whenever an Intent comes back, whatever the result
                // code.
                if (data != null) {
                    handAddChildPresenter.handleCropResult(data);
                }
                break;
            case PHOTO_REQUEST_GALLERY:// 从相册中选择
                // A gallery pick is cropped only when the reply carries a content Uri.
                if (data != null && data.getData() != null) {
                    handAddChildPresenter.cropImage(data.getData());
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:// 拍照
                // A camera reply is checked only by result code, since the photo is picked up by
                // the presenter in onTakePhotoResult and not read from data.
                if (resultCode == Activity.RESULT_OK) {
                    handAddChildPresenter.onTakePhotoResult();
                }
                break;
            case SELECT_RELATION_VERSIONS4:
                if (data != null) {
                    // getInt returns 0 when "photoIndex" is missing, so a reply without that extra
                    // selects index 0.
                    int index = data.getExtras().getInt("photoIndex");
                    handAddChildPresenter.selectRelationImage(index);
                    String relationName = data.getExtras().getString("name");
                    mBtnRelation.setText(relationName);
                }
                break;
            case SELECT_RELATION_VERSIONS5:
                if (data != null) {
                    int index = data.getExtras().getInt("photoIndex");
                    handAddChildPresenter.selectFnRelationImage(index);
                    String relationName = data.getExtras().getString("name");
                    mBtnRelation.setText(relationName);
                }
                break;
            case SELECT_RELATION_VERSIONS6:
                // Unlike the other relation replies, this one also requires RESULT_OK, so backing
                // out of RelationShipActivity leaves the relation unchanged.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    int index = data.getExtras().getInt("photoIndex");
                    handAddChildPresenter.setRelationPhoto(index, data.getExtras().getString("imgurl"));
                    String relationName = data.getExtras().getString("name");
                    mBtnRelation.setText(relationName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出
     */
    private void toBack() {
        // Both modes ask the user to confirm leaving; only the message differs, and this activity
        // is the listener, so doOk finishes the screen and doCancel just closes the dialog.
        if (handAddChildPresenter.isEditMode()) {
            mEditHintDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.objectmsg_edit_hint));
        } else {
            mEditHintDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.objectmsg_add_hint));
        }
        mEditHintDialog.setMyDialogListener(this);
        mEditHintDialog.show();
    }

    /**
     * 日期选择
     */
    @Override
    public void onDateSet(DatePicker arg0, int year, int month, int day) {
        // Formats as yyyy-MM-dd with zero padding and turns the zero-based month back into a
        // calendar month; year 2015, month 0, day 5 gives "2015-01-05".
        mTextBirthday.setText(new StringBuilder().append(year).append("-").append((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))).append("-").append((day > 9 ? day : ("0" + day))));
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the leave confirmation; super is not called for this key, so the default back
        // handling that would finish the activity is skipped and the dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doOk() {
        // Dismisses the dialog only if it exists and is showing before finishing, so the dialog
        // window is not left attached to a finishing activity.
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
        finish();
    }

    @Override
    public void doCancel() {
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
    }

    @Override
    public void notifyShowRelationDialog(final RelationData relationData) {
        // A new dialog is built on each call around the presenter's RelationData, which it reads
        // and then updates when the user confirms.
        RelationDialog relationDialog = new RelationDialog(this, relationData);
        relationDialog.setDismissListener(new RelationDialog.IDialogDismiss() {
            @Override
            public void okClick(int photoId, int nameId) {
                // The chosen ids are written into the shared relationData first, so getPhotoId and
                // getNameByNameId then return the new choice for the image and the button text.
                relationData.setPhotoId(photoId);
                relationData.setNameId(nameId);
                updatePhotoRelation(RelationData.imageId1[relationData.getPhotoId()]);
                updateBtnRelation(relationData.getNameByNameId());
            }

            @Override
            public void cancelClick() {
            }
        });

        if (!relationDialog.isShowing()) {
            relationDialog.show();
        }
    }

}
