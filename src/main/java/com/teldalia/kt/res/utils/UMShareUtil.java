/*
 * Wraps the Umeng social sharing SDK so a screen can share a web link or an image. The static
 * initPlatForm registers WeChat, QQ/Qzone and Sina Weibo app credentials in PlatformConfig, apart
 * from any instance. Each open method shows a share board first. Picking a platform starts a
 * second ShareAction for just that platform, bound to shareListener. shareListener shows a
 * progress dialog on start, closes it on error, cancel or result, and on result calls the static
 * OnMySnsPostListener if one is set.
 */
package com.teldalia.kt.res.utils;

import android.app.Activity;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.res.CustomProgressDialog;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;

/**
 * 第三方分享工具
 */
public class UMShareUtil {
	
	public static String appQQID = "YOUR_QQ_APP_ID";
	public static String appQQKey = "YOUR_QQ_APP_KEY";
	public static String appWXID = "YOUR_WEIXIN_APP_ID";
	public static String appWXSecret = "YOUR_WEIXIN_APP_SECRET";
	
	private Activity mActivity;
	public UMShareUtil(Activity activity) {
		mActivity = activity;
	}
	
	public static void initPlatForm() {
		PlatformConfig.setWeixin(appWXID, appWXSecret);
		PlatformConfig.setQQZone(appQQID, appQQKey);
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
	}
	
	/**
	 * This is static, so every UMShareUtil instance shares it, and setMyDialogListener on any
	 * instance replaces it for all of them.
	 */
	private static OnMySnsPostListener mOnMySnsPostListener;
	public static interface OnMySnsPostListener {
		public void doShare();
	}

	private UMShareListener shareListener = new UMShareListener() {

		// Holds the dialog made by the latest onStart. If the activity is null or finishing, no
		// new dialog is built and the previous one (or null) is passed to safeShowDialog.
		private CustomProgressDialog dialog;
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SocializeUtils.safeCloseDialog(dialog);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(dialog);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(dialog);
			if (mOnMySnsPostListener != null) {
				mOnMySnsPostListener.doShare();
			}
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			if (mActivity != null && !mActivity.isFinishing()) {
				dialog = new CustomProgressDialog(mActivity);
				dialog.createDialog(R.drawable.refresh_normal);
				dialog.setMessage(mActivity.getString(R.string.common_loading));
			}
			SocializeUtils.safeShowDialog(dialog);
		}
	};

	public void setMyDialogListener(OnMySnsPostListener mlistener) {
		mOnMySnsPostListener = mlistener;
	}
	
	/**
	 * The UMWeb is built once and kept final so the board callback can reuse it. Nothing is sent
	 * until the user picks WeChat, WeChat Moments, QQ or Qzone on the board.
	 */
	public void openShare(final String title, final String description, final String url, final UMImage umImage) {
		 final UMWeb web = new UMWeb(url);
		 web.setTitle(title);//标题
		 web.setThumb(umImage);  //缩略图
		 web.setDescription(description);//描述
		 new ShareAction(mActivity).withMedia(web)
				 .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						 SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
			.setShareboardclickCallback(new ShareBoardlistener() {
				@Override
				public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
					new ShareAction(mActivity).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
				}
			}).open();
	 }

	/**
	 * The board offers only WeChat and QQ. The share that follows sends the app name as text along
	 * with the image.
	 */
	public void openQRCodeShare(final UMImage umImage) {
		new ShareAction(mActivity).withMedia(umImage)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						new ShareAction(mActivity).withText(mActivity.getString(R.string.app_name)).withMedia(umImage).setPlatform(share_media).setCallback(shareListener).share();
					}
				}).open();
	}
}
