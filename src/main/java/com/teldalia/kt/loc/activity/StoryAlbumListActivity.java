/*
 * Lists the tracks of one album with a checkbox per row and lets the user mark up to ten of them
 * to send. StoryAlbumListPresenter is given the launch intent, checks the network and loads
 * tracks. It then calls back to create or extend the adapter, set all selections at once, or drop
 * the footer. Row taps toggle that row's entry in the adapter's selections list, and a tap on the
 * footer asks for the next page. The right title button hands the whole selections list to the
 * presenter's sendSelectedTracks.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.StoryAlbumListAdapter;
import com.teldalia.kt.loc.data.StoryAlbumChildListBean;
import com.teldalia.kt.loc.inf.IStoryAlbumListView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.StoryAlbumListPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StoryAlbumListActivity extends CustomTitleBarActivity implements View.OnClickListener, IStoryAlbumListView {

    private ListView mAlbumList;
    private TextView mGetMore;
    private StoryAlbumListAdapter mAdapter;
    private View mFooter;

    private StoryAlbumListPresenter storyAlbumListPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        storyAlbumListPresenter = new StoryAlbumListPresenter(getApplicationContext(), this);
        storyAlbumListPresenter.initFromIntent(getIntent());

        findView();

        storyAlbumListPresenter.checkNetworkAndLoad();
    }

    private void findView() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.send_story));
        rightViewText.setOnClickListener(this);

        mAlbumList = (ListView) findViewById(R.id.list_album);

        // The footer is inflated without a parent and added before any adapter is set. It shows
        // the more label and hides the add icon.
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_list_footer, null);
        mGetMore = (TextView) mFooter.findViewById(R.id.showMore);
        mGetMore.setVisibility(View.VISIBLE);

        mFooter.findViewById(R.id.add_hobby_time_iv).setVisibility(View.GONE);
        mAlbumList.addFooterView(mFooter);

        mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!SocketUtils.hasNetwork(StoryAlbumListActivity.this)) {
                    Toast.makeText(StoryAlbumListActivity.this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
                } else {
                    // The single footer sits after the tracks, so its position equals the track
                    // count: with 20 tracks the rows are 0 to 19 and the footer is 20.
                    if (position == storyAlbumListPresenter.getTracks().size()) {
                        // the footer was clicked
                        storyAlbumListPresenter.loadNextPage();
                    } else {
                        //判断选择状态
                        int selectedCount = 0;
                        // The loop counts the rows currently marked true. selections is indexed by
                        // list position, the same index this listener receives.
                        for (int i = 0; i < mAdapter.selections.size(); i++) {
                            if (mAdapter.selections.get(i).equals(true)) {
                                selectedCount ++;
                            }
                        }
                        // At exactly ten selections, only an already selected row may be toggled,
                        // which unchecks it and leaves nine. Tapping an unselected row only shows
                        // the limit toast. Below ten, any row toggles freely.
                        if (selectedCount == 10) {
                            if (mAdapter.selections.get(position).equals(false)) {
                                Toast.makeText(StoryAlbumListActivity.this, getString(R.string.select_limit), Toast.LENGTH_SHORT).show();
                            } else {
                                // The row's ViewHolder comes from the view tag. The checkbox is
                                // toggled first, and its new state is then written back to
                                // selections at the same position so the two agree.
                                StoryAlbumListAdapter.ViewHolder holder = (StoryAlbumListAdapter.ViewHolder) view.getTag();
                                holder.checkBox.toggle();
                                mAdapter.selections.set(position, holder.checkBox.isChecked());
                            }
                        } else {
                            StoryAlbumListAdapter.ViewHolder holder = (StoryAlbumListAdapter.ViewHolder) view.getTag();
                            holder.checkBox.toggle();
                            mAdapter.selections.set(position, holder.checkBox.isChecked());
                        }
                    }
                }
            }
        });
    }

    @Override public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Tapping send before the first page has built the adapter does nothing.
            if (mAdapter != null) {
                storyAlbumListPresenter.sendSelectedTracks(mAdapter.selections);
            }
        }
    }

    @Override public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override public void notifyToast(String message) {
        Toast.makeText(StoryAlbumListActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override public void notifyToBack() {

    }

    @Override public void updateTitle(String title) {
        setTitle(title);
    }

    @Override public void updateAdapterSelectList(boolean selected) {
        mAdapter.setAllSelected(selected);
    }

    @Override public void notifyRemoveFooterView() {
        // After the footer is removed, no tap can arrive at the position equal to the track count,
        // so loadNextPage is no longer reached from a row tap.
        mAlbumList.removeFooterView(mFooter);
    }

    @Override public void notifyAdapterDataChanged(List<StoryAlbumChildListBean.TracksBean> tracks, int selectAll) {
        // addTracks receives the new page together with the presenter's selectAll value, and the
        // list is then redrawn.
        mAdapter.addTracks(tracks, selectAll);
        mAdapter.notifyDataSetChanged();
    }

    @Override public void notifyCreateAdapter(List<StoryAlbumChildListBean.TracksBean> tracks) {
        // This must run before notifyAdapterDataChanged, updateAdapterSelectList or any row tap,
        // since those use mAdapter without a null check.
        mAdapter = new StoryAlbumListAdapter(this, tracks);
        mAlbumList.setAdapter(mAdapter);
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SL");
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SL");
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        storyAlbumListPresenter.release();
        storyAlbumListPresenter = null;
        // The selections list is detached from the adapter on destroy; the null check covers a
        // screen closed before any adapter was created.
        if (mAdapter != null)
            mAdapter.selections = null;
        AppUtils.activityS.remove(this);
    }

}
