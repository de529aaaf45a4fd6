/*
 * Lists the managed apps in a grid and lets the user switch two app-level options, add an app, or
 * open one app's usage settings. The AppManagementPresenter owns the data and settings; it is
 * created before findView and asked to refresh after the views exist, then calls back through the
 * IAppManagementView methods to show dialogs, toasts, switch images, the add row and new list
 * data. Tapping a grid item opens AppUseSettingsActivity for that package with request code 1000.
 * When that screen returns RESULT_OK, the list is requested again under a progress dialog. Each
 * row loads its icon through Glide with a rounded-corner transform.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.inf.IAppManagementView;
import com.teldalia.kt.loc.presenter.AppManagementPresenter;

import java.util.ArrayList;
import java.util.List;

public class AppManagementActivity extends CustomTitleBarActivity implements IAppManagementView {

    private ImageView mAppIC, mAppAdd, mAppTC;
    private GridView mGridView;
    private RelativeLayout mAppAddRl;
    private AppAdapter mAppAdapter;
    /**
     * Created in onCreate and set to null in onDestroy; the adapter reads it while binding rows.
     */
    private AppManagementPresenter appManagementPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmanagement);
        // The presenter must exist before findView, because the adapter's getView calls it while
        // binding rows.
        appManagementPresenter = new AppManagementPresenter(getApplicationContext(), this);
        findView();
        // Runs after findView so the presenter's callbacks find the adapter and buttons already in
        // place.
        appManagementPresenter.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void findView() {
        setTitle(R.string.function_app_manager);
        mAppIC = findViewById(R.id.btn_app_ic);
        mAppAdd = findViewById(R.id.btn_app_add);
        mAppTC = findViewById(R.id.btn_app_tc);
        mAppAddRl = findViewById(R.id.rl_app_add);
        mGridView = findViewById(R.id.apps_gridview);
        mAppAdapter = new AppAdapter(this);
        mGridView.setAdapter(mAppAdapter);
        // The title bar's back button and three controls share this activity's onClick, which
        // tells them apart by view id.
        mLeftImageView.setOnClickListener(this);
        mAppIC.setOnClickListener(this);
        mAppTC.setOnClickListener(this);
        mAppAddRl.setOnClickListener(this);
        setClick();
    }

    private void setClick() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppManagementActivity.this, AppUseSettingsActivity.class);
                // The item comes from the position, because getItemId gives 0 for every row.
                intent.putExtra("packageName", mAppAdapter.getItem(position).packageName);
                // Request code 1000 is matched in onActivityResult to reload the list after the
                // settings screen saves.
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button's id comes from the com.teldalia.kt R class, the other ids from this
        // package's R.
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.finish();
        } else if (id == R.id.rl_app_add) {
            startActivity(new Intent(this, AppAddActivity.class));
        } else if (id == R.id.btn_app_ic) {
            appManagementPresenter.toggleDownApp();
        } else if (id == R.id.btn_app_tc) {
            appManagementPresenter.toggleDurationApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppUseSettingsActivity returns RESULT_OK from notifyFinish; the progress dialog shown
        // here is closed later through notifyDismissDialog.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            showProgressDlg(getString(com.teldalia.kt.R.string.setting_loading));
            appManagementPresenter.requestAppList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManagementPresenter.onDestroy();
        appManagementPresenter = null;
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
    public void changeBtnImageResource(int btnType, int imageRes) {
        // btnType 1 updates the mAppIC switch and 2 updates mAppTC; imageRes 1 shows kaiguan_kai
        // and any other value shows kaiguan_guan. Other btnType values change nothing.
        if (btnType == 1) {
            if (imageRes == 1) {
                mAppIC.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            } else {
                mAppIC.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            }
        } else if (btnType == 2) {
            if (imageRes == 1) {
                mAppTC.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            } else {
                mAppTC.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mAppAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged(List<X2AppData> appInfoList) {
        mAppAdapter.setData(appInfoList);
    }

    @Override
    public void notifyAppAddRlChange(int visibel) {
        // 1 hides the add row; any other value shows it.
        if (visibel == 1) {
            mAppAddRl.setVisibility(View.GONE);
        } else {
            mAppAddRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the X2AppData list to grid rows, reusing recycled row views through a ViewHolder
     * stored in the view's tag.
     */
    public class AppAdapter extends BaseAdapter {
        private Context mContext;
        List<X2AppData> mList = new ArrayList<X2AppData>();
        private LayoutInflater inflater;

        public AppAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(List<X2AppData> list) {
            // The list is held by reference, not copied. A null list is allowed, because getCount
            // treats it as empty.
            mList = list;// 数据装载
            notifyDataSetChanged();// 表示有集合更新
        }

        @Override
        public int getCount() {
            return null != mList ? mList.size() : 0;
        }

        @Override
        public X2AppData getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                // The row is inflated without a parent, so the grid handles its layout params when
                // it attaches the row.
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_app_item, null);
                mHolder.mAppIcon = convertView.findViewById(R.id.ic_app);
                mHolder.mAppName = convertView.findViewById(R.id.tv_app_name);
                mHolder.mAppProgress = convertView.findViewById(R.id.pb_app_progress);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            X2AppData appInfo = mList.get(position);
            mHolder.mAppName.setText(appInfo.name);
            // Each bind starts a new Glide request. For a recycled row it replaces the earlier
            // request on that ImageView, and the default icon stands in while loading or after a
            // failed load.
            Glide.with(AppManagementActivity.this)
                    .load(appInfo.url)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(AppManagementActivity.this, 10)})
                    .placeholder(R.drawable.ic_app_default)
                    .error(R.drawable.ic_app_default)
                    .into(mHolder.mAppIcon);

            // When the duration option is off, no row shows a progress bar.
            if (appManagementPresenter.isDurationOff()) {
                mHolder.mAppProgress.setVisibility(View.GONE);
            } else {
                mHolder.mAppProgress.setVisibility(View.VISIBLE);
                // When useTime is 0, the progress is reset to 0, so a recycled row never keeps the
                // previous row's progress value.
                if (appInfo.useTime > 0) {
                    // The operands are cast to float so the division does not round down to zero.
                    // For example duration 30 and useTime 120 give 0.25 × 100 = 25, and 1 and 3
                    // give 33.33, rounded up to 34.
                    int progress = (int) Math.ceil((float) appInfo.duration / (float) appInfo.useTime * 100);
                    mHolder.mAppProgress.setProgress(progress);
                } else {
                    mHolder.mAppProgress.setProgress(0);
                }
            }
            return convertView;

        }
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView mAppIcon;
        TextView mAppName;
        ProgressBar mAppProgress;
    }

    /**
     * Glide transform that redraws a bitmap with rounded corners. The radius is given in dp and
     * converted to pixels.
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        /**
         * The field is static, so every instance shares the radius set by the most recent
         * construction.
         */
        private static float radius = 0f;

        public GlideRoundTransform(Context context) {
            this(context, 4);
        }

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // Uses the system display density. For example a density of 2 and dp 10 give a radius
            // of 20 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Reuses a pooled bitmap of the source's exact size when one exists and allocates a
            // new one otherwise. The output keeps the source size and ignores outWidth and
            // outHeight.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // With CLAMP tiling the shader paints the source pixels one to one, so the rounded
            // rectangle clips the corners without scaling.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide's cache key includes the rounded radius, so each radius gets its own key, for
            // example the class name followed by 20.
            return getClass().getName() + Math.round(radius);
        }
    }
}
