/*
 * Uploads an image file as a multipart POST on a new background thread and reports the outcome to
 * the caller's Handler. A success message carries UPLOADSUCESS and the "master" URL taken from the
 * first "data" entry of the JSON reply. Any other outcome sends UPLOADFAIL with an empty string.
 */
package com.teldalia.kt.res.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadUtil {

	public static final int UPLOADSUCESS = 0;
	public static final int UPLOADFAIL = 1;

	/**
	 * A null filePath ends the thread without sending any message. Success needs HTTP 200, a
	 * non-empty body and a JSON "code" of "success". A parse error or a missing "data" array is
	 * swallowed by the inner catch and falls through to UPLOADFAIL.
	 */
	public static void uploadPic(final String filePath, final String requestURL, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				if (filePath != null) {
					try {
						MultipartEntity entity = new MultipartEntity();
						File file = new File(filePath);
						entity.addPart("file", new FileBody(file));
						entity.addPart("needThumbnail", new StringBody("false"));
						entity.addPart("uploadFileName", new StringBody(file.getName()));
						// The id part comes from the LoveSdk uuid.
						entity.addPart("id", new StringBody(LoveSdk.getLoveSdk().getUuid()));
						entity.addPart("teminalType", new StringBody("app"));
						entity.addPart("fileType", new StringBody("image"));
						entity.addPart("locale", new StringBody("zh-CN"));

						HttpPost post = new HttpPost(requestURL);
						post.setEntity(entity);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(post);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity1 = response.getEntity();
							if (entity1 != null) {
								String result = EntityUtils.toString(entity1, HTTP.UTF_8);
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject json = new JSONObject(result);
										if (json.optString("code").equals("success")) {
											JSONArray arrays = json.optJSONArray("data");
											JSONObject json1 = arrays.optJSONObject(0);
											String picUrl = json1.optString("master");
											handler.obtainMessage(UPLOADSUCESS, 0, 0, picUrl).sendToTarget();
											// Returning here skips the UPLOADFAIL message below,
											// so the handler gets exactly one message.
											return;
										}
									} catch (Exception ex) {
									}
								}
							}
						}
						handler.obtainMessage(UPLOADFAIL, 0, 0, "").sendToTarget();
					} catch (Throwable e) {
						e.printStackTrace();
						handler.obtainMessage(UPLOADFAIL, 0, 0, "").sendToTarget();
					}
				}
			}
		}).start();
	}

}
