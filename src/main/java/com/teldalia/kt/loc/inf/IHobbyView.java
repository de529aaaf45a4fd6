/*
 * Declares dialog and toast hooks plus two callbacks, each handing a list of HabitResponseData to
 * the implementing view.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.response.HabitResponseData;

import java.util.List;

public interface IHobbyView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyHobbyGet(List<HabitResponseData> bean);
    void notifyHobbyPush(List<HabitResponseData> bean);
}
