/*
 * Shows the current wearer's fence areas on an AMap map and lets the user draw, edit, rename,
 * delete, select and switch them on. The activity holds only views and dialogs. It forwards each
 * user event (title buttons, the switch, map long presses, draw-overlay callbacks, dialog buttons
 * and popup items) to SettingAreaPresenter, and the presenter calls back the ISettingAreaView
 * methods to update the screen. A DrawAreaView overlays the map and is enabled only while an area
 * is being drawn. The right title label also records the mode: doCancel sets it to the cancel
 * string, and notifyEditFence reads it back to choose its action.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.inf.ISettingAreaView;
import com.teldalia.kt.loc.presenter.SettingAreaPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.MyDialog.OnMyDialogListener;
import com.teldalia.kt.res.RoundBGRelativeLayout;
import com.teldalia.kt.res.widget.DrawAreaView;
import com.teldalia.kt.res.widget.DrawAreaView.Position;
import com.teldalia.kt.res.widget.OnDrawAreaListener;
import com.teldalia.kt.res.widget.SelectPopupWindow;
import com.teldalia.kt.utils.MapManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 电子围栏设置界面
 */
public class SettingAreaActivity extends CustomTitleBarActivity implements
        OnClickListener, AMap.OnMapLongClickListener, ISettingAreaView,
        OnMyDialogListener, OnDrawAreaListener {

    private ImageView mAreaOnOff;
    private RoundBGRelativeLayout mObjectPhoto;
    private TextView mObjectName;

    private DrawAreaView mDrawAreaView;

    private MapView aMapView;

    private MapManager mMapManager;

    private MyDialog mMyDialog;
    private MyDialog mEditNameDialog;

    private SelectPopupWindow mPopupWindow;

    private SettingAreaPresenter settingAreaPresenter;

    /**
     * The wearer is loaded before findView because findView reads its gender and name and hands
     * the map to the presenter. initView runs only after the MapView has received onCreate. The
     * activity joins AppUtils.activityS here and leaves it in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_area);

        settingAreaPresenter = new SettingAreaPresenter(getApplicationContext(), this);
        settingAreaPresenter.loadWearer();

        findView();

        // 显示地图
        aMapView.onCreate(savedInstanceState);
        settingAreaPresenter.initView();
        AppUtils.activityS.add(this);
    }

    private void findView() {
        setTitle(getString(R.string.love_area_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_add));
        rightViewText.setOnClickListener(this);

        RelativeLayout mObjectPhotoRL = (RelativeLayout) findViewById(R.id.setarea_object_rl);
        mObjectPhotoRL.setOnClickListener(this);
        mObjectPhoto = (RoundBGRelativeLayout) findViewById(R.id.setarea_object_icon);
        // Any exception from the head-image lookup leaves head_img null, so the screen falls back
        // to a default drawable.
        Bitmap head_img = null;
        try {
            head_img = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
        } catch (Exception e) {
        }
        if (head_img != null) {
            mObjectPhoto.setBGBitmap(head_img);
        } else {
            // Gender 0 selects the girl drawable. A null wearer or any other gender selects the
            // generic default.
            if (settingAreaPresenter.getWearer() != null && settingAreaPresenter.getWearer().gender == 0) {
                mObjectPhoto.setBGResource(com.teldalia.kt.R.drawable.default_img_girl);
            } else {
                mObjectPhoto.setBGResource(com.teldalia.kt.R.drawable.default_img);
            }
        }
        mObjectName = (TextView) findViewById(R.id.setarea_object_name);
        mObjectName.setText(settingAreaPresenter.getWearerName());
        mAreaOnOff = (ImageView) findViewById(R.id.setarea_object_onoff);
        mAreaOnOff.setOnClickListener(this);

        FrameLayout root = (FrameLayout) findViewById(R.id.MapRoot);
        aMapView = (MapView) findViewById(R.id.setingarea_mapview);

        settingAreaPresenter.setMap(this.aMapView.getMap());
        this.aMapView.getMap().setOnMapLongClickListener(this);

        // The overlay is the last child added to the FrameLayout, so it is drawn above the map. It
        // starts disabled, and doCancel or setDrawAreaViewclickable(true) enables it.
        mDrawAreaView = new DrawAreaView(this);
        mDrawAreaView.setEnable(false);
        mDrawAreaView.setOnDrawAreaListener(this);
        root.addView(mDrawAreaView);

        mMapManager = new MapManager(this);
        mMapManager.createAMap(aMapView, 1, false);

        // The presenter resets its polygon options only after setMap has given it the map.
        settingAreaPresenter.resetPolygonOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
        MobclickAgent.onPageStart("E");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any Throwable from pausing the map is swallowed, so the analytics page-end calls below
        // still run.
        try {
            aMapView.onPause();
        }catch (Throwable e){}
        MobclickAgent.onPageEnd("E");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        aMapView.onDestroy();
        // The presenter is released after the map is destroyed, and the reference is then dropped.
        settingAreaPresenter.onDestroy();

        settingAreaPresenter = null;

        AppUtils.activityS.remove(this);
    }

    @Override
    public void onDrawStart() {
    }

    /**
     * The overlay is cleared and disabled first, and the map is redrawn, before the presenter gets
     * the drawn points. The stroke therefore leaves the overlay and the presenter takes over the
     * result.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDrawEnd(ArrayList<Position> points) {
        mDrawAreaView.clear();
        mDrawAreaView.setEnable(false);
        settingAreaPresenter.clearAndRedraw();
        settingAreaPresenter.onDrawFinished(points);
    }

    /**
     * Cancelling clears the stroke but leaves the overlay enabled, so the user can draw again at
     * once.
     */
    @Override
    public void onDrawCancel() {
        mDrawAreaView.clear();
        Toast.makeText(SettingAreaActivity.this, getString(R.string.love_area_cancel),
                Toast.LENGTH_SHORT).show();
        settingAreaPresenter.clearAndRedraw();
    }

    /**
     * Handles the OK button of the dialog built in notifyDrawEndShowDialog. It ends drawing,
     * switches the label to edit and locks the overlay.
     */
    @Override
    public void doOk() {

        if (mMyDialog.isShowing() && mMyDialog != null) {
            mMyDialog.dismiss();
        }
        settingAreaPresenter.finishDrawing();

        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
        mDrawAreaView.setEnable(false);
    }

    /**
     * Handles the cancel button of the same dialog and returns to drawing mode. The label becomes
     * the cancel string, which notifyEditFence later reads as "drawing active". A drawing hint is
     * added under the name after a newline.
     */
    @Override
    public void doCancel() {
        if (mMyDialog.isShowing() && mMyDialog != null) {
            mMyDialog.dismiss();
        }

        settingAreaPresenter.clearAndRedraw();

        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_cancel));
        mObjectName.setText(settingAreaPresenter.getWearerName() + "\n" + getString(com.teldalia.kt.R.string.love_area_setinghint));
        mDrawAreaView.setEnable(true);
    }

    /**
     * Routing: the right title text goes to onEditClick, the left button closes the screen, and
     * the switch icon goes to onSwitchClick. Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingAreaPresenter.onEditClick(v);
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.setarea_object_onoff) {
            settingAreaPresenter.onSwitchClick();
        }
    }

    private void toBack() {
        this.finish();
    }

    /**
     * Back finishes the activity directly and returns false rather than passing the key to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
        Toast.makeText(SettingAreaActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Has no effect on this screen, so the presenter cannot close it through this call.
     */
    @Override
    public void notifyToBack() {

    }

    @Override
    public void updateAreaOnOffBackGround(int areaOnOffBG) {
        mAreaOnOff.setImageResource(areaOnOffBG);
    }

    @Override
    public void updateObjectName(String name) {
        mObjectName.setText(name);
    }

    @Override
    public void updateRightViewText(String rightText) {
        rightViewText.setText(rightText);
    }

    /**
     * The clicked view's current label decides the action. The "cancel" label means drawing mode
     * is active, so drawing stops and the saved areas are shown again. Any other label restarts
     * the area when isShowPop is true, or starts a new area when it is false.
     */
    @Override
    public void notifyEditFence(boolean isShowPop, View v) {

        if (isShowPop) {
            // The label is read by looking the clicked view up again by its id and trimming it. It
            // is then compared with the localized cancel string.
            String righttview_str = ((TextView) findViewById(v.getId())).getText().toString().trim();
            if (righttview_str.equals(this.getResources().getString(com.teldalia.kt.R.string.btn_cancel))) {
                mDrawAreaView.clear();
                settingAreaPresenter.showAreas();
                mDrawAreaView.setEnable(false);
            } else {
                settingAreaPresenter.restartArea();
            }
        } else {
            String righttview_str = ((TextView) findViewById(v.getId())).getText().toString().trim();
            if (righttview_str.equals(this.getResources().getString(com.teldalia.kt.R.string.btn_cancel))) {
                mDrawAreaView.clear();
                settingAreaPresenter.showAreas();
                mDrawAreaView.setEnable(false);
            } else {
                settingAreaPresenter.startNewArea();
            }

        }
    }

    @Override
    public void notifyShowMyDialog() {

        // Asks for confirmation before turning fences on. OK sets the switch icon to on, shows a
        // toast and calls setAreaEnabled(1). Cancel only dismisses, so the switch stays as it was.
        final MyDialog mDialog = new MyDialog(SettingAreaActivity.this).createDialog(
                getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.love_area_setonhint));
        mDialog.setMyDialogListener(new OnMyDialogListener() {

            @Override
            public void doOk() {
                mDialog.dismiss();
                mAreaOnOff.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                Toast.makeText(SettingAreaActivity.this, getString(com.teldalia.kt.R.string.set_hint_area_on),
                        Toast.LENGTH_SHORT).show();
                settingAreaPresenter.setAreaEnabled(1);
            }

            @Override
            public void doCancel() {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Only builds the dialog. notifyShowEditNameDialog, updateEditNameDialogHint and
     * dismissEditNameDialog all use mEditNameDialog, so this must run before them. OK passes the
     * entered text to saveAreaName and leaves the dialog open until the presenter dismisses it.
     * Cancel dismisses it and then calls onSaveClick.
     */
    @Override
    public void notifyCreateEditNameDialog(String title) {
        mEditNameDialog = new MyDialog(SettingAreaActivity.this).createDialog(title);

        mEditNameDialog.setMyDialogListener(new OnMyDialogListener() {
            @Override
            public void doOk() {
                settingAreaPresenter.saveAreaName(mEditNameDialog.getEditText());
            }

            @Override
            public void doCancel() {
                if (mEditNameDialog.isShowing() && mEditNameDialog != null) {
                    mEditNameDialog.dismiss();
                }
                settingAreaPresenter.onSaveClick();
            }
        });
    }

    @Override
    public void notifyShowEditNameDialog() {
        mEditNameDialog.show();
    }

    @Override
    public void dismissEditNameDialog() {
        if (mEditNameDialog.isShowing() && mEditNameDialog != null) {
            mEditNameDialog.dismiss();
        }
    }

    @Override
    public void setDrawAreaViewclickable(boolean clickable) {
        mDrawAreaView.setEnable(clickable);
    }

    @Override
    public void notifyShowSelectPopupWindow(String title) {
        // A new popup is built on each call and shown at the bottom centre of set_area_rl.
        // itemsOnClick handles its buttons.
        mPopupWindow = new SelectPopupWindow(this, itemsOnClick, title);
        mPopupWindow.showAtLocation((View) this
                .findViewById(R.id.set_area_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
    }

    // 为弹出窗口实现监听类
    private OnClickListener itemsOnClick = new OnClickListener() {

        // Kept in a field so the nested listener can reach the dialog it belongs to.
        private MyDialog mDeleteDialog;

        // The popup is dismissed first. Delete only goes ahead after the confirmation dialog's OK.
        // Edit goes straight to startEditArea.
        public void onClick(View v) {
            mPopupWindow.dismiss();
            if (v.getId() == com.teldalia.kt.R.id.btommenu_btn_deleted) {
                mDeleteDialog = new MyDialog(SettingAreaActivity.this).createDialog(
                        getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.love_area_deleted));

                mDeleteDialog.setMyDialogListener(new OnMyDialogListener() {
                    @Override
                    public void doOk() {
                        if (mDeleteDialog.isShowing() && mDeleteDialog != null) {
                            mDeleteDialog.dismiss();
                        }

                        settingAreaPresenter.deleteArea();
                    }

                    @Override
                    public void doCancel() {
                        if (mDeleteDialog.isShowing() && mDeleteDialog != null) {
                            mDeleteDialog.dismiss();
                        }
                    }
                });

                mDeleteDialog.show();
            } else if (v.getId() == com.teldalia.kt.R.id.btommenu_btn_edit) {
                mPopupWindow.dismiss();
                settingAreaPresenter.startEditArea();
            }
        }
    };

    @Override
    public void clearDrawAreaView() {
        mDrawAreaView.clear();
    }

    /**
     * Each call builds a new dialog that replaces mMyDialog. This activity's own doOk and doCancel
     * handle its buttons.
     */
    @Override
    public void notifyDrawEndShowDialog(String title, String content, String ok, String cancel) {
        mMyDialog = new MyDialog(SettingAreaActivity.this).createDialog(title, content, ok, cancel);
        mMyDialog.setMyDialogListener(this);
        mMyDialog.show();
    }

    @Override
    public void updateEditNameDialogHint(String hint) {
        mEditNameDialog.setEditTextHint(hint);
    }

    /**
     * A long press hands the pressed coordinate to the presenter, which decides which area, if
     * any, to select.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        settingAreaPresenter.selectAreaAt(latLng);
    }
}
