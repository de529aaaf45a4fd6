/*
 * Declares a single callback that takes a resource id.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingReminderModeView {
    void notifyUpdateUI(int resid);
}
