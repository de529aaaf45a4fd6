/*
 * A standalone callback set; notifyToast pairs an int with its message, and notifyIntent passes a
 * type, an id and a name.
 */
package com.teldalia.kt.loc.inf;

/** 添加/编辑联系人 */
public interface IAddContactsView {

    void notifyToast(int arg, String message);
    void notifyFinish();
    void notifyShowDialog(String message);
    void notifyDismiss();
    void notifyFinishByResult();
    void adapterNotify();
    void notifyIntent(int type, String id, String name);
}
