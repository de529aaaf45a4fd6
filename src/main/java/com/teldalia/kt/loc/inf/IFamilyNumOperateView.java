/*
 * Extends IBaseView; notifyToBack carries an Intent, and the edit callbacks carry values and
 * positions.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

public interface IFamilyNumOperateView extends IBaseView{
	//返回动作
	void notifyToBack(Intent data);
	//更新adapter
	void updateImgAdapter();
	//从fragment回调回来，更新家庭号码1属性
	void notifyEditFamilyNum2Property(String familyNum, int posi);
	//从fragment回调回来，更新昵称1属性
	void notifyEditFamilyName3Property(String name);
	//更新adapter，并转到昵称编辑
	void notifyEditFamilyName4Property(String name, int posi);

}
