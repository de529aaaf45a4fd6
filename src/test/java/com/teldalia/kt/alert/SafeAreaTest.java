/*
 * These tests drive the safe-area screens: naming an area in a dialog, drawing a square on the
 * overlay over the map, confirming, then switching or deleting it. Server state is read through
 * area, which copies the watch's first area under the state lock or gives null, and through
 * enabled. Each change is checked on the server and on the screen, through the title button, the
 * name line and the switch image. The title button reads add while no area is kept and edit once
 * one is.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingAreaActivity;
import com.teldalia.kt.loc.activity.SettingAreaGMapActivity;
import com.teldalia.kt.res.widget.DrawAreaView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafeAreaTest extends AlertAppTest {

    /** The drawing overlay, the last view put over the map. */
    private static DrawAreaView drawView(Activity a, int frame) {
        ViewGroup root = (ViewGroup) a.findViewById(frame);
        // The overlay is taken to be the frame's last child. A view added to the frame after it
        // would be picked instead and fail the cast.
        return (DrawAreaView) root.getChildAt(root.getChildCount() - 1);
    }

    private static JsonObject area(String imei) {
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            // Only the first area is returned; with two areas, callers count the list themselves,
            // as the two-area test does.
            return w.areas.isEmpty() ? null : w.areas.get(0).deepCopy();
        }
    }

    private static boolean enabled(String imei) {
        JsonObject a = area(imei);
        // A missing area counts as off.
        return a != null && a.get("enabled").getAsBoolean();
    }

    @Test
    public void drawsANamedAreaAroundTheChildAndSwitchesItOnAndOff() {
        String imei = loginWithWatch("V118");
        SettingAreaActivity a = openFor(SettingAreaActivity.class, imei).get();
        TextView right = (TextView) a.findViewById(R.id.ivTitleBtnRightText);
        // With no area kept, the title button offers to add one.
        assertEquals(a.getString(R.string.btn_add), right.getText().toString());

        right.performClick();
        enterName("School");
        // This draws a 200-pixel square around the overlay's middle.
        drawSquare(drawView(a, R.id.MapRoot), 100);
        // Confirming the drawing saves the area, and it is kept switched on.
        answerDialog(true);

        waitFor("the area switched on", () -> enabled(imei));
        assertEquals("School", area(imei).get("name").getAsString());
        TextView name = (TextView) a.findViewById(R.id.setarea_object_name);
        waitFor("the area shown", () -> name.getText().toString().contains(a.getString(R.string.love_area_seting)));
        assertEquals(a.getString(R.string.btn_edit), right.getText().toString());

        ImageView onOff = (ImageView) a.findViewById(R.id.setarea_object_onoff);
        // The switch is checked by the drawable resource it was made from: kaiguan_kai when on,
        // kaiguan_guan when off.
        assertEquals(R.drawable.kaiguan_kai, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        onOff.performClick();
        // The toast and the image change right on the tap; only the server change needs a wait.
        assertEquals(a.getString(R.string.set_hint_area_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.kaiguan_guan, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        waitFor("the area switched off", () -> !enabled(imei));
    }

    @Test
    public void googleScreenSavesTheDrawnArea() {
        String imei = loginWithWatch("V118");
        SettingAreaGMapActivity a = openFor(SettingAreaGMapActivity.class, imei).get();

        click(a, R.id.ivTitleBtnRightText);
        enterName("Park");
        // The Google screen puts its overlay in its own frame.
        drawSquare(drawView(a, R.id.setingarea_gmap_fl), 100);
        answerDialog(true);

        waitFor("the area switched on", () -> enabled(imei));
        assertEquals("Park", area(imei).get("name").getAsString());
        TextView name = (TextView) a.findViewById(R.id.setarea_object_name);
        waitFor("the area shown", () -> name.getText().toString().contains(a.getString(R.string.love_area_seting)));
    }

    @Test
    public void deletesTheAreaHeldOnTheMap() {
        String imei = loginWithArea("V118", "Home");
        SettingAreaActivity a = openFor(SettingAreaActivity.class, imei).get();
        TextView right = (TextView) a.findViewById(R.id.ivTitleBtnRightText);
        // The stored area arrives after the screen opens, and the button turns to edit once it
        // does.
        waitFor("the stored area", () -> right.getText().toString().equals(a.getString(R.string.btn_edit)));

        // The long press falls on the map's middle, and the popup must name Home.
        longPress(a.findViewById(R.id.MapRoot));
        TextView title = (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btommenu_btn_name);
        assertTrue(title.getText().toString().endsWith("Home"));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btommenu_btn_deleted).performClick();
        answerDialog(true);

        waitFor("the area deleted", () -> area(imei) == null);
        waitFor("the screen offering to add one", () -> right.getText().toString().equals(a.getString(R.string.btn_add)));

        // reopened, the screen offers to add one; the area drawn then is saved switched on
        SettingAreaActivity b = openFor(SettingAreaActivity.class, imei).get();
        TextView add = (TextView) b.findViewById(R.id.ivTitleBtnRightText);
        // Waiting until no dialog shows makes sure the dialog enterName finds is the name dialog.
        waitFor("the screen ready", () -> !dialogShown());
        assertEquals(b.getString(R.string.btn_add), add.getText().toString());
        add.performClick();
        enterName("Park");
        drawSquare(drawView(b, R.id.MapRoot), 100);
        answerDialog(true);
        waitFor("the new area switched on", () -> enabled(imei));
    }

    /** Two areas, the child at school just north of home: a long press on the map there names School, and deleting it keeps Home. */
    @Test
    public void deletesTheSecondOfTwoAreasHeldOnTheMap() {
        String imei = loginWithArea("V118", "Home");
        addAreaNorthOfTheFirst(imei, "School");
        // 39.93 N lies inside School (39.92 to 39.94) and outside Home (39.89 to 39.91), which is
        // why the popup is expected to name School.
        moveWatchAndWait(imei, 39.93, 116.4);
        SettingAreaActivity a = openFor(SettingAreaActivity.class, imei).get();
        TextView right = (TextView) a.findViewById(R.id.ivTitleBtnRightText);
        waitFor("the stored areas", () -> right.getText().toString().equals(a.getString(R.string.btn_edit)));

        longPress(a.findViewById(R.id.MapRoot));
        TextView title = (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btommenu_btn_name);
        assertTrue("the popup names " + title.getText(), title.getText().toString().endsWith("School"));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btommenu_btn_deleted).performClick();
        answerDialog(true);

        // Both areas are counted under the lock, because area() only sees the first one.
        waitFor("an area deleted", () -> {
            synchronized (BackEnd.state()) {
                return BackEnd.state().watch(imei).areas.size() == 1;
            }
        });
        // Home, the first area, is the one left at index 0.
        assertEquals("Home", area(imei).get("name").getAsString());
    }

    @Test
    public void refusesAnEmptyTooLongOrOddName() {
        String imei = loginWithWatch("V118");
        SettingAreaActivity a = openFor(SettingAreaActivity.class, imei).get();
        click(a, R.id.ivTitleBtnRightText);

        // Each refusal leaves the name dialog up, so enterName can be called on it again.
        enterName("");
        assertEquals(a.getString(R.string.love_area_namehint), ShadowToast.getTextOfLatestToast());
        enterName("Playground1");
        // The eleven-character Playground1 is refused with a hint of its own.
        assertEquals(a.getString(R.string.love_area_namehint3), ShadowToast.getTextOfLatestToast());
        enterName("Home!");
        assertEquals(a.getString(R.string.position_editname_hint), ShadowToast.getTextOfLatestToast());
        // Until a name is accepted the overlay stays disabled, so nothing can be drawn.
        assertFalse(drawView(a, R.id.MapRoot).getEnable());

        enterName("Home");
        assertTrue(drawView(a, R.id.MapRoot).getEnable());
    }

    @Test
    public void theSwitchWantsAnAreaFirst() {
        String imei = loginWithWatch("V118");
        SettingAreaActivity a = openFor(SettingAreaActivity.class, imei).get();
        click(a, R.id.setarea_object_onoff);
        // With no area kept, tapping the switch only shows a hint and writes nothing to the
        // server.
        assertEquals(a.getString(R.string.love_area_sizehint3), ShadowToast.getTextOfLatestToast());
        assertNull(area(imei));
    }
}
