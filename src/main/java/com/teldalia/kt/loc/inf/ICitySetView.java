/*
 * Callbacks for city lists of CitySetResponseData, current city text and item clicks.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.response.CitySetResponseData;

import java.util.List;

/** 城市设置 */
public interface ICitySetView {
    void notifyToast(String var);
    void notifyToBack();
    void notifyDismissDialog();
    void notifyShowDialog(String var);
    void updateCurrentCityTv(String cityName);
    void updateAdapter(List<CitySetResponseData> resultData);//重置adapter
    void updateItemClick(int flag, String id, int pos);
    /**
     * Receives a boolean flag along with the data used to rebuild the adapter.
     */
    void notifyCreateAdapter(boolean b , List<CitySetResponseData> resultData);//重置adapter
}
