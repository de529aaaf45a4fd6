/*
 * Loads the list of watch themes from the tracker, lets the user pick one and applies it. load
 * queues a theme-get packet and shows a loading dialog. The "themeget" broadcast carries the list
 * as JSON in "msg", which Gson parses into themes; the entry flagged themeSel 1 becomes
 * selectedTheme, and the view gets the list and preview. selectTheme moves the flag locally,
 * applyTheme sends selectedTheme, and the "themeset" reply shows a toast. The receiver lives from
 * the constructor until release.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ThemeData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingThemeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 手表主题
 */

public class SettingThemePresenter {

    private Context context;
    private ISettingThemeView view;
    /**
     * Used so the not-online toast appears only while this screen is the top activity.
     */
    private String activityName;

    private List<ThemeData> themes = new ArrayList<>();
    /**
     * Null until a reply flags a theme or the user selects one, which keeps applyTheme from
     * sending anything.
     */
    private ThemeData selectedTheme;

    private Wearer wearer;

    public SettingThemePresenter(Context context, String activityName, ISettingThemeView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;

        registerReceivers();
    }

    /**
     * With no current wearer nothing is sent and no dialog appears.
     */
    public void load() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        if (wearer != null) {
            // The theme list arrives later through the "com.teldalia.kt.themeget" broadcast.
            SocketManager.addTrackerThemeGetPkg(wearer.imei);
            view.notifyShowDialog(context.getString(R.string.common_loading));
        }
    }

    /**
     * Uses the wearer set by load, so load must run first.
     */
    public void applyTheme() {
        if (selectedTheme != null) {
            SocketManager.addTrackerThemeSetPkg(wearer.imei, selectedTheme);
            view.notifyShowDialog(context.getString(R.string.is_loading));
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, including a missing status or action, is swallowed so that the
            // dismissal below still runs for every broadcast.
            try {
                String action = intent.getAction();
                String msg = intent.getStringExtra("msg");
                String status = intent.getStringExtra("status");

                if (action.equals("com.teldalia.kt.themeset")) {
                    // On success the server message is shown as it is, even if it is empty.
                    if (status.equals("0")) {
                        view.notifyToast(msg);
                    } else if (Utils.isNotOnLine(status)) {
                        if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                            msg = String.format(context.getString(R.string.not_online),
                                    LoveSdk.getLoveSdk().getCurrentWearer() != null ? LoveSdk.getLoveSdk().getCurrentWearer().getWearerName() : "");
                            view.notifyToast(msg);
                        }
                    } else if ("1".equals(status)) {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        } else {
                            view.notifyToast(context.getString(R.string.operation_faild));
                        }
                    }
                } else if (action.equals("com.teldalia.kt.themeget")) {
                    if (status.equals("0")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ThemeData>>() {}.getType();
                        // Malformed JSON throws before the assignment, leaving the previous list
                        // in place.
                        themes = gson.fromJson(msg, type);

                        if (themes != null) {
                            // If several themes are flagged, the last one wins; if none is, the
                            // previous selection is kept.
                            for (ThemeData theme : themes) {
                                if (theme.themeSel == 1) {
                                    selectedTheme = theme;
                                }
                            }
                            view.notifyAdapterDataChanged(themes);
                            updatePreview();
                        }
                    }
                }
            } catch (Exception e) {
            }
            view.notifyDismissDialog();
        }
    };

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.themeset");
        filter.addAction("com.teldalia.kt.themeget");
        context.registerReceiver(receiver, filter);
    }

    private void updatePreview() {
        // The preview is shown only for a non-empty URL string containing "http"; otherwise the
        // preview area is hidden.
        if (selectedTheme != null && !TextUtils.isEmpty(selectedTheme.preview) && selectedTheme.preview.contains("http")) {
            view.updatePreviewRlVisible(View.VISIBLE);
            view.updateThemePreview(selectedTheme.preview);
        } else {
            view.updatePreviewRlVisible(View.GONE);
        }
    }

    /**
     * Entries are matched by id, so every entry sharing the chosen theme's id gets themeSel 1 and
     * all others get 0. An index past the end is ignored.
     */
    public void selectTheme(int index) {
        if (themes != null && themes.size() > index) {
            selectedTheme = themes.get(index);

            for (ThemeData theme : themes) {
                if (theme.id == selectedTheme.id) {
                    theme.themeSel = 1;
                } else {
                    theme.themeSel = 0;
                }
            }

            view.notifyAdapterDataChanged(themes);
            updatePreview();
        }
    }

    /**
     * Must be called once; afterwards the receiver is gone and the presenter cannot be reused.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
