/*
 * Stores an on/off photo-location flag for each wearer in shared preferences and mirrors it on a
 * view. refreshState reads the current wearer's imei, loads the flag stored under a key built from
 * that imei, and pushes it to the view. toggle flips the flag, saves it under the same key, and
 * asks the view to swap the switch image and show a success toast. refreshState must run before
 * toggle so that imei is set. After detach drops the context and view, none of the other methods
 * should be called.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IPhotoLocView;
import com.teldalia.kt.utils.Utils;

public class PhotoLocPresenter {
    private boolean photoLocOn = false;
    private Context context;
    private IPhotoLocView view;
    private Wearer wearer;
    String imei;

    private SharedPreferences prefs;

    public PhotoLocPresenter(Context context, IPhotoLocView v) {
        this.context = context;
        view = v;
    }

    public void refreshState() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        imei = wearer != null ? wearer.imei : "";
        photoLocOn = Utils.getBooleanSharedPreferences(context, "key_photoloc_on_" + imei, 0);
        view.updateLocOnState(photoLocOn);
    }

    /**
     * 点击开关 切换并保存开关状态
     */
    public void toggle() {
        if (!photoLocOn) {
            saveState(true);
            view.updatePhotoLocOnoff(R.drawable.kaiguan_kai);
            photoLocOn = true;
            view.notifyToast(context.getString(R.string.operation_succ));
        } else {
            saveState(false);
            view.updatePhotoLocOnoff(R.drawable.kaiguan_guan);
            photoLocOn = false;
            view.notifyToast(context.getString(R.string.operation_succ));
        }

    }

    /**
     * 保存数据
     */
    public void saveState(boolean on) {
        // The key uses the imei captured by the last refreshState, so if the wearer changes
        // without a refresh, the flag is written under the old wearer's key.
        Utils.setSharedPreferencesAll(context, on, "key_photoloc_on_" + imei, 0);
    }

    public void detach() {
        context = null;
        view = null;
    }
}
