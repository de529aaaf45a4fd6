/*
 * Declares load, apply-parameters and release steps, with parameters passed as a String-to-String
 * map.
 */
package com.teldalia.kt.loc.inf;

import java.util.Map;

public interface IOfflineMapPresenter {
    void  loadOfflineMapData();
    void  applyOfflineMapParams(Map<String,String> params);
    void  releaseOfflineMapResources();
}
