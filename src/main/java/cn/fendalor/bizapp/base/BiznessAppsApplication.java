/*
 * Holds state shared by all screens: the settings and tab list fetched as JSON for the current
 * app_code, plus the set of live activities. Both loaders go through getJSON, which reads through
 * CacheUtil and rejects data that is not JSON. Settings sit in a static field and are fetched on
 * first demand, while tabs are reloaded on each getTabs call. exit() walks the live set to finish
 * each registered activity before ending the process.
 */
package cn.fendalor.bizapp.base;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.base.config.ViewController;
import cn.fendalor.bizapp.base.exception.AppNotExistException;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.SupportTabNotExistException;
import cn.fendalor.bizapp.base.exception.TabNotExistException;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;
import cn.fendalor.bizapp.xhbfp.vipcard.VipcardActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BiznessAppsApplication extends Application {
	
	public static String app_code;
	public static boolean preview = true;
	/**
	 * Once set, getSettings returns it without a request; only a direct loadSettings call replaces
	 * it.
	 */
	private static Settings settings;
	
	private List<AppTab> tabs;
	private boolean exitFlag = false;
	public boolean webBack = false;
	
	private Set<Activity> liveActivity = new HashSet<Activity>();
	
	public void loadSettings(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain) + getString(R.string.settings_url) 
				+ "?app_code=" + app_code;
			
			String json = getJSON(url, cache);
			
			settings = JsonUtil.fromJson(json, Settings.class);
			// JSON that maps to null still yields an empty Settings object, so settings stays null
			// only when the response was not JSON.
			if(settings == null) {
				settings = new Settings();
			}
	}
	
	public Settings getSettings(boolean cache)  {
			if(settings != null) {
				return settings;
			} else {
				try {
					loadSettings(cache);
				} catch (DataNotJsonException e) {
					e.printStackTrace();
				}
				// Still null here after a non-JSON response, which is why callers such as
				// BaseTabsActivity check for null.
				return settings;
			}
	}

	public String getJSON(String url, boolean cache) throws DataNotJsonException {
		String json =  CacheUtil.getJson(url, cache);
		if(!JsonUtil.isJson(json)) {
			throw new DataNotJsonException();
		}
		return json;
	}
	
	private boolean verifyTabs() {
		if(tabs == null) {
			return false;
		}
		
		for(int i = 0; i < tabs.size(); i++) {
			AppTab tab = tabs.get(i);
			try {
				ViewController.getViewControllerActivityClass(tab.getViewController());
			} catch (TabNotExistException e) {
				// Tabs whose view controller has no activity class are dropped; stepping i back
				// keeps the loop on the element that shifted into this index.
				tabs.remove(tab);
				i--;
			}
		}
		
		return !tabs.isEmpty();
	}
	
	public void loadTabs(boolean cache) throws DataNotJsonException, AppNotExistException, SupportTabNotExistException {
		String url = getString(R.string.domain) + getString(R.string.tabs_url) 
				+ "?version=2&app_code=" + app_code;
		
		String json = getJSON(url, cache);
		
		// An empty array means the server has no app for this code, which is reported apart from a
		// list that holds only unsupported tabs.
		if("[]".equals(json)) {
			throw new AppNotExistException();
		}
			
		Type type = new TypeToken<List<AppTab>>(){}.getType();
		
		tabs = JsonUtil.listFromJson(json, type);
		
		if(!verifyTabs()) {
			throw new SupportTabNotExistException();
		}
	}

	public List<AppTab> getTabs() throws DataNotJsonException, AppNotExistException, SupportTabNotExistException {
		// Always passes cache=true, so each call refetches through the cache and replaces the list
		// returned by earlier calls.
		loadTabs(true);
		return tabs;
	}
	
	public void addLiveActivity(Activity activity) {
		liveActivity.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		liveActivity.remove(activity);
	}
	
	public void exit() {
		for(Activity activity : liveActivity) {
			if(activity instanceof VipcardActivity) {
				// Preferences named vip_biz are cleared for each live VipcardActivity before the
				// activities are finished and the process is killed.
				activity.getSharedPreferences("vip_biz", MODE_PRIVATE).edit().clear().commit();
			}
			if(!activity.isFinishing()) {
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public String getApp_code() {
		return BiznessAppsApplication.app_code;
	}

	public void setApp_code(String app_code) {
		BiznessAppsApplication.app_code = app_code;
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		BiznessAppsApplication.preview = preview;
	}
	
	public boolean sdCardMounted() {
		 return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
