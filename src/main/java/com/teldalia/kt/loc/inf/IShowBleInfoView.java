/*
 * Three connection-state callbacks: watch not found, connected and disconnected.
 */
package com.teldalia.kt.loc.inf;

public interface IShowBleInfoView {
    void onCannotFindWatch();
    void onConnected();
    void onDisConnect();
}
