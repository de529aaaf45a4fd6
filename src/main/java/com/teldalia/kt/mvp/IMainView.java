/*
 * Main screen contract; of these, HomePresenter only calls refreshMain, through notifyMain.
 */
package com.teldalia.kt.mvp;

import java.io.File;

public interface IMainView {
    void refreshMain();
    void setBusy(boolean busy);
    void showTitledMessage(String title, String message);
    void showMessage(String message);
    void refreshView();
    void clearDisplay();
    void showFile(File file);
}
