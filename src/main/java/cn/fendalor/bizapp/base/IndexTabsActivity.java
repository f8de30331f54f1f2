/*
 * Hosts the app's main tab bar. On create it takes the tab list from the application, read through
 * the cache, and builds one tab per entry with an icon from assets; each tab opens its entry's
 * activity with the tab bean as an extra. A background task then reloads settings and tabs without
 * the cache, while this activity keeps the list it already built. In preview mode, back and the
 * menu offer to switch to another app, which deletes the preview cache, finishes this activity and
 * stops PushService; otherwise back and the exit item ask to close the app.
 */
package cn.fendalor.bizapp.base;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.config.ViewController;
import cn.fendalor.bizapp.base.exception.TabNotExistException;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.DialogUtil;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.xhbfp.PushService;
import cn.fendalor.bizapp.xhbfp.R;

import java.io.File;
import java.util.List;

public class IndexTabsActivity extends TabActivity {

	public final static int CHANGE = -1;
	public final static int EXIT = -2;
	private BiznessAppsApplication application;
	/**
	 * When there are this many tabs or more, the last visible slot becomes a More tab.
	 */
	private final static int MAX_TAB_COUNT = 5;
	
	private TabHost mTabHost;
	private List<AppTab> tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("IndexTabsActivity", "onCreate");
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tab);
			application = (BiznessAppsApplication) this.getApplication();
			application.addLiveActivity(this);
			tabs = application.getTabs();
			initTabs();
			// Its result is unused. It only refreshes the application's stored settings and tabs,
			// and replaces the application's tab list while this activity keeps the one it already
			// got.
			new AsyncRefreshTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据有错误!请检查网络配置",Toast.LENGTH_LONG).show();
			if(application.isPreview()) {
				finish();
			}
		}
		
	}

	/**
	 * 初始化tabs
	 */
	private void initTabs() {
		try {
			mTabHost = getTabHost();
			if (tabs == null || tabs.size() == 0) {
				Toast.makeText(this,
						"未配置支持的功能，请重新装载", Toast.LENGTH_LONG)
						.show();
				if(application.isPreview()) {
					finish();
				}
			} else {
				// At most MAX_TAB_COUNT - 1 = 4 entries are added directly. With 4 tabs all four
				// show and there is no More tab; with 6 tabs, entries 0 to 3 plus More fill five
				// slots.
				for (int i = 0; i < tabs.size() && i < MAX_TAB_COUNT -1; i++) {
					AppTab tab = tabs.get(i);
					// If an entry's view controller is unknown, addTab throws and the loop ends
					// here, so this entry, later entries and the More tab are not added.
					addTab(tab);
				}
				if(tabs.size() >= MAX_TAB_COUNT) {

					Intent intent = new Intent(this, MoreActivity.class);
					Drawable icon = getResources().getDrawable(R.drawable.more);
					addTab("更多", "更多", icon, intent);
					
				}
			}
			hasShow = false;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (TabNotExistException e) {//do nothing
		}
	}

	/**
	 * 添加tab
	 * @throws TabNotExistException 
	 */
	private void addTab(AppTab tab) throws TabNotExistException {
		Intent intent = new Intent(getApplicationContext(), 
				ViewController.getViewControllerActivityClass(tab.getViewController()));
		// BaseTabsActivity reads this extra for the title and navigation style; the tab id, turned
		// into a string, becomes the TabHost tag.
		intent.putExtra("tab", tab);
			
		Drawable drawable = ImageUtil.getDrawableFromAssets(getResources(), "tab-icons" + File.separator + tab.getTabImage());
		addTab(tab.getTab_id()+"", tab.getTabLabel(), drawable, intent);
	}
	
	/**
	 * 添加自定义的tab
	 * 
	 * @param tag 唯一的TAG
	 * @param title tab标题
	 * @param icon tab图标
	 * @param intent 对应的Activity
	 */
	private void addTab(String tag, String title, Drawable icon, Intent intent) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		
		RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.tab_indicator,
				mTabHost, false);
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Each indicator gets an equal share of the screen width. Example: 480 px at density 1.5
		// is 320 dp; with 4 tabs each gets 80 dp, so 80 * 1.5 = 120 px.
		int visibleTabCount = tabs.size() >= MAX_TAB_COUNT ? MAX_TAB_COUNT:tabs.size();
		float widthDp = metrics.widthPixels / metrics.density;

		params.width = (int) Math.ceil(widthDp / visibleTabCount
				* metrics.density);

		TextView tab_title = (TextView) indicator.findViewById(R.id.tab_title);
		tab_title.setText(title);
		ImageView tab_icon = (ImageView) indicator.findViewById(R.id.tab_icon);
		tab_icon.setBackgroundDrawable(icon);
		
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The switch-app item exists only in preview mode; the exit item is added in both modes.
		if(application.isPreview()) {
			menu.add(0, CHANGE, 0, "切换应用");
		}
		menu.add(0, EXIT, 1, "退出");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EXIT:
			DialogUtil.showExitConfirmDialog(this);
			break;
		case CHANGE:
			changeApp();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void changeApp() {
		CacheUtil.deletePreviewCacheDir();
		finish();
		Intent intent = new Intent(this.getApplicationContext(), PushService.class);
		stopService(intent);
	}
	
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	class AsyncRefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				application.loadSettings(false);
				application.loadTabs(false);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		protected void onPostExecute(Boolean success) {
		}
		
	}
	
	/**
	 * This flag stops repeated back presses from stacking another confirm dialog. It is reset on
	 * 取消, when the dialog is dismissed with back or a touch outside, or when the tabs are rebuilt.
	 */
	private static boolean hasShow = false;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// hasShow is static, so one dialog blocks another even across instances of this
			// activity.
			if(!application.isPreview()) {
				DialogUtil.showExitConfirmDialog(this);
			} else if(!hasShow){
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要切换应用吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeApp();
					}})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						hasShow = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						hasShow = false;
					}
				})
				.show();
				hasShow = true;
			}
		   // Back is consumed in both modes, so the default handling that would finish the
		   // activity never runs for this key.
		   return true;
	
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}
}
