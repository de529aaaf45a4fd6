/*
 * Shows one day's location alert screen: three milestone labels joined by two connector lines, a
 * hint, an on/off switch image, and a list of logged arrival entries. The activity is the passive
 * view of LocationAlertInfoPresenter. It builds the presenter in onCreate with the application
 * context and itself, and asks it to refreshView once the views are bound and again on each
 * restart. The presenter then pushes text, images, list data and a numeric progress state back
 * through the interface callbacks. Switch taps go to the presenter's toggleAlert, and the confirm
 * dialog's OK goes to enableAlert; the presenter is released and nulled in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ILocationAlertInfoView;
import com.teldalia.kt.loc.presenter.LocationAlertInfoPresenter;
import com.teldalia.kt.res.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the title-bar click listener and the ILocationAlertInfoView the presenter drives,
 * so the interface methods below are the presenter's only way to change what is on screen.
 */
public class LocationAlertInfoActivity extends CustomTitleBarActivity implements View.OnClickListener, ILocationAlertInfoView {
    private LocationAlertInfoPresenter locationAlertInfoPresenter;
    private TextView mTvToday;
    private TextView mTvInScl;
    private TextView mTvOutScl;
    private TextView mTvInHome;
    private ListView mTvInScHint;
    private TextView mTvHint;
    private ImageView mLocAlertOn;
    private View mLine1, mLine2;
    /**
     * Created once in findView and kept for the activity's life; it is refreshed either through
     * setData with a new list or through updateLocAlertAdapter, which renotifies the list it
     * already holds.
     */
    private LocAlertAdapter mLocAlertAdapter;
    /**
     * Rebuilt on every edit click; it is kept in a field only so it can be passed to
     * startActivity.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationalert);

        locationAlertInfoPresenter = new LocationAlertInfoPresenter(getApplicationContext(), LocationAlertInfoActivity.this);
        // Views must be bound before refreshView, because the presenter's callbacks write straight
        // into these fields.
        findView();
        locationAlertInfoPresenter.refreshView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs before the field is nulled; the null is what the check in onRestart relies
        // on.
        locationAlertInfoPresenter.release();
        locationAlertInfoPresenter = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Guards against calling into a presenter that onDestroy has already released and cleared.
        if (locationAlertInfoPresenter != null) {
            locationAlertInfoPresenter.refreshView();
        }
    }

    /**
     * Caches a row's two text views in the row's tag so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView itemTime;
        TextView itemLog;
    }

    public class LocAlertAdapter extends BaseAdapter {
        /**
         * Each entry must hold a ';': the part before it is the raw time passed to formatTime, and
         * the part after it is the log type that chooses the label.
         */
        List<String> typelist = new ArrayList<String>();

        private Context context;
        private LayoutInflater inflater;

        public LocAlertAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list object itself rather than a copy, then redraws; later edits to
         * that same list show after updateLocAlertAdapter.
         */
        public void setData(List<String> list) {
            this.typelist = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return typelist.size();
        }

