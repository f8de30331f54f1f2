/*
 * Displays one RSS item, received from the launching intent, in a WebView by filling an HTML
 * template from the assets folder. initView must read the item before getRssDescriptionPage runs,
 * because the template is filled from the rssItem field.
 */
package cn.fendalor.bizapp.base.tabs.rssfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.RSSItem;
import cn.fendalor.bizapp.xhbfp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

public class RSSDetailActivity extends BaseTabsActivity {

	private RSSItem rssItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns null if the template cannot be opened or read.
	 */
	private String getRssDescriptionPage(){
		InputStream in = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String html = null;
		try{
			in = getResources().getAssets().open("rss_description.html");
			br = new BufferedReader(new InputStreamReader(in));
			String ln;
			while((ln = br.readLine())!=null){
				// readLine drops line terminators, so the template lines are joined with no
				// newlines between them.
				sb.append(ln);
			}
			html = sb.toString();
			// fill the "%@" placeholders of the template in order: title, description, link
			html = html.replaceFirst("%@", Matcher.quoteReplacement(TextUtils.htmlEncode(rssItem.getTitle())));
			// quoteReplacement keeps $ and backslashes in the values literal. Title and link are
			// HTML-escaped, while the description is inserted as markup.
			html = html.replaceFirst("%@", Matcher.quoteReplacement(rssItem.getDescription()));
			html = html.replaceFirst("%@", Matcher.quoteReplacement(TextUtils.htmlEncode(rssItem.getLink())));
			
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				if(br!=null){
					br.close();
				}
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return html;
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }

	@Override
	protected void initData() throws Exception {
		//does nothing
	}

	@Override
	protected void initView(){
		setContentView(R.layout.web_detail);
		// The key must match the one RSSActivity uses when it starts this screen.
		rssItem = (RSSItem) getIntent().getSerializableExtra("rssItem");
		this.setNavigationText(rssItem.getTitle());
		WebView webView = (WebView)findViewById(R.id.mWebView);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The asset base URL lets relative references in the template resolve against the assets
		// folder; JavaScript stays off for the loaded page.
		webView.loadDataWithBaseURL("file:///android_asset/", getRssDescriptionPage(), "text/html", "utf-8", null);
	}

	@Override
	protected void refreshData() throws Exception {
		//does nothing
	}

	@Override
	protected void refreshView() {
		//does nothing
	}

}
