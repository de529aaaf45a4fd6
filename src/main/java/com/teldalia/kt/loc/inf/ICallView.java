/*
 * Declares two argument-free callbacks that an implementor must provide.
 */
package com.teldalia.kt.loc.inf;

public interface ICallView {

    void notifyGo2LoginActivity();
    void notifyDisconnect();
}
