/*
 * A fragment form of the news detail screen. setData stores a News object in the fragment's
 * arguments, getExtraParams reads it back, and initComponents sets up the title and a WebView. The
 * WebView settings follow the same pattern as the activity's. Link navigation stays inside the
 * WebView, Back steps through its history, and the content is passed inline through loadData
 * rather than fetched from a URL.
 */
package com.zalnetec.yili.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetec.yili.R;
import com.zalnetec.yili.entity.response.News;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.widget.TitleView;

public class NewsDetailFragment extends BaseFragment {
    private WebView wvShow;
    /**
     * Filled from the "news" argument in getExtraParams.
     */
    private News mNews;
    private TitleView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mContentView as well as returned.
        mContentView = inflater.inflate(R.layout.news_detail_fragment, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {
        // Reads what setData stored under "news". getArguments() is null when setData was never
        // called, so setData has to run before this.
        mNews = (News) getArguments().getSerializable("news");
    }

    @Override
    protected void initComponents(View view) {
        initTitle(view);
        initWebView(view);
    }

    public void setData(News data) {
        // The key "news" must match the key read in getExtraParams. NewsFragment calls this right
        // after instantiating the fragment and before adding it.
        Bundle bundle = buildArguments();
        bundle.putSerializable("news", data);
        setArguments(bundle);
    }

    private void initTitle(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleView.setContent(getActivity().getString(R.string.news_detail));

    }

    private void initWebView(View view) {
        wvShow = (WebView) view.findViewById(R.id.wv_show);
        WebSettings settings = wvShow.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLightTouchEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This later call turns zoom support back off after it was turned on above.
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With Context.MODE_PRIVATE, the cache, databases and geolocation stores all sit
        // under this app's private directories.
        String dirapp = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(dirapp);
        String dir = getActivity().getDir("databases", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);

        dir = getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);


        // The alert override only calls through to the default WebChromeClient handling.
        wvShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView.
        wvShow.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Back is consumed only on its down event with history available. Otherwise false lets the
        // host handle it.
        wvShow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wvShow.canGoBack()) {
                            wvShow.goBack();
                            isBack = true;
                        }
                    }
                }
                return isBack;
            }
        });

        String mimeType = "text/html";
        String encoding = "UTF-8";
        // Content is given inline as text/html in UTF-8 instead of being loaded from a URL.
        wvShow.loadData("", mimeType, encoding);
        // Focus lets key events, Back among them, reach the listener above.
        wvShow.requestFocus();
    }

    @Override
    protected void setListener() {
        super.setListener();

    }

}
