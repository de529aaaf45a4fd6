/*
 * Declares the interface between a map screen and the code driving it: setters for parts of the
 * location display (image, name, address, time, progress bar), round-menu controls and side-bar
 * adapter resets. isRoundMenuViewOpen is the only query, and it returns a boolean that a caller
 * can check before openRoundMenu.
 */
package com.teldalia.kt.loc.inf;

import java.util.Date;

public interface ILocationAMapView {
    boolean isRoundMenuViewOpen();
    void notifyHandler(int what);
    void updateLocShowTypeImg(int res, int type);
    void updateLocShowTypeAN(String address,String name);
    void updateLocShowTypeNAI(int imgId,String time);
    void updateLocShowTypeNameTC();
    /**
     * Takes a java.util.Date, where updateLocShowTypeNAI receives its time as a String.
     */
    void updatelocShowTypeINA(Date date,String info,String address);
    void updateLocShowTypeNameTime(boolean isParse,String info);
    void updateLocShowTypeAddress(boolean isDataAdd,String info,int flag);
    void changeLocationType(int type);
    void setLocType(int locType);
    void locationShow();
    void updateLocCameraUnread(boolean isInitType);
    /**
     * An overload of changeLocationType that takes a boolean and an int ahead of the type.
     */
    void changeLocationType(boolean value1,int value2,int type);
    void updateRoundMenuView(int value);
    void updateLocShowProgressBar(int progress);
    void openRoundMenu();
    void setLocShowTypeAddress(String address);
    void selectLocSideBarAdapter();
    void resetLocSideBarAdapter(int flag);
    void updateInitData();
    void resetLocShowTypeProbar();
    void updateLocationCamera();
    void updateTvNameTime(String str);
    void showUpdateMsgToast(String content, int type);
    void intentActivity();
    void showProgress(boolean value);
    void updateUi(int type,int value);

}
