/*
 * Lets the user pick a theme from a list, preview it, and apply it through SettingThemePresenter.
 * List taps pass the row position to the presenter. The presenter returns data through the view
 * callbacks: a new list for the adapter, the preview image URL, and the visibility of the preview
 * area. The save button calls applyTheme. ThemeAdapter renders each ThemeData row, loading its
 * image with Glide and showing a checked or unchecked marker from themeSel.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ThemeData;
import com.teldalia.kt.loc.inf.ISettingThemeView;
import com.teldalia.kt.loc.presenter.SettingThemePresenter;

import java.util.ArrayList;
import java.util.List;

public class SettingThemeActivity extends CustomTitleBarActivity implements ISettingThemeView {
    /**
     * 主题预览描述.
     */
    private TextView mPreviewTv;

    /**
     * 主题预览区域.
     */
    private RelativeLayout mPreviewRl;

    /**
     * 主题预览图片.
     */
    private ImageView mThemePreview;

    /**
     * 主题列表.
     */
    private ListView mThemeLv;

    /**
     * 主题适配器.
     */
    private ThemeAdapter mThemeAdapter;

    /**
     * 设置主题Presenter.
     */
    private SettingThemePresenter settingThemePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // The presenter receives the application context, this class's name and the activity as
        // its view.
        settingThemePresenter = new SettingThemePresenter(getApplicationContext(), getClass().getName(), this);
        // initView runs before load so that the adapter exists when notifyAdapterDataChanged
        // delivers the first list.
        initView();
        settingThemePresenter.load();
    }

    /**
     * 初始化View.
     */
    private void initView() {
        setTitle(com.teldalia.kt.R.string.setting_theme);

        rightViewText.setText(com.teldalia.kt.R.string.btn_save);
        rightViewText.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mPreviewTv = (TextView) findViewById(R.id.tv_theme_preview);
        mPreviewRl = (RelativeLayout) findViewById(R.id.rl_preview);
        mThemePreview = (ImageView) findViewById(R.id.iv_theme_preview);

        mThemeLv = (ListView) findViewById(R.id.theme_list);
        mThemeAdapter = new ThemeAdapter(this);
        mThemeLv.setAdapter(mThemeAdapter);
        mThemeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw row position is passed on, so the presenter's list and the adapter's
                // list must be in the same order.
                settingThemePresenter.selectTheme(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingThemePresenter.applyTheme();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingThemePresenter.release();
        settingThemePresenter = null;
    }

    @Override
    public void notifyShowDialog(String content) {
        showProgressDlg(content);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String content) {
        Toast.makeText(SettingThemeActivity.this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
    }

    @Override
    public void updatePreviewRlVisible(int visible) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        mPreviewRl.setVisibility(visible);
    }

    @Override
    public void updateThemePreview(String themePreviewUrl) {
        // Glide.with(this) ties the image request to this activity's lifecycle.
        Glide.with(this).load(themePreviewUrl).into(mThemePreview);
    }

    @Override
    public void notifyAdapterDataChanged(List<ThemeData> themeDataList) {
        // Data that arrives before initView has created the adapter is ignored.
        if (mThemeAdapter != null) {
            mThemeAdapter.setData(themeDataList);
        }
    }

    /**
     * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        private ImageView mThemeIcon;
        private TextView mThemeName;
        private ImageView mThemeSel;
    }

    public class ThemeAdapter extends BaseAdapter {

        /**
         * Starts empty so that getCount returns 0 before any data arrives; setData may replace it
         * with null, which also counts as 0.
         */
        private List<ThemeData> mThemeList = new ArrayList<>();
        private LayoutInflater inflater;
        private Context mContext;

        public ThemeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<ThemeData> themeDataList) {
            // Keeps the caller's list object itself and redraws the list right away.
            this.mThemeList = themeDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mThemeList != null ? mThemeList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row has to be inflated; otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null root, so the item's own root layout params are not applied
                // against the ListView.
                convertView = inflater.inflate(R.layout.layout_theme_item, null);
                holder.mThemeIcon = (ImageView) convertView.findViewById(R.id.theme_icon);
                holder.mThemeName = (TextView) convertView.findViewById(R.id.theme_name);
                holder.mThemeSel = (ImageView) convertView.findViewById(R.id.theme_sel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry skips binding, and the recycled row keeps whatever it last displayed.
            ThemeData data = mThemeList.get(position);
            if (data != null) {
                holder.mThemeName.setText(data.content);
                Glide.with(SettingThemeActivity.this).load(data.preview).transform(new BitmapTransformation[]{new AppManagementActivity.GlideRoundTransform(SettingThemeActivity.this, 10)}).into(holder.mThemeIcon);
                // Only a themeSel of 1 shows the checked image; 0 or any other value shows the
                // unchecked one.
                if (data.themeSel == 1) {
                    holder.mThemeSel.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
                } else {
                    holder.mThemeSel.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
                }
            }

            return convertView;
        }
    }
}
