/*
 * Shows the alert log of the current wearer. refreshLog reloads the wearer from LoveSdk and passes
 * the lines built by LoveSdk.buildAlertLogLines to the view. A receiver registered in the
 * constructor reruns it on log pushes and location updates. The remaining public methods are
 * string helpers that normalise colon-separated time and date prefixes, and release unregisters
 * the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.INewLocAlertLogView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewLocAlertLogPresenter {
    private Context context;
    private INewLocAlertLogView view;
    private Wearer wearer;
    private List<String> logEntries = new ArrayList<String>();

    public NewLocAlertLogPresenter(Context context, INewLocAlertLogView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public Wearer getWearer() {
        return wearer;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A log push refreshes only when its imei matches the wearer stored by the last
            // refreshLog, so pushes are ignored until refreshLog has run once. A location update
            // refreshes regardless of wearer.
            if ("com.teldalia.kt.newlocalertlogpush".equals(action)) {
                String imei = intent.getStringExtra("imei");
                if (wearer != null && imei.equals(wearer.imei)) {
                    refreshLog();
                }
            } else if (action.equals("com.teldalia.kt.localertupdateloc")) {
                refreshLog();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.newlocalertlogpush");
        intentFilter.addAction("com.teldalia.kt.localertupdateloc");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    /**
     * With no current wearer, the list is left empty and the view is not updated.
     */
    public void refreshLog() {
        this.wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        this.logEntries = new ArrayList<String>();
        this.logEntries.clear();
        if (this.wearer != null) {
            this.logEntries = LoveSdk.getLoveSdk().buildAlertLogLines(context, wearer.imei);
            this.view.updateAdapterInfo(logEntries);
        }
    }

    /**
     * Both strings lose their colons and are cut to their first six characters and trimmed before
     * comparison. Each therefore needs at least six characters after removal, or substring throws.
     * Example: "12:34:56:78" becomes "123456", which equals the prefix of "123456xx".
     */
    public boolean isPrefixDifferent(String string1, String string2) {
        boolean different = false; // Variable to track if prefix is different

        // An empty string counts as different
        if (string1.isEmpty() || string2.isEmpty()) {
            different = true;
        } else {
            String stringM; // Homogenized string from string1
            String stringN; // Homogenized string from string2
            stringM = string1.contains(":") ? string1.replace(":", "").substring(0, 6).toString().trim() : string1.substring(0, 6).toString().trim();
            stringN = string2.contains(":") ? string2.replace(":", "").substring(0, 6).toString().trim() : string2.substring(0, 6).toString().trim();

            // Compare the homogenized strings
            if (!stringM.equals(stringN)) {
                different = true; // Found a different prefix
            }
        }

        return different;
    }

    /**
     * Colons are removed and the digits parsed as HHmm, then printed as HH:mm, so "1205" and
     * "12:05" both give "12:05". Empty or unparseable input returns null.
     */
    public String formatTime(String input) {
        if (input.isEmpty())
            return null;
        Calendar calendar = Calendar.getInstance();
        DateFormat inputFormat = new SimpleDateFormat("HHmm");
        DateFormat outputFormat = new SimpleDateFormat("HH:mm");
        Date time = null;
        try {
            String originString = input.contains(":") == true ? input.replace(":", "").toString().trim() : input.toString().trim();
            time = inputFormat.parse(originString);
            calendar.setTime(time);
            return String.valueOf(outputFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Takes the first six characters after colon removal as yyMMdd and returns them as yy-MM-dd
     * with "20" prepended, giving a four-digit year. Empty or unparseable input returns null, and
     * fewer than six characters throws.
     */
    public String formatLogDate(String input) {
        if (input.isEmpty()) {
            return null;
        } else {
            Calendar calendar = Calendar.getInstance();
            DateFormat inputFormat = new SimpleDateFormat("yyMMdd");
            DateFormat outputFormat = new SimpleDateFormat("yy-MM-dd");
            Date time = null;
            try {
                String originString = input.contains(":") == true ? input.replace(":", "").substring(0, 6).toString().trim() : input.substring(0, 6).toString().trim();
                time = inputFormat.parse(originString);
                calendar.setTime(time);
                return "20" + String.valueOf(outputFormat.format(calendar.getTime()));
            } catch (ParseException e) {
            }
            return null;
        }
    }

    /**
     * Must be the final call, since the receiver is unregistered and context and view are cleared.
     */
    public void release() {
        this.context.unregisterReceiver(this.receiver);
        this.context = null;
        this.view = null;
    }
}
