/*
 * Home tab that shows the current wearer's name, model and avatar, a grid of function shortcuts
 * and an advert pager, all filled by HomePresenter through the IHomeView callbacks. onCreateView
 * binds the views and creates the presenter, which loads data at once. onResume refreshes the
 * login text and wearer state, and onDestroyView destroys the presenter and nulls it.
 * showFunctions stores the grid's title ids in functionTitles, which onItemClick indexes by
 * position and passes to openFunction. openFunction sends the user to login when the socket is not
 * connected, to device adding when there is no current wearer, and otherwise to the screen for
 * that title, passing the wearer's imei.
 */
package com.teldalia.kt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.adapter.ImagePagerAdapter;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.ActivityShowBleInfo;
import com.teldalia.kt.loc.activity.AppManagementActivity;
import com.teldalia.kt.loc.activity.AppUsageRecordActiviy;
import com.teldalia.kt.loc.activity.ConnectActivity;
import com.teldalia.kt.loc.activity.GameListActivity;
import com.teldalia.kt.loc.activity.GetMoreActivity3;
import com.teldalia.kt.loc.activity.HistoryLocationActivity;
import com.teldalia.kt.loc.activity.HistoryLocationGMapActivity;
import com.teldalia.kt.loc.activity.HumanComputerInteractActivity;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.loc.activity.LocationGMapActivity;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.activity.MonitorActivity;
import com.teldalia.kt.loc.activity.NewLocAlertActivity;
import com.teldalia.kt.loc.activity.ObjectManagementActivity;
import com.teldalia.kt.loc.activity.PhotoRecordListActivity;
import com.teldalia.kt.loc.activity.PositionToActivity;
import com.teldalia.kt.loc.activity.ScanCodeAddActivity;
import com.teldalia.kt.loc.activity.SettingAreaActivity;
import com.teldalia.kt.loc.activity.SettingAreaGMapActivity;
import com.teldalia.kt.loc.activity.SettingCTTSActivity;
import com.teldalia.kt.loc.activity.SettingCrashActivity;
import com.teldalia.kt.loc.activity.SettingFallOffSwitchActivity;
import com.teldalia.kt.loc.activity.SportActivity;
import com.teldalia.kt.loc.activity.StoryActivity;
import com.teldalia.kt.loc.activity.TimeManagementActivity;
import com.teldalia.kt.loc.activity.VoiceChatActivity;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.message.AdvMessage;
import com.teldalia.kt.mvp.HomePresenter;
import com.teldalia.kt.mvp.IHomeView;
import com.teldalia.kt.mvp.IMainView;
import com.teldalia.kt.utils.Utils;
import com.teldalia.kt.utils.ViewUtils;
import com.teldalia.kt.widget.ChangeDevicePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment1 extends Fragment implements View.OnClickListener,MainActivity.INotifyAdapterChange, IHomeView, AdapterView.OnItemClickListener {
    private View rootView;
    private TextView rightText;
    private ImageView rightIcon;
    private ImageView headImage;
    private ImageView leftIcon;
    private TextView childNameText;
    private TextView typeNameText;
    private String mobile = "";
    private HomePresenter homePresenter;
    private GridView gridView;
    private ViewPager advPager;
    /**
     * String resource ids of the grid cells in grid order. showFunctions replaces the whole list
     * so positions stay aligned with the adapter; it starts empty, so no cell can be clicked
     * before data arrives.
     */
    private List<Integer> functionTitles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_home, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        bindViews(rootView);
        // The host activity must implement IMainView, or the cast throws ClassCastException.
        homePresenter = new HomePresenter(getActivity().getApplicationContext(), MainActivity.class.getName(), this, (IMainView) getActivity());
        homePresenter.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login text is visible only while the socket is not connected; onConnected hides it
        // later as well.
        rightText.setVisibility(SocketManager.isConnected.get() ? View.GONE : View.VISIBLE);
        homePresenter.refreshWearerState();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed before the view goes away and nulled, so onDataChanged
        // arriving afterwards does nothing.
        homePresenter.destroy();
        homePresenter = null;
        super.onDestroyView();
    }

    private void bindViews(View rootView) {
        leftIcon = (ImageView) rootView.findViewById(R.id.ivTitleBtnLeftButton);
        leftIcon.setImageResource(R.drawable.btn_shebei__bianji_n);
        leftIcon.setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.ivTitleName);
        title.setText(R.string.app_name);
        rightText = (TextView) rootView.findViewById(R.id.ivTitleBtnRightText);
        // Shown by default; onResume and onConnected hide it once connected.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.login_ok));
        rightIcon = (ImageView) rootView.findViewById(R.id.ivTitleBtnRightButton);
        rightIcon.setImageResource(R.drawable.ic_chat);
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        headImage = (ImageView) rootView.findViewById(R.id.circle_head_Img);
        childNameText = (TextView) rootView.findViewById(R.id.device_child_name);
        typeNameText = (TextView) rootView.findViewById(R.id.device_type_name);
        headImage.setOnClickListener(this);
        childNameText.setOnClickListener(this);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        advPager = (ViewPager) rootView.findViewById(R.id.adv_pager);

    }


    @Override
    public void onDataChanged() {
        // Guards against calls from MainActivity after onDestroyView has nulled the presenter.
        if (homePresenter != null) {
            homePresenter.loadData();
        }
    }

    @Override
    public void onClick(View v) {
        // Order matters: the login text and the chat icon are handled before the wearer check, and
        // the chat icon relies on openFunction's own login and wearer checks. The edit icon,
        // avatar and name need a non-null wearer list or lead to login. The avatar and name fall
        // through to the device-switching popup.
        if (v == rightText) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v == rightIcon) {
            openFunction(R.string.function_record);
        } else if (LoveSdk.getLoveSdk().getWearers() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v == leftIcon) {
            startActivity(new Intent(getActivity(), ObjectManagementActivity.class));
        } else {
            // The popup gets the boy and girl default images for wearers without avatars, and is
            // as wide as the root view.
            ChangeDevicePopup popup = new ChangeDevicePopup(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.default_img),
                    BitmapFactory.decodeResource(getResources(), R.drawable.default_img_girl), rootView.getWidth(), (IMainView) getActivity(), new ChangeDevicePopup.OnItemClick() {
                @Override
                public void onDeviceSelected(Wearer wearer, int position) {
                    // The chosen index is saved under "key_wearer_index" before the presenter
                    // loads that wearer by imei.
                    Utils.setSharedPreferencesAll(getActivity(), position, "key_wearer_index", 0);
                    homePresenter.queryWearerData(wearer.imei, position);
                }

                @Override
                public void onAddDeviceClick() {
                    startActivity(new Intent(getActivity(), ScanCodeAddActivity.class));
                }
            });
            // 弹窗关闭时由 MainActivity.clearDisplay 恢复
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
            popup.showAsDropDown(headImage);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes functionTitles, which matches the adapter because both were built
        // in the same showFunctions call.
        openFunction(functionTitles.get(position));
    }

    /**
     * 打开功能格对应的界面，与“更多”列表和地图界面相同；未登录时去登录，没有设备时去添加设备
     */
    private void openFunction(int titleId) {
        final Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // Foreign builds always use the Google-map screens. Otherwise "key_maptype" for the
        // current login method decides, and 1 selects them; e.g. a stored 1 opens
        // LocationGMapActivity, while the default 0 opens LocationAMapActivity.
        boolean gMap = Utils.IS_FOREIGN_VERSION || Utils.getIntSharedPreferences(getActivity(), "key_maptype", 0, SocketManager.loginMethod) == 1;
        Class<?> target;
        // Both checks run before the switch, so every title, including the call and list dialogs,
        // needs a connected socket and a current wearer.
        if (!SocketManager.isConnected.get()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        } else if (wearer == null) {
            startActivity(new Intent(getActivity(), ScanCodeAddActivity.class));
            return;
        }
        switch (titleId) {
            case R.string.function_loc:
                target = gMap ? LocationGMapActivity.class : LocationAMapActivity.class;
                break;
            case R.string.function_call:
                // Calling needs the wearer's own number. Without it a toast is shown, and the
                // method returns without opening a screen.
                if (wearer.mobile == null || wearer.mobile.length() == 0) {
                    Toast.makeText(getActivity(), R.string.tell_phone_hint, Toast.LENGTH_SHORT).show();
                } else {
                    ViewUtils.call(getActivity(), wearer.mobile);
                }
                return;
            case R.string.function_monitor:
                target = MonitorActivity.class;
                break;
            case R.string.function_pic_rec:
                // 选择图片、录音或视频列表
                final String[] types = {getString(R.string.function_pic_list), getString(R.string.function_record_list), getString(R.string.function_video_list)};
                // Returns right away; the list screen opens from the dialog callback with the
                // chosen entry.
                new AlertDialog.Builder(getActivity()).setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "type" carries the display text of the chosen entry, taken from types by
                        // the clicked index.
                        startActivity(new Intent(getActivity(), PhotoRecordListActivity.class).putExtra("imei", wearer.imei).putExtra("type", types[which]));
                    }
                }).show();
                return;
            case R.string.function_hci:
                target = HumanComputerInteractActivity.class;
                break;
            case R.string.setting_bluetooth:
                // 防丢未开时先打开（与“更多”列表相同）
                if (!LoveSdk.getLoveSdk().isBleEnabled(wearer.imei)) {
                    LoveSdk.getLoveSdk().setBleScan(getActivity(), wearer.imei, false);
                }
                // Without BLE support no screen opens.
                if (!Utils.isHasBleSystemFeatureNoDialog(getActivity())) {
                    return;
                }
                target = ActivityShowBleInfo.class;
                break;
            case R.string.video_chat:
                // A null result means no call was created, so the user stays on the home screen.
                if (One2OneRtcCallingMananger.getInstance().createRtcCalling4Initiator(LoveSdk.getLoveSdk().getLoginName(), wearer.imei) == null) {
                    return;
                }
                target = ConnectActivity.class;
                break;
            case R.string.set_familynum_ctts:
                target = SettingCTTSActivity.class;
                break;
            case R.string.function_record:
                target = VoiceChatActivity.class;
                break;
            case R.string.function_app_manager:
                target = AppManagementActivity.class;
                break;
            case R.string.function_time_manager:
                target = TimeManagementActivity.class;
                break;
            case R.string.function_usagerecord:
                target = AppUsageRecordActiviy.class;
                break;
            case R.string.setting_area:
                target = gMap ? SettingAreaGMapActivity.class : SettingAreaActivity.class;
                break;
            case R.string.locationalert_title:
                target = NewLocAlertActivity.class;
                break;
            case R.string.setting_positionto:
                target = PositionToActivity.class;
                break;
            case R.string.getmore_story:
                target = StoryActivity.class;
                break;
            case R.string.getmore_step:
                target = SportActivity.class;
                break;
            case R.string.getmore_history:
                target = gMap ? HistoryLocationGMapActivity.class : HistoryLocationActivity.class;
                break;
            case R.string.function_game:
                target = GameListActivity.class;
                break;
            case R.string.function_collision:
                target = SettingCrashActivity.class;
                break;
            case R.string.setting_lose:
                target = SettingFallOffSwitchActivity.class;
                break;
            default:
                // Any title id not listed above opens GetMoreActivity3.
                target = GetMoreActivity3.class;
                break;
        }
        Intent intent = new Intent(getActivity(), target);
        // Every screen reached through a break receives the current wearer's imei under "imei".
        intent.putExtra("imei", wearer.imei);
        startActivity(intent);
    }

    @Override
    public void showDeviceInfo(String wearerName, String wearerModel) {
        childNameText.setText(wearerName);
        typeNameText.setText(wearerModel);
    }

    /**
     * HomeModel 先给标题后给图标
     */
    @Override
    public void showSelected(List<Integer> titles, List<Integer> icons) {
        // All three show callbacks fill the same grid, so whichever runs last decides the cells.
        showFunctions(titles, icons);
    }

    @Override
    public void showPending(List<Integer> titles, List<Integer> icons) {
        showFunctions(titles, icons);
    }

    @Override
    public void showHistory(List<Integer> titles, List<Integer> icons) {
        showFunctions(titles, icons);
    }

    private void showFunctions(List<Integer> titles, List<Integer> icons) {
        // Null titles give an empty grid without reading icons. Otherwise icons must hold at least
        // as many entries as titles, or icons.get(i) throws.
        functionTitles = titles != null ? titles : new ArrayList<Integer>();
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < functionTitles.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("title", getString(functionTitles.get(i)));
            // Each icon is a drawable resource id, which SimpleAdapter sets as the image of the
            // cell's ImageView.
            item.put("image", icons.get(i));
            items.add(item);
        }
        // A new adapter is built on every call, replacing the old cells.
        gridView.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.shortcut_item,
                new String[]{"title", "image"}, new int[]{R.id.title, R.id.image}));
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        headImage.setImageBitmap(bitmap);
    }

    /**
     * 没有头像时：1 男孩默认头像，2 女孩默认头像
     */
    @Override
    public void showIndex(int selectedIndex) {
        // Every value other than 2, including 0, gets the boy image.
        headImage.setImageResource(selectedIndex == 2 ? R.drawable.default_img_girl : R.drawable.default_img);
    }

    @Override
    public void onConnected() {
        // Called by the presenter once the socket connects, hiding the login text.
        rightText.setVisibility(View.GONE);
    }

    @Override
    public void scrollToPosition(int index) {
    }

    @Override
    public void showHint(String text, Wearer wearer) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * 首页广告：有广告时显示，点击打开广告页
     */
    @Override
    public void showAdverts(List<AdvMessage> adverts) {
        // The adapter gets its own copy of the list, so later changes to adverts don't reach the
        // pager; adverts must not be null.
        advPager.setAdapter(new ImagePagerAdapter(getActivity(), new ArrayList<>(adverts)));
        // An empty list hides the pager.
        advPager.setVisibility(adverts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 功能格上滑时隐藏广告，下滑时再显示
     */
    @Override
    public void showAdvView(boolean show) {
        // Does nothing until showAdverts has set an adapter, so early scroll events leave the
        // layout's visibility as it is.
        if (advPager.getAdapter() != null) {
            advPager.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
