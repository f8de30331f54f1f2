/*
 * Shows one page of apps fetched as JSON, lets the user narrow it with condition buttons and page
 * through it, and opens, installs or configures the app picked from a row. initView sets the title
 * and page buttons, then initConditionsBar either checks the first condition, whose listener
 * starts the load, or loads directly. LoadAppListAsyncTask builds the URL from urlBean, the
 * keyword extra, cPageIndex and uri, parses the reply into appList off the UI thread, then
 * installs a new AppListAdapter and refreshes the page buttons. Row icons load lazily through
 * LoadBitmapTask, which shares bitmapCache and runningTask with the adapter and finds its rows by
 * tag. A row click goes to showApp, which launches the installed package, opens a market page, or
 * runs AsyncLoadSettingsTask.
 */
package cn.fendalor.bizapp.xhbfp.category;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseActivity;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.App;
import cn.fendalor.bizapp.base.bean.AppList;
import cn.fendalor.bizapp.base.bean.UriBean;
import cn.fendalor.bizapp.base.bean.UrlBean;
import cn.fendalor.bizapp.base.exception.AppNotExistException;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.SupportTabNotExistException;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.PushService;
import cn.fendalor.bizapp.xhbfp.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表页
 * 
 */
public class AppsListActivity extends BaseActivity {

	/**
	 * Either empty or "&" followed by the checked condition's parameter; it is appended as is to
	 * the end of the list URL.
	 */
	private String uri = ""; // 当前筛选条件参数
	
	private ListView list;// 列表

	private ImageButton preButton;// 向上翻页按钮

	private ImageButton nextButton;// 向下翻页按钮

	/**
	 * Zero-based; sent as the page parameter and reset to 0 whenever a different condition is
	 * checked.
	 */
	private int cPageIndex = 0; // 当前页码
	/**
	 * Written on the list task's background thread and read by the page buttons; a failed load
	 * leaves the previous value in place.
	 */
	private AppList appList;
	private UrlBean urlBean;
	
	/**
	 * Keyed by icon URL so each URL has at most one LoadBitmapTask at a time; getImageBitmap adds
	 * entries and LoadBitmapTask.onPostExecute removes them.
	 */
	private Map<String, AsyncTask<Object, Void, Object[]>> runningTask = Collections
			.synchronizedMap(new HashMap<String, AsyncTask<Object, Void, Object[]>>());// 运行中的task记录

