/*
 * Backs a screen that adds or edits one family number entry for the current wearer. load() takes
 * the wearer's list from the SDK's shared map and, when the launching intent has a "position",
 * picks the entry to edit. saveFamilyNum validates the input, then either uploads a chosen photo
 * first (its result returns through the handler) or writes the list at once; saveFamilyNumToServer
 * sends it over the socket. The receiver registered in the constructor gets the server's reply
 * and, on success, stores the list back in the map. stop() unregisters that receiver and nulls
 * context and view, so no call that uses them may follow.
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IContactsOperateView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.utils.UploadUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsOperatePresenter implements BasePresenter {

    private Context context;
    private IContactsOperateView view;
    /**
     * Request codes the hosting activity can match in onActivityResult; cropPhoto launches the
     * cropper with PHOTO_REQUEST_CUT.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    /**
     * Camera output file that onTakePhotoCaptured hands to the cropper.
     */
    private File tempPhotoFile;
    /**
     * The cropper writes its result here, and handleImageResult points photoPath at this file.
     */
    private File cropPhotoFile;
    private Bitmap photo;
    /**
     * True when load found no entry to edit; saveFamilyNumToServer then appends instead of
     * replacing, and clears the flag.
     */
    private boolean isNewEntry;// 是否输入新数据
    private Activity activity;
    /**
     * Empty until a cropped photo is recorded; while non-empty, saveFamilyNum uploads it before
     * saving.
     */
    private String photoPath = "";
    /**
     * Background color resource per relation icon, keyed by icon index.
     */
    private SparseIntArray colorMap;
    private String mobile;
    private String name;

    public String getName() {
        return name;
    }

    public NewFamilyNumData getCurrentFamilyNum() {
        return currentFamilyNum;
    }

    private String familyMobile;

    private Wearer wearer;
    /**
     * Index in familyNumList of the entry being edited; taken from the intent, or set to the new
     * last index after an append.
     */
    private int position;
    /**
     * Selected relation icon; the last index of RelationData.imageId1 means "custom photo" instead
     * of a preset icon.
     */
    private int picId;
    /**
     * When the map has a list for this IMEI, this is that same list object, so the add or replace
     * in saveFamilyNumToServer changes the shared list before the server answers.
     */
    private List<NewFamilyNumData> familyNumList = new ArrayList<>();
    private String[] relations;
    private String imei;
    private NewFamilyNumData currentFamilyNum;

    /**
     * context must be set before refresh(), which registers the receiver with it.
     */
    public ContactsOperatePresenter(Activity activity, IContactsOperateView view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
        refresh();
    }

    @Override
    public void load() {

        // Any image left from an earlier session is deleted so both temp paths start empty; the
        // File objects are recreated with the same names.
        tempPhotoFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        cropPhotoFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");

        if (tempPhotoFile != null && tempPhotoFile.exists()) {
            tempPhotoFile.delete();
            tempPhotoFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        }

        if (cropPhotoFile != null && cropPhotoFile.exists()) {
            cropPhotoFile.delete();
            cropPhotoFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
        }

        relations = context.getResources().getStringArray(R.array.relations_public);

        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        // Without a current wearer or the shared map there is nothing to edit, so the view is
        // asked to finish and colorMap stays null.
        if (wearer == null) {
            view.notifyFinish();
            return;
        }

        if (LoveSdk.getLoveSdk().newFamilyNumberMap == null) {
            view.notifyFinish();
            return;
        }
        // A wearer with no stored list starts from an empty list; it only enters the map when the
        // receiver sees success.
        familyNumList = LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
        if (familyNumList == null) {
            familyNumList = new ArrayList<>();
        }
        imei = wearer.imei;

        // No extras means add mode. A "position" extra means edit mode, but if it is out of range
        // currentFamilyNum stays null and the save behaves as an add under an "edit" title.
        if (activity.getIntent() == null || activity.getIntent().getExtras() == null) {
            view.updateTitle("add");
        } else {
            if (activity.getIntent().getExtras().containsKey("position")) {
                position = activity.getIntent().getIntExtra("position", 0);
                view.updateTitle("edit");
                if (familyNumList.size() > position)
                    currentFamilyNum = familyNumList.get(position);
            }
        }

        //没有当前号码时，表示新添加的家庭号码
        if (currentFamilyNum != null) {
            // picId -1 on an entry selects the custom-photo slot; e.g. with 15 icons in imageId1,
            // picId becomes 14.
            if (currentFamilyNum.picId != -1) {
                picId = currentFamilyNum.picId;
            } else {
                picId = RelationData.imageId1.length - 1;
            }
            isNewEntry = false;
        } else {
            isNewEntry = true;
        }

        if (!TextUtils.isEmpty(photoPath)) {
            photo = BitmapFactory.decodeFile(photoPath, null);
        }
        // Fifteen slots are colored, with only picId highlighted; for a new entry picId is still 0
        // here, so slot 0 starts highlighted.
        colorMap = new SparseIntArray();
        for (int i = 0; i < 15; i++) {
            if (picId == i) {
                colorMap.append(i, R.color.color_relation_select);
            } else {
                colorMap.append(i, R.color.color_gray_line);
            }
        }

    }

    public void setItemColor(int position, int color) {
        // SparseIntArray.append replaces the value when the key already exists, so this recolors
        // one slot.
        colorMap.append(position, color);
    }

    public SparseIntArray getColorMap() {
        return colorMap;
    }

    public void setPicId(int picId) {
        // Only the selection changes; colors must be updated separately through setItemColor.
        this.picId = picId;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

        // Pairs with the registration in refresh(); view and context are nulled afterwards, and
        // the receiver and saveFamilyNumToServer dereference them.
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void refresh() {

        // Each call registers the same receiver for the family-number result broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.newfamilynumberset");
        context.registerReceiver(receiver, intentFilter);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status "0" is success: the list is put in the map under the wearer's IMEI, which
            // also covers a list that was never in it. Otherwise an offline status gives toast
            // kind 1, and anything else gives kind 2 with the broadcast's "msg".
            if (intent.getAction().equals("com.teldalia.kt.newfamilynumberset")) {
                view.notifyDismiss();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    LoveSdk.getLoveSdk().newFamilyNumberMap.put(wearer.imei, familyNumList);
                    view.notifyFinishByResult();
                } else {
                    if (Utils.isNotOnLine(status)) {
                        view.notifyToast(1, null);
                    } else {
                        String msg = intent.getStringExtra("msg");
                        view.notifyToast(2, msg);
                    }
                }
            }
        }
    };

    /**
     * Checks run in order: empty name, name rejected by RegExp, empty mobile, mobile under 2
     * characters, then custom-photo slot with no new photo on an existing entry lacking an avatar.
     * The first failure toasts and stops; for a new entry (currentFamilyNum null) the photo check
     * never fires.
     */
    public void saveFamilyNum(String name, String mobile, String familyMobile) {
        this.name = name;
        this.mobile = mobile;
        this.familyMobile = familyMobile;
        if (this.name == "" || this.name.length() <= 0) {
            Toast.makeText(context, context.getString(R.string.set_familynum_ctts_hint), Toast.LENGTH_SHORT).show();
        } else if (!RegExp.StringEditRegExp(this.name.trim())) {
            Toast.makeText(context, context.getString(R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(this.mobile)) {
            Toast.makeText(context, context.getString(R.string.set_familynum_new_num_hint), Toast.LENGTH_SHORT).show();
        } else if (this.mobile.length() < 2) {
            Toast.makeText(context, context.getString(R.string.set_familynum_new_num_hint), Toast.LENGTH_SHORT).show();
        } else if (picId == RelationData.imageId1.length - 1 && (TextUtils.isEmpty(photoPath) && currentFamilyNum != null && TextUtils.isEmpty(currentFamilyNum.avatar)) && wearer != null) {
            Toast.makeText(context, context.getString(R.string.set_familynum_photo_hint), Toast.LENGTH_SHORT).show();
        } else {
            if (currentFamilyNum == null) {
                // A new entry gets the current list size as its first argument, e.g. 3 existing
                // entries give 3.
                currentFamilyNum = new NewFamilyNumData(familyNumList != null ? familyNumList.size() : 1, this.mobile, this.familyMobile, this.name, "", 1);
            } else {
                currentFamilyNum.mobile = this.mobile;
                currentFamilyNum.name = this.name;
                currentFamilyNum.familyMobile = this.familyMobile;
            }

            // With the custom slot, a new photo is uploaded and the save continues in the handler;
            // without one the entry keeps its current avatar. A preset icon clears the avatar to
            // "".
            if (picId == RelationData.imageId1.length - 1) {
                currentFamilyNum.picId = RelationData.imageId1.length - 1;
                if (!TextUtils.isEmpty(photoPath)) {
                    UploadUtil.uploadPic(photoPath, Utils.URL_PIC_UPLOAD, handler);
                } else {
                    saveFamilyNumToServer(currentFamilyNum.avatar);
                }
            } else {
                currentFamilyNum.picId = picId;
                saveFamilyNumToServer("");
            }
        }
    }

    /**
     * Runs on the looper of the thread that built the presenter. Message 0 carries the upload's
     * string result, which becomes the avatar; message 1 saves with an empty avatar.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String ret = (String) (msg.obj);
                if (currentFamilyNum != null) {
                    saveFamilyNumToServer(ret);
                }
            } else if (msg.what == 1) {
                if (currentFamilyNum != null) {
                    saveFamilyNumToServer("");
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Sets the avatar, then appends or replaces the entry in familyNumList. If position is out of
     * range, it returns silently without sending. The reply arrives through the receiver.
     */
    private void saveFamilyNumToServer(String ret) {
        currentFamilyNum.avatar = ret;
        if (isNewEntry) {
            // After the first append the entry is treated as existing, so a repeated save replaces it.
            familyNumList.add(currentFamilyNum);
            position = familyNumList.size() - 1;
            isNewEntry = false;
        } else {
            if (familyNumList != null) {
                if (familyNumList.size() > position) {
                    familyNumList.remove(position);
                    familyNumList.add(position, currentFamilyNum);
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        // Entries with source 3 are kept in familyNumList but left out of the request.
        List<NewFamilyNumData> familyNumList1 = new ArrayList<>();
        for (NewFamilyNumData data : familyNumList) {
            if (data.source != 3)
                familyNumList1.add(data);
        }
        // view can already be null after stop(), so the progress dialog is skipped then.
        if (view != null) {
            view.notifyShowDialog(context.getString(R.string.setting));
        }

        SocketManager.addCTTSSetPkg(wearer.imei, familyNumList1);
    }

    /**
     * A result with extras means the crop file was written: its path is recorded and decoded. A
     * result with only a data Uri records the same crop path, but leaves photo undecoded.
     */
    public void handleImageResult(Intent data) {
        if (data.getExtras() != null) {
            if (cropPhotoFile != null) {
                photoPath = cropPhotoFile.getAbsolutePath();
                photo = BitmapFactory.decodeFile(cropPhotoFile.getAbsolutePath());
            } else {
                Log.e("tag", "outFile==null");
                cropPhotoFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            }
            view.adapterNotify();
        } else if (data.getData() != null) {
            photoPath = cropPhotoFile.getAbsolutePath();
            view.adapterNotify();
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) image of 136×136 pixels in JPEG, written to
     * cropPhotoFile. The result comes back to the activity with PHOTO_REQUEST_CUT, and any launch
     * failure is only logged.
     */
    private void cropPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");// 可裁剪
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 136);
            intent.putExtra("outputY", 136);
            cropPhotoFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cropPhotoFile));
            Log.e("tag",
                    "outPut字段："
                            + MediaStore.EXTRA_OUTPUT
                            + ",MediaStore.ACTION_IMAGE_CAPTURE="
                            + MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            Log.e("AddContactsActivity", e.toString());
        }
    }

    /**
     * Feeds the camera's output file into the cropper.
     */
    public void onTakePhotoCaptured() {
        if (tempPhotoFile != null) {
            cropPhoto(Uri.fromFile(tempPhotoFile));
            Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + Uri.fromFile(tempPhotoFile));
        }
    }

    public void cropFromIntent(Intent data) {
        // Used for a gallery pick: the picked Uri is cropped, and a null intent or Uri is ignored.
        if (data != null && data.getData() != null) {
            cropPhoto(data.getData());
        }
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Wearer getWearer() {

        return wearer;
    }

    public int getImageCount() {
        // The icon count comes from imageId2 when FunUtils.isB200(imei) is true, otherwise from
        // imageId1.
        return FunUtils.isB200(imei) ? RelationData.imageId2.length : RelationData.imageId1.length;
    }

    public String[] getRelations() {

        return relations;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
