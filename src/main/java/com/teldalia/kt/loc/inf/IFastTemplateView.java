/*
 * Dialog and toast callbacks, plus one taking a selected position.
 */
package com.teldalia.kt.loc.inf;

public interface IFastTemplateView {
	void notifyShowDialog(String content);
	void notifyDismissDialog();
	void notifyToast(String content);
	void updateSelectTemplate(int position);

}