	/**
	 * Soft references let the garbage collector drop icons under memory pressure; a cleared entry
	 * counts as a miss and is fetched again.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	@Override
	protected void onPreInit() {
		super.onPreInit();
	}

	@Override
	protected void initData() throws Exception {
		// initConditionsBar and every list load dereference this field, so it must be set before
		// they run.
		urlBean = (UrlBean) (this.getIntent().getSerializableExtra("url"));
	}

	private void loadAppList() {
		// Each call starts its own task, which overwrites appList and, on success, installs a new
		// adapter when it finishes.
		new LoadAppListAsyncTask().execute();
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.appslist);
		// The "name" extra wins; the "keyword" extra is the fallback title.
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			this.setNavigationText(name);
		} else {
			this.setNavigationText(getIntent().getStringExtra("keyword"));
		}
		initPageButtons();
		initConditionsBar();
	}

	// 初始化翻页按钮
	private void initPageButtons() {
		View pageBtns = getNavigationBar().findViewById(R.id.nav_page_btns);
		pageBtns.setVisibility(View.VISIBLE);
		preButton = (ImageButton) pageBtns.findViewById(R.id.nav_pre_page_btn);
		// Both buttons stay disabled until setPageButtonsStatus runs after the first load.
		preButton.setEnabled(false);
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index never goes below zero; the button status is refreshed whether or not a
				// load starts.
				if (cPageIndex > 0) {
					cPageIndex--;
					loadAppList();
				}
				setPageButtonsStatus();
			}

		});
		nextButton = (ImageButton) pageBtns
				.findViewById(R.id.nav_next_page_btn);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appList != null) {
					int total = appList.getTotalCount();
					int pageCount = appList.getPageCount();
					// getPageCount acts as the page size here: with total 25 and pageCount 10,
					// page 1 checks 20 < 25 and moves to page 2, while page 2 checks 30 < 25 and
					// stays.
					if ((cPageIndex + 1) * pageCount < total) {
						cPageIndex++;
						loadAppList();
					}
				}
				setPageButtonsStatus();
			}

		});
	}

	// 设置页码按钮的状态
	private void setPageButtonsStatus() {
		if (appList != null) {
			if (cPageIndex <= 0) {
				preButton.setEnabled(false);
				preButton.setImageResource(R.drawable.up_disabled);
			} else {
				preButton.setEnabled(true);
				preButton.setImageResource(R.drawable.up_enable);
			}
			int total = appList.getTotalCount();
			int pageCount = appList.getPageCount();
			// With total 25 and pageCount 10, page 1 gives 20 >= 25 false so next stays enabled,
			// and page 2 gives 30 >= 25 so it is disabled.
			if (((cPageIndex + 1) * pageCount) >= total) {
				nextButton.setEnabled(false);
				nextButton.setImageResource(R.drawable.down_disabled);
			} else {
				nextButton.setEnabled(true);
				nextButton.setImageResource(R.drawable.down_enable);
			}
		} else {
			// With no list loaded, both directions are disabled.
			preButton.setEnabled(false);
			preButton.setImageResource(R.drawable.up_disabled);
			nextButton.setEnabled(false);
			nextButton.setImageResource(R.drawable.down_disabled);
		}
	}

	// 设置条件栏,没有条件时直接加载列表
	private void initConditionsBar() {
		List<UriBean> uris = urlBean.getUri();
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (uris != null && uris.size() > 0) {
			final RadioGroup conditionsBar = (RadioGroup) findViewById(R.id.conditionsbar);
			conditionsBar.setVisibility(View.VISIBLE);
			for (int i = 0; i < uris.size(); i++) {
				final UriBean uriBean = uris.get(i);
				RadioButton radioButton = (RadioButton) mInflater.inflate(
						R.layout.appslist_conditions_but, conditionsBar, false);
				radioButton.setText(uriBean.getName());
				conditionsBar.addView(radioButton);
				// The listener is attached before the first button is checked below, so that check
				// fires it and performs the initial load.
				radioButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checking a button unchecks the previous one in the RadioGroup,
								// which calls this listener with false; ignoring that keeps each
								// switch to a single load.
								if (isChecked) {
									uri = "&" + uriBean.getParama();
									cPageIndex = 0;
									loadAppList();
								}
							}

						});
				if (i == 0) {
					radioButton.setChecked(true);
				}
			}
		} else {
			loadAppList();
		}

	}

	/**
	 * Fetches through CacheUtil whenever there is no entry or the garbage collector has cleared
	 * the soft reference, then re-caches it. It is called from LoadBitmapTask's background
	 * thread while the rows and the detail dialog read the cache on the UI thread, which is why
	 * bitmapCache is a synchronized map.
	 */
	private Bitmap loadBitmap(String url) {

		SoftReference<Bitmap> sr = bitmapCache.get(url);
		Bitmap bit;
		if (sr == null || sr.get() == null) {
			bit = CacheUtil.getBitmap(url, true);// 网络图片
			// A null result is cached too, but its reference reads as null, so the next call
			// fetches again.
			bitmapCache.put(url, new SoftReference<Bitmap>(bit));
		} else {
			bit = sr.get();
		}
		return bit;
	}
	
	/**
	 * 后退时，关闭进度条
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the list-loading dialog lives in this field; AsyncLoadSettingsTask keeps its own
		// dialog.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public void showApp(String app_code,String androidmarket_url) {
		// getLaunchIntentForPackage returns null when no installed package with this name has a
		// launcher entry.
		String packageName = "cn.fendalor.bizapp." + app_code;
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent != null) {
			startActivity(intent);
		} else if (androidmarket_url != null && !"".equals(androidmarket_url)) {
			Intent installIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://market.android.com/details?id="+packageName));
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);
		} else {
			// Neither installed nor offered in the market, so this app loads that app's settings
			// and tabs itself.
			loadApp(app_code);
		}
	}

	private void loadApp(String app_code) {
		// Set on the UI thread before the background task starts.
		application.setApp_code(app_code);
		new AsyncLoadSettingsTask().execute();
	}

	@Override
	protected void refreshData() throws Exception {

	}

	@Override
	protected void refreshView() {

	}

	class AsyncLoadSettingsTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Result codes passed from doInBackground to onPostExecute; each failure code maps to one
		 * exception type.
		 */
		private static final int DATA_NOT_JSON = 1;

