/*
 * Keeps thirteen shortcut functions in three parallel arrays, with names, icons and selection
 * flags sharing one index. reloadFunctionList replaces the flags with those stored for the current
 * wearer's name. toggleFunction flips a single flag and refreshes the view. saveFunctionList
 * writes the flags back as a comma-separated string keyed by the wearer's name. The getters return
 * the arrays themselves, so the view sees changes made by toggleFunction directly.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IShortcutSetView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.util.Arrays;

public class ShortcutSetPresenter {
	private IShortcutSetView view;
	private Context context;
	private int[] functionNameIds = 
		{R.string.function_loc,R.string.function_call,R.string.function_monitor,
		R.string.setting_bluetooth,R.string.function_record,R.string.getmore_history,R.string.function_game,R.string.function_collision,
		R.string.setting_lose,R.string.setting_positionto,R.string.locationalert_title,
		R.string.setting_area,R.string.getmore_step,};
	
	private int[] functionIconIds = 
		{R.drawable.btn_function_loc_n,R.drawable.btn_function_call_n,R.drawable.btn_function_monitor_n,
		R.drawable.btn_function_ble_p,R.drawable.btn_function_record_n,R.drawable.btn_function_history_n,R.drawable.btn_function_game_n,R.drawable.btn_function_collision_n, 
		R.drawable.btn_function_drop_on,R.drawable.btn_function_arrival_n,R.drawable.btn_function_loctionalert_on,
		R.drawable.btn_function_railings_on,R.drawable.btn_function_sport_n};
	
	/**
	 * By default the first five functions are selected. Indices 0 to 3 cannot be changed through
	 * toggleFunction.
	 */
	int[] selectedFlags = {1,1,1,1,1,0,0,0,0,0,0,0,0}; //记录功能是否被选中,1选中，0不选中
	
	public ShortcutSetPresenter(Context context,IShortcutSetView view) {
		this.context = context;
		this.view = view;
	}
	
	public void reloadFunctionList() {
		// This replaces the array, so its length is whatever the stored list gives rather than
		// always thirteen.
		selectedFlags = Utils.getFunctionList(context, LoveSdk.getLoveSdk().currentWearer.getWearerName());
	}
	
	public int[] getFunctionIcons() {
		return functionIconIds;
	}
	
	public int[] getSelectedFunctions() {
		return selectedFlags;
	}
	
	public int[] getFunctionNames() {
		return functionNameIds;
	}
	
	public void toggleFunction(int index) {
		// Index 4 and above can be toggled. Indices 0 to 3 only produce a toast and leave the
		// flags and list unchanged.
		if(index > 3){
			if(selectedFlags[index] == 0){
				if(isFunctionSupported(index)) {
					selectedFlags[index] = 1;
				}else {
					view.notifyToast(context.getString(R.string.string_func_not_support));
					selectedFlags[index] = 0;
				}
			}else{
				selectedFlags[index] = 0;
			}
			view.notifyAdapterFresh();
		}else{
			view.notifyToast(context.getString(R.string.cannot_cancel));
		}
	}
	
	private boolean isFunctionSupported(int i) {
		return true;
	}
	
	/**
	 * 保存快捷功能
	 */
	public void saveFunctionList() {
		// This is compared against the stored list before the new list is written, so the flag is
		// true only when the selection actually changed.
		LoveSdk.getLoveSdk().loggedOutFlag = !Arrays.equals(selectedFlags, Utils.getFunctionList(context, LoveSdk.getLoveSdk().currentWearer.getWearerName()));
		
		StringBuffer sb  = new StringBuffer();
		for(int i : selectedFlags){
			// The flags {1,1,0} become "1,1,0," with a trailing comma.
			sb.append(i + ",");
		}
		
		Utils.setSharedPreferencesAll(context, sb.toString(), "key_shortcut_"+LoveSdk.getLoveSdk().currentWearer.getWearerName(),SocketManager.loginMethod);
	}
	
	public void release() {
		context = null;
		view = null;
	}
}
