/*
 * Shows a grid of story categories and opens either a category screen or story search.
 * StoryPresenter supplies the grid's icons and titles and loads an access token. It answers item
 * and search clicks by calling notifyGo2StoryAlbumClassifyActivity or notifyGo2SearchActivity,
 * which pass that token on as an intent extra. Child tags loaded by the presenter reach the grid
 * through notifyAdapterDataChanged.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.adapter.StoryGridViewPublicAdapter;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.StoryChildTagBean;
import com.teldalia.kt.loc.inf.IStoryView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.StoryPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 儿童故事
 *
 */
public class StoryActivity extends CustomTitleBarActivity implements View.OnClickListener, IStoryView {

    private StoryPresenter storyPresenter;

    /**
     * 儿童故事列表
     */
    private GridView mGridView;

    /**
     * 内容适配器
     */
    private StoryGridViewPublicAdapter mAdapter;

    /**
     * 创建Activity调用此方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        // The presenter must exist before findView, which builds the adapter from its icon ids and
        // titles. The token is requested only after the grid is in place.
        storyPresenter = new StoryPresenter(this.getApplicationContext(), this);
        findView();
        storyPresenter.loadAccessToken();
    }

    /**
     * 初始化界面
     */
    private void findView() {

        this.setTitle(R.string.getmore_story);
        this.mLeftImageView.setVisibility(View.VISIBLE);
        this.mLeftImageView.setOnClickListener(this);

        this.rightViewText.setVisibility(View.VISIBLE);
        this.rightViewText.setText(this.getString(R.string.search_story));
        this.rightViewText.setOnClickListener(this);

        this.mGridView = (GridView) findViewById(R.id.gv_story);
        this.mAdapter = new StoryGridViewPublicAdapter(this, storyPresenter.getIconIds(), storyPresenter.getTitles());
        this.mGridView.setAdapter(mAdapter);

        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the clicked position goes to the presenter, which works out the category.
                storyPresenter.onItemClick(position);
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            // 返回键
            this.finish();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // 搜索
            storyPresenter.goToSearch();
        }
    }

    @Override
    public void notifyShowDialog(String showMsg) {
        showProgressDlg(showMsg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    /**
     * Presenter messages are not shown on this screen.
     */
    @Override
    public void notifyToast(String showMsg) {

    }

    @Override
    public void notifyToBack() {

    }

    /**
     * 跳转至故事分类
     */
    @Override
    public void notifyGo2StoryAlbumClassifyActivity(String title, String tag, String accessToken) {

        Intent intent = new Intent(this, StoryAlbumClassifyActivity.class);

        // Without a network connection no screen is started and only the error toast appears.
        if (!SocketUtils.hasNetwork(StoryActivity.this)) {
            Toast.makeText(this, getString(com.teldalia.kt.R.string.err_network),Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra("title", title);
            intent.putExtra("tag", tag);
            intent.putExtra("accessToken", accessToken);
            startActivity(intent);
        }
    }

    /**
     * 跳转至搜索
     */
    @Override
    public void notifyGo2SearchActivity(String accessToken) {
        // Unlike the category route, search opens without a network check.
        Intent intent = new Intent(this, StorySearchActivity.class);
        intent.putExtra("accessToken", accessToken);
        startActivity(intent);
    }

    /**
     * 适配器变化
     */
    @Override
    public void notifyAdapterDataChanged(List<StoryChildTagBean> list) {
        // Hands the list to the adapter, then asks the grid to redraw with it.
        mAdapter.setChildTags(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page "SA" starts on each resume and ends in onPause.
        MobclickAgent.onPageStart("SA");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SA");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the reference is dropped, and the activity is then
        // taken out of AppUtils.activityS.
        storyPresenter.release();
        storyPresenter = null;
        AppUtils.activityS.remove(this);
    }
}
