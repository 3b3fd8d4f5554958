/*
 * Lists news page by page in a pull-to-refresh ListView and opens the detail activity for a tapped
 * item. Pulling down resets index to page 1, and pulling up asks for the next page; both go
 * through getNews. getNews posts the page number and, on a non-empty reply, replaces or appends
 * the rows in datas. Every reply, success or failure, queues a handler message that ends whichever
 * indicator is running and re-enables the list, no sooner than one second after the request began.
 * index and total are the paging state shared by the delegate, the callback and the handler.
 */
package com.zalnetec.yili.ui.news;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnetec.yili.R;
import com.zalnetec.yili.adapter.CommonAdapter;
import com.zalnetec.yili.adapter.ViewHolder;
import com.zalnetec.yili.entity.request.ReqNewsList;
import com.zalnetec.yili.entity.response.News;
import com.zalnetec.yili.http.JsonType;
import com.zalnetec.yili.http.ListCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.ui.Main;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.widget.BGARefresh.BGANormalRefreshViewHolder;
import com.zalnetec.yili.widget.BGARefresh.BGARefreshLayout;
import com.zalnetec.yili.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment {
    private TitleView titleView;
    private BGARefreshLayout mRefreshLayout;
    private ListView lvNews;
    private BGANormalRefreshViewHolder mNormalRefreshViewHolder;

    /**
     * Shared by the adapter, the item-click listener and onSuccess. Click positions index straight
     * into this list.
     */
    private List<News> datas;
    private BaseAdapter mAdapter;

    /**
     * The page last asked for, starting at 1. A refresh resets it, a load-more raises it, and a
     * failed load-more lowers it back.
     */
    private int index = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private News mNews;
    /**
     * Pages that can be asked for: the answer carries no page count, so a page that brings items
     * lets the next one be asked.
     */
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.news_fragment, container, false);
        // The delegate installed here uses lvNews, so lvNews must be set by initListview before
        // any refresh begins.
        initBGR(mContentView);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        initImageLoaderOption();
        initTitle(view);
        initListview(view);
    }

    private void initListview(View view) {
        lvNews = (ListView) view.findViewById(R.id.lv_news);
        datas = new ArrayList<>();
        mAdapter = new CommonAdapter<News>(getActivity(), datas, R.layout.item_news) {
            @Override
            public void convert(ViewHolder helper, News item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // A null or empty subtitle hides the content line. Setting VISIBLE in the other
                // branch undoes a GONE left behind if the row view is reused for another item.
                if(TextUtils.isEmpty(item.getSubtitle())){
                    helper.getView(R.id.tv_content).setVisibility(View.GONE);
                }else{
                    helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_content, item.getSubtitle());
                }
                helper.setText(R.id.tv_time, DateUtil.getFormatForNews(item.getCreateTime()));
                ImageView iv = (ImageView) helper.getView(R.id.iv_origin);
                // options show the launcher icon while loading, on failure, and when the image URL
                // is empty.
                imageLoader.displayImage(item.getImgUrl(), iv, options);
            }
        };
        lvNews.setAdapter(mAdapter);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {//采用分页跳转方式
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into datas because no header views are added to lvNews
                // here.
                mNews = datas.get(position);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // Only the id goes to NewsDetailActivity, which builds the detail URL from it.
                intent.putExtra(NewsDetailActivity.NEWS_ID, mNews.get_id());
                startActivity(intent);
            }
        });
    }

    private void initBGR(View view) {
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.BGARefreshLayout);
        mNormalRefreshViewHolder = new BGANormalRefreshViewHolder(getActivity().getApplicationContext(), true);
        mNormalRefreshViewHolder.setPullDownRefreshText("下拉 更新数据");
        mNormalRefreshViewHolder.setReleaseRefreshText("松开 立即更新");
        mNormalRefreshViewHolder.setLoadingMoreText("上拉 加载数据");
        mRefreshLayout.setRefreshViewHolder(mNormalRefreshViewHolder);
        mNormalRefreshViewHolder.setRefreshingText("正在刷新");
        mRefreshLayout.setPullDownRefreshEnable(true);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        mRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // The list stays disabled until the MSG_REFRESH handler enables it again after the
                // reply.
                lvNews.setEnabled(false);
                index = 1;
                getNews();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Example: page 1 returns items, so total becomes 2, and 1 < 2 lets page 2 be
                // requested. If page 2 comes back empty, total stays 2, so the next pull-up finds
                // 2 < 2 false and returns false without sending a request.
                if (index < total) {
                    lvNews.setEnabled(false);
                    index++;
                    getNews();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // Starts the first load by showing the refresh indicator, which reaches getNews through
        // the delegate's begin-refreshing callback.
        mRefreshLayout.beginRefreshing();
    }

    private void initImageLoaderOption() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnLoading(R.drawable.ic_launcher)
                .build();
    }

    private void initTitle(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleView.setContent(getActivity().getString(R.string.news));
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    private void getNews() {
        // begin is captured so that finishRefresh can keep the indicator up for at least one
        // second from this point.
        final long begin = System.currentTimeMillis();

        Map<String, String> maps = VHttp.getReqBase(getActivity());
        // The page number is sent as a string under ReqNewsList.INDEX, alongside the base request
        // fields from VHttp.getReqBase.
        maps.put(ReqNewsList.INDEX, String.valueOf(index));
        VHttp.post(UrlHelp.NEWS_LIST_URL, maps, new ListCallBack<News>(getActivity()) {
            @Override
            public void onFailure(String reason, Throwable throwable) {
                // A failure still ends the indicator and re-enables the list; the items already
                // shown stay, and the next pull-up asks the failed page again.
                finishRefresh();
                // Undoing the load-more increment keeps index on the last page that loaded. Page 1
                // is never lowered.
                if (index > 1) {
                    index--;
                }

            }

            // keeps the refresh indicator visible for at least one second
            private void finishRefresh() {
                // Example: a reply after 300 ms gives a delay of 700, so the indicator ends at one
                // second. A reply after 1500 ms gives -500, which is clamped to 0.
                long delay = 1000 - (System.currentTimeMillis() - begin);
                if (delay < 0) {
                    delay = 0;
                }
                // index goes in arg1, read at this moment. On failure this runs before index is
                // lowered, so a failed page 2 still ends the load-more indicator.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH, index, 0), delay);
            }

            @Override
            public void onSuccess(List<News> data) {
                // The message ends the indicator later; the adapter is told of datas' change here.
                finishRefresh();
                // A null or empty page changes nothing: total keeps its old value, so further
                // load-more stops, and a page-1 refresh keeps the old rows.
                if (data != null && !data.isEmpty()) {
                    if (index == 1) {
                        datas.clear();
                    }
                    datas.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    // Example: page 3 with items sets total to 4, which allows one more pull-up.
                    total = index + 1;
                }
            }
        }, JsonType.LIST);
    }

    public static final int MSG_REFRESH = 1;
    /**
     * Receives the delayed messages queued by finishRefresh and ends the matching indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    // The page asked tells the two cases apart: page 1 means a pull-down refresh,
                    // anything higher a load-more.
                    if (msg.arg1 == 1) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    lvNews.setEnabled(true);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Opens the in-place detail only when the host is Main and a NewsDetailFragment is already
     * registered under its class-name tag.
     */
    private void canShowNewDetail(News data) {
        Activity act = getActivity();
        Fragment newsDetail = getFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName());
        if (act instanceof Main && newsDetail != null) {
            showNewDetail(data);
        }
    }

    /**
     * Puts NewsDetailFragment into fl_container under its class-name tag. An existing instance is
     * shown again. A new one gets its data through setData before it is added, and the add goes on
     * the back stack so that Back removes it.
     */
    private void showNewDetail(News data) {
        FragmentManager fg = getFragmentManager();
        Fragment perFragment = fg.findFragmentByTag(
                NewsDetailFragment.class.getName());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (perFragment != null) {
            transaction.hide(perFragment);
        }
        String fragmentClassName = NewsDetailFragment.class.getName();

        NewsDetailFragment toFragment = (NewsDetailFragment) getFragmentManager()
                .findFragmentByTag(fragmentClassName);

        if (toFragment == null) {
            // Fragment.instantiate creates the fragment by class name through its no-argument
            // constructor.
            toFragment = (NewsDetailFragment) Fragment.instantiate(getActivity()
                            .getApplicationContext(),
                    fragmentClassName);
            toFragment.setData(data);
            transaction.add(R.id.fl_container, toFragment, fragmentClassName);
            transaction.addToBackStack(null);
        } else {
            transaction.show(toFragment);
        }
        transaction.commit();
    }
}
