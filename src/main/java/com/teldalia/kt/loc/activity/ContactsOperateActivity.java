/*
 * Form for adding or editing one family contact, with ContactsOperatePresenter holding the data.
 * onCreate loads the contact, fills the three fields from it if there is one, and shows a grid of
 * relation icons whose selection colors live in the presenter's color map. Picking the last cell
 * opens a picture dialog; the camera, gallery and crop results come back through onActivityResult
 * to the presenter. The OK text saves, and the presenter answers through the notify methods,
 * closing with RESULT_OK on success.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.IContactsOperateView;
import com.teldalia.kt.loc.presenter.ContactsOperatePresenter;
import com.teldalia.kt.res.SelectImageDialog;
import com.teldalia.kt.utils.Utils;

/**
 * 添加/编辑联系人：名称、号码、短号和关系头像（最后一格为自定义照片）。
 * Started with the "position" extra to edit that contact; the caller gets RESULT_OK once saved.
 */
public class ContactsOperateActivity extends CustomTitleBarActivity implements View.OnClickListener, IContactsOperateView {

    private ContactsOperatePresenter contactsOperatePresenter;
    private EditText mEditName;
    private EditText mEditNum;
    private EditText mEditShortNum;
    private ImgAdapter imgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_operate);
        contactsOperatePresenter = new ContactsOperatePresenter(this, this);
        findView();
        contactsOperatePresenter.load();
        NewFamilyNumData data = contactsOperatePresenter.getCurrentFamilyNum();
        // A null contact, as when adding, leaves the three fields empty.
        if (data != null) {
            mEditName.setText(data.name);
            mEditNum.setText(data.mobile);
            mEditShortNum.setText(data.familyMobile);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped and the field cleared; ImgAdapter reads the presenter through
        // this field, so it must not be asked for views after this.
        super.onDestroy();
        contactsOperatePresenter.stop();
        contactsOperatePresenter = null;
    }

    private void findView() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.btn_ok));
        rightViewText.setOnClickListener(this);

        mEditName = (EditText) findViewById(R.id.ed_new_fn_edit_name);
        mEditNum = (EditText) findViewById(R.id.ed_new_fn_edit_num);
        mEditShortNum = (EditText) findViewById(R.id.ed_new_fn_edit_short_num);
        GridView gridView = (GridView) findViewById(R.id.new_fn_edit_gridview);
        // The selector is the same gray as unselected cells; the lasting highlight comes from the
        // color map instead.
        gridView.setSelector(new ColorDrawable(getResources().getColor(com.teldalia.kt.R.color.color_gray_line)));
        imgAdapter = new ImgAdapter(this);
        gridView.setAdapter(imgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPicture(position);
            }
        });
    }

    private void selectPicture(int position) {
        // Every cell's color is reset, so exactly one cell, the tapped one, gets
        // color_relation_select and all the others gray.
        for (int i = 0; i < contactsOperatePresenter.getImageCount(); i++) {
            contactsOperatePresenter.setItemColor(i, i == position ? R.color.color_relation_select : R.color.color_gray_line);
        }
        contactsOperatePresenter.setPicId(position);
        // The last index of imageId1 is the custom-photo cell: with n entries, position n-1 opens
        // the picture dialog instead of filling in the name.
        if (position == RelationData.imageId1.length - 1) {
            // 自定义照片：拍照或从相册选择
            new SelectImageDialog(this).show();
        } else if (TextUtils.isEmpty(mEditName.getText()) && position < contactsOperatePresenter.getRelations().length) {
            // A relation name is copied only when the name field is empty and the position lies
            // inside the relations array, so a longer icon list cannot index past its end.
            mEditName.setText(contactsOperatePresenter.getRelations()[position]);
        }
        // Redraws so the new colors and, for the photo cell, any chosen picture appear.
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            contactsOperatePresenter.saveFamilyNum(mEditName.getText().toString().trim(),
                    mEditNum.getText().toString().trim(), mEditShortNum.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ContactsOperatePresenter.PHOTO_REQUEST_TAKEPHOTO:
                // A camera result other than RESULT_OK, such as a cancel, is dropped; the
                // presenter reads the captured photo itself, since data is not passed on.
                if (resultCode == RESULT_OK) {
                    contactsOperatePresenter.onTakePhotoCaptured();
                }
                break;
            case ContactsOperatePresenter.PHOTO_REQUEST_GALLERY:
                // Passed on whatever the resultCode, so data may be null here.
                contactsOperatePresenter.cropFromIntent(data);
                break;
            case ContactsOperatePresenter.PHOTO_REQUEST_CUT:
                // A crop that returns no data is ignored and nothing changes.
                if (data != null) {
                    contactsOperatePresenter.handleImageResult(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void adapterNotify() {
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDismiss() {
        dismissProgressDlg();
    }

    @Override
    public void notifyFinishByResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * @param arg 1 手表不在线，2 服务器返回的提示
     */
    @Override
    public void notifyToast(int arg, String message) {
        // arg 1 builds the offline text with the wearer's name when a wearer is known. Any other
        // arg, or 1 without a wearer, falls back to message, and an empty message shows nothing.
        if (arg == 1 && contactsOperatePresenter.getWearer() != null) {
            notifyToast(String.format(getString(R.string.not_online), contactsOperatePresenter.getWearer().getWearerName()));
        } else if (!TextUtils.isEmpty(message)) {
            notifyToast(message);
        }
    }

    @Override
    public void updateTitle(String title) {
        // Only the exact title "add" picks the add caption; any other value, null included, shows
        // edit.
        setTitle(getString("add".equals(title) ? R.string.btn_add : R.string.btn_edit));
    }

    @Override
    public void notifyToast(int arg) {
        notifyToast(getString(arg));
    }

    @Override
    public void notifyToast(String var) {
        Toast.makeText(this, var, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyShowDialog(String var) {
        showProgressDlg(var);
    }

    @Override
    public void notifyShowDialog(int resId) {
        showProgressDlg(getString(resId));
    }

    class ImgAdapter extends BaseAdapter {
        private Context mContext;

        ImgAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null color map counts as no cells, so the grid stays empty until the presenter has
            // one.
            return contactsOperatePresenter.getColorMap() == null ? 0 : contactsOperatePresenter.getImageCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the two views this grid does not use are hidden once,
                // when the row is created, and recycled rows keep that state.
                convertView = LayoutInflater.from(mContext).inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                convertView.findViewById(R.id.relation_dialog_item_icon2).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name)).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells missing from the color map fall back to gray.
            holder.itemRL.setBackgroundResource(contactsOperatePresenter.getColorMap().get(position, R.color.color_gray_line));
            // The icon set follows the cell count: exactly imageId1's length uses imageId1, and
            // any other count uses imageId2, so positions must stay within the array chosen.
            int[] imageIds = getCount() == RelationData.imageId1.length ? RelationData.imageId1 : RelationData.imageId2;
            // A recycled view may still hold a photo bitmap from the custom cell, so the bitmap is
            // cleared before the icon background is set.
            holder.itemIcon.setImageBitmap(null);
            holder.itemIcon.setBackgroundResource(imageIds[position]);
            // 最后一格：新拍的照片，其次为已保存的头像
            if (position == RelationData.imageId1.length - 1) {
                NewFamilyNumData data = contactsOperatePresenter.getCurrentFamilyNum();
                // A fresh photo from the presenter comes first. Otherwise Glide loads the saved
                // avatar from URL_PIC_DOWNLOAD plus its name, showing icon_new_fn0 while loading
                // and on error. With neither, the cell keeps its default icon.
                if (contactsOperatePresenter.getPhoto() != null) {
                    holder.itemIcon.setBackgroundDrawable(null);
                    holder.itemIcon.setImageBitmap(contactsOperatePresenter.getPhoto());
                } else if (data != null && !TextUtils.isEmpty(data.avatar)) {
                    holder.itemIcon.setBackgroundDrawable(null);
                    Glide.with(ContactsOperateActivity.this).load(Utils.URL_PIC_DOWNLOAD + data.avatar)
                            .placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(holder.itemIcon);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the two views found once per inflated row, so getView does not search the row again.
     */
    static class ViewHolder {
        RelativeLayout itemRL;
        ImageView itemIcon;
    }
}
