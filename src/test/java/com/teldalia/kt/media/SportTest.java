/*
 * Sets the watch's step count in the back end, opens the sport screen from its tile and checks the
 * figures shown. It then sets a goal through the input dialog and checks what reaches the watch.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.SportActivity;
import com.teldalia.kt.loc.widget.InputDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The child's steps and the sport goal. */
public class SportTest extends MediaBase {

    /**
     * The target view opens an InputDialog. The goal is typed into its input and confirmed with
     * its OK button, the same way for accepted and refused values.
     */
    private static void enterGoal(SportActivity a, String goal) {
        click(a, R.id.history_target);
        InputDialog d = (InputDialog) ShadowDialog.getLatestDialog();
        d.getInputView().setText(goal);
        d.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void showsTheStepsAndSetsTheGoal() {
        String imei = loginWithWatch("V118");
        synchronized (BackEnd.state()) {
            // Set before the screen opens, so the screen's first load reads 6000.
            BackEnd.state().watch(imei).steps = 6000;
        }
        SportActivity sport = tile(com.teldalia.kt.R.string.getmore_step, SportActivity.class);
        waitFor("today's steps", () -> "6000".equals(text(sport, R.id.steps_view)));
        // For 6000 steps, the expected distance 3.60 and energy 240.0 work out to 0.0006 and 0.04
        // per step.
        assertEquals("3.60", text(sport, R.id.distance_view));
        assertEquals("240.0", text(sport, R.id.energy_view));
        assertEquals("0", text(sport, R.id.reward_view));

        enterGoal(sport, "5000");
        // The goal is sent asynchronously, so the test polls for the watch's stored "stepsTarget"
        // object.
        waitFor("the goal kept by the watch", () -> {
            synchronized (BackEnd.state()) {
                return BackEnd.state().watch(imei).obj("stepsTarget") != null;
            }
        });
        synchronized (BackEnd.state()) {
            assertEquals("5000", BackEnd.state().watch(imei).obj("stepsTarget").get("stepsTarget").getAsString());
        }
        assertEquals("5000", text(sport, R.id.target_view));
        // With 6000 steps past the new goal of 5000, the reward view turns from 0 to 1.
        waitFor("today's star", () -> "1".equals(text(sport, R.id.reward_view)));
    }

    @Test
    public void aGoalOfOneStepIsRefused() {
        String imei = loginWithWatch("V118");
        SportActivity sport = tile(com.teldalia.kt.R.string.getmore_step, SportActivity.class);
        // Both values are refused before sending, each with its own toast, and the watch keeps no
        // target.
        enterGoal(sport, "1");
        assertEquals(sport.getString(R.string.target_no_zero), ShadowToast.getTextOfLatestToast());
        enterGoal(sport, "123456");
        assertEquals(sport.getString(R.string.text_nozuonodie), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("stepsTarget"));
        }
    }
}
