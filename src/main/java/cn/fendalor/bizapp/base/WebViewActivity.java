/*
 * Shows one web page inside the tab screen. initView loads getUrl() into a WebView with JavaScript
 * and zoom turned on, and a progress bar is visible while a page loads. The page's own title is
 * used only when no title was given. Because a WebViewClient is set, links stay in the view, and
 * the back key walks back through the view's history before it leaves the screen.
 */
package cn.fendalor.bizapp.base;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fendalor.bizapp.xhbfp.R;

/**
 * 网页：显示 extra "url" 的页面，标题为 extra "title"（没有时用网页的标题）。
 * 链接在本页内打开，返回键先在网页历史中后退。
 */
public class WebViewActivity extends BaseTabsActivity {

	/**
	 * Null until initView runs, which is why onKeyDown checks it before use.
	 */
	protected WebView webView;

	/** The page to show; a bare host gets "http://" in front, as AppTab.getURL does. */
	protected String getUrl() {
		String url = getIntent().getStringExtra("url");
		return url != null && !url.contains("://") ? "http://" + url : url;
	}

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.web);
		final String title = getIntent().getStringExtra("title");
		if (title != null) {
			setNavigationText(title);
		}
		final View progressBar = findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The page title is shown only when the intent gave no title and tab is null, so a
				// given title is never overwritten.
				if (title == null && tab == null) {
					setNavigationText(pageTitle);
				}
			}
		});
		webView.loadUrl(getUrl());
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
		// Reloads the page now shown, which after navigation may not be the page getUrl()
		// returned.
		webView.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
}
