/*
 * Lets the user pick a relation icon and a name for a family member, where the last icon slot can
 * hold a custom photo. RelationShipPresenter owns the state: per-slot selection colours, the
 * chosen photo or image URL, the name and the current wearer. The activity initialises the
 * presenter from the intent, then seeds the selection colours from the presenter's
 * NewFamilyNumData. Grid taps go to selectRelation and the OK button to submitName. The presenter
 * answers with notifyIntent, which returns photoIndex, name and imgurl as the RESULT_OK result.
 * Camera, gallery and crop results come back through onActivityResult and are routed to the
 * presenter by request code.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.IRelationShipView;
import com.teldalia.kt.loc.presenter.RelationShipPresenter;
import com.teldalia.kt.res.SelectImageDialog;
import com.teldalia.kt.utils.RegExp;

public class RelationShipActivity extends CustomTitleBarActivity implements View.OnClickListener, IRelationShipView {

    private GridView reletion_gridview;


    /**
     * Request codes that onActivityResult switches on; screens started for a photo must use these
     * same values.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 结果

    private ImgAdapter imgAdapter;
    /**
     * Declared as TextView but holds the add_name EditText; only setText, getText and setTextColor
     * are used on it.
     */
    private TextView nameEt;
    private RelationShipPresenter relationShipPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_ship);
        // Unlike the relation dialog screen, the presenter is given the activity itself as its
        // context.
        relationShipPresenter = new RelationShipPresenter(this, this);
        relationShipPresenter.init(getIntent());
        findView();
    }

    private TextView nameTv;

    public void findView() {
        setTitle("选择关系");
        // The left button gets a listener here, but its visibility is not changed.
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.btn_ok));
        rightViewText.setOnClickListener(this);

        nameTv = (TextView) findViewById(R.id.add_name_tv);
        nameEt = (EditText) findViewById(R.id.add_name);

        reletion_gridview = (GridView) findViewById(R.id.reletion_gridview);
        reletion_gridview.setSelector(new ColorDrawable(getResources().getColor(com.teldalia.kt.R.color.color_gray_line)));
        // 绑定实例类的数据
        imgAdapter = new ImgAdapter(this);
        reletion_gridview.setAdapter(imgAdapter);
        reletion_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                relationShipPresenter.selectRelation(index);
            }
        });


        nameEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The text is only checked: when the trimmed text is non-empty and fails
            // RegExp.StringEditRegExp, a hint toast appears, but the typed text is kept.
            public void afterTextChanged(Editable s) {

                if (s.toString().trim() != null && !s.toString().trim().equals("")) {

                    if (s.toString().trim().length() > 0) {
                        if (!RegExp.StringEditRegExp(s.toString().trim())) {
                            Toast.makeText(com.teldalia.kt.loc.activity.RelationShipActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

        });

        // Seeds the first 12 selection colours from the existing member. For example, with an
        // empty avatar and picId 3, slot 3 is marked and 0–2 and 4–11 stay gray. With any avatar
        // set, only slot 11 is marked. With no avatar and picId -1, all slots stay gray.
        NewFamilyNumData data = relationShipPresenter.getFamilyNumData();
        if (data != null) {
            nameEt.setText(data.name);
            for (int i = 0; i < 12; i++) {
                if (TextUtils.isEmpty(data.avatar) && data.picId != -1 && (i == data.picId)) {
                    relationShipPresenter.setSelectColor(i, com.teldalia.kt.R.color.color_relation_select);
                } else if (!TextUtils.isEmpty(data.avatar) && (i == 11)) {
                    relationShipPresenter.setSelectColor(11, com.teldalia.kt.R.color.color_relation_select);
                } else {
                    relationShipPresenter.setSelectColor(i, com.teldalia.kt.R.color.color_gray_line);
                }
            }
        }

        // A non-empty name held by the presenter replaces the name taken from the member data
        // above.
        if (!TextUtils.isEmpty(relationShipPresenter.getName())) {
            nameEt.setText(relationShipPresenter.getName());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The trimmed name goes to the presenter, which decides whether to finish with a
            // result.
            relationShipPresenter.submitName(nameEt.getText().toString().trim());
        }
    }


    @Override
    public void notifyShowDialog(String message) {

    }

    @Override
    public void notifyShowDialog(int message) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String message) {

    }

    @Override
    public void notifyToast(int message) {

    }

    /**
     * 更新姓名文字框UI
     */
    @Override
    public void updateNameEtUI(String n) {
        // Besides the new text, the field is switched to the normal dark text colour.
        nameEt.setText(n);
        nameEt.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
    }

    @Override
    public void notifyDataSetChanged() {
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void notifyShowSelectImageDialog() {
        //弹出选择拍照图片窗口
        SelectImageDialog mDialog = new SelectImageDialog(this);
        mDialog.show();
    }

    @Override
    public void notifyIntent(int photoIndex, String name, String imageurl) {
        // The caller reads these extras by the keys "photoIndex", "name" and "imgurl".
        Intent intent = new Intent();
        intent.putExtra("photoIndex", photoIndex);
        intent.putExtra("name", name);
        intent.putExtra("imgurl", imageurl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        relationShipPresenter.stop();
        relationShipPresenter = null;

    }

    @Override
    public void adapterNotify() {
        imgAdapter.notifyDataSetChanged();
    }


    /**
     * The cell count comes from the presenter, while icons are read from RelationData.imageId1 by
     * position, so getRelationCount must not exceed that array's length.
     */
    public class ImgAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public ImgAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return relationShipPresenter.getRelationCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                holder.itemIcon2 = (ImageView) convertView.findViewById(R.id.relation_dialog_item_icon2);
                holder.itemIcon2.setVisibility(View.GONE);
                holder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
                // This grid shows icons only: the name label and the taken marker are hidden when
                // each cell view is created.
                holder.itemName.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemRL.setBackgroundResource(relationShipPresenter.getSelectColors().get(position));
            holder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);
            // The last slot is the custom-photo slot. A bitmap from the presenter comes first,
            // then its image URL, then the wearer's server avatar; the avatar is used only when
            // photoIndex and relationshipPic both equal the last index and imageServer and
            // avatarFn are non-empty.
            if (position == (RelationData.imageId1.length - 1)) {
                if (relationShipPresenter.getPhoto() != null) {
                    // The default icon is set as a background, so the background is cleared before
                    // the photo is drawn.
                    holder.itemIcon1.setBackgroundDrawable(null);
                    holder.itemIcon1.setImageBitmap(relationShipPresenter.getPhoto());
                } else if (!TextUtils.isEmpty(relationShipPresenter.getImageUrl())) {
                    holder.itemIcon1.setBackgroundDrawable(null);
                    // The memory cache is skipped for this URL, so a newly uploaded image stored
                    // under the same address is loaded again.
                    Glide.with(RelationShipActivity.this).load(relationShipPresenter.getImageUrl()).placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).skipMemoryCache(true).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(holder.itemIcon1);
                } else if ((relationShipPresenter.getPhotoIndex() == relationShipPresenter.getCurrentWearer().relationshipPic)
                        && (relationShipPresenter.getCurrentWearer().relationshipPic == RelationData.imageId1.length - 1)
                        && !TextUtils.isEmpty(relationShipPresenter.getCurrentWearer().imageServer)
                        && !TextUtils.isEmpty(relationShipPresenter.getCurrentWearer().avatarFn)) {
                    holder.itemIcon1.setBackgroundDrawable(null);
                    // The avatar URL is imageServer with avatarFn appended directly.
                    Glide.with(RelationShipActivity.this).load(relationShipPresenter.getCurrentWearer().imageServer + relationShipPresenter.getCurrentWearer().avatarFn).placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(holder.itemIcon1);
                }
            }

            return convertView;
        }

    }

    static class ViewHolder {
        RelativeLayout itemRL;
        ImageView itemIcon1;
        ImageView itemIcon2;
        TextView itemName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // A camera result is cropped only when it came back RESULT_OK.
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    relationShipPresenter.cropTakenPhoto();
                }
                break;

            case PHOTO_REQUEST_GALLERY:
                // The gallery result is forwarded without checking resultCode, and its intent may
                // be null.
                relationShipPresenter.cropGalleryPhoto(intent);
                break;

            case PHOTO_REQUEST_CUT:
                // A crop result is handed to the presenter only when it carries an intent.
                if (intent != null) {
                    relationShipPresenter.onCropResult(intent);
                }
                break;

            default:
                break;
        }
    }


}
