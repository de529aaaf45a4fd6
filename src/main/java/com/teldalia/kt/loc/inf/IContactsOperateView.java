/*
 * Its notifyToast(int, String) adds a third overload next to the two inherited from IBaseView.
 */
package com.teldalia.kt.loc.inf;

/** 添加/编辑联系人 */
public interface IContactsOperateView extends IBaseView{

    void adapterNotify();
    void notifyDismiss();
    void notifyFinishByResult();
    void notifyToast(int arg, String message);
    void updateTitle(String title);
}
