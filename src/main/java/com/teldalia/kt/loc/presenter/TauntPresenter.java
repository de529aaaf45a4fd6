/*
 * Loads a wearer's taunt list page by page over the socket and shows it in an ITauntView. Requests
 * go out through SocketManager.addTauntQueryPkg, and the replies come back as a broadcast that
 * tauntReceiver parses into newTaunts and hands to the handler. The first reply creates the
 * adapter, later ones are appended, and a reply shorter than 30 entries sets noMoreData so
 * refresh() stops asking. The receiver is registered in the constructor, so release() must be
 * called to unregister it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.TauntResponseData;
import com.teldalia.kt.loc.inf.ITauntView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TauntPresenter {
    private Context context;
    private ITauntView view;
    private Wearer wearer;
    private boolean loadEnabled = true;
    private int pageSize = 30;
    private List<TauntResponseData> taunts = new ArrayList<>();
    private static final int GET_NEXT_PAGE_INFO = 1;
    private static final int INIT_GET_NEXT_PAGE_INFO = 2;
    private static final int QUERY_INFO = 3;
    private int pageIndex = 1;
    private boolean initialQuery = true;
    /**
     * Set when a page holds fewer than 30 entries; refresh() starts no new query while it is true.
     */
    private boolean noMoreData = false;
    /**
     * Last parsed page, written by the receiver and read by the handler message it sends.
     */
    private List<TauntResponseData> newTaunts;
    private TauntQueryThread queryThread;


    public TauntPresenter(Context context, ITauntView iTauntView) {
        this.context = context;
        this.view = iTauntView;
        // Registered at construction, so replies arrive as soon as load() sends the first query.
        registerTauntReceiver();
    }

    public void load(){
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer.imei != null) {
            view.notifyShowDialog(context.getString(R.string.is_loading));
            // The first page is asked for with a page size of "30" and a last id of "0".
            SocketManager.addTauntQueryPkg("T" + wearer.imei, pageSize + "", "0");
        }

        // This thread is only created here; refresh() replaces it with a new one that it starts.
        queryThread = new TauntQueryThread();

    }

    private void registerTauntReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.x2tauntquery");
        context.registerReceiver(tauntReceiver, intentFilter);
    }


    BroadcastReceiver tauntReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isTauntQuery = intent.getAction().equals("com.teldalia.kt.x2tauntquery");
            try{
                if (isTauntQuery) {
                    String msg = intent.getStringExtra("msg");
                    JSONObject jsonObject = new JSONObject(msg);
                    // The reply's "msg" extra is a JSON object whose "data" array is read by Gson
                    // as a list of TauntResponseData; any parse error skips the rest, including
                    // the dialog dismissal.
                    JSONArray dataArray = new JSONArray(jsonObject.get("data").toString());
                    Gson gson = new Gson();
                    newTaunts = gson.fromJson(dataArray.toString(), new TypeToken<List<TauntResponseData>>() {
                    }.getType());
                    // Only the first reply after construction goes to the initial path; every
                    // later one is appended.
                    if (initialQuery) {
                        handler.sendEmptyMessage(INIT_GET_NEXT_PAGE_INFO);
                    } else {
                        handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                    }
                    view.notifyDismissDialog();
                }

            }catch (Exception e){
                e.printStackTrace();

            }

        }
    };

    public void removeTaunt(int position){
        taunts.remove(position);
        view.updateTaunt(taunts);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_NEXT_PAGE_INFO:
                    int lastListPosition = taunts.size(); // Next listview selection backup
                    taunts.addAll(newTaunts);
                    view.updateTaunt(taunts);
                    // The view scrolls to the first new entry: with 30 entries held and 30 more
                    // received, selection goes to position 30.
                    view.notifyListSetSelection(lastListPosition);

                    if (newTaunts.size() < 30) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    break;
                case INIT_GET_NEXT_PAGE_INFO:
                    // Cleared even when the first page is empty, so a later reply is handled as a
                    // next page.
                    initialQuery = false;
                    if (newTaunts != null && newTaunts.size() > 0) {
                        taunts.addAll(newTaunts);
                        view.notifyCreateAdapter(taunts);
                        if (newTaunts.size() < 30) {
                            noMoreData = true;
                        } else {
                            noMoreData = false;
                        }
                        // Save the id of the first received entry
                        Long id = newTaunts.get(0).getId();
                        Utils.setSharedPreferencesAll(context, id, wearer.imei + "key_tucao_leastid", 0);
                    }
                    break;
                case QUERY_INFO:
                    // The query thread sends this message instead of showing the dialog itself, so
                    // the view is touched only on the handler's thread.
                    view.notifyShowDialog(context.getString(R.string.is_loading));
                    break;
            }
        }
    };

    public void refresh(){
        // A thread still marked as running is interrupted and dropped before a new one is made.
        if (queryThread!=null&&!queryThread.isInterrupted()){
            queryThread.interrupt();
            queryThread=null;
        }
        // No new query is started once a short page has set noMoreData.
        if (!noMoreData){
            queryThread = new TauntQueryThread();
            queryThread.start();
        }

    }

    class TauntQueryThread extends Thread {
        @Override
        public void run() {
            if (wearer.imei != null) {
                String lastidStr = "0";
                // Later pages are asked for by the id of the last entry held, so nothing is sent,
                // and no loading dialog shown, while the list is empty.
                if (taunts.size() != 0) {
                    handler.sendEmptyMessage(QUERY_INFO);
                    try {
                        // The next page is keyed by the id of the last held entry; if that id is
                        // 512 the query is sent with last id "512".
                        lastidStr = String.valueOf(taunts.get(taunts.size() - 1).getId());
                        SocketManager.addTauntQueryPkg("T" + wearer.imei, pageSize + "", lastidStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public void release(){
        handler.removeCallbacksAndMessages(null);
        // Unregisters the receiver added in the constructor, after dropping pending handler
        // messages.
        context.unregisterReceiver(tauntReceiver);
        context=null;
        view=null;
    }

}
