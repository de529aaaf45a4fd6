/*
 * Keeps the notice list for the current wearer, read page by page from the local database and
 * pushed to an IMyNoticeView. loadPage fetches one page and posts it to handler, which appends it
 * to notices, shows or hides the load-more footer and refreshes the view. observeChanges,
 * deleteSelected and onItemClick call database methods whose callbacks either reload from page
 * zero or repost the list through the same handler. Edit mode is a flag plus selectedNotices,
 * filled through selectNotice and deselectNotice and read by deleteSelected. After destroy the
 * view and context are null, so no other method may be called.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerNoticeData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IMyNoticeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyNoticePresenter {
    private Context context;

    private IMyNoticeView view;

    private Wearer wearer;

    /**
     * Page-size threshold: a page with at least 30 notices keeps the load-more footer, so 30 rows
     * keep it and 12 rows remove it.
     */
    public static final int LIMIT = 30;

    /**
     * Holds the notices of every page loaded so far; it is cleared before each reload from start 0
     * and given to the view as the adapter data.
     */
    private List<TrackerNoticeData> notices = new ArrayList<>();
    private List<TrackerNoticeData> pageNotices = new ArrayList<>();

    private String accountName;

    /**
     * Notices picked for deletion; only enterEditMode empties it, and a delete leaves it as it
     * was.
     */
    private List<TrackerNoticeData> selectedNotices = new ArrayList<TrackerNoticeData>();

    private boolean editMode = false;

    public MyNoticePresenter(Context mContext, IMyNoticeView mView) {
        this.context = mContext;
        this.view = mView;
    }

    public List<TrackerNoticeData> getNotices() {
        return notices;
    }

    public void loadPage(int start) {
        // With no current wearer nothing is loaded and no message is sent, so the view's dialog is
        // not dismissed on this path.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            // The account name falls back to SocketManager.loginMethod when the preference is
            // absent; observeChanges reuses the value stored here.
            accountName = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
            pageNotices.clear();
            // start goes unchanged to the database page query, and the returned list replaces
            // pageNotices, so the clear above only empties the previous page's list.
            pageNotices = LoveAroundDataBase.getInstance(context).getNoticePage(wearer.imei, accountName, start);

            // A null result becomes an empty page, which the handler treats as the last page and
            // so removes the footer.
            if (pageNotices == null) {
                pageNotices = new ArrayList<>();
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = pageNotices;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the presenter. What 0 appends a page and updates the footer; what 1 only hands its list to
     * the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<TrackerNoticeData> data;
            switch (msg.what) {
                case 0:
                    data = (List<TrackerNoticeData>) msg.obj;
                    try {
                        // The elements are copied into notices before data is cleared below, so
                        // clearing the page list does not remove them.
                        notices.addAll(data);
                        if (data.size() >= LIMIT) {
                            view.notifyAddFooterView();
                        } else {
                            view.notifyRemoveFooterView();
                        }
                        view.notifyAdapterDataChanged(notices);
                        view.notifyDismissDialog();

                        data.clear();
                    } catch (Exception e) {

                    }
                    break;

                case 1:
                    data = (List<TrackerNoticeData>) msg.obj;
                    view.notifyAdapterDataChanged(data);
                    break;
                default:
                    break;

            }
        }
    };

    public void observeChanges() {
        if (wearer == null) {
            return;
        }
        // When the database reports the change, the list is rebuilt from page zero using the
        // wearer and account name from the last loadPage.
        LoveAroundDataBase.getInstance(context).markAllNoticesUnread(wearer.imei, accountName, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {

                notices.clear();
                loadPage(0);
            }

            @Override
            public void err(int... codes) {

            }
        });
    }

    public void deleteSelected() {

        // With nothing selected there is no dialog and no database call.
        if (selectedNotices == null || selectedNotices.size() == 0) {
            return;
        }

        // The dialog stays up until the reload after a successful delete reaches the handler,
        // which dismisses it.
        view.notifyShowDialog(context.getString(R.string.is_delete));

        List<Integer> ids = new ArrayList<>();
        for (TrackerNoticeData notice : selectedNotices) {
            ids.add(notice.id);
        }

        LoveAroundDataBase.getInstance(context).deleteNoticesByIds(ids, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {
                // On success the list restarts from page zero and edit mode ends with the read
                // label restored; selectedNotices keeps its entries.
                notices.clear();
                loadPage(0);
                editMode = false;
                view.updateRightViewText(context.getString(R.string.btn_read));
                view.notifyToast(context.getString(R.string.operation_succ));
            }

            @Override
            public void err(int... codes) {

            }
        });
    }

    public boolean exitEditMode() {
        if (editMode) {
            // Returns true only when edit mode was on and has now been switched off.
            editMode = !editMode;
            view.updateRightViewText(context.getString(R.string.btn_read));
            view.notifyAdapterFresh();
            return true;
        }
        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void enterEditMode() {
        selectedNotices.clear();
        editMode = true;
        view.notifyAdapterFresh();
        view.updateRightViewText(context.getString(R.string.btn_del));
    }

    public void onItemClick(final int position) {
        // An index at or past the end of the list is ignored.
        if (notices == null || notices.size() <= position) {
            return;
        }
        final TrackerNoticeData notice = notices.get(position);
        // In edit mode a click does nothing here.
        if (!editMode) {
            LoveAroundDataBase.getInstance(context).markNoticeUnread(notice.memberId, notice.imei, notice.id + "", new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    // The item is looked up again by position once the database call completes;
                    // unread is set to 1 and the whole list is reposted as what 1.
                    MyNoticePresenter.this.notices.get(position).unread = 1;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = MyNoticePresenter.this.notices;
                    handler.sendMessage(msg);

                    if (notice != null) {
                        if (notice.type == 9) { // 手表电量过低
                            if (view != null)
                                view.notifyToQueryCharge(notice.imei);
                        } else {

                            // A coordinate of exactly zero on either axis opens no map;
                            // Utils.IS_FOREIGN_VERSION picks the GMap or the AMap activity, and
                            // both get the notice content.
                            if(notice.latitude != 0 && notice.longitude != 0){
                                if (Utils.IS_FOREIGN_VERSION) {
                                    view.notifyGo2CommonGMapActivity(notice.latitude, notice.longitude,
                                            context.getResources().getString(R.string.my_notice), true, notice.content);
                                } else {
                                    view.notifyGo2AlertAmapActivity(notice.latitude, notice.longitude,
                                            context.getResources().getString(R.string.my_notice), true, notice.content);
                                }
                            }
                        }
                    }
                }

                @Override
                public void err(int... codes) {

                }
            });
        }

    }

    public List<TrackerNoticeData> getSelectedNotices() {
        return selectedNotices;
    }

    public void deselectNotice(TrackerNoticeData notice) {
        // Removes the first equal element; a notice that is not in the list leaves it unchanged.
        selectedNotices.remove(notice);
    }

    public void selectNotice(TrackerNoticeData notice) {
        selectedNotices.add(notice);
    }

    public void destroy() {
        // Pending page and refresh messages are dropped so that none reaches the view after it is
        // nulled.
        handler.removeCallbacksAndMessages(null);
        context = null;
        view = null;
    }

}
