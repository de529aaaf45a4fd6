/*
 * Shows the user's friends list, lets each friend be renamed through a dialog, and lets friends be
 * deleted in an edit mode. BluFriendsPresenter loads and changes the data, then calls back through
 * the IBluFriendsView methods: notifyFriendView fills the adapter, and updateRightView leaves edit
 * mode. FRIENDS_ISEDIT is shared by the title button, list clicks, back key and adapter, and
 * decides whether a row tap renames or the delete icons are shown. Each row's avatar is drawn at
 * runtime as the last character of the name on a colour picked from the friend id.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerBluFriendsData;
import com.teldalia.kt.loc.inf.IBluFriendsView;
import com.teldalia.kt.loc.presenter.BluFriendsPresenter;
import com.teldalia.kt.res.CircleImageView;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.ConfirmDialog.OnBttonClick;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.MyDialog.OnMyDialogListener;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BluFriendsActivity extends CustomTitleBarActivity implements
		OnClickListener, OnItemClickListener, IBluFriendsView {
	
	private ListView mBluFriendsList;
	private BluFriendsPresenter bluFriendsPresenter;
	/**
	 * True while the screen is in delete mode; row taps are ignored then and the back key only
	 * leaves this mode.
	 */
	private boolean FRIENDS_ISEDIT = false;
	/**
	 * Same path that saveBitmapFile writes to.
	 */
	private String imageUrl = Utils.IMAGE_BLUFRIE+"BluFriends.jpg";
	private ImageView mBluFriendsHint;
	private MyDialog mEditNameDialog;
	private BluFriendsAdapter mBluFriendsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blu_friends);
		bluFriendsPresenter = new BluFriendsPresenter(getApplicationContext(),this);
		bluFriendsPresenter.loadFriends();
		findView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("BF");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("BF");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluFriendsPresenter.release();
		bluFriendsPresenter = null;
		dismissProgressDlg();
	}
	
	private void findView(){
		// The edit button starts disabled and is only enabled once notifyFriendView reports at
		// least one friend.
		centerView.setText(com.teldalia.kt.R.string.getmore_blufriends);
		
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
		rightViewText.setOnClickListener(this);
		rightViewText.setEnabled(false);
		
		mBluFriendsList = (ListView) findViewById(R.id.blu_friends_list);
		mBluFriendsList.setOnItemClickListener(this);
		mBluFriendsAdapter = new BluFriendsAdapter(this);
		mBluFriendsList.setAdapter(mBluFriendsAdapter);
		
		mBluFriendsHint = (ImageView) findViewById(R.id.blu_friends_image_hint);
	}
	
	/**
	 * Leaves edit mode and restores the "edit" label; the adapter is only told when it has rows to
	 * redraw.
	 */
	private void initRightView(){
		FRIENDS_ISEDIT = false;
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));		
		if(mBluFriendsAdapter!=null && mBluFriendsAdapter.getCount()>0){
			mBluFriendsAdapter.setDelete(false);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText){
			FRIENDS_ISEDIT = !FRIENDS_ISEDIT;
			
			// Entering edit mode hides the title button, so edit mode is left through the back key
			// or updateRightView, not by a second tap. Pending deletions are cleared so none carry
			// over from an earlier session.
			if(FRIENDS_ISEDIT){
				rightViewText.setVisibility(View.GONE);
				rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));		
				bluFriendsPresenter.clearDeleteImeis();
				mBluFriendsAdapter.setDelete(true);
			}
		}else if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton){
			toBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Renaming is only offered outside edit mode; position indexes the presenter's friend
		// list.
		if(!FRIENDS_ISEDIT){
			mEditNameDialog = new MyDialog(this).createDialog(getString(R.string.friends_blu_hint));
			// The name field is capped at 20 characters in the foreign build and at 5 otherwise.
			if(Utils.IS_FOREIGN_VERSION){
				mEditNameDialog.setEditTextLenght(20);
			}else{
				mEditNameDialog.setEditTextLenght(5);
			}
			// An existing name is prefilled for editing; a missing or empty one shows a hint
			// instead.
			if(bluFriendsPresenter.getFriends().get(position).name!=null && !"".equals(bluFriendsPresenter.getFriends().get(position).name)){
				mEditNameDialog.setEditText(bluFriendsPresenter.getFriends().get(position).name);
			}else{
				mEditNameDialog.setEditTextHint(getString(R.string.friends_blu_name_hint2));
			}
			mEditNameDialog.setMyDialogListener(new OnMyDialogListener(){
				private byte[] picBytes = null;

				@Override
				public void doOk() {
					// The dialog is dismissed first, but its text is still read afterwards.
					if (!BluFriendsActivity.this.isFinishing() && mEditNameDialog != null && mEditNameDialog.isShowing()) {
						mEditNameDialog.dismiss();
					}
					String edit_name_str = mEditNameDialog.getEditText().toString().trim();
					// An empty or blank entry only shows a toast. A name failing
					// RegExp.PersonNameRegExp shows the format hint. Otherwise a progress dialog
					// is shown and the presenter renames the friend; notifyDismissDialog closes
					// the dialog when the presenter is done.
					if(edit_name_str!=null && edit_name_str!="" && edit_name_str.length()>0){
						boolean IS_MATCHED = RegExp.PersonNameRegExp(edit_name_str);
						if (!IS_MATCHED) {
							Toast.makeText(BluFriendsActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), 0).show();
						} else {
							showProgressDlg(getString(com.teldalia.kt.R.string.tips_network_waiting));
							bluFriendsPresenter.updateFriend(position,edit_name_str);
						}
					}else{
						Toast.makeText(BluFriendsActivity.this, BluFriendsActivity.this.getResources().getString(R.string.friends_blu_name_hint), 0).show();
					}
				}

				@Override
				public void doCancel() {
					if (!BluFriendsActivity.this.isFinishing() && mEditNameDialog != null && mEditNameDialog.isShowing()) {
						mEditNameDialog.dismiss();
					}
				}
			});
			mEditNameDialog.show();	
		}
		
	}

    /**
     * Decodes JPEG/PNG bytes into a Bitmap; null input gives null.
     */
    public Bitmap getBitmapFromByte(byte[] temp){
        if(temp != null){
        	return BitmapFactory.decodeByteArray(temp, 0, temp.length);
        }
        else{
            return null;
        }
    }
    
    /**
     * Compresses the bitmap to JPEG at quality 100 in memory; an IOException from flush or close
     * is ignored and the bytes written so far are returned.
     */
    public byte[] getBitmapByte(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();      
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        try {
			out.flush();
	        out.close();
		} catch (IOException e1) {}
        return out.toByteArray();
    }
    
    /**
     * Writes the bitmap as a quality-100 JPEG to the fixed BluFriends.jpg path, overwriting any
     * existing file; IO errors are swallowed.
     */
    public void saveBitmapFile(Bitmap bitmap){
	    try {
	      File file=new File(Utils.IMAGE_BLUFRIE+"BluFriends.jpg");
	      BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
	      bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
	      bos.flush();
	      bos.close();
	    } catch (IOException e){}
	}
    
    /**
     * Returns a w×h bitmap filled with colour bgRes and with mText centred in colour textRes, or
     * null if any step throws.
     */
    public Bitmap drawTextToBitmap(String mText, int w, int h,int bgRes,int textRes,int textSize, Bitmap.Config bitmapConfig) {
    	Bitmap dealBitmap = null;
        Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(w, h, bitmapConfig);

			Config bitmapCfg = bitmap.getConfig();
			if (bitmapCfg == null) {
				bitmapCfg = bitmapConfig;
			}
			dealBitmap = bitmap.copy(bitmapCfg, true);

			Canvas canvas = new Canvas(dealBitmap);
			canvas.drawColor(getResources().getColor(bgRes)); // 填充整个Bitmap背景色

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(textRes));
			paint.setTextSize(textSize);

			FontMetrics fontMetrics = paint.getFontMetrics();
			float textWidth = paint.measureText(mText);
			// Vertical centring: the final y is h/2 − descent + (descent − ascent)/2, which equals
			// h/2 − (ascent + descent)/2. Ascent is negative, so the glyph box sits centred on the
			// middle line. h/2 is integer division, so an odd h rounds down.
			float baseline = h / 2 - fontMetrics.descent;

			// Horizontal centring: the text starts half its measured width left of the midpoint,
			// e.g. w=100 and width 20 gives x=40.
			canvas.drawText(mText, w / 2f - textWidth / 2f, baseline
					+ (fontMetrics.descent - fontMetrics.ascent) / 2f, paint);
		} catch (Exception e) {
			dealBitmap = null;
		}
		return dealBitmap;
    }
	
	public int getRandom() {
        // Math.random()*40+1 lies in [1, 41), so floor gives 1..40 and integer division by 10
        // yields 0..4. For example, 0.5 gives 21, and 21/10 = 2.
        int r= (int) Math.floor(Math.random()*40+1)/10;
        return r;
	}
	
	@Override
	public void notifyShowDialog(String str) {
		showProgressDlg(str);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void updateRightView() {
		initRightView();
	}
	
	@Override
	public void notifyFriendView(boolean isHasFriends,List<TrackerBluFriendsData> mBluFriendsList){
		// With friends, the list is shown and the edit button is enabled; with none, a hint image
		// replaces the list and the edit button is hidden.
		if(isHasFriends){
			this.mBluFriendsList.setVisibility(View.VISIBLE);
			this.mBluFriendsHint.setVisibility(View.GONE);
			this.mBluFriendsAdapter.setData(mBluFriendsList);
			this.rightViewText.setVisibility(View.VISIBLE);
			this.rightViewText.setEnabled(true);
		}else{
			this.mBluFriendsList.setVisibility(View.GONE);
			this.mBluFriendsHint.setVisibility(View.VISIBLE);
			this.rightViewText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void notifyShowConfirmDlg(String str) {
		// OK makes the presenter delete whatever is in its pending set; Cancel does nothing and
		// leaves the set as it is.
		new ConfirmDialog(this).createDialog(
				str,
				getString(com.teldalia.kt.R.string.title_warning),
				getString(R.string.btn_ok),
				getString(com.teldalia.kt.R.string.btn_cancel), new OnBttonClick() {

					@Override
					public void clickOK() {
						bluFriendsPresenter.deleteSelected();
					}

					@Override
					public void clickcan() {}
				}).show();
	}
	
	/**
	 * Binds TrackerBluFriendsData rows to blu_friends_item views, generating each avatar bitmap
	 * anew on every bind.
	 */
	class BluFriendsAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		private List<TrackerBluFriendsData> mBluFriendLists = new ArrayList<TrackerBluFriendsData>();
		private  boolean ISDELETE;
	    private Bitmap mBitmap;
	    /**
	     * Eleven entries, repeating four colours, so a digit 0–9 always finds a colour: e.g. an id
	     * ending in 7 gives index 7, which is blu_friends_color4.
	     */
	    private int[] colorBG = {
	    		R.color.blu_friends_color1,R.color.blu_friends_color2,R.color.blu_friends_color3,R.color.blu_friends_color4,
	    		R.color.blu_friends_color1,R.color.blu_friends_color2,R.color.blu_friends_color3,R.color.blu_friends_color4,
	    		R.color.blu_friends_color1,R.color.blu_friends_color2,R.color.blu_friends_color3
	    };
	    private int colorText = com.teldalia.kt.R.color.white;
	    private int sizeText = 35;
		
		public BluFriendsAdapter(Context context){
			mContext = context;
		}
		/**
		 * Toggles the delete icon on every row and redraws the list.
		 */
		public void setDelete(boolean flag){
			ISDELETE = flag;
			this.notifyDataSetChanged();
		}
		/**
		 * Keeps a reference to the caller's list, not a copy, so later changes to that list show
		 * on the next redraw.
		 */
		public void setData(List<TrackerBluFriendsData> mBluFriendList){
			mBluFriendLists = mBluFriendList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount(){
			return mBluFriendLists.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = new ViewHolder();
			
			// New rows get their child views cached in a ViewHolder tag; recycled rows reuse it.
			if(convertView == null){
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.blu_friends_item, null);
				holder.itemIcon = (CircleImageView) convertView.findViewById(R.id.blu_friends_image);
				holder.itemIcon.setVisibility(View.VISIBLE);
				holder.itemName = (TextView) convertView.findViewById(R.id.blu_friends_name);
				holder.itemDele = (ImageView) convertView.findViewById(R.id.blu_friends_icon);
				// Starts hidden; the ISDELETE branch below shows it per bind.
				holder.itemDele.setImageResource(R.drawable.set_quit_time_plus_normal);
				holder.itemDele.setVisibility(View.GONE);

				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final TrackerBluFriendsData data = mBluFriendLists.get(position);
			String name = "";
			// A friend without a name is shown with the screen title string, and its avatar uses
			// that string's last character.
			if(TextUtils.isEmpty(data.name)){
				name = getString(com.teldalia.kt.R.string.getmore_blufriends);
			}else{
				name = data.name;
			}
			// the last digit of the id picks the avatar background colour
			int index_num = Integer.parseInt(data.id.substring(data.id.length()-1, data.id.length()));
			// The avatar shows only the last character of the displayed name, drawn 35px white on
			// a 100×100 bitmap.
			mBitmap = drawTextToBitmap(name.substring(name.length()-1, name.length()), 100, 100,colorBG[index_num], colorText, sizeText, Bitmap.Config.ARGB_8888);
		    BitmapDrawable photoDrawable = new BitmapDrawable(mBitmap);
			holder.itemIcon.setImageDrawable(photoDrawable);
			
			holder.itemName.setText(name);
			if(!ISDELETE){
				holder.itemDele.setVisibility(View.GONE);
			}else{
				holder.itemDele.setVisibility(View.VISIBLE);
				final String name_dele = name;
				// Clearing first leaves only this row's imei pending. The confirm dialog's OK then
				// deletes just this friend.
				holder.itemDele.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bluFriendsPresenter.clearDeleteImeis();
						bluFriendsPresenter.confirmDelete(name_dele);
						bluFriendsPresenter.addDeleteImei(data.imei);
					}
				});
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's icon, name and delete icon so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder{
		CircleImageView itemIcon;
		TextView itemName;
		ImageView itemDele;
	}
	
	private void toBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In edit mode, back only leaves edit mode and consumes the key; otherwise the screen
			// finishes.
			if(FRIENDS_ISEDIT){
				initRightView();
				return true;
			}else{
				toBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
