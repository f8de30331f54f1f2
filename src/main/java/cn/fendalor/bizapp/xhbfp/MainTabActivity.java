/*
 * Hosts four tabs (category, background, vipcard, preview), each running its own activity inside a
 * TabHost, with indicators sized to split the screen width evenly. The activity registers itself
 * with the application in onCreate, unregisters in onDestroy, and turns the back key into an exit
 * confirmation dialog.
 */
package cn.fendalor.bizapp.xhbfp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BiznessAppsApplication;
import cn.fendalor.bizapp.base.util.DialogUtil;
import cn.fendalor.bizapp.xhbfp.category.CategoryActivity;
import cn.fendalor.bizapp.xhbfp.vipcard.VipcardActivity;

public class MainTabActivity extends TabActivity {
	private BiznessAppsApplication application;
	private TabHost mTabHost;
	/**
	 * Must equal the number of addTab calls in initTabHost, since each indicator's width is the
	 * screen width divided by this count.
	 */
	private int tabCount = 4;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BiznessAppsApplication)getApplication();  
        application.addLiveActivity(MainTabActivity.this);
        setContentView(R.layout.tab);
        
        initTabHost();
     }
	
	private void initTabHost() {
		mTabHost = getTabHost();
		// 分类
		Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
		addTab(R.drawable.category, R.string.category, intent);
		
		// 背景
		Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundManagerActivity.class);
		// The background activity receives the background_url string resource as its url extra.
		backgroundIntent.putExtra("url", getString(R.string.background_url));
		addTab(R.drawable.background, R.string.background,backgroundIntent);
		
		// 会员
		Intent vipcardIntent = new Intent(getApplicationContext(), VipcardActivity.class);
		addTab(R.drawable.vipcard, R.string.vipcard,vipcardIntent);
		
		// 预览
		Intent previewIntent = new Intent(getApplicationContext(), MainPreviewActivity.class);
		addTab(R.drawable.preview, R.string.preview,previewIntent);

	}
	
	private void addTab(int iconResId, int titleId, Intent intent) {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// Passing mTabHost as root without attaching makes the inflater create layout params, so
		// getLayoutParams below is not null.
		View indicator = inflater.inflate(R.layout.tab_indicator, mTabHost, false);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		// Example: 1080 px wide at density 3.0 gives 360 dp, 90 dp per tab and 270 px per
		// indicator; ceil rounds any fractional pixel up.
		float widthDp = metrics.widthPixels / metrics.density; // pixels to dip
		params.width = (int)Math.ceil((widthDp / tabCount) * metrics.density);// dip to pixels
		ImageView imageView = (ImageView) indicator.findViewById(R.id.tab_icon);
		imageView.setBackgroundResource(iconResId);
		TextView tab_title = (TextView) indicator.findViewById(R.id.tab_title);
		tab_title.setText(titleId);
		// The tab's tag is its title text.
		mTabHost.addTab(mTabHost.newTabSpec(getString(titleId)).setIndicator(indicator).setContent(intent));
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean handled = true;
        // Every event with the back code, press and release alike, opens the dialog and returns
        // true, so the superclass never sees it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	DialogUtil.showExitConfirmDialog(this);
        }else{
        	handled=super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	application.removeActivity(this);
    	super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){  
        	
        }else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
        
        }
    }

}
