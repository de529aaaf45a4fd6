/*
 * Declares text setters for home and school addresses and times, plus two dialog hooks: one takes
 * a Map<String,Integer> of times and the other a Wearer.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.Wearer;

import java.util.Map;

public interface ILocationAlertView {
    void notifyShowDialog(String str);
    void notifyToBack();
    void notifyDismissDialog();
    void notifyToast(String str);
    void updateTvHomeAddress(String str);
    void updateTvInSchoolTime(String str);
    void updateTvOutSchoolTime(String str);
    void updateTvSchoolAddress(String str);
    void updateTvToSchoolTime(String str);
    void updateTvInHomeTime(String str);
    /**
     * Times arrive keyed by String with Integer values, and the caller chooses the key names.
     */
    void notifyMyDialog(Map<String,Integer> mapTime);
    void notifyShowMyDialog(Wearer wearer);
}
