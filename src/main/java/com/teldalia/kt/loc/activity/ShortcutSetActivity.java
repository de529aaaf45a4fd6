/*
 * Grid screen where the user picks which functions appear as shortcuts, with ShortcutSetPresenter
 * holding the function names, icons and selection flags as parallel arrays. Tapping a cell toggles
 * that position in the presenter, which calls notifyAdapterFresh so the adapter redraws the check
 * marks from the arrays. The selection is saved each time the screen pauses, so leaving the screen
 * by any route stores the current choices.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IShortcutSetView;
import com.teldalia.kt.loc.presenter.ShortcutSetPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 快捷操作设置
 */
public class ShortcutSetActivity extends CustomTitleBarActivity implements IShortcutSetView {
    private ShortCutAdapter adapter;// 适配器对象
    private GridView gridView;// GridView对象

    private ShortcutSetPresenter shortcutSetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        shortcutSetPresenter = new ShortcutSetPresenter(getApplicationContext(), this);
        // Loaded before findView creates the adapter, so the arrays exist by the time the grid
        // first asks for its count.
        shortcutSetPresenter.reloadFunctionList();
        findView();
        AppUtils.activityS.add(this);
    }

    private void findView() {
        setTitle(R.string.getmore_shortcut);
        // Only a click listener is set here; whether the back image is visible is left to the base
        // title-bar activity.
        mLeftImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ShortCutAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is the index into all three presenter arrays.
                shortcutSetPresenter.toggleFunction(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Q");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here rather than in onDestroy also covers the case where the app is sent to the
        // background.
        shortcutSetPresenter.saveFunctionList();
        MobclickAgent.onPageEnd("Q");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shortcutSetPresenter.release();
        shortcutSetPresenter = null;
        AppUtils.activityS.remove(this);
    }

    // GridView的适配器
    class ShortCutAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ShortCutAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The icon array sets the item count, so the name and selection arrays must be at
            // least as long, or getView will fail on the later positions.
            return shortcutSetPresenter.getFunctionIcons().length;
        }

        /**
         * Returns the position itself, since the data lives in the presenter and not in the
         * adapter.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHold;
            // Recycled cells keep their ViewHolder in the view's tag, so child views are looked up
            // only once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shortcut_item, null);
                viewHold = new ViewHolder();

                viewHold.title = (TextView) convertView.findViewById(R.id.title);
                viewHold.image = (ImageView) convertView.findViewById(R.id.image);
                viewHold.gender = (ImageView) convertView.findViewById(R.id.gender);

                convertView.setTag(viewHold);

            } else {
                viewHold = (ViewHolder) convertView.getTag();
            }

            viewHold.title.setText(shortcutSetPresenter.getFunctionNames()[position]);// 设置GridView中每项item的显示名称
            viewHold.image.setImageResource(shortcutSetPresenter.getFunctionIcons()[position]);// 设置每项item的图标

            // A flag of 0 means not selected and hides the check mark; any other value shows it.
            // Both branches set the image and the visibility because a recycled cell may carry the
            // other state.
            if (shortcutSetPresenter.getSelectedFunctions()[position] == 0) {
                viewHold.gender.setVisibility(View.GONE);
                viewHold.gender.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
            } else {
                viewHold.gender.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
                viewHold.gender.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView image;
            public ImageView gender;
        }

    }

    /**
     * This screen shows no progress dialog, so these callbacks do nothing.
     */
    @Override
    public void notifyShowDialog(String msg) {
    }

    @Override
    public void notifyDismissDialog() {
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyAdapterFresh() {
        // Called by the presenter after a toggle or reload so the grid redraws from the updated
        // arrays.
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing here; the screen closes only through the title-bar back image or the system
     * back key.
     */
    @Override
    public void notifyToBack() {
    }
}
