/*
 * Backs the add-or-edit contact screen for the current wearer's family numbers. init loads the
 * wearer, that wearer's contact list and the intent extras, picks the contact to edit and builds
 * the avatar colors; it must run before submit. submit validates the form, then either returns the
 * choice to the view in the bind flow, or fills a NewFamilyNumData, uploads a custom photo if
 * needed and calls saveFamilyNum, which sends the list over the socket. The receiver registered in
 * the constructor gets the reply and either stores the list or reports the error. Camera and
 * gallery results go through cropImage, whose output file becomes the custom avatar.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IAddContactsView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.utils.UploadUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddContactsPresenter {
    /**
     * Request codes for startActivityForResult; of these, only PHOTO_REQUEST_CUT is used here, by
     * cropImage.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 裁剪

    private IAddContactsView view;
    private Activity activity;
    private Context context;
    private SparseIntArray colors;
    private String[] relations;

    /**
     * True while the contact is not yet in the list. init clears it when an existing entry is
     * found, and saveFamilyNum clears it after the first add, so a retry replaces the entry
     * instead of appending it twice.
     */
    private boolean isNew = true;
    private boolean isFromBind = false;
    private boolean isEdit = false;
    /**
     * Starts as the wearer's imei, but in the bind flow init replaces it with the imei extra.
     * getImageCount reads it, while saving always uses wearer.imei.
     */
    private String imei = "";
    /**
     * Selected avatar index; the last index of RelationData.cttsImageId means a custom photo. init
     * may replace it from the extras or from the edited contact.
     */
    private int photoIndex = 8;

    private Wearer wearer;
    private NewFamilyNumData familyNum;
    private List<NewFamilyNumData> familyNums = new ArrayList<>();

    private Bitmap bitmap;
    private File cameraFile; // 相机拍照后的图片文件
    private File cropFile;
    private int position;
    private String imgUrl = "";
    private String contactName;
    private String mobile;

    public AddContactsPresenter(Activity activity, IAddContactsView view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
        registerSetReceiver();
    }

    public boolean isFromBind(){
        return isFromBind;
    }

    public boolean isEdit(){
        return isEdit;
    }

    public SparseIntArray getColors(){
        return colors;
    }

    public String[] getRelations(){
        return relations;
    }

    public void setPhotoIndex(int selectId){
        photoIndex = selectId;
    }

    public int getPhotoIndex(){
        return photoIndex;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public String getImgUrl(){
        return imgUrl;
    }

    public int getImageCount(){
        // Picks which image array's length is the avatar count, depending on FunUtils.isB200 for
        // the current imei.
        return FunUtils.isB200(imei) ? RelationData.newFNImageId.length : RelationData.cttsImageId.length;
    }

    public String getContactName(){
        return contactName;
    }

    public NewFamilyNumData getFamilyNum(){
        return familyNum;
    }

    public Wearer getWearer(){
        return wearer;
    }

    /**
     * Must run before the methods that use wearer, familyNums or colors. When there is no current
     * wearer or no family number map, it asks the view to finish and returns early, leaving colors
     * null.
     */
    public void init(){
        cameraFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        cropFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
        // Removes images left at the fixed temp paths by an earlier capture or crop.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
            cameraFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        }
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
            cropFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
        }

        relations = context.getResources().getStringArray(R.array.relations_array2);
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null) {
            view.notifyFinish();
            return;
        }

        if (LoveSdk.getLoveSdk().newFamilyNumberMap == null) {
            view.notifyFinish();
            return;
        }

        // When present, this is the map's own list object, so later edits change it in place. A
        // fresh empty list is not in the map until the reply broadcast puts it there.
        familyNums = LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
        if (familyNums == null) {
            familyNums = new ArrayList<>();
        }
        imei = wearer.imei;

        if(activity.getIntent() != null && activity.getIntent().getExtras() != null){
            if(activity.getIntent().getExtras().containsKey("position")) {
                // An out-of-range position leaves familyNum null, so the screen treats the contact
                // as new.
                position = activity.getIntent().getIntExtra("position", 0);
                if(familyNums.size() > position) familyNum = familyNums.get(position);
            }
            if(activity.getIntent().getExtras().containsKey("isFromBind")){
                isFromBind = activity.getIntent().getBooleanExtra("isFromBind", false);
            }
            if(activity.getIntent().getExtras().containsKey("isEdit")){
                isEdit = activity.getIntent().getBooleanExtra("isEdit", false);
            }
            if(activity.getIntent().getExtras().containsKey("imgurl")){
                imgUrl = activity.getIntent().getStringExtra("imgurl");
            }
            if(activity.getIntent().getExtras().containsKey("name")){
                contactName = activity.getIntent().getStringExtra("name");
            }
            if(activity.getIntent().getExtras().containsKey("photoIndex")){
                photoIndex = activity.getIntent().getIntExtra("photoIndex", 8);
            }
            // In the bind flow, imei comes from the extra and becomes null if that extra is
            // missing.
            if(isFromBind) imei = activity.getIntent().getStringExtra("imei");
        }

        if (familyNum != null) {
            // A picId of -1 stands for the custom photo slot, the last index of cttsImageId. The
            // edited contact's picture overrides any photoIndex extra.
            if (familyNum.picId != -1) {
                photoIndex = familyNum.picId;
            } else {
                photoIndex = RelationData.cttsImageId.length - 1;
            }
            isNew = false;
        } else {
            isNew = true;
        }

        if(!TextUtils.isEmpty(imgUrl)) bitmap = BitmapFactory.decodeFile(imgUrl, null);

        // Twelve entries, one per avatar slot: the selected index gets the select color and the
        // rest get the gray line color. With photoIndex 3, key 3 is selected and keys 0 to 2 and 4
        // to 11 are gray; an index of 12 or more selects none.
        colors = new SparseIntArray();
        for (int i = 0; i < 12; i++) {
            if (photoIndex == i) {
                colors.append(i, R.color.color_relation_select);
            } else {
                colors.append(i, R.color.color_gray_line);
            }
        }
    }

    /**
     * Calling append with an existing key overwrites that slot's color.
     */
    public void setColor(int in, int color) {
        colors.append(in, color);
    }

    private String mobile2;

    /**
     * Checks in order: the name is present, the trimmed name passes RegExp.StringEditRegExp, then,
     * outside the bind flow, the mobile is present and at least two characters long. The first
     * failure shows a toast and returns.
     */
    public void submit(String name, String mobile, String mobile2) {

        contactName = name;
        this.mobile = mobile;
        this.mobile2 = mobile2;
        if (TextUtils.isEmpty(contactName)) {
            // 名称不能为空
            Toast.makeText(context, context.getString(R.string.set_familynum_ctts_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegExp.StringEditRegExp(contactName.trim())) {
            Toast.makeText(context, context.getString(R.string.position_editname_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mobile) && !isFromBind) {
            Toast.makeText(context, context.getString(R.string.set_familynum_new_num_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if(mobile.length() < 2 && !isFromBind){
            Toast.makeText(context, context.getString(R.string.set_familynum_new_num_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 自定义头像
        if (photoIndex == RelationData.cttsImageId.length - 1) {
            // For a custom photo, this refuses only when no new image was picked and the existing
            // contact has no avatar; a new contact is not checked here.
            if (TextUtils.isEmpty(imgUrl)
                    && familyNum != null && TextUtils.isEmpty(familyNum.avatar) && wearer != null) {
                Toast.makeText(context, context.getString(R.string.set_familynum_photo_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The bind flow ends here: nothing is sent to the device, and the image path is kept only
        // for the custom slot.
        if(isFromBind){
            if(!(photoIndex == RelationData.cttsImageId.length - 1)){
                imgUrl = "";
            }
            view.notifyIntent(photoIndex, contactName, imgUrl);
            return;
        }

        if (familyNum == null) {
            // A new entry gets the current list size as its first argument, so with three contacts
            // it receives 3; its avatar starts empty.
            familyNum = new NewFamilyNumData(familyNums!=null?familyNums.size():1, mobile, mobile2, contactName, "", 1);
        } else {
            familyNum.mobile = mobile;
            familyNum.name = contactName;
            familyNum.familyMobile = mobile2;
        }

        if (photoIndex == RelationData.cttsImageId.length - 1) {
            familyNum.picId = RelationData.cttsImageId.length - 1;
            // A newly picked image is uploaded first and saved later from uploadHandler; otherwise
            // the existing avatar URL is kept.
            if (!TextUtils.isEmpty(imgUrl)) {
                UploadUtil.uploadPic(imgUrl, Utils.URL_PIC_UPLOAD, uploadHandler);
            } else {
                saveFamilyNum(familyNum.avatar);
            }
        } else {
            familyNum.picId = photoIndex;
            saveFamilyNum("");
        }
    }

    /**
     * Receives the upload outcome: what 0 carries the uploaded URL in obj and saves with it, and
     * what 1 saves with an empty avatar so the contact is still sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String url = (String) msg.obj;
                if(familyNum != null) saveFamilyNum(url);
            } else if(msg.what == 1){
                if(familyNum != null) saveFamilyNum("");
            }
            super.handleMessage(msg);
        }

    };

    private void saveFamilyNum(String imgurl) {
        familyNum.avatar = imgurl;
        // A new contact is appended and its index is remembered in position. An existing one is
        // replaced in place, and an out-of-range position returns without sending or showing the
        // dialog.
        if (isNew) {
            familyNums.add(familyNum);
            position = familyNums.size() - 1;
            isNew = false;
        } else {
            if(familyNums == null || familyNums.size() <= position){
                return;
            }
            familyNums.remove(position);
            familyNums.add(position, familyNum);
        }

        // Entries with source 3 are left out of the package sent to the device, though they stay
        // in familyNums.
        List<NewFamilyNumData> tempFamilyList = new ArrayList<>();
        for (NewFamilyNumData familyNumTemp : familyNums) {
            if (familyNumTemp.source != 3) {
                tempFamilyList.add(familyNumTemp);
            }
        }
        // A failure to show the progress dialog is ignored, so the send still happens.
        try{
            view.notifyShowDialog(context.getString(R.string.setting));
        }catch (Exception e){

        }
        SocketManager.addCTTSSetPkg(wearer.imei, tempFamilyList);
    }

    /**
     * Called from the constructor. release unregisters the receiver, so release must be called
     * exactly once per presenter.
     */
    private void registerSetReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.teldalia.kt.newfamilynumberset");
        context.registerReceiver(receiver, itFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent.getAction().equals("com.teldalia.kt.newfamilynumberset")) {
                view.notifyDismiss();
                String status = intent.getStringExtra("status");
                // Status "0" stores the list for the wearer and closes the screen with a result.
                // Otherwise Utils.isNotOnLine picks toast type 1, or type 2 with the broadcast's
                // msg.
                if ("0".equals(status)) {
                    LoveSdk.getLoveSdk().newFamilyNumberMap.put(wearer.imei, familyNums);
                    view.notifyFinishByResult();
                } else {
                    if(Utils.isNotOnLine(status)){
                        view.notifyToast(1, null);
                    }else{
                        String msg = intent.getStringExtra("msg");
                        view.notifyToast(2, msg);
                    }
                }

            }
        }
    };

    /**
     * A crop result with extras uses cropFile's path and decodes it into bitmap, while a result
     * carrying only a data URI sets the path without a bitmap. A null cropFile is recreated for
     * the next attempt.
     */
    public void onCropResult(Intent intent){
        if(intent.getExtras() != null) {
            if (null != cropFile) {
                imgUrl = cropFile.getAbsolutePath();
                bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
            } else {
                Log.e("tag", "outFile==null");
                cropFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            }
            view.adapterNotify();
        }else if(intent.getData() != null){
            imgUrl = cropFile.getAbsolutePath();
            view.adapterNotify();
        }
    }

    /**
     * 调用系统截图功能
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // Asks the system crop activity for a square 136 by 136 JPEG written to the fixed crop
        // file; the result arrives under PHOTO_REQUEST_CUT. If no activity handles the intent, the
        // exception is only logged.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // 设置宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 设置裁剪图片宽高
            intent.putExtra("outputX", 136);
            intent.putExtra("outputY", 136);

            Uri outputUri = null;
            cropFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            outputUri = Uri.fromFile(cropFile);
            intent.putExtra("output", outputUri);
            Log.e("tag", "outPut字段：output,MediaStore.ACTION_IMAGE_CAPTURE=android.media.action.IMAGE_CAPTURE");
            intent.putExtra("noFaceDetection", true);// 去除人脸识别
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            Log.e("AddContactsActivity", e.toString());
        }
    }

    /**
     * Crops the image at cameraFile, the fixed temp path cleared in init.
     */
    public void onTakePhotoResult(){
        // 从相机返回的数据
        if (null != cameraFile) {
            cropImage(Uri.fromFile(cameraFile));
            Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + Uri.fromFile(cameraFile));
        }
    }

    /**
     * A gallery result without data is ignored.
     */
    public void onGalleryResult(Intent intent){
        // 从相册返回的数据
        if (null != intent && null != intent.getData()) {
            cropImage(intent.getData());
        }
    }

    /**
     * Clears pending upload messages so they cannot save after the screen is gone, unregisters the
     * receiver and drops the references.
     */
    public void release() {
        uploadHandler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        context = null;
        activity = null;
        view = null;
    }
}
