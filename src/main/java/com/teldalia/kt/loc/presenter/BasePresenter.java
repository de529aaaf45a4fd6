/*
 * Declares the lifecycle and loading calls a presenter exposes to its screen.
 */
package com.teldalia.kt.loc.presenter;

public interface BasePresenter {

    void destroy();

    void refresh();

    void start();

    void stop();

    void load();
}
