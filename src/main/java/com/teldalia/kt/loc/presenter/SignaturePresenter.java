/*
 * Gets the signature image bytes from the view and returns them to the caller in an Intent under
 * the key "picBytes". When cleared is set, an empty array is sent in place of the image.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.loc.inf.ISignatureView;

import java.io.ByteArrayOutputStream;

public class SignaturePresenter {
	private ISignatureView view;
	private Context context;
	
	private boolean cleared = false;
	
	public SignaturePresenter(Context context, ISignatureView view) {
		this.context = context;
		this.view = view;
	}
	
	public void sendSignature() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The view writes the image into the stream, and its bytes are read after this call
		// returns.
		view.updateSbView(bos);

		byte[] picBytes = bos.toByteArray();
		if(cleared) { //如果是清空情况下，返回byte长度为0的byte数组
			picBytes = new byte[0];
		}
		Intent data = new Intent();
		data.putExtra("picBytes", picBytes);

		view.notifyToBack(data);
	}

	public void release() {
		context = null;
		view = null;
	}
}
