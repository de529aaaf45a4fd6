/*
 * Adapts a list of face image file paths to a grid or list. Each cell is an ImageView of 48 dp
 * square that Glide fills from the file at that path, and getItem returns the path itself.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldalia.kt.utils.ViewUtils;

import java.io.File;
import java.util.List;

/**
 * 一页表情：每项为表情图片文件的路径，getItem 返回该路径。
 */
public class FaceAdapter extends BaseAdapter {

    private Context context;
    private List<String> faces;

    public FaceAdapter(Context context, List<String> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public String getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView faceView;
        // A recycled view is reused as it is. Only a new one gets the fixed 48 dp size and
        // FIT_CENTER scaling.
        if (convertView == null) {
            faceView = new ImageView(context);
            int size = ViewUtils.dpToPx(context, 48);
            // AbsListView.LayoutParams is needed because the parent is an AbsListView such as a
            // GridView.
            faceView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            faceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            faceView = (ImageView) convertView;
        }
        // The image is reloaded on every bind, so a recycled view shows the new face rather than
        // the old one.
        Glide.with(context).load(new File(faces.get(position))).into(faceView);
        return faceView;
    }
}
