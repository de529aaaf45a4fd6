/*
 * Declares string setters for several time labels, an int setter in updateBtnNBOn, a UI refresh
 * with no arguments, and a dialog hook that takes times as a Map<String,Integer>.
 */
package com.teldalia.kt.loc.inf;

import java.util.Map;

public interface INewLocAlertSetTimeView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void notifyShowMyDialog(Map<String,Integer> times);
    void updateBtnNBOn(int value);
    void updateTvInSPM(String info);
    void updateTvInHPM(String info);
    void updateTvOutSPM(String info);
    void updateTvInSAM(String info);
    void updateTvToSWeek(String info);
    void updateTvNbAM(String info);
    void notifyBtnNbAMUI();
}
