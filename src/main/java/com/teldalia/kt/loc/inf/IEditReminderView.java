/*
 * Callbacks for titles, week times and pickers; notifyFinish takes an int result.
 */
package com.teldalia.kt.loc.inf;

import java.util.List;
import java.util.Map;

public interface IEditReminderView {
    void notifyFinish(int result);
    void notifyDismissDialog();
    void notifyToast(String var);
    void notifyShowDialog(String var);
    void updateRemindTitle(String title);
    void updateHobbyWeekTime(String weekTime);
    /**
     * Receives a String-to-Integer map and a String array together.
     */
    void notifyMyDialog(Map<String, Integer> timeMap, String[] timeArray);
    /**
     * Passes a list of week times, an int s and a position.
     */
    void notifyHobbyTimePickerDialog(List<String> weekTime, int s, int pos);
    void addNewHobbyTime(List<String> weekTime);

}
