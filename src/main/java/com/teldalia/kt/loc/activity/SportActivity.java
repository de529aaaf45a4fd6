/*
 * Shows a wearer's step statistics: steps, distance, energy, the daily target on a round progress
 * bar, a seven-day row of status images and a reward tip, with a dropdown calendar for choosing
 * other dates. The activity is a passive view: SportPresenter loads and computes the data and
 * pushes it back through the ISportView update and notify methods. Clicks, calendar picks and
 * target edits are all forwarded to the presenter. The date last shown by updateCenterView is kept
 * in curTimeDate, and updateStartView parses it later to decide how the week row is drawn.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISportView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.SportPresenter;
import com.teldalia.kt.loc.widget.InputDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CircleImageView;
import com.teldalia.kt.res.MyCalendarView;
import com.teldalia.kt.res.widget.RoundProgressBar;
import com.teldalia.kt.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动统计
 *
 */
public class SportActivity extends CustomTitleBarActivity implements ISportView {

    private SportPresenter sportPresenter;
    private ImageView ivPen;
    private CircleImageView head;
    private InputDialog inputDialog;
    private LinearLayout mLeftHistoryView;
    private LinearLayout mRightHistoryView;
    private RoundProgressBar mRoundProgressBar;
    private TextView tvName, tvMsg, device_type_name;
    private LinearLayout llSportTarget;

    /**
     * 目标
     */
    private TextView mTargetView;

    /**
     * 步数
     */
    private TextView mStepsCountView;

    /**
     * 距离
     */
    private TextView mDistanceCountView;

    /**
     * 消耗热量
     */
    private TextView mEnergyCountView;

    /**
     * 中间显示日期
     */
    private TextView date_info;

    /**
     * 运动奖励
     */
    private TextView tvReward;

    /**
     * 选择日期PopuWindow
     */
    private PopupWindow popupWindow;
    private MyCalendarView myCalendarView;

    /**
     * The seven day images are added to imgList in order, and updateStartView indexes this list by
     * position in its star array.
     */
    private ImageView num_1_img, num_2_img, num_3_img, num_4_img, num_5_img, num_6_img, num_7_img;
    private List<ImageView> imgList = new ArrayList<ImageView>();

    /**
     * Last date text given to updateCenterView; it must be in yyyy-MM-dd form, because
     * updateStartView parses it with that pattern.
     */
    private String curTimeDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        sportPresenter = new SportPresenter(this.getApplicationContext(), this);

        // The presenter must exist before findView, which already calls queryByDate. setListener
        // comes last because it needs the views that findView looks up.
        sportPresenter.init();

        findView();

        sportPresenter.loadData();

