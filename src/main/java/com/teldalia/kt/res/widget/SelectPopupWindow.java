/*
 * Builds a bottom menu popup from layout_bottommenu whose title shows a resource string followed
 * by name. The edit and delete entries both call the caller's listener, which has to tell them
 * apart by view id and dismiss the popup itself. Cancel and a release above the menu panel dismiss
 * the popup here.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldalia.kt.loc.R;

public class SelectPopupWindow extends PopupWindow {

    private TextView mBtnAdd;
    private TextView mBtnCancel;// 取消

    private View mBtnEdit,mBtnDele ;
    private View mMenuView;
    private Context mContext;

    public SelectPopupWindow(Context context, OnClickListener itemsOnClick, String name) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_bottommenu, null);
        mBtnAdd = (TextView) mMenuView.findViewById(R.id.btommenu_btn_name);
        // The prefix comes from resources and name is appended directly after it, with nothing
        // between them.
        mBtnAdd.setText(mContext.getString(R.string.love_area_name)+name);
        mBtnEdit = (TextView) mMenuView.findViewById(R.id.btommenu_btn_edit);
        mBtnDele = (TextView) mMenuView.findViewById(R.id.btommenu_btn_deleted);
        mBtnCancel = (TextView) mMenuView.findViewById(R.id.btommenu_btn_cancel);

        mBtnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Edit and delete share one listener and do not dismiss the window on their own.
        mBtnEdit.setOnClickListener(itemsOnClick);
        mBtnDele.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A translucent black fill behind the menu dims the area above the panel.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the btommenu_ll panel, in mMenuView coordinates, marks where the menu
                // starts; a release above it counts as a tap on the dimmed area.
                int height = mMenuView.findViewById(R.id.btommenu_ll).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, down and move included, so only the up
                // event decides dismissal.
                return true;
            }
        });
    }

}
