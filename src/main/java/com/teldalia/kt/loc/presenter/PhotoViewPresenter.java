/*
 * Shows a chat picture taken from the launching Bundle and handles delete and save. readExtras
 * must run first; a null Bundle or a missing bean sends the view back. Delete asks
 * LoveAroundDataBase to remove the message. Its success callback then deletes the picture file and
 * returns the message id to the chat screen, while its error callback only shows a toast. Save
 * copies the picture into Utils.IMAGE_SAVE.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.os.Bundle;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IPhotoView;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天图片大图：删除该条消息（数据库和图片文件）并把 id 返回聊天界面，或保存到 Utils.IMAGE_SAVE。
 * Function types: 0 delete, 1 save.
 */
public class PhotoViewPresenter {

    private Context context;
    private IPhotoView view;
    private ChatBean chatBean;

    public PhotoViewPresenter(Context context, IPhotoView view) {
        this.context = context;
        this.view = view;
    }

    public void readExtras(Bundle extras) {
        if (extras != null) {
            chatBean = (ChatBean) extras.getSerializable("chatbean");
        }
        if (chatBean == null) {
            view.notify2Back();
            return;
        }
        view.updatePhotoView(chatBean.getPicFile(chatBean.getImei()));
    }

    public void onFunctionClick(int type) {
        if (chatBean == null) {
            return;
        }
        // Resolved once and final so the database callback can still delete this file after the
        // record is gone.
        final File picFile = chatBean.getPicFile(chatBean.getImei());
        if (type == 0) {
            // The file is removed only in onChange, so a failed database delete leaves both the
            // record and the picture in place.
            LoveAroundDataBase.getInstance(context).deleteVoice(chatBean, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    // The boolean result of delete is ignored, so an already missing file still
                    // ends in notify2BackByResult.
                    picFile.delete();
                    view.notify2BackByResult(chatBean.getId());
                }

                @Override
                public void err(int... errorCode) {
                    view.notifyToast(context.getString(R.string.operation_faild));
                }
            });
        } else if (type == 1) {
            // The name is IMG_ plus the message time, so a second save of the same message targets
            // the same file.
            File target = new File(Utils.IMAGE_SAVE, "IMG_" + chatBean.getTime() + ".jpg");
            if (copyFile(picFile, target)) {
                view.notifyToast(context.getString(R.string.operation_succ) + " " + target.getAbsolutePath());
            } else {
                view.notifyToast(context.getString(R.string.save_faild));
            }
        }
    }

    /**
     * Copies in 8 KB chunks after creating the parent directories, and returns false on any
     * exception, including a source file that doesn't exist.
     */
    private boolean copyFile(File source, File target) {
        try {
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void release() {
        context = null;
        view = null;
    }
}
