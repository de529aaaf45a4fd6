/*
 * Lets the user type a name, search for story albums and open one of the results.
 * StorySearchPresenter is given the launch intent and runs each search on the edit box's text. It
 * calls back to build or refresh the adapter, show or hide the list and the empty-result text, and
 * add or remove the more footer. Picking a row hands its list position to the presenter, which can
 * reply through notifyGo2StoryAlbumListActivity to open that album's track list.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.StorySearchAdapter;
import com.teldalia.kt.loc.data.SearchStoryBean;
import com.teldalia.kt.loc.inf.IStorySearchView;
import com.teldalia.kt.loc.presenter.StorySearchPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StorySearchActivity extends CustomTitleBarActivity implements View.OnClickListener, IStorySearchView {


    private Button mSearch_btn;
    private ListView mSearch_list;
    private TextView mSearchHeader;
    private EditText mSearch_et;
    private TextView mSearchNull;
    private StorySearchAdapter mAdapter;

    private View mFooter;
    private View mHeader;
    private ImageView mAdd_more_imv;
    private TextView mGetMore;

    private StorySearchPresenter storySearchPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_search);

        storySearchPresenter = new StorySearchPresenter(getApplicationContext(), this);
        storySearchPresenter.loadAccessToken(getIntent());

        findView();
    }

    private void findView() {
        setTitle(R.string.search_story);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mSearch_list = (ListView) findViewById(R.id.search_story_list);
        mSearchHeader = (TextView) findViewById(R.id.search_header);
        mSearchNull = (TextView) findViewById(R.id.search_null);
        // The header starts hidden and the list is hidden further down. Both become visible when
        // the presenter calls updateListUI, while the empty-result text is toggled separately
        // through updateSearchNullVisible.
        mSearchHeader.setVisibility(View.GONE);

        // The footer is added before any adapter exists. The presenter can later remove it and add
        // it again through notifyRemoveFooterView and notifyAddFooterView.
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_list_footer, null);
        mAdd_more_imv = (ImageView) mFooter.findViewById(R.id.add_more_imv);
        mAdd_more_imv.setVisibility(View.GONE);
        mGetMore = (TextView) mFooter.findViewById(R.id.showMore);
        mGetMore.setVisibility(View.VISIBLE);
        mSearch_list.addFooterView(mFooter);

        mSearch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is passed on. No header views are added to this list,
                // so a tap on the footer arrives as a position equal to the number of albums in
                // the adapter.
                storySearchPresenter.onAlbumClick(position);
            }
        });
        mSearch_list.setVisibility(View.GONE);

        mSearch_btn = (Button) findViewById(R.id.search_btn);
        mSearch_et = (EditText) findViewById(R.id.search_name);
        mSearch_btn.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // The text goes to the presenter unchanged, including an empty or blank string; any
            // check on it happens there.
            storySearchPresenter.search(mSearch_et.getText().toString());
        }
    }


    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SS");
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SS");
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        storySearchPresenter.release();
        storySearchPresenter = null;
        AppUtils.activityS.remove(this);
    }

    @Override public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override public void notifyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override public void notifyToBack() {

    }

    @Override public void notifyGo2StoryAlbumListActivity(String title, String accessToken, String albumId) {
        Intent intent = new Intent(this, StoryAlbumListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("albumId", albumId);
        startActivity(intent);
    }

    @Override public void updateSearchNullVisible(int visible) {
        mSearchNull.setVisibility(visible);

    }

    @Override public void updateSearchListVisible(int visible) {
        mSearch_list.setVisibility(visible);
    }

    @Override public void notifyRemoveFooterView() {
        mSearch_list.removeFooterView(mFooter);
    }

    @Override public void notifyAddFooterView() {
        mSearch_list.addFooterView(mFooter);
    }

    @Override public void notifyAdapterDataChanged(List<SearchStoryBean.AlbumsBean> albums) {
        // Requires notifyCreateAdapter to have run first, because mAdapter is used here without a
        // null check.
        mAdapter.setAlbums(albums);
        mAdapter.notifyDataSetChanged();
    }

    @Override public void notifyCreateAdapter(List<SearchStoryBean.AlbumsBean> albums) {
        mAdapter = new StorySearchAdapter(this, albums);
        mSearch_list.setAdapter(mAdapter);
    }

    /**
     * Each view is made visible only when it is currently GONE, so a view that is INVISIBLE stays
     * as it is. Repeated calls have no further effect.
     */
    @Override public void updateListUI() {
        if (mSearchHeader.getVisibility() == View.GONE) {
            mSearchHeader.setVisibility(View.VISIBLE);
        }
        if (mSearch_list.getVisibility() == View.GONE) {
            mSearch_list.setVisibility(View.VISIBLE);
        }
    }
}
