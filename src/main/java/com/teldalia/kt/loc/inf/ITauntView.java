/*
 * Callbacks for a taunt list screen: going back, toasts, a progress dialog, creating and updating
 * the list adapter, and scrolling to a position.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.response.TauntResponseData;

import java.util.List;

public interface ITauntView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyCreateAdapter(List<TauntResponseData> list);

    void updateTaunt(List<TauntResponseData> list);

    void notifyListSetSelection(int position);
}
