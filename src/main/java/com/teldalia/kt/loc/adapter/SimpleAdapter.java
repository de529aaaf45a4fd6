/*
 * Shows a list of strings, one TextView per row, and reuses recycled rows through a holder stored
 * in the view's tag.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldalia.kt.loc.R;

import java.util.List;

public class SimpleAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public SimpleAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row keeps its holder in its tag, so findViewById runs only once per inflated
     * view.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        TextViewHolder holder;
        if (convertView == null) {
            holder = new TextViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_simple_text, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position));
        return convertView;
    }

    static class TextViewHolder {
        TextView nameView;
    }
}
