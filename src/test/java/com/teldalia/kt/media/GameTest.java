/*
 * Drives the game screens against the in-process back end and reads the watch's stored "game"
 * object to see what the app sent. The first test walks the full round trip: open the list, start
 * a game, leave it, then pass the game screen's result back to the list by hand. That hand-off is
 * needed because Robolectric does not route results between activities that were built separately.
 * The second test checks that a quiet-time setting stops the start before anything is written.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.GameActivity;
import com.teldalia.kt.loc.activity.GameListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A game on the watch, opened from the game list and closed on leaving it. */
public class GameTest extends MediaBase {

    /**
     * Copies the watch's "game" object while holding the back end's lock, so assertions read a
     * snapshot that later back-end writes cannot change. It throws if no game was ever stored,
     * which is why the quiet-time test checks for null directly.
     */
    private static JsonObject game(String imei) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).obj("game").deepCopy();
        }
    }

    @Test
    public void opensTheShootingGameAndClosesItOnLeaving() {
        String imei = loginWithWatch("T1601");
        ActivityController<GameListActivity> listC = tileController(com.teldalia.kt.R.string.function_game, GameListActivity.class);
        GameListActivity list = listC.get();
        click(list, R.id.shoot_rl);
        // The list starts the game for a result. The captured intent is used twice: to build the
        // game screen and later to route its result back.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Pausing the list before the game screen is built keeps the lifecycle calls in the order
        // Android makes them, so the resume further down follows a real pause.
        listC.pause();
        ActivityController<GameActivity> gameC = Robolectric.buildActivity(GameActivity.class, started.intent).setup();
        GameActivity game = gameC.get();
        assertEquals(app.getString(R.string.game_type_gun), game.getTitle().toString());

        // The left option is chosen before starting, and the stored object must then show enable
        // true with game and hand both 0.
        click(game, R.id.rl_left);
        click(game, R.id.game_game_start);
        waitForToast(app.getString(R.string.game_opened));
        assertEquals(app.getString(R.string.game_close_game), text(game, R.id.game_game_start));
        JsonObject on = game(imei);
        assertTrue(on.get("enable").getAsBoolean());
        assertEquals(0, on.get("game").getAsInt());
        assertEquals(0, on.get("hand").getAsInt());

        click(game, com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        assertTrue(game.isFinishing());
        gameC.pause().stop().destroy();
        // The closed toast and the false enable flag are checked only after the game's result code
        // and data are handed to the list and the list is resumed.
        shadowOf(list).receiveResult(started.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        listC.resume();
        waitForToast(app.getString(R.string.game_closed));
        assertFalse(game(imei).get("enable").getAsBoolean());
    }

    /** During the watch's quiet time no game is opened (a watch with a silent mode says so). */
    @Test
    public void noGameDuringQuietTime() {
        // The watch is seeded before login with one enabled entry under "mrs". The start tap must
        // then be refused with game_disable1, and no "game" object may reach the back end.
        String imei = loginWith("T1601", w -> w.data.put("mrs", JsonParser.parseString(
                "{\"mrs\":[{\"no\":1,\"enabled\":true,\"range\":\"00002359\",\"week\":\"1111111\"}]}")));
        // The game screen is built straight from an intent whose game_type is "drum", skipping the
        // list.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new android.content.Intent(app, GameActivity.class).putExtra("game_type", "drum")).setup().get();
        click(game, R.id.game_game_start);
        assertEquals(app.getString(R.string.game_disable1), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("game"));
        }
    }
}
