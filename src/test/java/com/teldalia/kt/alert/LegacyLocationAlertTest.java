/*
 * The legacy info screen is built from a plain intent, and its title button opens the setting
 * screen. There the home and school rows each open the map picker, whose result pickOnMap feeds
 * back. Saving asks for confirmation. The test then checks the toast, the in-times the server kept
 * for mark types 1 and 2, and that the info screen shows those times with its switch on.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LocationAlertActivity;
import com.teldalia.kt.loc.activity.LocationAlertAmapActivity;
import com.teldalia.kt.loc.activity.LocationAlertInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The legacy school/home alert screens (no in-tree entry; opened by their own intent). */
public class LegacyLocationAlertTest extends AlertAppTest {

    private static JsonObject mark(String imei, int type) {
        // kept gives a copy of the watch's mark whose locationType equals type, or null.
        return kept(imei, w -> w.marks, "locationType", type);
    }

    @Test
    public void setsHomeAndSchoolAndShowsTheirTimes() {
        String imei = loginWithWatch("V118");
        LocationAlertInfoActivity info = Robolectric.buildActivity(LocationAlertInfoActivity.class,
                new Intent(app, LocationAlertInfoActivity.class)).setup().get();
        click(info, R.id.ivTitleBtnRightText);
        LocationAlertActivity a = startedActivity(LocationAlertActivity.class);

        click(a, R.id.rl_localert_home);
        pickOnMap(a, LocationAlertAmapActivity.class);
        click(a, R.id.rl_localert_school);
        pickOnMap(a, LocationAlertAmapActivity.class);
        click(a, R.id.ivTitleBtnRightText);
        answerDialog(true);

        waitFor("the alert saved", () -> a.isFinishing());
        assertEquals(a.getString(R.string.localert_updateingok), ShadowToast.getTextOfLatestToast());
        // The server keeps six-digit times, and the info screen shows their first four as
        // hours:minutes. So 180000 for type 1 shows as the home time 18:00, and 070000 for type 2
        // as the school time 07:00.
        assertEquals("180000", mark(imei, 1).getAsJsonObject("notice").get("inTime").getAsString());
        assertEquals("070000", mark(imei, 2).getAsJsonObject("notice").get("inTime").getAsString());
        TextView inSchool = (TextView) info.findViewById(R.id.locationalert_in_school_time);
        // The info screen changes after the setting screen finishes, so the test waits instead of
        // reading it at once.
        waitFor("the times shown", () -> "07:00".equals(inSchool.getText().toString()));
        assertEquals("18:00", text(info, R.id.locationalert_in_home_time));
        ImageView onOff = (ImageView) info.findViewById(R.id.locationalert_onoff);
        assertEquals(R.drawable.kaiguan_kai, shadowOf(onOff.getDrawable()).getCreatedFromResId());
    }
}
