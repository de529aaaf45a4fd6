package com.teldalia.kt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;

public class HomeFragment1 extends Fragment implements View.OnClickListener,MainActivity.INotifyAdapterChange {
    private View rootView;
    private TextView rightText;
    private ImageView rightIcon;
    private ImageView headImage;
    private ImageView leftIcon;
    private TextView childNameText;
    private TextView typeNameText;
    private String mobile = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_home, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        ((ImageView) rootView.findViewById(R.id.ivTitleBtnLeftButton)).setVisibility(View.GONE);
        TextView title = (TextView) rootView.findViewById(R.id.ivTitleName);
        title.setText(R.string.app_name);
        rightText = (TextView) rootView.findViewById(R.id.ivTitleBtnRightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.login_ok));
        rightIcon = (ImageView) rootView.findViewById(R.id.ivTitleBtnRightButton);
        rightIcon.setImageResource(R.drawable.ic_chat);
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        headImage = (ImageView) rootView.findViewById(R.id.circle_head_Img);
        childNameText = (TextView) rootView.findViewById(R.id.device_child_name);
        typeNameText = (TextView) rootView.findViewById(R.id.device_type_name);


    }


    @Override
    public void onDataChanged() {

    }

    @Override
    public void onClick(View v) {

    }
}