        setListener();
        AppUtils.activityS.add(this);
    }

    private void findView() {
        this.centerView.setText(this.getString(com.teldalia.kt.R.string.getmore_step));
        this.mImageArrow.setVisibility(View.GONE);

        this.date_info_title.setVisibility(View.VISIBLE);
        this.date_info_title.setOnClickListener(this);

        this.date_info = (TextView) this.findViewById(R.id.date_info);
        this.device_type_name = (TextView) this.findViewById(R.id.device_type_name);
        this.tvName = (TextView) findViewById(R.id.name_view);
        this.tvReward = (TextView) findViewById(R.id.reward_view);
        this.ivPen = (ImageView) findViewById(R.id.pen_modify);

        this.num_1_img = (ImageView) findViewById(R.id.num_1_img);
        this.num_2_img = (ImageView) findViewById(R.id.num_2_img);
        this.num_3_img = (ImageView) findViewById(R.id.num_3_img);
        this.num_4_img = (ImageView) findViewById(R.id.num_4_img);
        this.num_5_img = (ImageView) findViewById(R.id.num_5_img);
        this.num_6_img = (ImageView) findViewById(R.id.num_6_img);
        this.num_7_img = (ImageView) findViewById(R.id.num_7_img);

        imgList.add(num_1_img);
        imgList.add(num_2_img);
        imgList.add(num_3_img);
        imgList.add(num_4_img);
        imgList.add(num_5_img);
        imgList.add(num_6_img);
        imgList.add(num_7_img);

        this.mLeftHistoryView = (LinearLayout) findViewById(R.id.sport_history_left);
        this.mRightHistoryView = (LinearLayout) findViewById(R.id.sport_history_right);
        // The right history arrow starts INVISIBLE, which keeps its layout space, and is shown
        // only when the presenter calls updateRightHistoryViewVisible.
        this.mRightHistoryView.setVisibility(View.INVISIBLE);

        this.mRoundProgressBar = (RoundProgressBar) findViewById(R.id.history_target);
        this.mTargetView = (TextView) findViewById(R.id.target_view);
        this.llSportTarget = (LinearLayout) findViewById(R.id.ll_sport_target);

        this.mStepsCountView = (TextView) findViewById(R.id.steps_view);
        this.mDistanceCountView = (TextView) findViewById(R.id.distance_view);
        this.mEnergyCountView = (TextView) findViewById(R.id.energy_view);

        this.head = (CircleImageView) findViewById(R.id.id_head);
        tvMsg = (TextView) findViewById(R.id.tv_detail_msg);

        // The bar starts with a scale of 100 until the presenter sets another one through
        // updateRoundProgressBarMax.
        this.mRoundProgressBar.setMax(100);
        this.mRoundProgressBar.setCricleProgressColor(getResources().getColor(com.teldalia.kt.R.color.color_title));
        this.mRoundProgressBar.setCricleColor(getResources().getColor(R.color.color_circle1));
        this.mRoundProgressBar.setTextSize(DisplayUtil.sp2px(this, 40.0f));
        this.mRoundProgressBar.setTextColor(getResources().getColor(R.color.color_gray_text2));
        this.mRoundProgressBar.setRoundWidth(DisplayUtil.dip2px(this, 25.0f));

        // The calendar popup is built once here, before any data arrives, so that
        // updateCalendarView and notifyShowPopupWindow can use it later.
        initPopWindow();

        // A null wearer has no stored head image, so the default head logic below runs.
        Bitmap headImage = LoveSdk.getLoveSdk().currentWearer == null ? null : LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
        if (headImage == null) {
            //默认头像
            if (LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().currentWearer.gender == 0) {
                // Gender 0 picks default_img_girl; any other gender, and also a null wearer, fall
                // to default_img in the else branch.
                Bitmap defaultHead = BitmapFactory.decodeResource(getResources(), com.teldalia.kt.R.drawable.default_img_girl);
                this.head.setImageBitmap(defaultHead);
            } else {
                Bitmap defaultHead = BitmapFactory.decodeResource(getResources(), com.teldalia.kt.R.drawable.default_img);
                this.head.setImageBitmap(defaultHead);
            }
        } else {
            this.head.setImageBitmap(headImage);
        }

        // A null wearer, or an imei missing from deviceModelMap, throws here and is swallowed, so
        // the name or model text stays as laid out. The name is set first, so it still appears
        // when only the model lookup fails.
        try {
            tvName.setText(LoveSdk.getLoveSdk().currentWearer.getWearerName());
            device_type_name.setText(LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().currentWearer.imei).toLowerCase());
        } catch (Exception e) {
        }

        // Loads today's data at startup, using the date formatted by DisplayUtil.formatString.
        sportPresenter.queryByDate(DisplayUtil.formatString(new Date()));
    }

    /**
     * Tag 0 marks the arrow as pointing down; updateChangeImageArrow reads this tag to toggle the
     * arrow.
     */
    private void setDefaultImageArrow() {
        this.mImageArrow.setTag(0);
        this.mImageArrow.setImageResource(R.drawable.title_arrow_down);
    }

    private void setListener() {
        this.centerView.setOnClickListener(this);
        this.mImageArrow.setOnClickListener(this);
        this.mLeftImageView.setOnClickListener(this);
        this.mLeftHistoryView.setOnClickListener(this);
        this.mRightHistoryView.setOnClickListener(this);
        this.mRoundProgressBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            // The popup is dismissed before finishing, which also runs its dismiss listener.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            //返回键
            this.finish();
        } else if (vId == com.teldalia.kt.R.id.ivTitleName || vId == com.teldalia.kt.R.id.img_arrow) {
            //标题点击不做处理
        } else if (vId == R.id.history_target) {
            //修改运动目标
            sportPresenter.onTargetClick();
        } else if (vId == R.id.sport_history_left) {
            //左历史切换
            sportPresenter.showPreviousHistory();
        } else if (vId == R.id.sport_history_right) {
            //右历史切换
            sportPresenter.showNextHistory();
        } else if (vId == com.teldalia.kt.R.id.date_info_title) {
            // The presenter decides how to react to a click on the date title.
            sportPresenter.onDateTitleClick();
        }
    }

    private void initPopWindow() {

        // Inflated with no parent, because the layout becomes the popup's own content.
        View layout = LayoutInflater.from(this).inflate(R.layout.popuwindow_calendar, null);

        myCalendarView = (MyCalendarView) layout.findViewById(R.id.calendarView);

        final TextView tvMonth = (TextView) layout.findViewById(R.id.id_year_month);
        // The month label is set from the calendar here and again after each month arrow, so it
        // always matches the month on display.
        tvMonth.setText(myCalendarView.getYearAndmonth());

        layout.findViewById(R.id.id_last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendarView.showLastMonth();
                tvMonth.setText(myCalendarView.getYearAndmonth());
            }
        });
        layout.findViewById(R.id.id_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendarView.showNextMonth();
                tvMonth.setText(myCalendarView.getYearAndmonth());
            }
        });

        myCalendarView.setOnItemClickListener(new CalendarItemClickListener());
        // Full screen width, with the height wrapping the calendar.
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //获取焦点
        popupWindow.setFocusable(true);
        // Because the popup is focusable, has a background and accepts outside touches, a touch
        // outside it or the back key dismisses it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popuwindow));
        //点击外部消失
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, however it happens, does four things: it resets the arrow to
                // down, shows the target layout again, hides the message and returns the calendar
                // to the current month. Each new opening therefore starts from the same state.
                setDefaultImageArrow();
                llSportTarget.setVisibility(View.VISIBLE);
                tvMsg.setVisibility(View.GONE);
                myCalendarView.back2NowMonth();
            }
        });

    }

    @Override
    public void notifyShowDialog(String showMsg) {
        showProgressDlg(showMsg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String showMsg) {
        // Long toast; notifyShortToast is the short variant.
        Toast.makeText(SportActivity.this, showMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyShortToast(String msg) {
        Toast.makeText(SportActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
    }

    /**
     * 更新当前步数和运动目标
     */
    @Override
    public void updateSportInfo(int steps, int target) {
        // The numbers become text by concatenation with an empty string.
        mStepsCountView.setText("" + steps);
        mTargetView.setText("" + target);
    }

    /**
     * 更新首页七天运动情况
     */
    @Override
    public void updateStartView(int[] starArray) {

        // Each entry of starArray maps to the image at the same index in imgList, and a value of 1
        // gets ok_sport. Any other value is drawn as a missed day or a future day, depending on
        // whether the shown date falls in the current week.
        for (int i = 0; i < starArray.length; i++) {
            if (starArray[i] == 1) {
                imgList.get(i).setImageResource(R.drawable.ok_sport);
            } else {
                try {
                    // Example: today is Wednesday, so getWeekOfDate returns 3. Index 0 and 1
                    // (Monday, Tuesday) get not_sport, and every index from 2 on, today included,
                    // gets future_point. For a date outside this week, each day without a 1 gets
                    // not_sport.
                    if (isSameWeekWithToday(getCurQueryData(curTimeDate))) {
                        //判断，从查询日期开始距离查询日期的天数
                        // 查询日期是周几，再比较 查询到的数据，多的只显示 小圆圈点
                        // 注意：排序从周一开始
                        if (i < (getWeekOfDate() - 1)) {
                            imgList.get(i).setImageResource(R.drawable.not_sport);
                        } else {
                            imgList.get(i).setImageResource(R.drawable.future_point);
                        }
                    } else {
                        imgList.get(i).setImageResource(R.drawable.not_sport);
                    }
                } catch (Exception e) {
                    // If curTimeDate cannot be parsed, the trace is printed and that image keeps
                    // whatever it already showed.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday 1 through Saturday 7) to Monday 1 through Sunday 7. Sunday
     * gives index 0 and so 7; Wednesday gives DAY_OF_WEEK 4, index 3 and so 3.
     */
    public int getWeekOfDate() {
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Parses with the pattern yyyy-MM-dd; text that does not begin with a date in this form throws
     * ParseException to the caller.
     */
    public Date getCurQueryData(String lastSunday) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(lastSunday);
    }

    /**
     * True only when the date has the same WEEK_OF_YEAR as today and is not a Sunday (DAY_OF_WEEK
     * 1); a null date gives false. Week numbering follows the default Calendar locale.
     */
    public boolean isSameWeekWithToday(Date date) {
        boolean isSameWeek = false;
        if (date != null) {
            Calendar todayCal = Calendar.getInstance();
            Calendar promptCal = Calendar.getInstance();
            todayCal.setTime(new Date());
            promptCal.setTime(date);
            int todayMonth = todayCal.get(Calendar.WEEK_OF_YEAR);
            int promptMonth = promptCal.get(Calendar.WEEK_OF_YEAR);
            if (todayMonth == promptMonth && promptCal.get(Calendar.DAY_OF_WEEK) != 1) {
                isSameWeek = true;
            }
        }
        return isSameWeek;
    }

    @Override
    public void updateTargetView(String data) {
        mTargetView.setText(data);
    }

    @Override
    public void updateDistanceCountView(String data) {
        mDistanceCountView.setText(data);
    }

    @Override
    public void updateStepsCountView(String data) {
        mStepsCountView.setText(data);
    }

    @Override
    public void updateEnergyCountView(String data) {
        mEnergyCountView.setText(data);
    }

    @Override
    public void updateRoundProgressBarMax(int data) {
        mRoundProgressBar.setMax(data);
    }

    @Override
    public void updateRoundProgressBar(int data) {
        mRoundProgressBar.setProgress(data);
    }

    @Override
    public void updateCenterView(String data) {
        this.date_info.setText(data);
        // Keeps the shown date for updateStartView. The presenter has to call this method before
        // updateStartView for the week check to use the new date.
        curTimeDate = data;
    }

    @Override
    public void updateReward(String tip) {
        tvReward.setText(tip);
    }

    @Override
    public void updateCalendarView(ArrayList<String> dList) {
        myCalendarView.setCompletedDays(dList);
    }

    @Override
    public void updatellSportTargetVisible(int data) {
        llSportTarget.setVisibility(data);
    }

    @Override
    public void notifyShowPopupWindow() {
        // The popup is anchored below the title's center view, and the presenter is told only
        // after the popup is showing.
        popupWindow.showAsDropDown(centerView);
        sportPresenter.onPopupWindowShown();
    }

    @Override
    public void updatePenVisible(int data) {
        ivPen.setVisibility(data);
    }

    @Override
    public void updateRightHistoryViewVisible(int data) {
        mRightHistoryView.setVisibility(data);
    }

    @Override
    public void updateLeftHistoryViewVisible(int data) {
        mLeftHistoryView.setVisibility(data);
    }

    @Override
    public void updateChangeImageArrow() {
        // A missing tag counts as 0 (down). Tag 0 flips to 1 with the up image, tag 1 goes back
        // through setDefaultImageArrow, and any other value leaves the arrow unchanged.
        Integer data = (Integer) mImageArrow.getTag();
        data = data == null ? 0 : data;
        switch (data) {
            case 0:
                mImageArrow.setTag(1);
                mImageArrow.setImageResource(R.drawable.title_arrow_up);
                break;
            case 1:
                setDefaultImageArrow();
                break;
        }
    }

    @Override
    public void notifyShowInputDialog() {
        // A new dialog is built on each call, prefilled with the target text now on screen and
        // limited to number input.
        inputDialog = new InputDialog(SportActivity.this);
        inputDialog.setCancelable(true);

        inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested in onShow, once the dialog is on screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputDialog.getInputView(), InputMethodManager.SHOW_IMPLICIT);
            }
        });

        inputDialog.setup(getString(com.teldalia.kt.R.string.title_hint), getString(R.string.text_set_recent_target), mTargetView.getText().toString(), getString(R.string.btn_ok), getString(com.teldalia.kt.R.string.btn_cancel),
                new InputDialog.PriorityListener() {
                    public void refreshPriorityUI(String data) {
                        // The checks run in order: network, empty text, a value of 0 or 1, more
                        // than five characters. Only input that passes all of them is shown and
                        // sent through setTarget. Example: 10000 passes, 123456 fails the length
                        // check, and 00001 parses to 1 and is rejected.
                        if (!SocketUtils.hasNetwork(SportActivity.this)) {
                            Toast.makeText(SportActivity.this,getString(com.teldalia.kt.R.string.err_network),Toast.LENGTH_SHORT).show();
                        }else if (data == null || "" == data || data.length() == 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.target_no_zero), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                if (Integer.parseInt(data) == 0 || Integer.parseInt(data) == 1) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.target_no_zero), Toast.LENGTH_SHORT).show();
                                } else if (data.length() > 5) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.text_nozuonodie), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The screen shows the new target before the presenter sends
                                    // it.
                                    mTargetView.setText(data);
                                    sportPresenter.setTarget(data);
                                }
                            } catch (NumberFormatException e) {
                                // 数字过长无法解析
                                Toast.makeText(getApplicationContext(), getString(R.string.text_nozuonodie), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, InputType.TYPE_CLASS_NUMBER).show();
    }

    @Override
    public void updateMsg(String msg) {
        tvMsg.setText(msg);
    }

    @Override
    public void updateMsgVisible(int data) {
        tvMsg.setVisibility(data);
    }

    /**
     * Passes each picked calendar date to the presenter unchanged.
     */
    private class CalendarItemClickListener implements MyCalendarView.OnItemClickListener {

        @Override
        public void OnItemClick(Date curDate) {
            sportPresenter.onCalendarDateSelected(curDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page "S" starts on each resume and ends in onPause, paired with the
        // session resume and pause calls.
        MobclickAgent.onPageStart("S");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("S");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed and dropped, and the activity leaves the list it joined in
        // onCreate.
        sportPresenter.destroy();
        sportPresenter = null;
        AppUtils.activityS.remove(this);
    }
}
