/*
 * Adds one callback taking a TrackerAppStatus to what IBaseView declares.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.TrackerAppStatus;

public interface ISettingTrackerAppView extends IBaseView {
   void notifyUpdateView(TrackerAppStatus status);
}
