/*
 * Full-screen screen that shows a rotating scan image around a centre image and, while the
 * presenter reports a connection, a child avatar placed at a random offset from the centre.
 * onCreate builds and starts ShowBleInfoPresenter before initView, because initView asks it for
 * the connection state; afterwards the presenter drives the avatar through the IShowBleInfoView
 * callbacks. Screen and size fields are filled by initSomeData and read by setChildHeadView, and
 * the chosen offset is kept in a static field so a later instance can reuse it. Image drawables
 * are dropped in onStop and reloaded in onRestart.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.BaseActivity;
import com.teldalia.kt.loc.inf.IShowBleInfoView;
import com.teldalia.kt.loc.presenter.ShowBleInfoPresenter;
import com.teldalia.kt.loc.service.BluetoothLeService;
import com.teldalia.kt.res.CircleImageDrawable;
import com.teldalia.kt.res.CircleImageView;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.DisplayUtil;
import com.teldalia.kt.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityShowBleInfo extends BaseActivity implements View.OnClickListener, IShowBleInfoView {

    private FrameLayout flContainer;
    private ImageView ivScan;
    private ImageView ivCenter;
    private CircleImageView ivChildHead;
    private TextView tvExit;
    private TextView tvRunBg;

    /**
     * Pixel sizes filled once by initSomeData and read by setChildHeadView to place the avatar.
     */
    private int screenWidth;
    private int screenHeight;
    private int childWidth;
    private int centerWidth;
    /**
     * Static, so the last chosen avatar offset outlives this activity instance and onCreate can
     * reapply it; null until setChildHeadView first runs in this process.
     */
    private static Point mPoint;

    private ShowBleInfoPresenter showBleInfoPresenter;
    private ConfirmDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_ble);
        showBleInfoPresenter = new ShowBleInfoPresenter(this, this.getClass().getName(), this);
        showBleInfoPresenter.start();
        initView();
        // When the presenter says a reminder is due, the avatar is shown at the previously stored
        // offset, or untranslated if none was chosen yet.
        if (showBleInfoPresenter.needRemind()) {
            if (mPoint != null) {
                ivChildHead.setTranslationX(mPoint.x);
                ivChildHead.setTranslationY(mPoint.y);
            }
            ivChildHead.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onPageStart("B");
        // 友盟统计（集成式）
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // onPageEnd uses the same page name as onPageStart in onResume so the two calls pair up.
        super.onPause();
        // 页面统计
        MobclickAgent.onPageEnd("B");
        MobclickAgent.onPause(this);
    }
    @SuppressLint("NewApi")
    private void initView() {
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        ivScan = (ImageView) findViewById(R.id.id_iv_scan);
        ivCenter = (ImageView) findViewById(R.id.id_iv_center);
        ivChildHead = (CircleImageView) findViewById(R.id.id_iv_child);
        tvExit = (TextView) findViewById(R.id.id_tv_exit);
        tvRunBg = (TextView) findViewById(R.id.id_tv_run_bg);

        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flContainer.setBackground(DisplayUtil.readDrawable8888(this, R.drawable.ble_bg));
        } else {
            flContainer.setBackgroundDrawable(DisplayUtil.readDrawable8888(this, R.drawable.ble_bg));
        }

        // Glide loads ble_scan as a still bitmap; the rotation comes from the km_anim_round
        // animation started next.
        Glide.with(this).load(R.drawable.ble_scan).asBitmap().into(ivScan);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.km_anim_round);
        ivScan.startAnimation(animation);

        CircleImageDrawable circleImageDrawable = new CircleImageDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ble_center));
        ivCenter.setImageDrawable(circleImageDrawable);

        tvExit.setOnClickListener(this);
        tvRunBg.setOnClickListener(this);

        // Must run before setChildHeadView, which computes offsets from the screen and size fields
        // set here.
        initSomeData();
        if (showBleInfoPresenter.isBleConnected()) {
            setChildHeadView();
        }
    }

    /**
     * Picks the avatar bitmap: the cached head image for the current wearer's id from mHeadImgMap;
     * if none, default_img_girl when the wearer's gender is 0, otherwise default_img, which also
     * covers having no current wearer.
     */
    private void setImageDrawable() {
        Bitmap defaultBitmap = null;
        Bitmap bitmap = null;
        if (LoveSdk.getLoveSdk().currentWearer != null) {
            bitmap = LoveSdk.getLoveSdk().mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.id);
        }
        if (bitmap == null) {
            if (LoveSdk.getLoveSdk().currentWearer != null
                    && LoveSdk.getLoveSdk().currentWearer.gender == 0) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        com.teldalia.kt.R.drawable.default_img_girl);
                ivChildHead.setImageBitmap(defaultBitmap);
            } else {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        com.teldalia.kt.R.drawable.default_img);
                ivChildHead.setImageBitmap(defaultBitmap);
            }
        } else {
            ivChildHead.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the avatar and translates it to one of twelve candidate offsets from its laid-out
     * position, chosen at random on each call.
     */
    @SuppressLint("NewApi")
    private void setChildHeadView() {
        ivChildHead.setVisibility(View.VISIBLE);

        setImageDrawable();

        // The on-screen location is read only for the debug log below.
        int location[] = new int[2];
        ivChildHead.getLocationOnScreen(location);
        // Example: a 1080x1920 screen at density 3 gives childWidth 180 and centerWidth 210, so
        // disX = 540-90-105 = 345 and disY = 960-90-105-210 = 555.
        int disX = (screenWidth / 2) - (childWidth / 2) - (centerWidth / 2);
        int disY = (screenHeight / 2) - (childWidth / 2) - (centerWidth / 2) - centerWidth;
        int x = location[0];
        int y = location[1];
        // Each candidate is half the centre width plus a fraction of disX or disY; a negative y
        // moves up since screen y grows downward. With the numbers above, the first point is
        // (int)(105+103.5) = 208 and -(int)(105+166.5) = -271.
        List<Point> list = new ArrayList<Point>();
        list.add(new Point((int)((centerWidth / 2) + disX * 0.3), -(int) ((centerWidth / 2) + disY * 0.3)));//  右上 1
        list.add(new Point((int)((centerWidth / 2) + disX * 0.25), -(int) ((centerWidth / 2) + disY * 0.5)));//  右上 2
        list.add(new Point(-(int) ((centerWidth / 2) + disX * 0.3), -(int) ((centerWidth / 2) + disY * 0.3)));// 左上 1
        list.add(new Point(-(int) ((centerWidth / 2) + disX * 0.25), -(int) ((centerWidth / 2) + disY * 0.5)));// 左上 2
        list.add(new Point(-(int) ((centerWidth / 2) + disX * 0.3), (int) ((centerWidth / 2) + disY * 0.3)));// 左下 1
        list.add(new Point(-(int) ((centerWidth / 2) + disX * 0.25), (int) ((centerWidth / 2) + disY * 0.5)));// 左下 2
        list.add(new Point((int)((centerWidth / 2) + disX * 0.3), (int) ((centerWidth / 2) + disY * 0.3)));//  右下 1
        list.add(new Point((int)((centerWidth / 2) + disX * 0.25), (int) ((centerWidth / 2) + disY * 0.5)));//  右下 2
        list.add(new Point(0, (int) ((centerWidth / 2) + disY * 0.5)));// 下 0.5
        list.add(new Point(0, -(int) ((centerWidth / 2) + disY * 0.5)));// 上 0.5
        list.add(new Point(-(int) ((centerWidth / 2) + disX * 0.5), (0)));// 左 0.5
        list.add(new Point((int)((centerWidth / 2) + disX * 0.5), (0)));// 右 0.5

        Random random = new Random();
        // Stored in the static mPoint so a later onCreate can restore the same spot.
        mPoint = list.get(random.nextInt(list.size()));
        ivChildHead.setTranslationX(mPoint.x);
        ivChildHead.setTranslationY(mPoint.y);
        Log.d("zdk", "disX="+disX + "   disY=" + disY);
        Log.d("zdk", "x="+x + "  y=" + y);
        Log.d("zdk", "mPoint.x="+mPoint.x + "     mPoint.y=" + mPoint.y );
    }

    private void initSomeData() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // 60dp and 70dp converted to pixels and truncated to int; at density 3 that is 180 and
        // 210.
        childWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        centerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                getResources().getDisplayMetrics());
    }

    /**
     * Static helper usable from any Context; any exception thrown by stopService is caught and
     * ignored.
     */
    public static void stopBleService(Context context) {
        try {
            context.stopService(new Intent(context, BluetoothLeService.class));
        } catch (Exception e) {}
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and the field cleared so this activity no longer holds it.
        showBleInfoPresenter.release();
        showBleInfoPresenter = null;
        // Clearing the container background drops the ble_bg drawable read in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flContainer.setBackground(null);
        }else {
            flContainer.setBackgroundDrawable(null);
        }
        System.gc();
    }

    @Override
    protected void onRestart() {
        Log.d("zdk", "onRestart");
        // onStop cleared these views' drawables, so they are rebuilt here; the null check skips
        // this if initView never ran.
        if (ivScan != null) {
            ivScan.setImageDrawable(DisplayUtil.readDrawable8888(this, R.drawable.ble_scan));
            CircleImageDrawable circleImageDrawable = new CircleImageDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ble_center));
            ivCenter.setImageDrawable(circleImageDrawable);
            setImageDrawable();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Images are released before super.onStop so the views stop holding their drawables while
        // the activity is not visible.
        releaseImageViews();
        Log.d("zdk", "onStop");
        super.onStop();
    }

    private void releaseImageViews() {
        releaseImageView(this.ivCenter);
        releaseImageView(this.ivChildHead);
        releaseImageView(this.ivScan);
    }

    /**
     * Detaching the callback stops the drawable from referring back to this view; then both the
     * image and the background are cleared.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    private void createDialog() {
        dialog = new ConfirmDialog(this);
        // Confirming calls markReminded on the presenter; cancelling does nothing.
        dialog.createOkDialog(getString(R.string.blu_is_child_nearby),
                getString(com.teldalia.kt.R.string.title_warning),
                new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickOK() {
                        showBleInfoPresenter.markReminded();
                    }

                    @Override
                    public void clickcan() {

                    }

                });

        dialog.show();
    }

    private void back() {
        finish();
        // Called right after finish so closing uses the km_push_left_in and km_push_right_out
        // transition instead of the default.
        overridePendingTransition(R.anim.km_push_left_in, R.anim.km_push_right_out);
    }

    @Override
    public void onClick(View v) {
        // The exit view asks the presenter to reconnect before closing; the id_tv_run_bg view only
        // closes.
        int id = v.getId();
        if (id == R.id.id_tv_exit) {
            showBleInfoPresenter.reconnectBle();
            back();
        } else if (id == R.id.id_tv_run_bg) {
            back();
        }
    }
    @Override
    public void onDisConnect() {
        // INVISIBLE keeps the avatar's layout slot, so its translation stays in place for the next
        // time it is shown.
        ivChildHead.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onConnected() {
        ivChildHead.setVisibility(View.VISIBLE);
        // Each connect picks a fresh random offset.
        setChildHeadView();
    }
    @Override
    public void onCannotFindWatch() {
        // Hides the avatar only when it is currently shown.
        if (ivChildHead.getVisibility() == View.VISIBLE) {
            ivChildHead.setVisibility(View.INVISIBLE);
        }
    }
}
