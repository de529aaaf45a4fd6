/*
 * Three callbacks, two without arguments and one carrying a message.
 */
package com.teldalia.kt.loc.inf;

public interface IConnectView {
    void notifyGo2LoginActivity();
    void notifyGo2CallActivity();
    void notifyShowKat(String message);
}
