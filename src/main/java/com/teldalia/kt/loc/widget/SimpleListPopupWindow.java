/*
 * Shows a list of strings in a focusable 220 by 90 dp popup; tapping a row passes that row's
 * string to OnItemClick and then closes the popup.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.SimpleAdapter;
import com.teldalia.kt.utils.Utils;

import java.util.List;

/**
 * 通用的简单列表弹窗
 */
public class SimpleListPopupWindow extends PopupWindow {

    private SimpleAdapter adapter;
    private List<String> items;

    /**
     * All setup happens in the constructor; the items list is kept by reference, so clicks read
     * the same list the adapter shows.
     */
    public SimpleListPopupWindow(final Context context, List<String> items, final OnItemClick listener) {
        try {
            this.items = items;
            adapter = new SimpleAdapter(context, this.items);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_simple_list, null);
            ListView listView = (ListView) view.findViewById(R.id.simple_list);
            listView.setAdapter(adapter);
            this.setContentView(view);

            this.setWidth(Utils.dip2px(context, 220));
            this.setHeight(Utils.dip2px(context, 90));
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.update();

            // A fully transparent background, so only the inflated layout's own drawing shows.
            ColorDrawable drawable = new ColorDrawable(0x00000000);
            this.setBackgroundDrawable(drawable);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position indexes the list given to the adapter, so the callback gets the
                    // tapped row's text; the popup closes after the listener returns.
                    String type = SimpleListPopupWindow.this.items.get(position);
                    listener.onItemClick(type);
                    SimpleListPopupWindow.this.dismiss();
                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Receives the tapped row's text, which the parameter calls id.
     */
    public interface OnItemClick {
        void onItemClick(String id);
    }
}
