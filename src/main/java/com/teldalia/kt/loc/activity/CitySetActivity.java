/*
 * Screen for choosing a city: the user picks one from a list, types a custom one, saves it or
 * clears the current one. Each action is handed to CitySetPresenter, which reports back through
 * the ICitySetView callbacks below to show dialogs, toasts, the current city and list contents.
 * onCreate builds the presenter, asks it to query the city, then wires the views. The nested
 * adapter keeps the shown list and one highlighted row, which the presenter sets through
 * updateItemClick.
 */
package com.teldalia.kt.loc.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.response.CitySetResponseData;
import com.teldalia.kt.loc.inf.ICitySetView;
import com.teldalia.kt.loc.presenter.CitySetPresenter;
import com.teldalia.kt.res.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class CitySetActivity extends CustomTitleBarActivity implements View.OnClickListener, ICitySetView {

    private CitySetPresenter citySetPresenter;

    private EditText search_city_content;

    private TextView mBtnClear, mCurrentCityTv, title_position;

    private ListView search_city_list;

    private CitySetAdapter citySetAdapter;

    private View line_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_set);

        citySetPresenter = new CitySetPresenter(getApplicationContext(), this);
        citySetPresenter.queryCityOfWearer();

        findView();
    }

    private void findView() {
        centerView.setText(com.teldalia.kt.R.string.city_set);

        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mCurrentCityTv = (TextView)findViewById(R.id.current_city_position);
        mBtnClear = (TextView)findViewById(R.id.btn_city_clear);
        title_position = (TextView)findViewById(R.id.title_position);
        line_position = findViewById(R.id.line_position);
        // The list header and its divider stay hidden until notifyCreateAdapter is called with a
        // false flag.
        title_position.setVisibility(View.GONE);
        line_position.setVisibility(View.GONE);
        search_city_content = (EditText)findViewById(R.id.search_city_content);
        search_city_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the right-hand drawable submits the typed city
                Drawable drawable = search_city_content.getCompoundDrawables()[2];
                // The tap counts only on release and only to the right of width minus right
                // padding minus drawable width; e.g. width 600, padding 20, drawable 48 means x
                // must exceed 532.
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > (search_city_content.getWidth()
                        - search_city_content.getPaddingRight() - drawable.getIntrinsicWidth())) {
                    citySetPresenter.saveCustomCity(search_city_content.getText().toString().trim());
                }
                // Returning false lets the EditText still handle the touch, so cursor placement
                // and the keyboard keep working.
                return false;
            }
        });
        search_city_list = (ListView) findViewById(R.id.search_city_list);
        search_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row index is passed; the presenter looks up the city and answers
                // through updateItemClick.
                citySetPresenter.selectCity(position);
            }

        });

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mBtnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Title bar ids come from the shared resource package, while the clear button id comes
        // from this module's R.
        if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();

        } else if(view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            citySetPresenter.saveSelectedCity();

        } else if(view.getId() == R.id.btn_city_clear) {
            showDelDlg();

        }

    }

    private void showDelDlg() {
        // Only the OK button clears the city; cancel just closes the dialog.
        new ConfirmDialog(this).createDialog(getString(R.string.city_set_del_hint),
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickOK() {
                        citySetPresenter.clearCity();
                    }

                    @Override
                    public void clickcan() {
                    }
                }).show();
    }

    private void toBack() {
        dismissProgressDlg();
        // Result code 108 is set before finish so the calling screen receives it.
        setResult(108);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is released and dropped here, so no view callbacks should be expected
        // after destroy.
        citySetPresenter.release();
        citySetPresenter = null;

        dismissProgressDlg();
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
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateCurrentCityTv(String str) {
        mCurrentCityTv.setText(str);
        // The clear button is revealed once a current city is shown and is not hidden again
        // anywhere in this class.
        mBtnClear.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyCreateAdapter(boolean flag, List<CitySetResponseData> list) {
        // A false flag builds a fresh adapter with the given list and reveals the header; a true
        // flag only hides the header and leaves any existing adapter as it was.
        if (!flag) {
            citySetAdapter = new CitySetAdapter(list);
            search_city_list.setAdapter(citySetAdapter);
            title_position.setVisibility(View.VISIBLE);
            line_position.setVisibility(View.VISIBLE);

        } else {
            title_position.setVisibility(View.GONE);
            line_position.setVisibility(View.GONE);

        }

    }

    @Override
    public void updateAdapter(List<CitySetResponseData> list) {
        // Updates are ignored until notifyCreateAdapter has created the adapter; a null or empty
        // list becomes an empty one, so getCount returns 0.
        if (null != citySetAdapter) {
            if (list != null && list.size() != 0){
                citySetAdapter.updateHobby(list);

            } else {
                citySetAdapter.updateHobby(new ArrayList<CitySetResponseData>());

            }

        }

    }

    @Override
    public void updateItemClick(int position, String city, int len) {
        search_city_content.setText(city);
        // len is used as the cursor position, so it must not exceed the length of city or
        // setSelection throws.
        search_city_content.setSelection(len);
        citySetAdapter.notifyChoose(position);
    }

    /**
     * Keeps the list reference it is given, not a copy, plus the single highlighted row; -1 means
     * no row is highlighted, since list positions start at 0.
     */
    class CitySetAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        private List<CitySetResponseData> mList = new ArrayList<>();

        private int mPosition;

        public CitySetAdapter(List<CitySetResponseData> list) {
            super();
            mList = list;
            mPosition = -1;
        }

        /**
         * The highlighted position survives list replacement, so it may point at a different city,
         * or past the end, after an update.
         */
        public void updateHobby(List<CitySetResponseData> list){
            mList = list;
            notifyDataSetChanged();
        }

        public void notifyChoose(int position) {
            mPosition = position;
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
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // children are cached in a ViewHolder tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = LayoutInflater.from(CitySetActivity.this);
                convertView = inflater.inflate(R.layout.layout_city_set_item, null);
                viewHolder.cityname = (TextView)convertView.findViewById(R.id.cityname);
                viewHolder.select_city_position = (ImageView)convertView.findViewById(R.id.select_city_position);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.cityname.setText(mList.get(position).city);
            // Visibility is set in both branches because a recycled row keeps whatever visibility
            // it had for its previous position.
            if (mPosition == position) {
                viewHolder.select_city_position.setVisibility(View.VISIBLE);

            } else {
                viewHolder.select_city_position.setVisibility(View.GONE);

            }

            return convertView;
        }
    }

    /**
     * Static so holders keep no reference to the activity; it caches the two child views of a row.
     */
    static class ViewHolder {
        TextView cityname;
        ImageView select_city_position;
    }

}
