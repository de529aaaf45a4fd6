/*
 * Base activity that gives subclasses a shared title bar. The setContentView variants request the
 * window's custom-title feature before the content is set, install a title layout afterwards,
 * record screen density and then run init. init lays a shadow over the content frame and looks up
 * the title bar views into protected fields. Subclasses drive the bar through those fields and
 * helpers such as setTitle, setRightButton and setLeftViewName, and through the start/stop title
 * progress pair, which saves and restores the center view's drawables. Clicks on the back view end
 * in onBackEvent, which finishes the activity.
 */
package com.teldalia.kt.loc.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

public class CustomTitleBarActivity extends BaseActivity {

	/**
	 * Clicks go through onBackEvent, so an override of that method changes what the back view
	 * does.
	 */
	protected View.OnClickListener onBackListeger = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackEvent();
		}
	};

    protected TextView leftView;
    protected TextView rightViewText;
    protected TextView centerView;

	protected TextView ivTitleBtnRightTText;

    protected ImageView mLeftImageView;
    protected ImageView mRightImageView;
    protected ImageView mCenterImageView;
    protected ImageView mImageArrow;
    protected RelativeLayout rlCommenTitle;
    protected ViewGroup vg;

	protected TextView date_info_title;
	protected ImageView line_bt_img;
	protected LinearLayout mTitlelLayout;
	protected ImageView notice_point_img;
	/**
	 * Screen density in pixels per density-independent pixel, set by the setContentView variants
	 * before init; it stays 0 until one of them runs.
	 */
	protected float mDensity;
	protected ImageView ivTitleImageName;

    @Override
    public void setContentView(int layoutResID) {

		// Android rejects feature requests once content is added, so requestWindowFeature comes
		// first and setFeatureInt comes after super.setContentView. Phones get custom_phone_title,
		// other devices custom_commen_title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(layoutResID);
     	if (Utils.isPhone) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_phone_title);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_commen_title);
		}


	    //获取屏幕密度
		mDensity = getResources().getDisplayMetrics().density;

        init(getIntent());
    }
    
    /**
     * With custom_title false the title is switched off and init is skipped, so the title bar
     * fields stay null and helpers such as setRightButton would throw. The true branch always uses
     * custom_commen_title, with no phone check.
     */
    public void setContentView(View view, boolean custom_title) {
		//获取屏幕密度
		mDensity = getResources().getDisplayMetrics().density;
    	if(custom_title) {
    		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    		super.setContentView(view);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_commen_title);
    		init(getIntent());
    	} else {
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		super.setContentView(view);
    	}
    }
    
    @Override
    public void setContentView(View view) {
    	// A plain view always takes the custom-title branch.
    	setContentView(view, true);
    }

    /**
     * Set the content view to another resource, but disable background.
     */
    public void setContentViewNoBackground(int layoutResID) {
        setContentView(layoutResID);
        getWindow().setBackgroundDrawable(null);
    }

    public void setContentViewNoTitle(int layoutResID) {
		//获取屏幕密度
		mDensity = getResources().getDisplayMetrics().density;

        // init still runs here and dereferences the left image view, so this layout must itself
        // contain ivTitleBtnLeftButton.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(layoutResID);
        init(getIntent());
    }

    /**
     * Sets the header shadow as the content frame's foreground on every call. Then, while leftView
     * is null, it looks up the title views in a fixed order and applies the intent's leftViewText
     * extra.
     */
    private void init(Intent intent) {

		FrameLayout decorView = (FrameLayout) findViewById(android.R.id.content);
		Drawable shadow = getResources().getDrawable(R.drawable.header_bar_shadow);
		decorView.setForeground(shadow);

        if(leftView == null) {

	        vg = (ViewGroup)findViewById(R.id.rlCommenTitle);
	        setLayerType(vg);
	        // initialize the title bar views only once
	        onCreateLeftImageView();
	        onCreateDataView();
	        onCreateCenterView();
	        onCreateImageArrowView();
            onCreateRightImageView();
	        onCreateRightView();

	        setLeftViewName(intent);
        }
    }
    
	@Override
	public void setTitle(CharSequence title) {

		// With no center view, neither the bar text nor the window title changes.
		if (centerView != null && centerView instanceof TextView) {
			centerView.setText(title);
			super.setTitle(title);
		}
	}

    /**
     * 设置头部的描述信息，以及界面的title
     * @param title 头部标题文本信息
     * @param activityTitle 页面的标题
     */
    public void setTitle(CharSequence title,String activityTitle){
        if (centerView != null && centerView instanceof TextView) {
            centerView.setText(title);
            super.setTitle(activityTitle);
        }
    }

	/**
	 * Returns null when there is no center view or it holds no text.
	 */
	public String getTextTitle()
	{
		String text = null;
		if(centerView != null && (centerView instanceof TextView))
		{
			CharSequence cs = centerView.getText();
			if(cs != null)
			{
				text = cs.toString();
			}
		}

		return text;
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the id and goes through the overriding setTitle(CharSequence), so the bar text
		// is updated as well.
		setTitle(getString(titleId));
	}

	public void setImageTitle(int id){
		// The view is looked up on each call, so the layout in use must contain ivTitleImageName.
		mCenterImageView = (ImageView) findViewById(R.id.ivTitleImageName);
		mCenterImageView.setVisibility(View.VISIBLE);
		mCenterImageView.setImageResource(id);
	}

	protected View onCreateDataView() {

		date_info_title = (TextView) findViewById(R.id.date_info_title);
        setLayerType(date_info_title);
		return line_bt_img;
	}

	protected View onCreateLeftView() {
		leftView = (TextView) findViewById(R.id.ivTitleBtnLeft);
        leftView.setOnClickListener(onBackListeger);
        leftView.setVisibility(View.VISIBLE);
		leftView.setText(R.string.btn_back);
        setLayerType(leftView);
		return leftView;
	}

    protected View onCreateLeftImageView() {
        mLeftImageView = (ImageView) findViewById(R.id.ivTitleBtnLeftButton);
        mLeftImageView.setVisibility(View.VISIBLE);
        setLayerType(mLeftImageView);
        return leftView;
    }

    protected void setLeftViewName(Intent intent) {
		// Leaves the text as it is when there is no left view, intent or extras; a missing
		// leftViewText extra falls back to the btn_back string.
		if (leftView != null && leftView instanceof TextView && intent != null && intent.getExtras() != null) {
			String txtLeft = intent.getExtras().getString("leftViewText");
			if(txtLeft == null)
				txtLeft = getString(R.string.btn_back);
			leftView.setText(txtLeft);
		}
	}
    
    protected void setLeftViewName(int res) {
        if (leftView != null && leftView instanceof TextView) {
            String txtLeft = getString(res);
            // An empty resource string also falls back to btn_back.
            if(txtLeft == null || "".equals(txtLeft))
                txtLeft = getString(R.string.btn_back);
            leftView.setText(txtLeft);
        }
    }

    protected View onCreateImageArrowView() {
        mImageArrow = (ImageView) findViewById(R.id.img_arrow);
        return mImageArrow;
    }

	@Override
	protected boolean onBackEvent() {
		finish();
		return false;
	}

	protected View onCreateCenterView() {

        mTitlelLayout = (LinearLayout) findViewById(R.id.title_layout);

		rlCommenTitle = (RelativeLayout) findViewById(R.id.rlCommenTitle);

        centerView = (TextView) findViewById(R.id.ivTitleName);
        return centerView;
	}


	protected View onCreateRightImageView() {
		mRightImageView = (ImageView) findViewById(R.id.ivTitleBtnRightButton);
	    setLayerType(mRightImageView);
		return mRightImageView;
	}
	protected View onCreateRightView() {
		rightViewText = (TextView) findViewById(R.id.ivTitleBtnRightText);
		ivTitleBtnRightTText = (TextView) findViewById(R.id.ivTitleBtnRightTText);
        setLayerType(rightViewText);
		return rightViewText;
	}

	protected void setRightButton(int textId, View.OnClickListener listener) {
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(textId);
		rightViewText.setEnabled(true);
		if (listener != null) {
			rightViewText.setOnClickListener(listener);
		}
	}
	protected void setRightButton(final View.OnClickListener listener) {
		mRightImageView.setVisibility(View.VISIBLE);
		mRightImageView.setEnabled(true);
		if (listener != null) {
			mRightImageView.setOnClickListener(listener);
		}
	}

	/**
	 * Software layer type, applied to views through reflection in setLayerType.
	 */
	public static final int LAYER_TYPE_SOFTWARE = 1;

	public static void setLayerType(View view) {
		// View.setLayerType exists only from API 11, hence the check above 10. It is called by
		// reflection with type 1, the software layer, and any exception is swallowed, so the view
		// keeps its layer type. A null view is ignored.
		if (view != null && Build.VERSION.SDK_INT > 10) {
			try {
				view.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(view, LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected String setLastActivityName() {
		// Falls back to the btn_back string when the center view is missing or its text is empty.
		if (centerView != null && centerView.getText() != null && centerView.getText().length() != 0)
			return centerView.getText().toString();
		return getString(R.string.btn_back);
	}
	
	@TargetApi(11)
	public void removeWebViewLayerType()
	{
		// Only on API 16 is the title container's layer reset to none; vg is assigned in init, so
		// init must have run first.
		if(Build.VERSION.SDK_INT == 16)
		{
			vg.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}
	
	private Drawable titleProgressDrawable;
	private Drawable[] mOldDrawables;
	private int mOldPadding;
	
	/**
	 * Returns false and does nothing while progress is already running, and true once started. It
	 * needs centerView, and the drawable must implement Animatable or the cast throws.
	 */
	protected boolean startTitleProgress() {
		// Runs only while titleProgressDrawable is null; the drawable is created here before it is
		// passed to setCompound and cast to Animatable.
		if(titleProgressDrawable == null) {
			titleProgressDrawable = getResources().getDrawable(android.R.drawable.ic_popup_sync);
			// Saves the current drawables and padding for stopTitleProgress. The sync icon
			// replaces slot 0 (left) while top, right and bottom stay; the padding of 10 is in raw
			// pixels.
			mOldDrawables = centerView.getCompoundDrawables();
	    	mOldPadding = centerView.getCompoundDrawablePadding();
	    	centerView.setCompoundDrawablePadding(10);

	    	centerView.setCompoundDrawablesWithIntrinsicBounds(titleProgressDrawable, mOldDrawables[1], mOldDrawables[2],
				mOldDrawables[3]);
	    
	    	((Animatable) titleProgressDrawable).start();
	    	return true;
		}
		return false;
	}
	
	/**
	 * Stops the animation and restores the saved padding and all four drawables. Returns false
	 * when nothing is running, so extra calls have no effect.
	 */
	protected boolean stopTitleProgress() {
		if(titleProgressDrawable != null) {
			((Animatable) titleProgressDrawable).stop();
			titleProgressDrawable = null;
	    
	    	centerView.setCompoundDrawablePadding(mOldPadding);
	    	centerView.setCompoundDrawablesWithIntrinsicBounds(mOldDrawables[0], mOldDrawables[1], mOldDrawables[2],
				mOldDrawables[3]);
			return true;
		}
		return false;
	}

	public void notifyShowDialog(String message) {
		// TextUtils.isEmpty treats null and "" alike, so both show the common_loading string.
		showProgressDlg(TextUtils.isEmpty(message)? getString(R.string.common_loading):message);
	}

	public void notifyShowDialog(int resId) {
		showProgressDlg(getString(resId));
	}

	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	public void notifyToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void notifyToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	public void notifyFinish() {
		finish();
	}
}
