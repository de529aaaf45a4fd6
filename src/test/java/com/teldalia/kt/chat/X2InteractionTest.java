/*
 * Robolectric tests drive the child-interaction screens of an X926 watch against the in-process
 * BackEnd. They cover the robot chat records and a typed message, the moments feed with its unread
 * dot, adding a habit reminder and switching it off, and the reminder editor's checks. Each test
 * logs in through ChatBase helpers and builds the next activity from the intent the previous
 * screen started, so the extras the app passes carry over. Network work finishes asynchronously,
 * so results are polled with waitFor. BackEnd.state() is shared with the backend and is read
 * inside synchronized blocks on it.
 */
package com.teldalia.kt.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.EditReminderActivity;
import com.teldalia.kt.loc.activity.HobbyActivity;
import com.teldalia.kt.loc.activity.HumanComputerInteractActivity;
import com.teldalia.kt.loc.activity.LiveChatActivity;
import com.teldalia.kt.loc.activity.TauntActivity;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.response.HabitResponseData;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class X2InteractionTest extends ChatBase {

    /**
     * Builds the JSON body a watch sends as an IM. The content is spliced in without escaping, so
     * it must not contain a double quote or a backslash.
     */
    private static byte[] im(String content) {
        return ("{\"content\":\"" + content + "\",\"txtType\":0}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Joins every adapter item's content, each followed by '|'. Items "a" and "b" give "a|b|", and
     * an empty adapter gives "". Every item must be a ChatBean, or the cast throws.
     */
    private static String shown(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((ChatBean) list.getAdapter().getItem(i)).getContent()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void chatsWithTheChildAndSeesTheRobotRecords() {
        String imei = loginWithWatch("X926");
        HumanComputerInteractActivity hci = openFor(HumanComputerInteractActivity.class, imei).get();
        assertEquals(View.VISIBLE, hci.findViewById(R.id.play_to_chat).getVisibility());
        click(hci, R.id.play_to_chat);
        LiveChatActivity chat = Robolectric.buildActivity(LiveChatActivity.class, startedForResult(hci, LiveChatActivity.class).intent).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The adapter is set once the records have loaded, so the watch's messages below arrive at
        // a screen that is already showing its list.
        waitFor("the chat records", () -> list.getAdapter() != null);

        // Two IMs come from the watch: a plain one and one with a prefix before ':'. Both land in
        // the robot chat list, which the count of 2 below confirms.
        BackEnd.watchSends(imei, "IM", im("what is a cloud"), 0);
        BackEnd.watchSends(imei, "IM", im("小町:water in the sky"), 0);
        waitFor("the robot chat", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, chat.findViewById(R.id.add_new_text).getVisibility());

        // Switching views shows the input box and filters the list. Of the two robot records, only
        // "what is a cloud" is still shown.
        click(chat, R.id.change_mine);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.add_new_text).getVisibility());
        assertEquals("what is a cloud|", shown(list));
        EditText text = (EditText) chat.findViewById(R.id.add_new_text);
        text.setText("dinner is ready");
        // Sends through the keyboard's send action rather than a button, which is the path this
        // screen listens on.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // BackEnd keeps every message addressed to the watch. Exactly one means the typed text
        // went out once.
        waitFor("the message at the watch", () -> BackEnd.state().messagesTo(imei).size() == 1);
        State.Message m = BackEnd.state().messagesTo(imei).get(0);
        assertEquals("IM", m.type);
        assertTrue(m.text(), m.text().contains("dinner is ready"));
        // After sending, the list holds the remaining record at 0 and the new message at 1. The
        // wait ends only when the new message's send state reaches 2.
        waitFor("the message sent", () -> list.getAdapter().getCount() == 2 && ((ChatBean) list.getAdapter().getItem(1)).getSendState() == 2);
        synchronized (BackEnd.state()) {
            assertTrue(BackEnd.state().watch(imei).data.get("cmd-rjjh").toString().contains("*1*"));
        }
    }

    /** Moments the child posted before the login: after it, the home screen's query shows their dot. */
    @Test
    public void showsTheChildsMoments() {
        // Seeds two moments before login, the second one 3,600,000 ms (one hour) after the first.
        State.Account a = accountWithWatch("X926", w -> {
            w.moments.add(moment(BackEnd.state().newId(), w.imei, "I won the race", 1700000000000L));
            w.moments.add(moment(BackEnd.state().newId(), w.imei, "lunch was good", 1700003600000L));
        });
        String imei = imeiOf(a.loginName);
        loginAs(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's query fills timestampMap for this imei, and the unread dot checked
        // below depends on that entry.
        waitFor("the newest moment's id", () -> LoveSdk.getLoveSdk().timestampMap.get(imei) != null);
        clickTile(main, com.teldalia.kt.R.string.function_hci);
        HumanComputerInteractActivity hci = waitForStarted(HumanComputerInteractActivity.class);
        assertEquals(View.VISIBLE, hci.findViewById(R.id.taunt_unread_point).getVisibility());
        click(hci, R.id.taunt);
        TauntActivity taunts = Robolectric.buildActivity(TauntActivity.class, startedForResult(hci, TauntActivity.class).intent).setup().get();
        final ListView list = (ListView) taunts.findViewById(R.id.taunt_list);
        waitFor("the moments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Lays out the rows so getChildAt returns views.
        shadowOf(list).populateItems();
        // The newest moment comes first: 1700003600000 sorts above 1700000000000.
        assertEquals("lunch was good", text(list.getChildAt(0), R.id.taunt_content));
        // The expected time uses the same pattern and default time zone as the code under test, so
        // the check holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date(1700003600000L)),
                text(list.getChildAt(0), R.id.taunt_time));
        assertEquals("I won the race", text(list.getChildAt(1), R.id.taunt_content));
    }

    /**
     * The id is parsed as a long, so the id from newId must be numeric. createUser is "T" followed
     * by the imei.
     */
    private static JsonObject moment(String id, String imei, String content, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("id", Long.parseLong(id));
        m.addProperty("content", content);
        m.addProperty("createUser", "T" + imei);
        m.addProperty("createTime", time);
        return m;
    }

    @Test
    public void addsAGoodHabitReminderAndSwitchesItOff() {
        String imei = loginWithWatch("X926");
        HumanComputerInteractActivity hci = openFor(HumanComputerInteractActivity.class, imei).get();
        click(hci, R.id.hobby);
        HobbyActivity hobby = waitForStarted(HobbyActivity.class);
        final ListView habits = (ListView) hobby.findViewById(R.id.hobby_list);
        waitFor("the habit list", () -> habits.getAdapter() != null);

        click(hobby, R.id.add_reminder);
        EditReminderActivity edit = Robolectric.buildActivity(EditReminderActivity.class, startedForResult(hobby, EditReminderActivity.class).intent).setup().get();
        type(edit, R.id.reminber_title, "Drink water");
        ListView times = (ListView) edit.findViewById(R.id.hobby_time_list);
        shadowOf(times).populateItems();
        // Clicking the time list's row adds a time slot, and pickTime then answers the time picker
        // with 07:30.
        times.performItemClick(times.getChildAt(0), times.getLastVisiblePosition(), 0);
        pickTime(7, 30);
        // Footer views are excluded, so this counts only the chosen times.
        assertEquals(1, times.getAdapter().getCount() - times.getFooterViewsCount());
        click(edit, R.id.hobby_save);
        waitFor("the reminder saved", () -> edit.isFinishing());
        assertEquals(1001, shadowOf(edit).getResultCode());

        waitFor("the reminder in the list", () -> habits.getAdapter().getCount() == 1);
        shadowOf(habits).populateItems();
        View row = habits.getChildAt(0);
        assertEquals("Drink water", text(row, R.id.hobby_remind_content));
        assertEquals("07:30", text(row, R.id.remind_time_show));
        // No days were picked in the editor, and the row shows this fixed week text for that case.
        assertEquals("每天", text(row, R.id.remind_week_show));

        // The switch change must reach the watch first. Its habit is polled under the state lock
        // before the adapter item is checked.
        row.findViewById(R.id.hobby_remind_switch).performClick();
        waitFor("the reminder off at the watch", () -> {
            synchronized (BackEnd.state()) {
                return BackEnd.state().watch(imei).habits.get(0).get("enabled").getAsInt() == 0;
            }
        });
        waitFor("the reminder shown off", () -> ((HabitResponseData) habits.getAdapter().getItem(0)).getEnabled() == 0);
    }

    @Test
    public void aReminderNeedsATextAndATime() {
        loginWithWatch("X926");
        // The "addNew" extra opens the editor directly, without going through HobbyActivity.
        EditReminderActivity edit = Robolectric.buildActivity(EditReminderActivity.class,
                new Intent(app, EditReminderActivity.class).putExtra("type", "addNew")).setup().get();
        // The content is checked before the time, so each save shows one toast, and the screen
        // stays open after both.
        click(edit, R.id.hobby_save);
        assertEquals(edit.getString(R.string.send_hobby_content_faild), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.reminber_title, "Read a book");
        click(edit, R.id.hobby_save);
        assertEquals(edit.getString(R.string.send_hobby_time_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
