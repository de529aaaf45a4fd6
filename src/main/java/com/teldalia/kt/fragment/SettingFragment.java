/*
 * Shows the layout_setting screen. The fragment only inflates that layout and holds no state or
 * logic of its own.
 */
package com.teldalia.kt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldalia.kt.R;

public class SettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_setting, container, false);
    }
}
