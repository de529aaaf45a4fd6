/*
 * Shows a grid of story albums whose data comes from StoryAlbumClassifyPresenter, which this
 * activity drives and which calls back through the IStoryAlbumClassifyView methods. onCreate
 * builds the presenter, hands it the launch intent, binds the views and then asks for albums. The
 * presenter answers with notifyCreateAdapter for the first list and notifyAdapterDataChanged for
 * later ones. Scroll events, album taps, the show-more label and the search title button are all
 * forwarded to the presenter, which can ask this activity to open the search or album-list screen.
 * onDestroy releases the presenter and removes the activity from AppUtils.activityS.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.StoryAlbumClassifyAdapter;
import com.teldalia.kt.loc.data.StoryAlbumClassifyBean;
import com.teldalia.kt.loc.inf.IStoryAlbumClassifyView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.StoryAlbumClassifyPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StoryAlbumClassifyActivity extends CustomTitleBarActivity implements View.OnClickListener, IStoryAlbumClassifyView {

    private GridView mAlbum_list;
    private StoryAlbumClassifyAdapter mAdapter;
    private View mFooter;
    private TextView mShowMore_gv;

    private StoryAlbumClassifyPresenter storyAlbumClassifyPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // The presenter gets the application context for its own work, while the activity itself
        // is passed as the view that receives callbacks.
        storyAlbumClassifyPresenter = new StoryAlbumClassifyPresenter(getApplicationContext(), this);
        storyAlbumClassifyPresenter.initFromIntent(getIntent());

        // findView must run before loadAlbums because the presenter's callbacks use mAlbum_list
        // and mShowMore_gv, which stay null until findView assigns them.
        findView();

        storyAlbumClassifyPresenter.loadAlbums();
    }

    private void findView() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.search_story));
        rightViewText.setOnClickListener(this);

        mAlbum_list = (GridView) findViewById(R.id.list_albumclassify);
        mShowMore_gv = (TextView) findViewById(R.id.showMore_gv);
        mShowMore_gv.setOnClickListener(this);

        // Both scroll callbacks pass the show-more label's current visibility along with the
        // scroll data, so the presenter can combine the two; any change to the label comes back
        // through updateShowMoreGvVisible.
        mAlbum_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                storyAlbumClassifyPresenter.onScrollStateChanged(scrollState, mShowMore_gv.getVisibility());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                storyAlbumClassifyPresenter.onScroll(firstVisibleItem, visibleItemCount, totalItemCount, mShowMore_gv.getVisibility());
            }
        });

        mAlbum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network the tap is dropped with an error toast; only with a network
                // does the presenter get the grid position.
                if (!SocketUtils.hasNetwork(StoryAlbumClassifyActivity.this)) {
                    Toast.makeText(StoryAlbumClassifyActivity.this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
                } else {
                    storyAlbumClassifyPresenter.onAlbumClick(position);
                }
            }
        });
    }

    @Override public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            storyAlbumClassifyPresenter.goToSearch();
        } else if (v.getId() == R.id.showMore_gv) {
            if (!SocketUtils.hasNetwork(this)) {
                Toast.makeText(this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
            } else {
                // The label is hidden before the next page is requested, and in this class it
                // becomes visible again only when the presenter calls updateShowMoreGvVisible.
                mShowMore_gv.setVisibility(View.GONE);
                storyAlbumClassifyPresenter.loadNextPage();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SC");
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SC");
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        storyAlbumClassifyPresenter.release();
        storyAlbumClassifyPresenter = null;
        AppUtils.activityS.remove(this);
    }

    @Override public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override public void notifyToast(String message) {

    }

    @Override public void notifyToBack() {

    }

    @Override public void updateTitle(String title) {
        setTitle(title);
    }

    /**
     * The token travels to StorySearchActivity under the "accessToken" extra key.
     */
    @Override public void notifyGo2SearchActivity(String accessToken) {
        Intent intent = new Intent(this, StorySearchActivity.class);
        intent.putExtra("accessToken", accessToken);
        startActivity(intent);
    }

    @Override public void updateShowMoreGvVisible(int visibility) {
        mShowMore_gv.setVisibility(visibility);
    }

    /**
     * StoryAlbumListActivity receives title, accessToken and albumId as string extras;
     * StorySearchActivity sends the same three keys.
     */
    @Override public void notifyGo2StoryAlbumListActivity(String title, String accessToken, String albumId) {
        Intent intent = new Intent(this, StoryAlbumListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("albumId", albumId);
        startActivity(intent);

    }

    /**
     * A fresh adapter is built around the presenter's album list. This must happen before
     * notifyAdapterDataChanged, which calls into mAdapter without a null check.
     */
    @Override public void notifyCreateAdapter(List<StoryAlbumClassifyBean.AlbumsBean> albums) {
        mAdapter = new StoryAlbumClassifyAdapter(this, albums);
        mAlbum_list.setAdapter(mAdapter);
    }

    @Override public void notifyAdapterDataChanged(List<StoryAlbumClassifyBean.AlbumsBean> albums) {
        // setAlbums swaps the adapter's data, and notifyDataSetChanged then makes the grid redraw
        // with it.
        mAdapter.setAlbums(albums);
        mAdapter.notifyDataSetChanged();
    }
}
