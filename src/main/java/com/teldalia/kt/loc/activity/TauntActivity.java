/*
 * Shows a list of entries from TauntPresenter, each with its content text and creation time. It
 * asks the presenter to refresh whenever scrolling stops with the last row on screen. The
 * presenter gets the activity as its view and calls back notifyCreateAdapter for the first data,
 * updateTaunt to replace it and notifyListSetSelection to jump to a row. The inner TauntAdapter
 * holds the current list and recycles row views through ViewHolder tags.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.response.TauntResponseData;
import com.teldalia.kt.loc.inf.ITauntView;
import com.teldalia.kt.loc.presenter.TauntPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TauntActivity extends CustomTitleBarActivity implements View.OnClickListener, ITauntView {

    private TauntAdapter mAdapter;
    private ListView taunt_list;

    private TauntPresenter tauntPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taunt);

        tauntPresenter = new TauntPresenter(getApplicationContext(), this);
        tauntPresenter.load();

        findView();
    }

    private void findView() {
        this.setTitle(R.string.function_taunt);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        taunt_list = (ListView) findViewById(R.id.taunt_list);
        taunt_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both conditions must hold: the list is idle, and its last visible position is
                // the final row. With 15 rows, an idle list whose last visible position is 14
                // triggers refresh; a fling that stops with row 12 last on screen does not.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    tauntPresenter.refresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override public void notifyToast(String message) {

    }

    @Override public void notifyToBack() {

    }

    @Override public void notifyListSetSelection(int position) {
        taunt_list.setSelection(position);
    }

    @Override public void notifyCreateAdapter(List<TauntResponseData> taunts) {
        mAdapter = new TauntAdapter(taunts);
        taunt_list.setAdapter(mAdapter);
        // A newly created adapter starts scrolled to the first row.
        taunt_list.setSelection(0);
    }

    @Override public void updateTaunt(List<TauntResponseData> taunts) {
        mAdapter.updateTaunt(taunts);
    }

    @Override public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    class TauntAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list with its argument, so getCount and getView read
         * the list handed in by the presenter.
         */
        private List<TauntResponseData> mList = new ArrayList<TauntResponseData>();
        private LayoutInflater inflater;

        public TauntAdapter(List<TauntResponseData> list) {
            mList = list;
        }

        /**
         * The list reference itself is swapped rather than copied, and notifyDataSetChanged then
         * makes the ListView rebind its visible rows.
         */
        public void updateTaunt(List<TauntResponseData> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated once and its child views are cached in a ViewHolder tag;
            // recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(TauntActivity.this);
                convertView = inflater.inflate(R.layout.layout_taunt_item, null);

                holder.taunt_content = (TextView) convertView.findViewById(R.id.taunt_content);
                holder.taunt_time = (TextView) convertView.findViewById(R.id.taunt_time);
                holder.taunt_icon = (ImageView) convertView.findViewById(R.id.taunt_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.taunt_content.setText(mList.get(position).getContent());
            // The creation time goes to the Date constructor and is formatted in the device's
            // default time zone. The kk pattern counts hours from 1 to 24, so midnight shows as
            // 24.
            Date date = new Date(mList.get(position).getCreateTime());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            String time = format.format(date);
            holder.taunt_time.setText(time);
            return convertView;
        }
    }

    static class ViewHolder {
        TextView taunt_content;
        TextView taunt_time;
        ImageView taunt_icon;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        tauntPresenter.release();
        tauntPresenter = null;
    }
}
