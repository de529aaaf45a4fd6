/*
 * Backs a screen that chooses a family member's relation and avatar for the current wearer. init
 * deletes leftover temp images and loads the public relation names. If the SDK has no current
 * wearer or family-number map, init tells the view to finish. Otherwise it reads imei, image path,
 * name and photo index from the Intent and colours 15 cells. selectRelation recolours the cells
 * and fills the name field; the last relation asks the view for an image source. Camera or gallery
 * images go through cropPhoto to a system crop activity, and onCropResult turns its result into
 * imageUrl and a Bitmap. submitName validates the name and hands index, name and image path back
 * to the view.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IRelationShipView;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RelationShipPresenter implements BasePresenter{
    /**
     * Request codes for startActivityForResult; cropPhoto starts the crop activity with
     * PHOTO_REQUEST_CUT.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 结果

    private Bitmap photo;
    // 新建头像的Url
    private String imageUrl = "";

    /**
     * Camera capture file IMG.jpg in Utils.IMAGE_TEMP, which cropTakenPhoto sends to the cropper.
     */
    private File tempPhotoFile;
    /**
     * yu01.jpg in the same folder, where the crop activity is told to write its square result.
     */
    private File cropOutputFile;

    private Activity activity;
    private Context context;
    private IRelationShipView view;
    private Wearer currentWearer;//当前学生
    private NewFamilyNumData familyNumData;//选中的家庭号码

    private int photoIndex;
    private String name;

    private List<NewFamilyNumData> familyNums = new ArrayList<>();//所有家庭成员

    /**
     * Indexed by relation position; selectRelation copies the entry at the picked position into
     * the name field.
     */
    private String[] publicRelationNames;//官方数据

    private String imei;
    /**
     * Stays null until init reaches its end, so setSelectColor and selectRelation depend on a
     * completed init.
     */
    private SparseIntArray selectColors;//记录选中状态

    public RelationShipPresenter(Activity activity, IRelationShipView view){
        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.view = view;
    }

    @Override
    public void load() {

    }

    @Override
    public void start() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Here stop, not destroy, releases the context and view; the activity reference is kept for
     * cropPhoto.
     */
    @Override
    public void stop() {
        context = null;
        view = null;


    }

    public String getImageUrl(){
        return imageUrl;
    }

    public SparseIntArray getSelectColors(){
        return selectColors;
    }

    public void setSelectColor(int key, int value){
        selectColors.append(key, value);
    }

    public void setPhotoIndex(int index){
        photoIndex = index;
    }

    public int getPhotoIndex(){
        return photoIndex;
    }

    public String getName(){
        return name;
    }

    public Wearer getCurrentWearer(){
        return currentWearer;
    }

    public Bitmap getPhoto(){
        return photo;
    }

    public void init(Intent intent){
        tempPhotoFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        cropOutputFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");

        // Any image left in the temp folder from an earlier run is deleted before the screen
        // starts.
        if (tempPhotoFile != null && tempPhotoFile.exists()) {
            tempPhotoFile.delete();
            tempPhotoFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        }

        if (cropOutputFile != null && cropOutputFile.exists()) {
            cropOutputFile.delete();
            cropOutputFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
        }

        publicRelationNames = context.getResources().getStringArray(R.array.relations_public);

        currentWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // Without a current wearer or a family-number map, the view is told to finish and the rest
        // of init, including the colour map, is skipped.
        if (currentWearer == null) {

            view.notifyFinish();
            return;
        }

        if (LoveSdk.getLoveSdk().newFamilyNumberMap == null) {
            view.notifyFinish();
            return;
        }

        // A wearer with no entry in the map gets an empty list rather than null.
        familyNums = LoveSdk.getLoveSdk().newFamilyNumberMap.get(currentWearer.imei);
        if (familyNums == null) {
            familyNums = new ArrayList<NewFamilyNumData>();
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("imei")) {
                    imei = intent.getStringExtra("imei");
                }

                if (extras.containsKey("imgurl")) {
                    imageUrl = intent.getStringExtra("imgurl");
                }

                if (extras.containsKey("name")) {
                    name = intent.getStringExtra("name");
                }

                if (extras.containsKey("photoIndex")) {
                    // Because the key was already checked, 8 is returned only when the stored
                    // extra is not an int; with no key at all, photoIndex keeps its field default
                    // of 0.
                    photoIndex = intent.getIntExtra("photoIndex", 8);
                }


            }
        }

        // decodeFile yields null for an unreadable path, so photo can stay null even when imageUrl
        // is set.
        if(!TextUtils.isEmpty(imageUrl)) {
            photo = BitmapFactory.decodeFile(imageUrl, null);
        }

        selectColors = new SparseIntArray();
        // With photoIndex 3, key 3 gets the select colour and the other 14 keys are gray.
        for (int i = 0; i < 15; i++) {
            if (photoIndex == i) {
                selectColors.append(i, R.color.color_relation_select);
            } else {
                selectColors.append(i, R.color.color_gray_line);
            }
        }
    }

    public NewFamilyNumData getFamilyNumData(){
        return familyNumData;
    }

    /**
     * position indexes publicRelationNames, so it must lie inside that array. The last index of
     * imageId1 is the custom relation, which opens the image-source dialog after the index is
     * stored.
     */
    public void selectRelation(int position){

        for (int i = 0; i < RelationData.imageId1.length; i++) {
            if (position == i) {
                setSelectColor(i, R.color.color_relation_select);
            } else {
                setSelectColor(i, R.color.color_gray_line);
            }
        }

        view.updateNameEtUI(publicRelationNames[position]);

        view.notifyDataSetChanged();

        setPhotoIndex(position);
        if (position == RelationData.imageId1.length - 1) {//自定义
            //弹出选择头像对话框
            view.notifyShowSelectImageDialog();
        }
    }

    /**
     * Chooses the imageId2 or imageId1 length by FunUtils.isB200 on the imei read from the Intent
     * in init.
     */
    public int getRelationCount(){
        if (FunUtils.isB200(imei)) {
            return RelationData.imageId2.length;
        } else {
            return RelationData.imageId1.length;
        }

    }

    /**
     * An empty name or one that fails RegExp.StringEditRegExp after trimming only shows a toast.
     * Otherwise the untrimmed name goes to the view.
     */
    public void submitName(String name){
        this.name = name;
        if (this.name == "" || this.name.length() <= 0) {
            Toast.makeText(context, context.getString(R.string.set_familynum_ctts_hint), Toast.LENGTH_SHORT)
                    .show();
        } else {//号码不是空
            //1、非法字符检测
            if(!RegExp.StringEditRegExp(this.name.trim())){
                Toast.makeText(context, context.getString(R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
            }else{

                // Only the custom relation keeps its image path; every other relation submits an
                // empty imageUrl.
                if (photoIndex != RelationData.imageId1.length - 1) {
                    imageUrl = "";
                }
                view.notifyIntent(photoIndex, name, imageUrl);
            }
        }
    }

    /**
     * Extras present: imageUrl and photo come from the crop file, or the file object is rebuilt if
     * it was null. Only a data Uri: imageUrl is set but photo is not decoded. Neither: nothing
     * changes.
     */
    public void onCropResult(Intent data){
        // 有可能点击舍弃
        if (data.getExtras() != null) {
            if (cropOutputFile != null) {
                imageUrl = cropOutputFile.getAbsolutePath();
                photo = BitmapFactory.decodeFile(cropOutputFile.getAbsolutePath());
            } else {
                Log.e("tag", "outFile==null");
                cropOutputFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            }

            view.adapterNotify();
        } else if (data.getData() != null) {
            imageUrl = cropOutputFile.getAbsolutePath();


            view.adapterNotify();
        }
    }

    /**
     * Requests a 1:1 crop scaled to 136 by 136 and saved as JPEG into cropOutputFile. The result
     * returns to the activity under PHOTO_REQUEST_CUT. Any exception, such as no activity handling
     * the crop action, is logged and the screen state is left as it was.
     */
    private void cropPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 136);
            intent.putExtra("outputY", 136);
            cropOutputFile = new File(Utils.IMAGE_TEMP, "yu01.jpg");
            intent.putExtra("output", Uri.fromFile(cropOutputFile));
            Log.e("tag", "outPut字段：output,MediaStore.ACTION_IMAGE_CAPTURE="
                    + "android.media.action.IMAGE_CAPTURE");
            intent.putExtra("noFaceDetection", true); // no face detection

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            com.teldalia.kt.utils.Log.e("AddContactsActivity", e.toString());
        }
    }

    // 拍照；
    public void cropTakenPhoto(){
        // Expects the camera to have already written its picture to tempPhotoFile.
        if (tempPhotoFile != null) {
            cropPhoto(Uri.fromFile(tempPhotoFile));
            Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + Uri.fromFile(tempPhotoFile));
        }
    }

    // 读取本地照片；
    public void cropGalleryPhoto(Intent data){
        // A cancelled or empty gallery result carries no Uri and is ignored.
        if (data == null || data.getData() == null) {
            return;
        }

        cropPhoto(data.getData());
    }
}
