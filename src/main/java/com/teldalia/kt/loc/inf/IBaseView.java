/*
 * notifyToast and notifyShowDialog each come in two overloads, one taking an int and one taking a
 * String.
 */
package com.teldalia.kt.loc.inf;

/**
 * IBaseView，公用类View接口
 * 所有的View接口应该继承IBaseView
 * 
 */
public interface IBaseView {
	void notifyToast(int arg);
	void notifyToast(String var);
	void notifyFinish();
	void notifyDismissDialog();
	void notifyShowDialog(String var);
	void notifyShowDialog(int resId);
}