        /**
         * No item objects or ids are exposed; rows are built only from typelist by position.
         */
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
            ViewHolder holder = null;
            if (convertView == null) {
                // The inflater is created only when a row has to be inflated; a null parent means
                // the root layout params of the item layout are not applied.
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.localert_item, null);
                holder = new ViewHolder();
                holder.itemTime = (TextView) convertView.findViewById(R.id.tv_localert_time);
                holder.itemLog = (TextView) convertView.findViewById(R.id.tv_localert_log);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Types are matched exactly, so LOG_ARRIVED_SCHOOL never matches
            // LOG_ARRIVED_SCHOOL_LATE. For "T;LOG_ARRIVED_HOME" the row shows the localert_inhome
            // text, and its time reads today's date, two spaces, then formatTime("T", 1). A type
            // matching none of the four branches leaves whatever text the recycled row already
            // had.
            if (typelist.get(position).split(";")[1].equals("LOG_ARRIVED_SCHOOL_LATE")) {
                holder.itemLog.setText(context.getResources().getString(R.string.localert_latetoschool));
                holder.itemTime.setText(locationAlertInfoPresenter.getToday() + "  " + locationAlertInfoPresenter.formatTime(typelist.get(position).split(";")[0], 1));
            } else if (typelist.get(position).split(";")[1].equals("LOG_ARRIVED_SCHOOL")) {
                holder.itemLog.setText(context.getResources().getString(R.string.localert_inschool));
                holder.itemTime.setText(locationAlertInfoPresenter.getToday() + "  " + locationAlertInfoPresenter.formatTime(typelist.get(position).split(";")[0], 1));
            } else if (typelist.get(position).split(";")[1].equals("LOG_ARRIVED_HOME_LATE")) {
                holder.itemLog.setText(context.getResources().getString(R.string.localert_latetohome));
                holder.itemTime.setText(locationAlertInfoPresenter.getToday() + "  " + locationAlertInfoPresenter.formatTime(typelist.get(position).split(";")[0], 1));
            } else if (typelist.get(position).split(";")[1].equals("LOG_ARRIVED_HOME")) {
                holder.itemLog.setText(context.getResources().getString(R.string.localert_inhome));
                holder.itemTime.setText(locationAlertInfoPresenter.getToday() + "  " + locationAlertInfoPresenter.formatTime(typelist.get(position).split(";")[0], 1));
            }
            return convertView;
        }
    }

    /**
     * findview
     */
    private void findView() {
        setTitle(getResources().getString(com.teldalia.kt.R.string.locationalert_title));
        // Both title-bar controls are routed to this activity's onClick, which tells them apart by
        // view id.
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
        rightViewText.setOnClickListener(this);

        mTvToday = (TextView) findViewById(R.id.locationalert_time);
        mTvInScl = (TextView) findViewById(R.id.locationalert_in_school_time);
        mTvOutScl = (TextView) findViewById(R.id.locationalert_out_school_time);
        mTvInHome = (TextView) findViewById(R.id.locationalert_in_home_time);
        mTvInScHint = (ListView) findViewById(R.id.locationalert_list);
        mLine1 = findViewById(R.id.locationalert_in_school_line);
        mLine2 = findViewById(R.id.locationalert_in_school_line2);
        // The starting look matches state 1: all three labels carry the gray dot and both lines
        // are gray until the presenter reports a state.
        mTvInScl.setCompoundDrawables(null, getLocAlert(1), null, null);
        mTvOutScl.setCompoundDrawables(null, getLocAlert(1), null, null);
        mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
        mLine1.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        mLine2.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        mLocAlertAdapter = new LocAlertAdapter(this);
        mTvInScHint.setAdapter(mLocAlertAdapter);
        mTvHint = (TextView) findViewById(R.id.locationalert_hint);
        mLocAlertOn = (ImageView) findViewById(R.id.locationalert_onoff);
        // The switch has its own listener, so onClick only has to handle the two title-bar ids.
        mLocAlertOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationAlertInfoPresenter.toggleAlert();
            }
        });
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // The right text opens the edit screen, and this activity stays on the back stack beneath
        // it.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            intent = new Intent(LocationAlertInfoActivity.this, LocationAlertActivity.class);
            startActivity(intent);
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    /**
     * 获取圆角背景色
     */
    public Drawable getLocAlert(int index) {
        // Index 0 is the yellow dot and 1 the gray dot; any other index throws
        // ArrayIndexOutOfBoundsException.
        int[] drawableIds = {R.drawable.round_yellow, R.drawable.round_gray};
        Drawable drawable = getResources().getDrawable(drawableIds[index]);
        // Bounds must be set because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws the drawable only within its own bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 返回
     */
    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through toBack, the same path as the title-bar left button; other
        // keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyShowDialog(String msg) {
        // Both dialog callbacks delegate to progress-dialog helpers inherited from the base
        // activity.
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
    public void updateTvToday(String str) {
        mTvToday.setText(str);
    }

    @Override
    public void updateTvInScl(String str) {
        mTvInScl.setText(str);
    }

    @Override
    public void updateTvOutScl(String str) {
        mTvOutScl.setText(str);
    }

    @Override
    public void updateTvInHome(String str) {
        mTvInHome.setText(str);
    }

    @Override
    public void updateLocAlertOn(int id) {
        mLocAlertOn.setImageResource(id);
    }


    @Override
    public void notifyShowMyDialog() {
        // The OK button enables the alert through the presenter and sets the switch image to on
        // itself, without waiting for updateLocAlertOn. Cancel only closes the dialog, so the
        // switch image stays as it was.
        final MyDialog mDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.localert_setonhint));
        mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                locationAlertInfoPresenter.enableAlert();
                mDialog.dismiss();
                mLocAlertOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            }

            @Override
            public void doCancel() {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void updateLocAlertAdapter() {
        // Redraws from the list the adapter already holds; no new data is supplied here.
        mLocAlertAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAllView(int state) {
        // States 1, 2 and 6 paint everything gray. State 3 makes in-school, out-of-school and both
        // lines yellow, with home gray. State 4 makes only in-school and the first line yellow,
        // and state 5 makes everything yellow. For example, state 4 gives the dots yellow, gray,
        // gray and the lines yellow, gray. Any other value leaves the current look untouched.
        if (state == 1) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
            mLine1.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
            mLine2.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        } else if (state == 2) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
            mLine1.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
            mLine2.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        } else if (state == 3) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(0), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(0), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
            // The yellow line colour comes from this module's R, while the gray colour comes from
            // com.teldalia.kt.R.
            mLine1.setBackgroundResource(R.color.color_yellow_line);
            mLine2.setBackgroundResource(R.color.color_yellow_line);
        } else if (state == 4) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(0), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
            mLine1.setBackgroundResource(R.color.color_yellow_line);
            mLine2.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        } else if (state == 5) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(0), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(0), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(0), null, null);
            mLine1.setBackgroundResource(R.color.color_yellow_line);
            mLine2.setBackgroundResource(R.color.color_yellow_line);
        }else if (state == 6) {
            mTvInScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvOutScl.setCompoundDrawables(null, getLocAlert(1), null, null);
            mTvInHome.setCompoundDrawables(null, getLocAlert(1), null, null);
            mLine1.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
            mLine2.setBackgroundResource(com.teldalia.kt.R.color.color_gray_line);
        }
    }

    @Override
    public void changeLocAlertAdapterInfo(List<String> list) {
        // Replaces the adapter's list and redraws in one step through setData.
        mLocAlertAdapter.setData(list);
    }

    @Override
    public void updateTvHintVisible(boolean isVisible) {
        if (isVisible) {
            mTvHint.setVisibility(View.GONE);
        }
    }

}
