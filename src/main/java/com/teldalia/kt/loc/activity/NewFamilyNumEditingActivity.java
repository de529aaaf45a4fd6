/*
 * Runs the screen for editing one family number entry: a name field, a number field and a grid of
 * relation pictures. The activity keeps no entry data of its own and hands picture taps, save and
 * back to NewFamilyNumEditingPresenter. The presenter answers through the INewFamilyNumEditingView
 * callbacks below, which fill the fields, show toasts, refresh the grid or finish with a result.
 * The adapter asks the presenter for each cell's background and badge, so the presenter must exist
 * while the grid is drawn.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.Constant;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.INewFamilyNumEditingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.NewFamilyNumEditingPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.MyDialog.OnMyDialogListener;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**********************************************
         * 类描述:家庭号码编辑界面
	 *******************************************/

public class NewFamilyNumEditingActivity extends CustomTitleBarActivity implements OnClickListener , INewFamilyNumEditingView , OnMyDialogListener{

	private GridView mGridview;// 图片GridView
	private imgAdapter imgAdapter;
	private EditText mEditFamilyNum;
	private EditText mEditFamilyName;
	private MyDialog mEditHintDialog;
	private NewFamilyNumEditingPresenter newFamilyNumEditingPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_familynumlists);
		// Built before findView, because the grid adapter and the item listener set up there call
		// into this presenter.
		newFamilyNumEditingPresenter = new NewFamilyNumEditingPresenter(this.getApplicationContext(), this);
		findView();
		// Runs after findView, so the edit fields and the adapter exist before the presenter's
		// view callbacks can reach them.
		newFamilyNumEditingPresenter.loadState(this.getIntent().getExtras());
		// Adds this screen to the shared activity list; onDestroy removes it again.
		AppUtils.activityS.add(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		//友盟
		MobclickAgent.onPageStart("FNE");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd("FNE");
		MobclickAgent.onPause(this);
	}
	/**
	 * 界面初始化
	 */
	private void findView(){
		// 自定义的title
		setTitle(getString(R.string.set_familynum_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(R.string.btn_ok));
		rightViewText.setOnClickListener(this);
		mEditFamilyName = (EditText) findViewById(R.id.ed_new_fn_edit_name);
		/**************************************************************
		 *  此处根据版本和地图类型来设置编辑字符的个数
		 ***************************************************************/
		// 如果是国外版本或者地图类型为1
		int type = Utils.getIntSharedPreferences(NewFamilyNumEditingActivity.this, "key_maptype" , 0 ,SocketManager.loginMethod);
		if(Utils.IS_FOREIGN_VERSION || type == 1)
			mEditFamilyName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_EN) }); //用户自定义姓名外文最长为20
		else
			mEditFamilyName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_ZH) });
		mEditFamilyNum = (EditText)findViewById(R.id.ed_new_fn_edit_num);
		// gridView
		mGridview = (GridView)findViewById(R.id.new_fn_edit_gridview);
		// A transparent selector keeps the grid from drawing its own press highlight; cell colours
		// come only from the adapter.
		mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选中的时候透明，不影响点击滑动。
		imgAdapter = new imgAdapter(NewFamilyNumEditingActivity.this);
		mGridview.setAdapter(imgAdapter);
		mGridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped position and the number of grid children laid out right now;
				// the presenter decides what the selection becomes.
				newFamilyNumEditingPresenter.selectPicId(position , mGridview.getChildCount());
			}
		});
		//监听输入的联系人
		mEditFamilyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a non-blank trimmed name is checked. A failed pattern check only shows a
				// toast; the text is kept and saving is not blocked here.
				if(s.toString().trim() != null && s.toString().trim() !="" && s.toString().trim().length() > 0){
					if(!RegExp.StringEditRegExp(s.toString().trim())){
						Toast.makeText(NewFamilyNumEditingActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			// Both fields are trimmed first. The presenter judges the values and reports back
			// through notifyToast or notifyToBack.
			newFamilyNumEditingPresenter.save(mEditFamilyName.getText().toString().trim() ,mEditFamilyNum.getText().toString().trim() );
		}else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}

	}
	/**
	 * 有修改时弹出对话框提示，否则直接退出
	 */
	private void toBack(){
		// The dialog appears only when the presenter reports that the trimmed values differ from
		// the loaded state. This activity is the dialog listener, so doOk and doCancel handle its
		// buttons.
		if(newFamilyNumEditingPresenter.hasChanges(mEditFamilyName.getText().toString().trim() , mEditFamilyNum.getText().toString().trim())){
			mEditHintDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title),getString(R.string.set_familynum_hint4));
			mEditHintDialog.setMyDialogListener(this);
			mEditHintDialog.show();
		}else{
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips super.onKeyDown, so toBack replaces the default back handling. Other
		// keys fall through to the superclass.
		boolean flag = false;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void notifyShowDialog(String content) {

	}

	@Override
	public void notifyDismissDialog() {

	}


	@Override
	public void notifyToast(String content) {
		Toast.makeText(this, content , Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyToBack(Intent intent) {
		// Hands the presenter-built intent to the caller with RESULT_OK before closing.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	@Override
	public void updateImgAdapter() {
		imgAdapter.notifyDataSetChanged();
	}
	@Override
	public void notifyEditFamilyName3Property(String familyName) {
		// Locks the name: it is shown in gray and made uneditable.
		mEditFamilyName.setText(familyName);
		mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
		mEditFamilyName.setEnabled(false);
	}
	@Override
	public void notifyEditFamilyName4Property(String familyName, int selection) {
		// setSelection needs an index no greater than the new text's length, or Android throws.
		mEditFamilyName.setText(familyName);
		mEditFamilyName.setSelection(selection);
		mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
		mEditFamilyName.setEnabled(true);
	}
	@Override
	public void notifyEditFamilyNum2Property(String familyNum , int selection) {
		// The same range rule applies: selection must lie between 0 and familyNum's length.
		mEditFamilyNum.setText(familyNum);
		mEditFamilyNum.setSelection(selection);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release the field is cleared, so nothing else in this activity should reach the
		// presenter.
		newFamilyNumEditingPresenter.release();
		newFamilyNumEditingPresenter = null;
		AppUtils.activityS.remove(this);
	}
	/************************************************
	 * 类说明：图片项的视图缓存
	 *
	 ************************************************/
	static class ViewHolder {
		/**
		 * Caches the cell's views in the row's tag, so recycled cells skip findViewById.
		 */
		RelativeLayout itemRL;
		ImageView itemIcon1;
		ImageView itemIcon2;
		TextView itemName;
	}
	/**
	 * 图片Adapter
	 */
	public class imgAdapter extends BaseAdapter {
		/**
		 * Cells are addressed only by position: getItem returns null and getItemId returns 0, so
		 * the presenter is the source of per-cell state.
		 */
		private Context mContext;
		private LayoutInflater inflater;// 视图容器

		public imgAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// One cell for each entry in RelationData.imageId1.
			return RelationData.imageId1.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// A new cell is inflated only when no recycled view is offered; otherwise the holder
			// is read back from the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				// 获得容器
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item,
						null);
				// 对单个图片区域的布局进行处理
				holder.itemRL = (RelativeLayout)convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);// 图片布局
				holder.itemIcon1 = (ImageView)convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);// 左侧图片区域
				holder.itemIcon2 = (ImageView)convertView.findViewById(R.id.relation_dialog_item_icon2);// 右侧图片区域
				// The right icon and the name are hidden when the cell is created; getView below
				// toggles the right icon for each position.
				holder.itemIcon2.setVisibility(View.GONE);
				holder.itemName = (TextView)convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);// 右侧文字区域
				holder.itemName.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background is set on every call, recycled or not, so a reused cell never keeps
			// another position's colour.
			holder.itemRL.setBackgroundResource(newFamilyNumEditingPresenter.getColor(position));

			//前6项中已被占用的关系，显示右上角小图
			holder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);
			// The corner badge is possible only for positions 0 to 5 that the presenter reports as
			// taken. The else branch hides it again, because a recycled cell may still have it
			// shown; for example, a cell reused from position 2 for position 8 would otherwise
			// keep its badge.
			if(position < 6 && newFamilyNumEditingPresenter.isRelationNameTaken(position)){
				holder.itemIcon2.setVisibility(View.VISIBLE);
			}else{
				holder.itemIcon2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
    /**
     * 点击Dialog的确定按钮，即放弃编辑的操作，回退
     * */
	@Override
	public void doOk() {
		// Dismisses only a dialog that is still showing, then closes and drops the edits.
		if(mEditHintDialog != null && mEditHintDialog.isShowing()){
			mEditHintDialog.dismiss();
			}
		this.finish();
	}
	/**
     * 点击Dialog的取消按钮，关闭此编辑Dialog，留在当前界面
     * */
	@Override
	public void doCancel() {
		// Closes the dialog only; the screen and the typed values stay.
		if(mEditHintDialog != null && mEditHintDialog.isShowing()){
			mEditHintDialog.dismiss();
			}
	}

}
