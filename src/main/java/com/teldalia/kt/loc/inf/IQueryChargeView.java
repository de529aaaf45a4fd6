/*
 * Callbacks for a balance and data query screen. They update the query buttons, result texts and
 * colours, the panel and the send button. They also show a popup list, switch section visibility
 * and return with an Intent.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

import java.util.List;

public interface IQueryChargeView {
    void dismissCustomProgressDialog();

    void notifyShowPopup(List<String> list);
    void notifyDelayResetStatus();
    /**
     * Takes an Intent, which the implementer can hand back as the screen's result.
     */
    void notifyToBack(Intent i);

    void updateBtnQChargeText(String msg);
    void updateBtnQFlowText(String msg);
    void updateTvTimeHintText(String msg);

    /**
     * Takes an alpha and an initial top offset as plain ints.
     */
    void updatePanel(int alpha, int initTop);
    void updateTvChargeText(String msg);
    void updateTvFlowText(String msg);
    void updateTvChargeColor(int resId);
    void updateTvFlowColor(int resId);
    void updateBtnQFlowUI(boolean isShowBtn, int resId);
    void updateBtnQChargeUI(boolean isShowBtn, int resId);
    void updateObjectName(String name);

    /**
     * A StringBuffer is passed by reference. If the implementer keeps it, later appends by the
     * caller show up in that buffer.
     */
    void updateQueryLogTv(StringBuffer sb);

    void updateBtnSendUI(boolean isEnable, int res);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

    void updateQueryFlowRlVisible(int visible);
    void updateQueryChargeRlVisible(int visible);

}
