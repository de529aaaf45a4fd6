/*
 * Callbacks for a sport screen. They cover input and popup dialogs, history arrows, the date and
 * calendar, messages, the step target and reward, step, distance and energy counts, and a round
 * progress bar. There are two toast forms.
 */
package com.teldalia.kt.loc.inf;

import java.util.ArrayList;

public interface ISportView {
    void notifyToBack();
    void notifyShowInputDialog();
    void notifyShowPopupWindow();

    void updateLeftHistoryViewVisible(int visible);
    void updateRightHistoryViewVisible(int visible);
    void updateChangeImageArrow();
    void updateCenterView(String dataStr);
    void updateCalendarView(ArrayList<String> arrayList);
    void updateMsgVisible(int visible);
    void updateMsg(String text);
    void updatePenVisible(int visible);
    void updatellSportTargetVisible(int visible);
    void updateTargetView(String step);
    void updateStartView(int[] location);
    void updateReward(String reward);
    void updateStepsCountView(String step);
    /**
     * The maximum and the current value of the progress bar are set by separate calls.
     */
    void updateRoundProgressBarMax(int max);
    void updateRoundProgressBar(int last);
    void updateDistanceCountView(String distanceStr);
    void updateEnergyCountView(String energyStr);

    /**
     * Takes the step count and the target as ints, while the separate count and target views take
     * strings.
     */
    void updateSportInfo(int step, int targetStep);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();

    void notifyShortToast(String msg);
    void notifyToast(String msg);
}
