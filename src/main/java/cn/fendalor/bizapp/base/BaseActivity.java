/*
 * Runs a two-step load for each screen. After the activity registers with the application, an
 * AsyncTask calls onPreInit on the UI thread, then initInBackground (and so initData) on a worker
 * thread, then onPostInit (and so initView) back on the UI thread. A second task of the same shape
 * runs the refresh hooks; after a successful init it starts only when the refresh flag is set and
 * ActivityUtil.refresh agrees. An exception from either background step becomes the task result
 * and goes to fail() on the UI thread instead of the post hook.
 */
package cn.fendalor.bizapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fendalor.bizapp.base.util.ActivityUtil;
import cn.fendalor.bizapp.xhbfp.MainActivity;
import cn.fendalor.bizapp.xhbfp.R;

public abstract class BaseActivity extends Activity {
	
	protected BiznessAppsApplication application;

	/**
	 * Read only in InitAsyncTask.onPostExecute, so a subclass must call setRefresh(true) before
	 * init finishes for the automatic refresh to run.
	 */
	private boolean isRefresh = false;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = (BiznessAppsApplication) this.getApplication();
		application.addLiveActivity(this);
		
		// With no mounted external storage the init task never starts, so initData and initView
		// are never called and the screen shows only the unmounted layout.
		if (application.sdCardMounted()) {
			new InitAsyncTask()
				.execute();

		} else {
			setContentView(R.layout.sdcard_unmounted);
		}
	}

	// 初始化前的准备
	protected void onPreInit() {
	}
	
	// 后台线程中执行的初始化
	protected void initInBackground() throws Exception{
		initData();
	}
	// 后台线程中执行完初始化后执行的操作
	protected void onPostInit() {
		initView();
	}
	
	// 刷新前的准备
	protected void onPreRefresh() {
	}
	
	// 后台线程中执行的刷新
	protected void refreshInBackground() throws Exception {
		refreshData();
	}
	// 后台线程中执行完刷新后执行的操作
	protected void onPostRefresh() {
		refreshView();
	}
	
	// 失败之后执行的操作
	protected void fail(Exception e) {
		Log.d("BaseActivity", "获取数据错误！",e);
	}

	protected abstract void initData() throws Exception ;
	protected abstract void initView();

	protected abstract void refreshData() throws Exception;
	protected abstract void refreshView();

	private class RefreshAsyncTask extends AsyncTask<Void, Void, Exception> {
		protected void onPreExecute() {
			onPreRefresh();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			// Returning the exception instead of throwing keeps it off the worker thread and lets
			// onPostExecute choose between the post hook and fail() on the UI thread.
			Exception exception = null;
			try {
				refreshInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return exception;
		}

		protected void onPostExecute(Exception exception) {
			if (exception == null) {
				onPostRefresh();
			} else {
				fail(exception);
			}
		}

	}
	private class InitAsyncTask extends AsyncTask<Void, Void, Exception> {
		protected void onPreExecute() {
			onPreInit();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception exception = null;
			try {
				initInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return exception;
		}

		protected void onPostExecute(Exception exception) {
			if (exception == null) {
				onPostInit();
				// Chained after onPostInit, so this automatic refresh only runs on a screen whose
				// view has already been built.
				if(isRefresh && ActivityUtil.refresh(getContext())) {
					refresh();
				}
			} else {
				fail(exception);
			}
		}
		
	}
	
	protected void refresh() {
		new RefreshAsyncTask().execute();
	}

	protected void onResume() {
		super.onResume();
		// Returning to any screen other than MainActivity while the card is unmounted sends the
		// user to MainActivity; CLEAR_TOP closes the activities above an existing instance in the
		// task.
		if (!application.sdCardMounted()
				&& !(this instanceof MainActivity)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// When this activity is embedded in a parent such as a TabActivity, key and menu events go
		// to the parent so it handles them for the whole tab host.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, msg);
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}
	

	public boolean onMenuOpened(int featureId, Menu menu) {
		if (getParent() != null) {
			return getParent().onMenuOpened(featureId, menu);
		} else {
			return super.onMenuOpened(featureId, menu);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}
	
	protected Context getContext() {
		return this;
	}
	
	protected void setNavigationVisibility(boolean visibility) {
		View navigationBar = this.findViewById(R.id.navigationBar);
		// Can only hide the bar: passing true leaves its visibility unchanged, and a layout
		// without the bar is ignored.
		if (!visibility && navigationBar != null) {
			navigationBar.setVisibility(View.GONE);
		}
	}
	
	protected void setNavigationText(String text) {
		TextView navigation_text = ((TextView) this.findViewById(R.id.navigation_text));
		if(navigation_text != null) {
			navigation_text.setText(text);
		}
	}
	
	protected void setNavigationText(int textId) {
		TextView navigation_text = ((TextView) this.findViewById(R.id.navigation_text));
		if(navigation_text != null) {
			navigation_text.setText(this.getString(textId));
		}
	}
	
	protected RelativeLayout getNavigationBar() {
		return (RelativeLayout)findViewById(R.id.navigationBar);
	}
	
	protected Button getNavigationRightButton() {
		return (Button)findViewById(R.id.navigation_right_bt);
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	protected void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
}
