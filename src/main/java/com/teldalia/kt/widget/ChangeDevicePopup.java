/*
 * Popup window that lists the wearers held by the LoveSdk singleton, with an add-device footer row
 * below them. The list reads getWearers() live on every count, bind and click. Tapping a wearer
 * row or the footer dismisses the popup and then reports to the OnItemClick listener. Dismissal
 * also tells the IMainView to clear its display, at most once.
 */
package com.teldalia.kt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.mvp.IMainView;
import com.teldalia.kt.utils.Utils;

public class ChangeDevicePopup extends PopupWindow {
    private OnItemClick itemClickListener;
    private DeviceAdapter adapter;

    /**
     * Fallback head images, chosen by gender when LoveSdk.mHeadImgMap has no image for a wearer.
     */
    private Bitmap maleHeadBitmap;
    private Bitmap femaleHeadBitmap;
    private View footerView;

    /**
     * These callbacks fire after the popup has been dismissed.
     */
    public interface OnItemClick {
        void onDeviceSelected(Wearer wearer, int position);

        void onAddDeviceClick();
    }

    /**
     * Set to null after the first dismiss, so clearDisplay runs at most once even if dismiss is
     * called again.
     */
    private IMainView mainView = null;

    @Override
    public void dismiss() {
        super.dismiss();
        if (mainView != null) {
            mainView.clearDisplay();
        }
        mainView = null;
    }

    public ChangeDevicePopup(final Context context, Bitmap maleHead, Bitmap femaleHead, int width, IMainView mainView, final OnItemClick listener) {
        // Any exception during setup is swallowed, which may leave the popup without content or
        // size.
        try {
            if (mainView != null) {
                this.mainView = mainView;
            }
            itemClickListener = listener;

            this.maleHeadBitmap = maleHead;
            this.femaleHeadBitmap = femaleHead;

            adapter = new DeviceAdapter(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_device_list, null);
            ListView lv = (ListView) view.findViewById(R.id.deviceList);

            footerView = LayoutInflater.from(context).inflate(R.layout.layout_adddevice_footer, null);

            // The footer sits after the adapter rows, so its list position equals getCount().
            lv.addFooterView(footerView);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the footer ("add device") row reacts here
                    if (LoveSdk.getLoveSdk().getWearers().size() > 0) {

                        // With n wearers the footer is at position n; for example, three wearers
                        // occupy rows 0 to 2 and put the footer at 3.
                        if (position == LoveSdk.getLoveSdk().getWearers().size()) {
                            ChangeDevicePopup.this.dismiss();
                            listener.onAddDeviceClick();
                        }
                    } else {
                        // With no wearers the adapter still shows one placeholder row at 0, so the
                        // footer is at 1.
                        if (position == 1) {
                            ChangeDevicePopup.this.dismiss();
                            listener.onAddDeviceClick();
                        }
                    }
                }
            });

            setContentView(view);
            setWidth(width);
            // Height is fixed at 300 dp converted to pixels; the width comes from the caller.
            setHeight(Utils.dip2px(context, 300));
            // Focusable plus outside-touchable lets a touch outside the window, or the back key,
            // dismiss it.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
            setOutsideTouchable(true);
            update();
            // Color 0 gives a fully transparent background.
            setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {

        }
    }

    /**
     * Caches no data, so changes to the SDK's wearer list appear on the next bind.
     */
    private class DeviceAdapter extends BaseAdapter {
        private Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // Returns 1 when there are no wearers, so a placeholder row is shown above the footer.
            return LoveSdk.getLoveSdk().getWearers().size() == 0 ? 1 : LoveSdk.getLoveSdk().getWearers().size();
        }

        @Override
        public Object getItem(int position) {
            return LoveSdk.getLoveSdk().getWearers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new DeviceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_device_item, null);
                mHolder.nameView = (TextView) convertView.findViewById(R.id.device_child_name);

                mHolder.typeView = (TextView) convertView.findViewById(R.id.device_type_name);
                mHolder.headImageView = (ImageView) convertView.findViewById(R.id.circle_head_Img);
                mHolder.typeImageView = (ImageView) convertView.findViewById(R.id.device_type_img);
                mHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.change_device_rl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (DeviceViewHolder) convertView.getTag();
            }

            if (LoveSdk.getLoveSdk().getWearers().size() > 0) {

                // A cached head image keyed by wearer id takes precedence; otherwise gender 1 gets
                // the male default and any other value gets the female one.
                if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getWearers().get(position).getWearerId()) != null) {
                    mHolder.headImageView.setImageBitmap(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getWearers().get(position).getWearerId()));
                } else {
                    if (LoveSdk.getLoveSdk().getWearers().get(position).gender == 1) {
                        mHolder.headImageView.setImageBitmap(maleHeadBitmap);
                    } else {
                        mHolder.headImageView.setImageBitmap(femaleHeadBitmap);
                    }

                }

                // The model is looked up by the wearer's IMEI and lower-cased before matching, and
                // one model code is replaced with a display name.
                String typeStr = LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().getWearers().get(position).imei).toLowerCase();
                if (typeStr.equals("s22")) {
                    typeStr = "Haipainoble S22";
                }
                mHolder.typeView.setText(typeStr);
                mHolder.nameView.setText(LoveSdk.getLoveSdk().getWearers().get(position).getWearerName());
            } else {
                // Placeholder row: it shows the male head image and the tracker_text label.
                mHolder.headImageView.setImageBitmap(maleHeadBitmap);
                mHolder.nameView.setText(R.string.tracker_text);
            }

            // A new listener is set on every bind and captures this position. It dismisses first
            // and reports a selection only when wearers exist, so tapping the placeholder row just
            // closes the popup.
            mHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeDevicePopup.this.dismiss();
                    if (LoveSdk.getLoveSdk().getWearers().size() > 0)
                        itemClickListener.onDeviceSelected(LoveSdk.getLoveSdk().getWearers().get(position), position);

                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's views and is stored as that row's tag, so recycled rows skip findViewById.
     */
    static class DeviceViewHolder {
        ImageView headImageView;
        TextView nameView;
        TextView typeView;
        ImageView typeImageView;
        RelativeLayout rootLayout;
    }
}
