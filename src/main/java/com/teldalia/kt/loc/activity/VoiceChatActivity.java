package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.FaceAdapter;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IVoiceChatView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.VoiceChatPresenter;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.SelectImageDialog;
import com.teldalia.kt.res.utils.BitmapUtils;
import com.teldalia.kt.res.widget.GifMovieView;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.MyMediaPlayer;
import com.teldalia.kt.utils.Utils;
import com.teldalia.kt.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Besides IVoiceChatView, implements ConfirmDialog.OnCheckBttonClick so that the take-picture hint
 * dialog can report back through clickOK, clickcan and clickCheck at the bottom of the class.
 */
@SuppressLint("NewApi")
public class VoiceChatActivity extends CustomTitleBarActivity
        implements IVoiceChatView, ConfirmDialog.OnCheckBttonClick {
    public static final String TAG = "chat";

    /**
     * Created in onCreate and set to null in onDestroy; only the record-button touch listener
     * checks it for null before use.
     */
    private VoiceChatPresenter voiceChatPresenter;

    /**
     * Built in findView but attached to mListView only when the presenter calls
     * notifyListSetAdapter.
     */
    private   ChatAdapter mChatAdapter;
    private ImageView mBtnSendPic;
    private ImageView mBtnSendLoc;
    private ImageView mBtnGetTrackerPic;
    private ImageView mBtnVideo;
    private TextView mBtnTakePic;
    private TextView mBtnFunAdd;
    private   TextView mTextVoiceMsg;
    private TextView mBtnRecord;
    /**
     * Holds the most recent long-press dialog; each long press replaces it with a new instance
     * bound to that row's position.
     */
    private ItemLongClickDialog mItemLongClickDialog;
    private   FrameLayout mFramVoiceBg;
    private LinearLayout mFunLL;
    private ImageView mImgRecordState;
    private   TextView mBtnInputType;
    private   EditText mEtContentTv;
    private     ListView mListView;
    /**
     * Assigned only in notifyInitExpress, so the text-field click listener and the onClick
     * branches that call ll_facechoose.isShown() depend on that callback having run first.
     */
    private RelativeLayout ll_facechoose;// 表情布局

    //显示表情
    private LinearLayout layout_point;//点点
    private TextView addExpressBtn;//表情按钮
    private ViewPager vp_face;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicechat);

        //初始化Presenter
        voiceChatPresenter = new VoiceChatPresenter(getApplicationContext(), this);
        // Widgets are bound before init so they already exist if the presenter calls back into the
        // view while it initialises.
        findView();
        //初始化数据
        voiceChatPresenter.init(getIntent().getExtras(),getWindowManager());
        setOnClickListener();
        // Registers the activity in the shared AppUtils.activityS collection; onDestroy removes it
        // again.
        AppUtils.activityS.add(this);
        // initTakePicBtn queries the presenter's IMEI for feature checks and sets listeners on
        // buttons that findView has already bound, so it has to follow both findView and init.
        initTakePicBtn();
        //展示相关的表情
        voiceChatPresenter.showExpressPanel();
    }

    /**
     * Binds the chat list and input widgets, creates the row adapter and installs the text-send,
     * text-field-tap and list-scroll listeners.
     */
    private void findView() {
              mListView = (ListView) findViewById(R.id.lv_chat_list);

        mTextVoiceMsg = (TextView) findViewById(R.id.tv_chat_main_show_notice);

        mBtnRecord = (TextView) findViewById(R.id.btn_chat_add_new_recorder);

        mFramVoiceBg = (FrameLayout) findViewById(R.id.line_chat_main_bg);

        mImgRecordState = (ImageView) findViewById(R.id.iv_chat_main_state);

        mFunLL = (LinearLayout) findViewById(R.id.chat_fun_ll);

        mBtnFunAdd = (TextView) findViewById(R.id.btn_chat_add);

        mBtnSendPic = (ImageView) findViewById(R.id.btn_chat_send_pic);

        mBtnSendLoc = (ImageView) findViewById(R.id.btn_chat_send_loc);

        mBtnGetTrackerPic = (ImageView) findViewById(R.id.btn_chat_get_pic);

        mBtnVideo = (ImageView) findViewById(R.id.btn_chat_video);

        mChatAdapter = new ChatAdapter();

        mBtnInputType = (TextView) findViewById(R.id.btn_chat_voice_text);

        mEtContentTv = (EditText) findViewById(R.id.et_chat_add_new_text);
        mEtContentTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "send" action sends anything; the text is trimmed first, so "  hi "
                // is sent as "hi" and a field holding only spaces sends nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String etContent = mEtContentTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(etContent)) {
                        voiceChatPresenter.sendText(etContent,true);

                        // The field is cleared only after a non-empty send, so a blank attempt
                        // leaves the field as it is.
                        mEtContentTv.setText("");
                    }
                }
                // Returning false does not consume the editor action, so the IME's default
                // handling still runs.
                return false;
            }
        });
        mEtContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field collapses both the function panel and the expression
                // panel, whichever of them is open.
                if (mFunLL.isShown()) {
                    mFunLL.setVisibility(View.GONE);
                }
                if (ll_facechoose.isShown()) {
                    ll_facechoose.setVisibility(View.GONE);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires each time scrolling comes to rest while row 0 is the first visible row, so
                // every settle at the top asks the presenter for another page.
                if (view.getFirstVisiblePosition() == 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    voiceChatPresenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    @Override
    public void notifyShowDialog(String msg) {
        this.showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        this.dismissProgressDlg();
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Part of the view interface; this activity takes no action for it.
     */
    @Override
    public void notifyToBack() {
    }

    @Override
    public void updateTitle(String msg) {
        this.setTitle(msg);
    }

    @Override
    public void notifyAdapterDataChanged() {
        if (mChatAdapter != null)
            mChatAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateImgRecordStateBackground(int pic) {
        mImgRecordState.setBackgroundResource(pic);
    }

    @Override
    public void notifyInitTakePicBtn() {
        initTakePicBtn();
    }

    @Override
    public void updateFramVoiceBgVisible(int flag) {
        mFramVoiceBg.setVisibility(flag);
    }

    @Override
    public void updateBtnRecord(String msg) {
        mBtnRecord.setText(msg);
    }

    @Override
    public void updateListSetSelection(int position) {
        mListView.setSelection(position);
    }
    @Override
    public void updateListSetSelection() {
        mListView.setSelection(mListView.getBottom());
    }

    /**
     * Confirmation used for multi-delete: OK removes the rows the user ticked through the
     * presenter, and cancel just closes the dialog.
     */
    @Override
    public void notifyShowConfirmDialog() {
        new ConfirmDialog(VoiceChatActivity.this).createDialog(getString(R.string.text_del_record),
                getString(com.teldalia.kt.R.string.btn_del), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickcan() {
                    }

                    @Override
                    public void clickOK() {
                        voiceChatPresenter.deleteSelectedChats();
                    }
                }).show();
    }

    /**
     * rightViewText is the title-bar text inherited from CustomTitleBarActivity; in this screen it
     * acts as the multi-delete "delete" button.
     */
    @Override
    public void updateRightViewTextVisible(int a) {
        rightViewText.setVisibility(a);
    }

    /**
     * Opens the location picker as a sub-activity; the map implementation depends on
     * Utils.IS_FOREIGN_VERSION, and the result comes back through onActivityResult with the same
     * requestCode.
     */
    @Override
    public void notifyLocationToTracker(int requestCode) {
        Intent i = null;

        if(Utils.IS_FOREIGN_VERSION) {
            i = new Intent(this, CommonGMapActivity.class);
        }else{
            i = new Intent(this, LocationAlertAmapActivity.class);
        }
        Bundle bd = new Bundle();
        bd.putString("title", getString(R.string.text_position_sel));
        // isSendLocation tells the picker it is choosing a location to send rather than only
        // showing one.
        bd.putBoolean("isSendLocation", true);
        i.putExtras(bd);
        startActivityForResult(i, requestCode);
    }

    /**
     * In multi-delete mode, back leaves that mode instead of closing the screen; a second back
     * press then closes it.
     */
    @Override
    public void onBackPressed() {
        if (voiceChatPresenter.isMultiDelMode()) {
            voiceChatPresenter.setMultiDelMode(false);
            rightViewText.setVisibility(View.GONE);
            // Redrawing the rows hides the per-row selection icons, because the adapter shows them
            // only while the presenter's multi-delete flag is set.
            mChatAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Shows the image source chooser for the given file and collapses the function panel behind
     * it.
     */
    @Override
    public void notifyShowSelectImageDialog(File file) {

        new SelectImageDialog(VoiceChatActivity.this,
                file).show();
        mFunLL.setVisibility(View.GONE);
    }

    /**
     * Binds the expression panel widgets and shows the expression button only when FunUtils
     * reports that the tracker model supports expressions.
     */
    @Override
    public void notifyInitExpress(String trackerModelNumber) {
        vp_face = ((ViewPager) findViewById(R.id.vp_contains));
        layout_point = ((LinearLayout) findViewById(R.id.iv_image));

        ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);

        addExpressBtn = (TextView) findViewById(R.id.btn_chat_add_express);
        if (FunUtils.isTrackerSupportExpress(trackerModelNumber)) {
            addExpressBtn.setVisibility(View.VISIBLE);
        } else {
            addExpressBtn.setVisibility(View.GONE);
        }
        addExpressBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The presenter decides from the current visibility whether to open or close the
                // panel; the function panel is collapsed either way so only one panel is open.
                voiceChatPresenter.toggleFacePanel(ll_facechoose.isShown());
                mFunLL.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateFaceChooseVisible(int flag) {
        ll_facechoose.setVisibility(flag);
    }


    /**
     * Builds one GridView per expression page listed by the presenter and registers each page's
     * adapter and view with the presenter in the same loop, so index i in getFaceAdapters() and
     * getPageViews() refers to the same page.
     */
    @Override
    public void notifyInitViewPager(int pageNum) {

        for (int i = 0; i < voiceChatPresenter.getExpressPages().size(); i++) {

            GridView gv = new GridView(this);
            FaceAdapter adapter = new FaceAdapter(this,
                    voiceChatPresenter.getExpressPages().get(i));
            gv.setAdapter(adapter);
            voiceChatPresenter.addFaceAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // Closes the panel first, then resolves the tapped item through the adapter of
                    // the page at getViewPagerIndex(), not through the grid that was tapped, so
                    // that index must match the visible page.
                    voiceChatPresenter.toggleFacePanel(ll_facechoose.isShown());
                    File f=new File(voiceChatPresenter.getFaceAdapters()
                            .get(voiceChatPresenter.getViewPagerIndex()).getItem(position));
                    // The chosen expression is sent as a file together with the value 1.
                    voiceChatPresenter.sendExpression(f,1);

                }
            });
            // Four equal-width columns, 15dp between rows and a transparent selector so tapped
            // cells are not highlighted.
            gv.setNumColumns(4);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(ViewUtils.dpToPx(VoiceChatActivity.this, 15));
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setPadding(5, 0, 5, 0);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            voiceChatPresenter.addPageView(gv);
        }
    }

    /**
     * Clears the page indicator dots, so new dots can be added from scratch by
     * notifyCreateImageView.
     */
    @Override
    public void removeAllViews() {
        layout_point.removeAllViews();
    }

    /**
     * Adds one 8x8 px indicator dot with 10 px side margins to the indicator row and returns it to
     * the caller; dot 0 starts red and every other dot gray.
     */
    @Override
    public ImageView notifyCreateImageView(int index) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(com.teldalia.kt.R.drawable.page_point_red);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutParams.width = 8;
        layoutParams.height = 8;
        layout_point.addView(imageView, layoutParams);
        if (index == 0) {
            imageView.setBackgroundResource(com.teldalia.kt.R.drawable.page_point_red);
        } else {
            imageView.setBackgroundResource(com.teldalia.kt.R.drawable.page_point_gray);
        }
        return imageView;
    }

    /**
     * Attaches the pager adapter once the page views exist and resets both the presenter's page
     * index and the pager to page 0, so the grid item lookup starts on the first page.
     */
    @Override
    public void notifyInitData() {

        vp_face.setAdapter(new ViewPagerAdapter());
        voiceChatPresenter.setViewPagerIndex(0);
        vp_face.setCurrentItem(0);
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeping the presenter's index in step with the visible page is what lets the
                // grid item listener find the right adapter; the indicator dots are refreshed from
                // the same position.
                voiceChatPresenter.setViewPagerIndex(position);
                voiceChatPresenter.updatePageIndicator(position);
                vp_face.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
        }
    });

    }


    /**
     * Pages come straight from the presenter's page view list, and instantiateItem returns the
     * view itself as the page key, which is why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return voiceChatPresenter.getPageViews().size();
    }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
    }

        /**
         * The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged on this
         * adapter keeps the existing pages in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
    }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removal is skipped when the page list is null or empty; otherwise the view at the
            // same position is taken out of the pager.
            if (voiceChatPresenter.getPageViews() != null
                    && voiceChatPresenter.getPageViews().size() > 0) {
                ((ViewPager) container).removeView(voiceChatPresenter.getPageViews().get(position));
            }
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(voiceChatPresenter.getPageViews().get(position));
            return voiceChatPresenter.getPageViews().get(position);
	}

}



    /**
     * Only swaps the adapter's list reference; the rows are redrawn by a separate
     * notifyAdapterDataChanged() call.
     */
    @Override
    public void notifyAdapterDataChanged(ArrayList<ChatBean> list) {
        mChatAdapter.updateInfo(list);
    }

    @Override
    public void notifyListSetAdapter() {
        mListView.setAdapter(mChatAdapter);
    }

    @Override
    public void updateFunLLVisible(int flag) {
        mFunLL.setVisibility(flag);
    }

    /**
     * Shows the take-picture hint with a check box; the buttons and the box report back to this
     * activity's clickOK, clickcan and clickCheck.
     */
    @Override
    public void notifyShowCheckDialog() {
        ConfirmDialog noTakepictureDialog = new ConfirmDialog(VoiceChatActivity.this);
        noTakepictureDialog
                .createCheckDialog(getString(R.string.text_tracker_tp_hint), getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.btn_ok), getString(com.teldalia.kt.R.string.btn_cancel), VoiceChatActivity.this)
                .show();
    }

    @Override
    public void notifyShowCheckDialog1() {
        ConfirmDialog noTakepictureDialog = new ConfirmDialog(VoiceChatActivity.this);
        noTakepictureDialog
                .createCheckDialog(getString(R.string.text_tracker_tp_hint), getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.btn_ok), getString(com.teldalia.kt.R.string.btn_cancel), VoiceChatActivity.this)
                .show();

    }

    /**
     * Opens ConnectActivity and expects a result, which returns through onActivityResult with this
     * requestCode.
     */
    @Override
    public void notifyGo2ConnectActivity(int requestCode) {
        Intent intent = new Intent(VoiceChatActivity.this, ConnectActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Warns that the call has no Wi-Fi; confirming creates an outgoing RTC call for the logged-in
     * user and the current wearer's IMEI.
     */
    @Override
    public void notifyShowNoWifiDialog() {
        new ConfirmDialog(VoiceChatActivity.this).createDialog(getString(R.string.call_without_wifi),
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickcan() {
                    }

                    @Override
                    public void clickOK() {
                        // ConnectActivity is started only when call creation returns non-null, and
                        // without waiting for a result, unlike notifyGo2ConnectActivity.
                        if (One2OneRtcCallingMananger.getInstance().createRtcCalling4Initiator(LoveSdk.getLoveSdk().getLoginName(),
                                LoveSdk.getLoveSdk().getCurrentWearer().imei) != null) {
                            //start the ConnectActivity
                            Intent intent = new Intent(VoiceChatActivity.this, ConnectActivity.class);
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    /**
     * Switches between the text field and the hold-to-record button; both branches clear the
     * field, so switching modes discards any typed text.
     */
    @Override
    public void updateTextInputUI(boolean textInput) {
        if (textInput) {
            mEtContentTv.setVisibility(View.VISIBLE);
            mEtContentTv.setText("");
            mBtnRecord.setVisibility(View.GONE);
            mBtnInputType.setBackgroundResource(R.drawable.btn_input_text_change);
        } else {
            mEtContentTv.setText("");
            mEtContentTv.setVisibility(View.GONE);
            mBtnRecord.setVisibility(View.VISIBLE);
            mBtnInputType.setBackgroundResource(R.drawable.btn_input_voice_change);
        }
    }

    @Override
    public void updateTextVoiceMsg(String msg) {
        mTextVoiceMsg.setText(msg);
    }

    @Override
    public boolean isItemLongClickDialogShown() {
        return mItemLongClickDialog != null && mItemLongClickDialog.isShowing();
    }

    /**
     * Opens the full-size view of a chat message with request code 1000; the result comes back
     * through onActivityResult.
     */
    @Override
    public void notifyGo2PhotoViewActivity(ChatBean bean){
        Intent mIntent = new Intent(VoiceChatActivity.this, PhotoViewActivity.class);
        mIntent.putExtra("chatbean", bean);
        startActivityForResult(mIntent,1000);
    }

    /**
     * Opens a map showing a given coordinate, title and address; the map implementation is chosen
     * by Utils.IS_FOREIGN_VERSION in the same way as notifyLocationToTracker.
     */
    @Override
    public void notifyGo2MapActivity(double mLat, double mLng, String title, boolean isnotice,
                                     String address){
        Intent i = null;
        if(Utils.IS_FOREIGN_VERSION){
            i = new Intent(this, CommonGMapActivity.class);
        }else{
            i = new Intent(this, LocationAlertAmapActivity.class);
        }
        Bundle bd = new Bundle();
        bd.putDouble("mLat", mLat);
        bd.putDouble("mLng", mLng);
        bd.putString("title", title);
        bd.putBoolean("isnotice", isnotice);
        bd.putBoolean("isSendLocation", true);
        bd.putString("address", address);
        i.putExtras(bd);
        i.putExtras(bd);
        startActivity(i);
    }

    /**
     * Hides the soft keyboard only when the input method manager is active and the text field is
     * attached to a window, since hiding needs that window token.
     */
    @Override
    public void notifyHidekeyboard() {
        InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean ac = inputmanager.isActive();
        if (ac) {
            if (mEtContentTv.getWindowToken() != null) {
                inputmanager.hideSoftInputFromWindow(mEtContentTv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Runs two feature checks in sequence, and the second one can undo the first: a tracker that
     * cannot take photos but supports several chat types has the button hidden by the first check
     * and shown again by the second as the function-panel toggle.
     */
    private void initTakePicBtn() {
        // Looked up again on every call because the presenter can rerun this setup through
        // notifyInitTakePicBtn.
        mBtnTakePic = (TextView) findViewById(R.id.btn_chat_add_pic);
        if (FunUtils.isTrackerCanTakePhoto(voiceChatPresenter.getImei())) {
            mBtnTakePic.setOnClickListener(this);
        } else {
            mBtnTakePic.setVisibility(View.GONE);
        }

        if (FunUtils.isTrackerSupportChatMultitype(voiceChatPresenter.getImei())) {
            mBtnTakePic.setVisibility(View.VISIBLE);
            mBtnInputType.setVisibility(View.VISIBLE);
            mBtnTakePic.setBackgroundResource(R.drawable.btn_chat_fun_add);
            mBtnTakePic.setOnClickListener(this);
            mBtnInputType.setOnClickListener(this);
            mBtnSendPic.setOnClickListener(this);
            mBtnSendLoc.setOnClickListener(this);
            mBtnGetTrackerPic.setOnClickListener(this);
            mBtnVideo.setOnClickListener(this);
            // Within the multi-type case, X2 trackers lose the "get tracker picture" button, and
            // the video button is only ever made visible, never hidden, here.
            if (FunUtils.isX2(voiceChatPresenter.getImei())) {
                mBtnGetTrackerPic.setVisibility(View.GONE);
            }
            if (FunUtils.isTrackerSupportVideoChat(voiceChatPresenter.getImei())) {
                mBtnVideo.setVisibility(View.VISIBLE);
            }
        } else {
            // Trackers without multi-type chat get no voice/text toggle, so the screen stays in
            // its record-button layout.
            mBtnInputType.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the title back button, hold-to-record gestures on the record button and tap/long-press
     * on chat rows.
     */
    private void setOnClickListener() {

        mLeftImageView.setOnClickListener(this);

        mBtnRecord.setOnLongClickListener(mOnLongClickListener);
        mBtnRecord.setOnTouchListener(mOnTouchListener);

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Every id test is a separate if, but the ids are distinct, so a single click reaches at most
     * one branch.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.finish();
        }
        // The title-bar text reaches this handler only after multi-delete mode is entered from the
        // long-press dialog, which sets this listener.
        if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            voiceChatPresenter.checkDelete();
        }
        if (id == R.id.btn_chat_add_pic) {
            // Both panel visibilities are passed so the presenter can open the function panel and
            // close the expression panel in one step.
            voiceChatPresenter.toggleFunctionPanel(mFunLL.isShown(),ll_facechoose.isShown());
        }
        if (id == R.id.btn_chat_get_pic) {
            voiceChatPresenter.requestTakePicture();
        }
        if (id == R.id.btn_chat_send_pic) {
            voiceChatPresenter.showSelectImageDialog();
            mFunLL.setVisibility(View.GONE);
        }
        if (id == R.id.btn_chat_send_loc) {
            voiceChatPresenter.requestLocation();

            mFunLL.setVisibility(View.GONE);
        }
        if (id == R.id.btn_chat_video) {
            voiceChatPresenter.startCall();
        }
        if (id == R.id.btn_chat_voice_text) {
            // Passing both panel states lets the presenter collapse whichever panel is open while
            // it switches input mode.
            voiceChatPresenter.toggleTextInput(mFunLL.isShown(),ll_facechoose.isShown());
        }
    }

    /**
     * Starts recording on a long press, but only when Utils.showNetErrDialog returns false; when
     * it returns true, no recording starts.
     */
    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if(!Utils.showNetErrDialog(VoiceChatActivity.this)){
                voiceChatPresenter.startRecording();
            }
            return false;
        }
    };
    /**
     * Forwards every touch on the record button to the presenter along with the button's top and Y
     * position; the null check covers events arriving after onDestroy has cleared the presenter.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (voiceChatPresenter != null){
                voiceChatPresenter.onRecordTouch(event, mBtnRecord.getTop(), mBtnRecord.getY());
            }

            // Returning false leaves the event unconsumed, so the button's own long-click
            // detection still sees the gesture and mOnLongClickListener can fire.
            return false;
        }
    };

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            // Each long press builds a fresh dialog tied to the pressed row position; returning
            // true consumes the gesture so the normal item click does not fire as well.
            mItemLongClickDialog = new ItemLongClickDialog(VoiceChatActivity.this, LoveSdk.getLoveSdk().currentWearer, position);
            mItemLongClickDialog.show();
            return true;
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            voiceChatPresenter.onItemClick(position);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause calls to the analytics agent are paired between onResume
        // and onPause under the same page name.
        MobclickAgent.onPageStart("R");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("R");
        MobclickAgent.onPause(this);
    }

    /**
     * Teardown runs after super.onDestroy inside one try block, so an exception in an early step
     * such as presenter release skips the later steps, including removal from AppUtils.activityS,
     * and is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            this.dismissProgressDlg();
            voiceChatPresenter.release();
            voiceChatPresenter=null;
            // The long-press dialog is dismissed here only when the activity is being destroyed
            // without finishing; while finishing, this branch is skipped.
            if (!isFinishing() && mItemLongClickDialog != null && mItemLongClickDialog.isShowing()) {
                mItemLongClickDialog.dismiss();
                mItemLongClickDialog=null;
            }
            AppUtils.activityS.remove(this);

        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }
    /**
     * Row adapter for the chat list that holds the message list given by updateInfo; row types are
     * worked out from the presenter's chat list, so both lists have to stay aligned position by
     * position.
     */
    public class ChatAdapter extends BaseAdapter {
        private ArrayList<ChatBean> ChatBeans = new ArrayList<ChatBean>();

        /**
         * Must equal the number of distinct values getItemViewType can return (0, 1, 2) so
         * ListView keeps a separate recycle pool for each layout.
         */
        private static final int TYPE_COUNT = 3;

        /**
         * Stores the caller's list reference without copying and without notifying the ListView.
         */
        public void updateInfo(ArrayList<ChatBean> ChatBeans) {
            this.ChatBeans = ChatBeans;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ChatBean getItem(int position) {
            return ChatBeans.get(position);
        }

        @Override
        public int getCount() {
            return ChatBeans.size();
        }

        @Override
        public int getItemViewType(int position) {

            // File type 1 maps to view type 1 and 2 to 2; type 0 and any other value map to 0. For
            // example a type 5 location or type 8 text message gets view type 0 and is drawn by
            // getViewVoice, which has its own branches for 5 and 8.
            return voiceChatPresenter.getChatList().get(position).getFileType() == 0 ? 0 : 1 == voiceChatPresenter.getChatList().get(position).getFileType() ? 1 : 2 == voiceChatPresenter.getChatList().get(position).getFileType() ? 2 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Draws voice, location (type 5) and text (type 8) rows from item_chat_list: the
         * right-hand bubble when getSourceSendBoolean() is true, otherwise the left-hand one, with
         * send or read state and the multi-delete selection icon.
         */
        private View getViewVoice(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;

            // Standard holder pattern: views are found once at inflation and cached in the tag;
            // recycled views always come from the same layout because this builder is used for
            // view type 0.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(VoiceChatActivity.this).inflate(R.layout.item_chat_list, null);
                mHolder.rlRight = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_right);
                mHolder.rlLeft = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_left);
                mHolder.ivPhotoRight = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_right);
                mHolder.tvTimeRight = (TextView) convertView.findViewById(R.id.tv_item_chat_time_right);
                mHolder.flRight = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_right);
                mHolder.gifRight = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_right);
                mHolder.ivRight_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_right_);
                mHolder.pb = (ProgressBar) convertView.findViewById(R.id.pro_item_chat_msg_state_right);
                mHolder.ivRightRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_right);
                mHolder.tvDelIconRight = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_right);
                mHolder.llPORight = (LinearLayout) convertView.findViewById(R.id.ll_po_item_chat_bg_right);
                mHolder.ivPoRight = (ImageView) convertView.findViewById(R.id.iv_item_chat_right_po);
                mHolder.tvPoRight = (TextView) convertView.findViewById(R.id.tv_item_chat_right_po);

                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_chat_time);
                mHolder.ivPhotoLeft = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_left);
                mHolder.tvTimeLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_time_left);
                mHolder.flLeft = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_left);
                mHolder.gifLeft = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_left);
                mHolder.ivLeft_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_left_);
                mHolder.ivLeftRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_left);
                mHolder.tvDelIconLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_left);
                mHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_chat_del);
                mHolder.llPOLeft = (LinearLayout) convertView.findViewById(R.id.ll_po_item_chat_bg_left);
                mHolder.ivPoLeft = (ImageView) convertView.findViewById(R.id.iv_item_chat_left_po);
                mHolder.tvPoLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_left_po);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // The whole binding is wrapped in a Throwable catch, so a failure part-way through
            // still returns the row with only the fields set so far updated.
            try {
                mHolder.tvTime.setText(ChatBeans.get(position).getTimeString());
                ChatBean mBean = ChatBeans.get(position);

                if (ChatBeans.get(position).getSourceSendBoolean()) {
                    mHolder.rlLeft.setVisibility(View.GONE);
                    mHolder.rlRight.setVisibility(View.VISIBLE);
                    mHolder.tvTimeRight.setText(mBean.getRecordeTimeString());
                    // Avatar for the right side: on CTTS trackers the wearer's avatar URL
                    // (imageServer + avatarFn) is loaded with Glide; with no avatar file, the
                    // relationship icon is used unless relationshipPic is the last index of
                    // RelationData.imageId1, in which case a default icon is shown.
                    if (FunUtils.isTrackerSupportCTTS(voiceChatPresenter.getImei())) {
                        if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) {
                            com.teldalia.kt.loc.data.Wearer wearer = LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei());

                            if (!TextUtils.isEmpty(wearer.avatarFn)) {
                                Glide.with(VoiceChatActivity.this)
                                        .load(wearer.imageServer + wearer.avatarFn)
                                        .placeholder(com.teldalia.kt.R.drawable.icon_new_fn0)
                                        .error(com.teldalia.kt.R.drawable.icon_new_fn0)
                                        .into(mHolder.ivPhotoRight);
                            } else if (wearer.relationshipPic != (RelationData.imageId1.length - 1)){
                                mHolder.ivPhotoRight.setImageResource(RelationData.imageId1[wearer.relationshipPic]);
                            } else {
                                mHolder.ivPhotoRight
                                        .setImageResource(com.teldalia.kt.R.drawable.icon_new_fn0);
                            }
                        }
                    } else if (FunUtils.isSupport3rdRelation(voiceChatPresenter.getImei())) {
                        if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) //if用户信息 nul
                            mHolder.ivPhotoRight
                                    .setBackgroundResource(RelationData.imageId1[LoveSdk
                                            .getLoveSdk()
                                            .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源
                    } else if (FunUtils.getGeneration(voiceChatPresenter.getImei()) == 4) {
                        if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) //if用户信息 nul
                            mHolder.ivPhotoRight
                                    .setBackgroundResource(RelationData.imageId1[LoveSdk
                                            .getLoveSdk()
                                            .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源
                    } else {
                        if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) //if用户信息 nul
                            mHolder.ivPhotoRight
                                    .setBackgroundResource(RelationData.imageId1[LoveSdk
                                            .getLoveSdk()
                                            .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源

                    }

                    if (mBean.getFileType() == 0) {
                        // Voice bubble width grows one step per second up to 15 seconds: width =
                        // min(duration, 15) * stepL + panleLW, so a 20 s clip and a 15 s clip are
                        // drawn equally wide. All divisions are integer divisions of the
                        // presenter's layout constants.
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH;
                        int stepL = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH;

                        int setWidth = (mBean.getRecordeTimeIntsss() <= 15 ? mBean.getRecordeTimeIntsss() : 15) * stepL + panleLW;
                        int setHeight = VoiceChatPresenter.SCREEN_HEIGHT / VoiceChatPresenter.BASE_LAYOUT_PARAME_HEIGHT;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(setWidth, setHeight);
                        mHolder.flRight.setLayoutParams(mLayoutParams);

                        // Exactly one of the still icon and the animated GIF is shown: the icon
                        // while isPlay is true, the GIF otherwise.
                        mHolder.ivRight_.setVisibility(mBean.isPlay ? View.VISIBLE : View.GONE);
                        mHolder.gifRight.setVisibility(mBean.isPlay ? View.GONE : View.VISIBLE);

                        mHolder.flRight.setVisibility(View.VISIBLE);
                        mHolder.llPORight.setVisibility(View.GONE);
                        mHolder.tvTimeRight.setVisibility(View.VISIBLE);

                    } else if (mBean.getFileType() == 5) {
                        // Location bubbles use the widest voice width (15 steps) with wrapped
                        // height and show the address instead of a duration.
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH + (VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH) * 15;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(panleLW, LinearLayout.LayoutParams.WRAP_CONTENT);

                        mHolder.flRight.setVisibility(View.GONE);
                        mHolder.llPORight.setLayoutParams(mLayoutParams);
                        mHolder.llPORight.setVisibility(View.VISIBLE);

                        mHolder.ivPoRight.setVisibility(View.VISIBLE);
                        mHolder.tvPoRight.setText(mBean.getPositionAddr());
                        mHolder.tvTimeRight.setVisibility(View.GONE);
                    } else if (mBean.getFileType() == 8) {
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH + (VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH) * 15;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(panleLW, LinearLayout.LayoutParams.WRAP_CONTENT);

                        mHolder.flRight.setVisibility(View.GONE);
                        mHolder.llPORight.setLayoutParams(mLayoutParams);
                        mHolder.llPORight.setVisibility(View.VISIBLE);

                        // Text messages reuse the location bubble but hide the pin icon and show
                        // the message content.
                        mHolder.ivPoRight.setVisibility(View.GONE);
                        mHolder.tvPoRight.setText(mBean.getContent());

                        mHolder.tvTimeRight.setVisibility(View.GONE);
                    }

                    // Send state 0 shows the progress spinner; 2 shows the unread marker unless
                    // getHasRead() is 1; any other value shows the failure icon.
                    if (mBean.getSendState() == 0) {
                        mHolder.pb.setVisibility(View.VISIBLE);
                        mHolder.ivRightRead.setVisibility(View.GONE);
                    } else if (mBean.getSendState() == 2) {
                        mHolder.pb.setVisibility(View.GONE);
                        mHolder.ivRightRead.setVisibility(View.VISIBLE);

                        if (mBean.getHasRead() == 1)
                            mHolder.ivRightRead.setVisibility(View.GONE);
                        else
                            mHolder.ivRightRead.setBackgroundResource(R.drawable.chat_from_msg_never_reed);
                    } else {
                        mHolder.pb.setVisibility(View.GONE);
                        mHolder.ivRightRead.setBackgroundResource(R.drawable.chat_msg_send_fail);
                        mHolder.ivRightRead.setVisibility(View.VISIBLE);
                    }

                    // A delete-auto value of 1 shows the delete marker on the bubble; any other
                    // value hides it.
                    if (ChatBeans.get(position).getDelAuto() == 1) {
                        mHolder.tvDelIconRight.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.tvDelIconRight.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.rlRight.setVisibility(View.GONE);
                    mHolder.rlLeft.setVisibility(View.VISIBLE);
                    mHolder.tvTimeLeft.setText(ChatBeans.get(position).getRecordeTimeString());

                    // The received side's avatar comes from the shared LoveSdk.mHeadImgMap keyed
                    // by wearer id; any exception during the lookup is swallowed and treated as no
                    // image.
                    Bitmap bitmap = null;
                    try {
                        bitmap = com.teldalia.kt.loc.LoveSdk.mHeadImgMap.get(voiceChatPresenter.getWearer().getWearerId());
                    } catch (Exception is) {
                    }

                    if (bitmap != null) {
                        mHolder.ivPhotoLeft.setImageBitmap(bitmap);
                    } else {
                        // Fallback avatar depends on the current wearer's gender: 0 picks the girl
                        // default, any other value or a null wearer picks the general default.
                        if (LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().currentWearer.gender == 0) {
                            mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultGirlBitmap());
                        } else {
                            mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultBitmap());
                        }
                    }

                    if (mBean.getFileType() == 0) {
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH;
                        int stepL = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH;

                        int setWidth = (ChatBeans.get(position).getRecordeTimeIntsss() > 15 ? 15 : ChatBeans.get(position).getRecordeTimeIntsss()) * stepL + panleLW;
                        int setHeight = VoiceChatPresenter.SCREEN_HEIGHT / VoiceChatPresenter.BASE_LAYOUT_PARAME_HEIGHT;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(setWidth, setHeight);
                        mHolder.flLeft.setLayoutParams(mLayoutParams);

                        mHolder.ivLeft_.setVisibility(ChatBeans.get(position).isPlay ? View.VISIBLE : View.GONE);
                        mHolder.gifLeft.setVisibility(ChatBeans.get(position).isPlay ? View.GONE : View.VISIBLE);

                        mHolder.flLeft.setVisibility(View.VISIBLE);
                        if (null != mHolder.llPOLeft)
                            mHolder.llPOLeft.setVisibility(View.GONE);
                        mHolder.tvTimeLeft.setVisibility(View.VISIBLE);

                        // Received voice notes show the unread marker until getHasRead() is 1.
                        if (ChatBeans.get(position).getHasRead() == 1)
                            mHolder.ivLeftRead.setVisibility(View.GONE);
                        else {
                            mHolder.ivLeftRead.setVisibility(View.VISIBLE);
                            mHolder.ivLeftRead.setBackgroundResource(R.drawable.chat_from_msg_never_reed);
                        }
                    } else if (mBean.getFileType() == 5) {
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH + (VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH) * 15;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(panleLW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mHolder.flLeft.setVisibility(View.GONE);
                        mHolder.ivLeftRead.setVisibility(View.GONE);
                        mHolder.llPOLeft.setLayoutParams(mLayoutParams);
                        mHolder.llPOLeft.setVisibility(View.VISIBLE);
                        mHolder.tvTimeLeft.setVisibility(View.GONE);

                        mHolder.ivPoLeft.setVisibility(View.VISIBLE);
                        mHolder.tvPoLeft.setText(mBean.getPositionAddr());
                    } else if (mBean.getFileType() == 8) {
                        int panleLW = VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.MIN_VOICE_BG_WIDTH + (VoiceChatPresenter.BASE_LAYOUT_PARAME_WIDTH / VoiceChatPresenter.BASE_CHAT_BG_WIDTH) * 15;
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(panleLW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mHolder.flLeft.setVisibility(View.GONE);
                        mHolder.ivLeftRead.setVisibility(View.GONE);
                        mHolder.llPOLeft.setLayoutParams(mLayoutParams);
                        mHolder.llPOLeft.setVisibility(View.VISIBLE);
                        mHolder.tvTimeLeft.setVisibility(View.GONE);

                        mHolder.ivPoLeft.setVisibility(View.GONE);
                        mHolder.tvPoLeft.setText(mBean.getContent());
                    }

                    // Voice type 3 gets a different bubble background; this is set even on
                    // location and text rows, where flLeft is hidden.
                    if (ChatBeans.get(position).getVoiceType() == 3) {
                        mHolder.flLeft.setBackgroundResource(R.drawable.hjjt_new_bg_selector);
                    } else {
                        mHolder.flLeft.setBackgroundResource(R.drawable.item_chat_from_bg_selector);
                    }

                    if (ChatBeans.get(position).getDelAuto() == 1) {
                        mHolder.tvDelIconLeft.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.tvDelIconLeft.setVisibility(View.GONE);
                    }
                }
                // In multi-delete mode every row shows a selection icon reflecting its own
                // isMultiDel flag; outside that mode the icon is hidden.
                if (voiceChatPresenter.isMultiDelMode()) {

                    mHolder.ivDel.setVisibility(View.VISIBLE);
                    if (ChatBeans.get(position).isMultiDel)
                        mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
                    else
                        mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);

                } else
                    mHolder.ivDel.setVisibility(View.GONE);
            } catch (Throwable e) {
                e.getCause();
            }
            return convertView;
        }

        /**
         * Draws expression rows (file type 1) from item_chat_express_list, binding only the holder
         * fields that layout provides; holder fields it never sets stay null.
         */
        private View getViewExpress(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;

            if (convertView == null) {
                mHolder = new ViewHolder();

                convertView = LayoutInflater.from(VoiceChatActivity.this).inflate(R.layout.item_chat_express_list, null);
                mHolder.rlRight = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_right);
                mHolder.rlLeft = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_left);
                mHolder.ivPhotoRight = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_right);
                mHolder.flRight = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_right);
                mHolder.ivRight_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_right_);
                mHolder.pb = (ProgressBar) convertView.findViewById(R.id.pro_item_chat_msg_state_right);
                mHolder.ivRightRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_right);
                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_chat_time);
                mHolder.ivPhotoLeft = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_left);
                mHolder.ivLeft_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_left_);
                mHolder.ivLeftRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_left);
                mHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_chat_del);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Unlike the voice builder this one has no local catch; exceptions propagate to
            // getView, which falls back to getViewVoice.
            mHolder.tvTime.setText(ChatBeans.get(position).getTimeString());
            ChatBean mBean = ChatBeans.get(position);

            if (ChatBeans.get(position).getSourceSendBoolean()) {
                ChatBean mBeanE = ChatBeans.get(position);

                mHolder.rlLeft.setVisibility(View.GONE);
                mHolder.rlRight.setVisibility(View.VISIBLE);
                if (FunUtils.isTrackerSupportCTTS(voiceChatPresenter.getImei())) {
                    if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) {
                        com.teldalia.kt.loc.data.Wearer wearer = LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei());

                        if (!TextUtils.isEmpty(wearer.avatarFn)) {
                            Glide.with(VoiceChatActivity.this)
                                    .load(wearer.imageServer + wearer.avatarFn)
                                    .placeholder(com.teldalia.kt.R.drawable.icon_new_fn0)
                                    .error(com.teldalia.kt.R.drawable.icon_new_fn0)
                                    .into(mHolder.ivPhotoRight);
                        } else if (wearer.relationshipPic != (RelationData.imageId1.length - 1)){

                            mHolder.ivPhotoRight.setImageResource(RelationData.imageId1[wearer.relationshipPic]);
                        } else {
                            mHolder.ivPhotoRight
                                    .setImageResource(com.teldalia.kt.R.drawable.icon_new_fn0);
                        }
                    }
                } else if (FunUtils.isSupport3rdRelation(voiceChatPresenter.getImei())) {
                    try {
                        if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) //if用户信息 nul
                            mHolder.ivPhotoRight
                                    .setBackgroundResource(RelationData.imageId1[LoveSdk
                                            .getLoveSdk()
                                            .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源
                    } catch (Exception e) {

                    }
                } else if (FunUtils.getGeneration(voiceChatPresenter.getImei()) == 4) {
                    mHolder.ivPhotoRight.setBackgroundResource(RelationData.imageId1[LoveSdk
                            .getLoveSdk()
                            .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);
                } else {
                    mHolder.ivPhotoRight
                            .setBackgroundResource(RelationData.imageId1[LoveSdk
                                    .getLoveSdk()
                                    .getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源
                }

                mHolder.ivRight_.setVisibility(View.VISIBLE);

                // The sent expression is loaded by Glide from getExpressIndex() with source
                // caching on disk; a null index shows a fixed drawable instead.
                if (mBeanE.getExpressIndex() != null) {
                    Glide.with(VoiceChatActivity.this)
                            .load(mBeanE.getExpressIndex())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(com.teldalia.kt.R.drawable.refresh_normal)
                            .into(mHolder.ivRight_);
                } else {
                    mHolder.ivRight_.setImageResource(R.drawable.ic_recorde_voice_del);
                }

                // Same send-state codes as voice rows, except that state 2 hides both indicators,
                // so expressions show no unread marker.
                if (mBeanE.getSendState() == 0) {
                    mHolder.pb.setVisibility(View.VISIBLE);
                    mHolder.ivRightRead.setVisibility(View.GONE);
                } else if (mBeanE.getSendState() == 2) {
                    mHolder.pb.setVisibility(View.GONE);
                    mHolder.ivRightRead.setVisibility(View.GONE);
                } else {
                    mHolder.pb.setVisibility(View.GONE);
                    mHolder.ivRightRead.setBackgroundResource(R.drawable.chat_msg_send_fail);
                    mHolder.ivRightRead.setVisibility(View.VISIBLE);
                }

            } else {
                mHolder.rlRight.setVisibility(View.GONE);
                mHolder.rlLeft.setVisibility(View.VISIBLE);

                Bitmap bitmap = null;
                try {
                    bitmap = com.teldalia.kt.loc.LoveSdk.mHeadImgMap.get(voiceChatPresenter.getWearer().getWearerId());
                } catch (Exception is) {
                }

                if (bitmap != null) {
                    mHolder.ivPhotoLeft.setImageBitmap(bitmap);
                } else {
                    if (LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().currentWearer.gender == 0) {
                        mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultGirlBitmap());
                    } else {
                        mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultBitmap());
                    }
                }
                // Received expressions are loaded from the message's picture file for its IMEI;
                // when that file is null nothing is loaded into ivLeft_.
                File f = mBean.getPicFile(mBean.getImei());
                if (f != null) {
                    Glide.with(VoiceChatActivity.this)
                            .load(f)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(com.teldalia.kt.R.drawable.refresh_normal)
                            .into(mHolder.ivLeft_);
                }
                mHolder.ivLeftRead.setVisibility(View.GONE);
            }

            if (voiceChatPresenter.isMultiDelMode()) {
                mHolder.ivDel.setVisibility(View.VISIBLE);
                if (ChatBeans.get(position).isMultiDel) {
                    mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
                } else {
                    mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);
                }
            } else {
                mHolder.ivDel.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Draws picture rows (file type 2) from the same item_chat_list layout as voice rows,
         * hiding the voice frame and showing the picture frame on the active side.
         */
        private View getViewPicture(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;

            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(VoiceChatActivity.this).inflate(R.layout.item_chat_list, null);
                mHolder.rlRight = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_right);
                mHolder.rlLeft = (LinearLayout) convertView.findViewById(R.id.rl_item_chat_left);
                mHolder.ivPhotoRight = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_right);
                mHolder.tvTimeRight = (TextView) convertView.findViewById(R.id.tv_item_chat_time_right);
                mHolder.flRight = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_right);
                mHolder.gifRight = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_right);
                mHolder.ivRight_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_right_);
                mHolder.pb = (ProgressBar) convertView.findViewById(R.id.pro_item_chat_msg_state_right);
                mHolder.ivRightRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_right);
                mHolder.tvDelIconRight = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_right);
                mHolder.flPicRight = (FrameLayout) convertView.findViewById(R.id.fl_pic_item_chat_bg_right);
                mHolder.ivPicRight = (ImageView) convertView.findViewById(R.id.iv_pic_item_chat_right);

                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_chat_time);
                mHolder.ivPhotoLeft = (ImageView) convertView.findViewById(R.id.iv_item_chat_photo_left);
                mHolder.tvTimeLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_time_left);
                mHolder.flLeft = (FrameLayout) convertView.findViewById(R.id.fl_item_chat_bg_left);
                mHolder.gifLeft = (GifMovieView) convertView.findViewById(R.id.gif_item_chat_left);
                mHolder.ivLeft_ = (ImageView) convertView.findViewById(R.id.iv_item_chat_left_);
                mHolder.ivLeftRead = (ImageView) convertView.findViewById(R.id.iv_item_chat_msg_state_left);
                mHolder.tvDelIconLeft = (TextView) convertView.findViewById(R.id.tv_item_chat_voice_del_left);
                mHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_chat_del);
                mHolder.flPicLeft = (FrameLayout) convertView.findViewById(R.id.fl_pic_item_chat_bg_left);
                mHolder.ivPicLeft = (ImageView) convertView.findViewById(R.id.iv_pic_item_chat_left);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.tvTime.setText(ChatBeans.get(position).getTimeString());
            if (ChatBeans.get(position).getSourceSendBoolean()) {

                mHolder.rlLeft.setVisibility(View.GONE);
                mHolder.rlRight.setVisibility(View.VISIBLE);
                if (FunUtils.isTrackerSupportCTTS(voiceChatPresenter.getImei())) {
                    if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei())) {
                        com.teldalia.kt.loc.data.Wearer wearer = LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei());

                        if (!TextUtils.isEmpty(wearer.avatarFn)) {
                            Glide.with(VoiceChatActivity.this)
                                    .load(wearer.imageServer + wearer.avatarFn)
                                    .placeholder(com.teldalia.kt.R.drawable.icon_new_fn0)
                                    .error(com.teldalia.kt.R.drawable.icon_new_fn0)
                                    .into(mHolder.ivPhotoRight);
                        } else if (wearer.relationshipPic != (RelationData.imageId1.length - 1)){

                            mHolder.ivPhotoRight.setImageResource(RelationData.imageId1[wearer.relationshipPic]);
                        } else {
                            mHolder.ivPhotoRight
                                    .setImageResource(com.teldalia.kt.R.drawable.icon_new_fn0);
                        }
                    }
                } else if (FunUtils.isSupport3rdRelation(voiceChatPresenter.getImei())) {
                    if (null != LoveSdk.getLoveSdk().getWearerByImei(voiceChatPresenter.getImei()))
                        mHolder.ivPhotoRight
                                .setBackgroundResource(RelationData.imageId1[LoveSdk
                                        .getLoveSdk().getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);
                } else if (FunUtils.getGeneration(voiceChatPresenter.getImei()) == 4) {
                    mHolder.ivPhotoRight.setBackgroundResource(RelationData.imageId1[LoveSdk
                            .getLoveSdk().getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);
                } else {
                    mHolder.ivPhotoRight
                            .setBackgroundResource(RelationData.imageId1[LoveSdk
                                    .getLoveSdk().getWearerByImei(voiceChatPresenter.getImei()).relationshipPic]);//显示对应id的头像资源
                }

                mHolder.flRight.setVisibility(View.GONE);
                mHolder.flPicRight.setVisibility(View.VISIBLE);

                mHolder.ivRightRead.setVisibility(View.GONE);
                mHolder.tvTimeRight.setVisibility(View.GONE);

                ChatBean mBean = ChatBeans.get(position);

                Bitmap mBitmap = null;

                // Thumbnails are decoded to fit within 100dp x 100dp and cached in the presenter's
                // bitmap cache keyed by message time, so two messages with the same time share one
                // entry. A null decode result is stored, but because a null lookup counts as a
                // miss it is decoded again on the next bind.
                if (voiceChatPresenter.getBitmapCache().size() > 0 && voiceChatPresenter.getBitmapCache().get(mBean.getTime()) != null) {
                    mBitmap = voiceChatPresenter.getBitmapCache().get(mBean.getTime());
                } else {
                    mBitmap = BitmapUtils.getBitmapFromFile(mBean.getPicFile(mBean.getImei()), ViewUtils.dpToPx(VoiceChatActivity.this, 100), ViewUtils.dpToPx(VoiceChatActivity.this, 100));
                    voiceChatPresenter.getBitmapCache().put(mBean.getTime(), mBitmap);
                }

                mHolder.ivPicRight.setImageBitmap(mBitmap);

                // Same send-state codes as voice rows; state 2 hides both indicators here as well.
                if (mBean.getSendState() == 0) {
                    mHolder.pb.setVisibility(View.VISIBLE);
                    mHolder.ivRightRead.setVisibility(View.GONE);
                } else if (mBean.getSendState() == 2) {
                    mHolder.pb.setVisibility(View.GONE);
                    mHolder.ivRightRead.setVisibility(View.GONE);
                } else {
                    mHolder.pb.setVisibility(View.GONE);
                    mHolder.ivRightRead.setBackgroundResource(R.drawable.chat_msg_send_fail);
                    mHolder.ivRightRead.setVisibility(View.VISIBLE);
                }
            } else {
                mHolder.rlRight.setVisibility(View.GONE);
                mHolder.rlLeft.setVisibility(View.VISIBLE);

                mHolder.flLeft.setVisibility(View.GONE);
                mHolder.flPicLeft.setVisibility(View.VISIBLE);

                mHolder.ivLeftRead.setVisibility(View.VISIBLE);
                // The duration text is set but kept hidden on picture rows.
                mHolder.tvTimeLeft.setVisibility(View.GONE);
                mHolder.tvTimeLeft.setText(voiceChatPresenter.getChatList().get(position).getRecordeTimeString());

                Bitmap bitmap = null;
                try {
                    bitmap = com.teldalia.kt.loc.LoveSdk.mHeadImgMap.get(voiceChatPresenter.getWearer().getWearerId());
                } catch (Exception is) {
                }

                if (bitmap != null) {
                    mHolder.ivPhotoLeft.setImageBitmap(bitmap);
                } else {
                    if (LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().currentWearer.gender == 0) {
                        mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultGirlBitmap());
                    } else {
                        mHolder.ivPhotoLeft.setImageBitmap(voiceChatPresenter.getDefaultBitmap());
                    }
                }

                Bitmap mBitmap = null;

                // The received bean is read from the presenter's list, while the rest of the
                // method reads ChatBeans at the same position.
                ChatBean mBean = voiceChatPresenter.getChatList().get(position);

                if (voiceChatPresenter.getBitmapCache().size() > 0 && voiceChatPresenter.getBitmapCache().get(mBean.getTime()) != null) {
                    mBitmap = voiceChatPresenter.getBitmapCache().get(mBean.getTime());
                } else {
                    mBitmap = BitmapUtils.getBitmapFromFile(mBean.getPicFile(mBean.getImei()), ViewUtils.dpToPx(VoiceChatActivity.this, 100), ViewUtils.dpToPx(VoiceChatActivity.this, 100));
                    voiceChatPresenter.getBitmapCache().put(mBean.getTime(), mBitmap);
                }

                mHolder.ivPicLeft.setImageBitmap(mBitmap);

                if (ChatBeans.get(position).getHasRead() == 1) {
                    mHolder.ivLeftRead.setVisibility(View.GONE);
                } else {
                    mHolder.ivLeftRead.setVisibility(View.VISIBLE);
                    mHolder.ivLeftRead.setBackgroundResource(R.drawable.chat_from_msg_never_reed);
                }
            }

            if (voiceChatPresenter.isMultiDelMode()) {
                mHolder.ivDel.setVisibility(View.VISIBLE);
                if (ChatBeans.get(position).isMultiDel)
                    mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
                else
                    mHolder.ivDel.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);
            } else
                mHolder.ivDel.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Dispatches to the builder matching the view type; an unknown type or any exception from
         * the chosen builder falls through to getViewVoice with the same convertView.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            try {
                int type = getItemViewType(position);
                if (type == 0) {
                    return getViewVoice(position, convertView, parent);
                } else if (type == 1) {
                    return getViewExpress(position, convertView, parent);
                } else if (type == 2) {
                    return getViewPicture(position, convertView, parent);
                }
            } catch (Exception e) {

            }
            return getViewVoice(position, convertView, parent);
        }


        /**
         * One holder class is shared by all three layouts; each builder fills only the fields its
         * layout contains.
         */
        public class ViewHolder {
            RelativeLayout rlTime;
            LinearLayout rlLeft, rlRight, llPOLeft, llPORight;
            FrameLayout flLeft, flRight, flPicRight, flPicLeft;
            ImageView ivLeft_, ivRight_, ivLeftRead, ivRightRead;
            ImageView ivPhotoLeft, ivPhotoRight, ivDel, ivPicRight, ivPicLeft ,ivPoLeft, ivPoRight;
            ProgressBar pb;
            TextView tvTimeLeft, tvTimeRight, tvTime, tvDelIconLeft, tvDelIconRight, tvPoLeft, tvPoRight;
            GifMovieView gifLeft, gifRight;
        }
    }
    /**
     * Per-row action menu opened by a long press; it keeps the row position from creation time and
     * re-reads the bean at that position when an action is clicked.
     */
    class ItemLongClickDialog extends Dialog implements View.OnClickListener {
        int position = 0;

        TextView play, del, reSend, delMulti;

        View line1, line2;

        ChatBean chatBean;

        private ItemLongClickDialog(Context context, com.teldalia.kt.loc.data.Wearer wearer, int position) {
            super(context, com.teldalia.kt.R.style.CustomProgressDialog);
            this.position = position;
            this.setCancelable(true);
            this.setContentView(R.layout.dialog_edit_chat_item);
            // The window size is adjusted through Utils.setParams with the factors 0.4 and 0.8.
            Utils.setParams(this.getWindow().getAttributes(), context, 0.4, 0.8);

            play = (TextView) this.findViewById(R.id.tv_edit_chat_time_dialog_play);
            del = (TextView) this.findViewById(R.id.tv_edit_chat_time_dialog_delete);
            reSend = (TextView) this.findViewById(R.id.tv_edit_chat_time_dialog_resend);
            delMulti = (TextView) this.findViewById(R.id.tv_edit_chat_time_dialog_delete_multi);
            line1 = this.findViewById(R.id.tv_edit_chat_time_dialog_play_line);
            line2 = this.findViewById(R.id.tv_edit_chat_time_dialog_resend_line);
            chatBean = voiceChatPresenter.getChatList().get(position);

            // Resend is offered only for a row with send state 1 whose getSourceSend() is 1.
            if (chatBean.getSendState() == 1 && chatBean.getSourceSend() == 1) {
                reSend.setVisibility(View.VISIBLE);
            } else {
                reSend.setVisibility(View.GONE);
            }

            play.setOnClickListener(this);
            del.setOnClickListener(this);
            reSend.setOnClickListener(this);
            delMulti.setOnClickListener(this);
            initBtnState(voiceChatPresenter.getChatList().get(position));
            // Expression, picture and location rows (types 1, 2, 5) hide play and resend along
            // with their divider lines, leaving only delete and multi-delete.
            if (chatBean.getFileType() == 1 || chatBean.getFileType() == 2 || chatBean.getFileType() == 5) {
                play.setVisibility(View.GONE);
                reSend.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }

        }

        /**
         * Play and resend are disabled when the recorded file does not exist; resend is also
         * disabled for any send state other than 1.
         */
        private void initBtnState(final ChatBean chatBean) {
            if (!chatBean.getRecordeFile(VoiceChatActivity.this).exists()) {
                play.setEnabled(false);
                reSend.setEnabled(false);
            }
            if (chatBean.getSendState() != 1) {
                reSend.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // The bean is fetched again at click time because the list may have changed since the
            // dialog was built.
            final ChatBean chatBean = voiceChatPresenter.getChatList().get(position);
            final File voiceFile = chatBean.getRecordeFile(VoiceChatActivity.this);
            int id = v.getId();
            if (id == R.id.tv_edit_chat_time_dialog_play) {
                voiceChatPresenter.playVoice(position);
            } else if (id == R.id.tv_edit_chat_time_dialog_delete) {
                // Delete is refused with a toast while MyMediaPlayer is playing; otherwise it asks
                // for confirmation.
                if (!MyMediaPlayer.getInstance(getApplicationContext()).isPlaying()) {
                    new ConfirmDialog(VoiceChatActivity.this).createDialog(getString(R.string.text_del_record),
                            getString(com.teldalia.kt.R.string.btn_del), new ConfirmDialog.OnBttonClick() {

                        @Override
                        public void clickcan() {
                        }

                        @Override
                        public void clickOK() {
                            // Confirming marks the message with delete-auto value 2 and persists
                            // it; the row leaves the presenter's list and is redrawn only in the
                            // database success callback, while a failure just shows a toast.
                            chatBean.setDelAuto(2);
                            LoveAroundDataBase.getInstance(VoiceChatActivity.this).updateVoiceDelAuto(chatBean, new LoveAroundDataBase.InotifyDBhasChange() {
                                @Override
                                public void onChange(Object... o) {
                                    voiceChatPresenter.removeChat(position);
                                    rightViewText.setVisibility(View.GONE);
                                    mChatAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void err(int... is) {
                                    Toast.makeText(VoiceChatActivity.this,
                                            "update error", Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                    }).show();

                } else {
                    Toast.makeText(VoiceChatActivity.this,
                            getString(com.teldalia.kt.R.string.text_cannot_del), Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.tv_edit_chat_time_dialog_resend) {

                // Resend needs the voice file and a send state of 1. The database state is set to
                // 0 first, and only on success is the clip queued to the socket with its duration
                // and the in-memory state set to 0, which makes the row show the progress spinner.
                if (voiceFile.exists() && chatBean.getSendState() == 1) {
                    LoveAroundDataBase.getInstance(VoiceChatActivity.this).updateVoiceSendState(chatBean.getUser(), chatBean.getImei(), chatBean.getId() + "", 0, new LoveAroundDataBase.InotifyDBhasChange() {
                        @Override
                        public void onChange(Object... o) {
                            SocketManager.addRecordPacket(chatBean, voiceFile, chatBean.getRecordeTime());
                            voiceChatPresenter.getChatList().get(position).setSendState(0);
                            mChatAdapter.notifyDataSetChanged();
                        }
                        @Override
                        public void err(int... is) {
                        }
                    });

                }
            } else if (id == R.id.tv_edit_chat_time_dialog_delete_multi) {
                // Enters multi-delete mode and turns the title-bar text into a delete button
                // routed to onClick, which calls checkDelete on the presenter.
                voiceChatPresenter.setMultiDelMode(true);
                rightViewText.setText(com.teldalia.kt.R.string.btn_del);
                rightViewText.setVisibility(View.VISIBLE);
                rightViewText.setOnClickListener(VoiceChatActivity.this);
                mChatAdapter.notifyDataSetChanged();
            }
            // Every action, including the case where resend does nothing, closes the dialog.
            dismiss();
        }
    }

    /**
     * OK on the take-picture hint dialog asks the presenter to send its update command.
     */
    @Override
    public void clickOK() {
        voiceChatPresenter.sendUpdateCommand();
    }

    @Override
    public void clickcan() {

    }

    /**
     * Stores the check-box state as a shared preference whose key is "key_takepicture_on" followed
     * by the user's UUID, using the socket's context and login method; ticking the box stores
     * true.
     */
    @Override
    public void clickCheck(boolean check) {
        Utils.setSharedPreferencesAll(SocketManager.context, check, "key_takepicture_on" + LoveSdk.getLoveSdk().getUuid(), SocketManager.loginMethod);
    }

    /**
     * Only RESULT_OK results reach the presenter, with the original request code; cancelled or
     * failed sub-activities are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            voiceChatPresenter.onActivityResult(requestCode, data);
        }
    }

}
