/*
 * Shows one photo record taken from the launching Intent and reacts to its two function buttons.
 * readIntent must run first: it stores the ChatBean and the list position, or sends the view back
 * when no bean came. Type 0 only returns the position, so the calling list does the deletion. Type
 * 1 copies the picture file into Utils.IMAGE_SAVE and reports the outcome by toast.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.inf.IPhotoShowView;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 照片记录大图：删除交给列表处理（返回位置），保存则复制到 Utils.IMAGE_SAVE。
 * Function types: 0 delete, 1 save.
 */
public class PhotoShowPresenter {

    private Context context;
    private IPhotoShowView view;
    private ChatBean chatBean;
    private int position;

    public PhotoShowPresenter(Context context, IPhotoShowView view) {
        this.context = context;
        this.view = view;
    }

    public void readIntent(Intent intent) {
        chatBean = (ChatBean) intent.getSerializableExtra("chatbean");
        // The position defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position", 0);
        if (chatBean == null) {
            view.notify2Back();
            return;
        }
        view.updatePhotoView(chatBean.getPicFile(chatBean.getImei()));
    }

    public String getTitleText() {
        return chatBean != null ? chatBean.getTimeString() : "";
    }

    public void onFunctionClick(int type) {
        // Covers calls made before readIntent, or after it found no bean.
        if (chatBean == null) {
            return;
        }
        if (type == 0) {
            view.notify2BackByResult(position);
        } else if (type == 1) {
            // The name is IMG_ plus the record's time value, so saving the same record twice
            // writes the same file again.
            File target = new File(Utils.IMAGE_SAVE, "IMG_" + chatBean.getTime() + ".jpg");
            if (copyFile(chatBean.getPicFile(chatBean.getImei()), target)) {
                view.notifyToast(context.getString(R.string.operation_succ) + " " + target.getAbsolutePath());
            } else {
                view.notifyToast(context.getString(R.string.save_faild));
            }
        }
    }

    /**
     * Streams source into target in 8 KB chunks after creating target's parent directories. Any
     * exception, such as a missing source file, makes it return false.
     */
    private boolean copyFile(File source, File target) {
        try {
            // The mkdirs result is ignored; if the directory still doesn't exist, the
            // FileOutputStream constructor throws and false is returned.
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
