/*
 * Shows one news item's web page inside this activity. getExtraParams reads the news id from the
 * launching Intent, and initComponents builds the title bar and then the WebView, which loads the
 * detail URL with that id as its query. Links open inside the same WebView, and the Back key steps
 * back through its history before the activity handles Back itself.
 */
package com.zalnetec.yili.ui.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetec.yili.R;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.widget.TitleView;

public class NewsDetailActivity extends BaseActivity {
    private WebView wvShow;
    private TitleView titleView;
    private String mNewsId;
    /**
     * Intent extra key for the news id: NewsFragment puts the tapped item's _id under it, and
     * getExtraParams reads it back.
     */
    public static final String NEWS_ID = "newsId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle and initWebView find title_view and wv_show with findViewById, so this layout
        // must be set before they run.
        setContentView(R.layout.news_detail_fragment);
    }

    @Override
    protected void initComponents() {
        initTitle();
        initWebView();
    }

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button finishes the activity, which returns to whatever started it.
                finish();
            }
        });
        titleView.setLeftImg(R.drawable.return_icon);
        titleView.setContent(getString(R.string.news_detail));

    }

    private void initWebView() {
        wvShow = (WebView) findViewById(R.id.wv_show);
        WebSettings settings = wvShow.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLightTouchEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A later call wins for the same setting, so zoom support ends up off even though it was
        // turned on above.
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With MODE_PRIVATE, the cache, databases and geolocation stores all sit
        // under this app's private directories.
        String dirapp = this.getDir("cache", MODE_PRIVATE).getPath();
        // Long.MAX_VALUE places no size cap of its own on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(dirapp);
        String dir = this.getDir("databases", MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);

        dir = this.getDir("geolocation", MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);

        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView rather than handing it to another app.
        wvShow.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Back is consumed only on its down event and only when there is history to go back to.
        // Otherwise false is returned, so the activity handles Back and finishes.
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

        // mNewsId must already be set by getExtraParams, and the id is appended as it is: id 42
        // gives NEWS_DETAIL_URL?id=42.
        String url = UrlHelp.NEWS_DETAIL_URL + "?id=" + mNewsId;
        wvShow.loadUrl(url);
        // The WebView takes focus so that key events, Back among them, reach the listener set
        // above.
        wvShow.requestFocus();
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExtraParams() {
        // Returns null when the extra is missing, and string concatenation then puts id=null into
        // the URL.
        mNewsId = getIntent().getStringExtra(NEWS_ID);

    }
}