		private static final int APP_NOT_EXIST = 2;

		private static final int SUPPORT_TAB_NOT_EXIST = 3;

		private static final int SUCCESS = 0;

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), "加载数据",
					"请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Settings load before tabs; an exception from either skips the rest and returns
				// its code.
				application.loadSettings(true);
				application.loadTabs(true);
			} catch (DataNotJsonException e) {
				e.printStackTrace();
				return DATA_NOT_JSON;
			} catch (AppNotExistException e) {
				e.printStackTrace();
				return APP_NOT_EXIST;
			} catch (SupportTabNotExistException e) {
				e.printStackTrace();
				return SUPPORT_TAB_NOT_EXIST;
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed for every result before branching.
			progressDialog.dismiss();
			Toast toast = Toast
					.makeText(getContext(), "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			switch (result) {
				// Success starts PushService and then IndexTabsActivity; each failure shows a
				// centered long toast and stays on the list.
				case SUCCESS :{
					// 启动推送,进入应用主界面
					Intent pushService = new Intent(getApplicationContext(),
							PushService.class);
					AppsListActivity.this.startService(pushService);
					Intent intent = new Intent(getContext(),
							IndexTabsActivity.class);
					AppsListActivity.this.startActivity(intent);
					break;
				}
				case DATA_NOT_JSON : {
					toast.setText("获取数据有错误!请检查网络配置");
					toast.show();
					break;
				}
				case APP_NOT_EXIST : {
					toast.setText("服务器中没有这个应用，请检查您输入的名称是否正确");
					toast.show();
					break;
				}
				case SUPPORT_TAB_NOT_EXIST : {
					toast.setText("该应用未配置支持的功能");
					toast.show();
					break;
				}
			}
		}

	}

	private class LoadAppListAsyncTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so onRestart can dismiss it; not cancelable, so it stays
			// up until onPostExecute.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("正在获取数据，请稍后....");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception e = null;
			try {
				String keyword = getIntent().getStringExtra("keyword");
				if (keyword == null) {
					keyword = "";
				}
				// With an empty keyword, page 1 and uri "&x=1", the URL is the base URL followed
				// by "&page=1&x=1".
				String url = urlBean.getBaseurl() + Uri.encode(keyword) + "&page="
						+ cPageIndex + uri;
				String json = application.getJSON(url, true);
				// Reached only when the fetch succeeded; a parse failure throws first and appList
				// keeps its old value.
				appList = JsonUtil.fromJson(json, AppList.class);
			} catch (Exception exception) {
				e = exception;
				e.printStackTrace();
			}
			return e;
		}

		@Override
		protected void onPostExecute(Exception result) {
			// On failure the previous adapter and click listener are left as they were.
			if (result == null) {
				list = (ListView) findViewById(R.id.appsList);
				list.setAdapter(new AppListAdapter(getContext()));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition returns the adapter's getItem, an App.
						App app = (App) parent.getItemAtPosition(position);
						showApp(app.getApp_code(),app.getApp_url().getAndroidmarket_url());
					}

				});
			}

			progressDialog.dismiss();
			// Covers both empty results and a failed first load, since appList is still null then;
			// confirming finishes the activity.
			if (appList == null || appList.getTotalCount() == 0) {
				String title = "";
				String message = "";
				if (getIntent().getStringExtra("keyword") != null) {
					title = "没搜索到符合条件的记录！";
					message = "请重新输入关键词";
				} else {
					title = "没有商家入驻这里.";
					message = "再试试其他分类吧.";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
						.setTitle(title).setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
							
						});
				builder.create().show();
			}
			// Runs after every load, successful or not.
			setPageButtonsStatus();

		}
	}

	private class AppListAdapter extends BaseAdapter {
		// The list it was made with, so a load in the background does not change its rows.
		private final AppList shown = appList;

		/**
		 * The field initializer that captures appList runs before this body.
		 */
		public AppListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class ViewHolder {
			ImageView image;

			TextView name;

			TextView comment;
			
			ImageView commentButton;
		}

		@Override
		public int getCount() {
			// The adapter is only built after a successful load, so shown holds that load's parsed
			// list.
			return shown.getApps().size();
		}

		@Override
		public App getItem(int position) {
			return shown.getApps().get(position);
		}

		/**
		 * Use the list index as the id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps track of references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need to re-inflate
			// it. We only inflate a new View when the convertView supplied by ListView is null.
			if (convertView == null) {
				// Inflated without a parent; the ViewHolder tag lets recycled rows skip these
				// lookups.
				convertView = mInflater.inflate(R.layout.appslist_item, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.appIcon);
				holder.name = (TextView) convertView.findViewById(R.id.app_name);
				holder.comment = (TextView) convertView.findViewById(R.id.app_comment);
				holder.commentButton = (ImageView) convertView.findViewById(R.id.comment_bnt);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			final App app = getItem(position);
			// Bind the data efficiently with the holder.
			holder.name.setText(app.getApp_name());
			
			holder.comment.setText(app.getComment());
			// Set on every bind so a recycled row's button opens the dialog for its current app.
			holder.commentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// 创建详情对话框
					AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
					View view = View.inflate(getContext(),R.layout.app_detail, null);
					dialog.setView(view);
					
					ImageView image = (ImageView) view.findViewById(R.id.app_icon);
					// The row's cached icon, if any; an icon not loaded yet is loaded in the
					// background for the row and the dialog shows none.
					Bitmap bm = getImageBitmap(app.getIcon());
					if (bm != null) {
						// Cropped to the icon view's layout-param size, then given corners of
						// radius 10.
						bm = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmapByCenter_crop(bm, image.getLayoutParams().width, image.getLayoutParams().height), 10);
					}
					image.setImageBitmap(bm);
					TextView name = (TextView) view.findViewById(R.id.app_name);
					name.setText(app.getApp_name());
					TextView comment = (TextView) view.findViewById(R.id.app_comment);
					comment.setText(app.getComment());
					// The handler is empty because an AlertDialog button closes the dialog on its
					// own.
					dialog.setButton("关闭", new DialogInterface.OnClickListener() {						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			});
			String iconUrl = app.getIcon();
			// The tag is set before requesting the bitmap so LoadBitmapTask can find this view by
			// URL; a recycled row takes the new URL, so a task for its old icon no longer matches
			// it.
			holder.image.setTag(iconUrl);
			// A null bitmap clears the recycled row's old icon until the task delivers.
			holder.image.setImageBitmap(getImageBitmap(iconUrl));
			return convertView;
		}

		private Bitmap getImageBitmap(String url) {

			Bitmap bitmap;

			if (bitmapCache.get(url) != null
					&& bitmapCache.get(url).get() != null) {
				bitmap = bitmapCache.get(url).get();
			} else {
				// execute, put and onPostExecute all run on the UI thread, so the entry is in
				// place before the task can remove it.
				if (runningTask.get(url) == null) {
					LoadBitmapTask task = new LoadBitmapTask();
					task.execute(url);
					runningTask.put(url, task);
				}
				// The row is filled later by LoadBitmapTask.onPostExecute, which finds it by tag.
				bitmap = null;// 图片异步加载完成后再设置
			}
			return bitmap;
		}

		private LayoutInflater mInflater;

	}

	private class LoadBitmapTask extends AsyncTask<Object, Void, Object[]> {

		@Override
		protected Object[] doInBackground(Object... params) {
			// Pairs the URL with its bitmap so onPostExecute knows which rows to update.
			Object[] objs = new Object[2];
			String url = (String) params[0];
			objs[0] = params[0];
			objs[1] = loadBitmap(url);
			return objs;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			String url = (String) result[0];
			// Every row on screen that shows this icon gets it.
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView image = (ImageView) list.getChildAt(i).findViewWithTag(url);
				if (image != null) {
					image.setImageBitmap((Bitmap) result[1]);
				}
			}
			// Clearing the entry lets a later miss, such as a cleared soft reference, start a new
			// task.
			runningTask.remove(url);
		}

	}

	/**
	 * Holds the list-loading dialog shared by LoadAppListAsyncTask and onRestart.
	 */
	protected ProgressDialog progressDialog;

}
