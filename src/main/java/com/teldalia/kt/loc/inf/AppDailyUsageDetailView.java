/*
 * Adds callbacks for date text, a single X2AppData item and a loading flag to those inherited from
 * IBaseView.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.X2AppData;

/** APP每日使用时长详情*/
public interface AppDailyUsageDetailView extends IBaseView {

    void notifyDateText(String dateStr);
    void notifyAppData(X2AppData item);
    void notifyLoading(boolean animation);
}
