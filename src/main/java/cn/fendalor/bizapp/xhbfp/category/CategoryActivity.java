/*
 * Shows business categories as a grid loaded from a JSON endpoint, and offers keyword search plus
 * QR scanning that opens, installs or configures an app by its code. initView sets the layout and
 * starts LoadCategoryGridTask, which fills yellowPages and mListCategories in the background and
 * then attaches CategoryAdapter to the grid. For each cell, the adapter asks loadPreviewBitmap for
 * the icon: a cached bitmap, or a loading placeholder while a LoadBitmapTask fetches the icon and
 * then finds the cell by its URL tag. A scan result goes through onActivityResult to showApp,
 * which either launches the installed package, opens a market page, or runs AsyncLoadSettingsTask.
 */
package cn.fendalor.bizapp.xhbfp.category;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseActivity;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.Category;
import cn.fendalor.bizapp.base.bean.YellowPages;
import cn.fendalor.bizapp.base.exception.AppNotExistException;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.SupportTabNotExistException;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.PushService;
import cn.fendalor.bizapp.xhbfp.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用分类浏览列表（九宫格）
 * 
 */
public class CategoryActivity extends BaseActivity {
	/**
	 * Stays null until LoadCategoryGridTask parses the response, so the search button uses it to
	 * tell whether a search URL exists.
	 */
	private YellowPages yellowPages;

	private String url;

	private GridView mGVcategory;
	/**
	 * Replaced wholesale by the parsed category list; the adapter and the item click handler both
	 * index it by grid position.
	 */
	private List<Category> mListCategories = new ArrayList<Category>();
	/**
	 * Set by LoadCategoryGridTask and dismissed in onRestart; AsyncLoadSettingsTask keeps its own
	 * separate dialog.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Icon downloads in flight, keyed by icon URL; a task removes its own entry when it finishes.
	 */
	private HashMap<String, AsyncTask<String, Void, Object[]>> hashTask = new HashMap<String, AsyncTask<String, Void, Object[]>>();
	/**
	 * Soft references let the VM reclaim icons under memory pressure, and the map is synchronized
	 * because loadBitmap writes it from background threads while getView reads it on the UI
	 * thread.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 加载数据
	protected void initData() throws Exception {

	}

	// 初始化视图
	protected void initView() {
		System.out.println("intiview");

		// The layout must be set before the findViewById calls below and before the grid task
		// looks up mGVcategory.
		setContentView(R.layout.category);

		// 初始化导航栏
		setNavigationText("商家分类");

		Button btn = getNavigationRightButton();
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.camera);

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 打开二维码扫描
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Only starts the background load; the grid adapter is attached later in the task's
		// onPostExecute.
		loadYellowPages();

		final EditText keywordText = (EditText) this.findViewById(R.id.mETkeyword);

		final Button searchBtn = (Button) this.findViewById(R.id.mBTNsearch);

		keywordText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Whitespace-only input counts as empty, so typing "  " leaves search disabled.
				if (keywordText == null || keywordText.getText() == null
						|| keywordText.getText().toString().trim().equals("")) {
					searchBtn.setEnabled(false);
				} else {
					searchBtn.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The keyword is sent untrimmed, even though the enable check trims it.
				String keyword = keywordText.getText().toString();
				if (yellowPages == null) {// 分类未能加载，没有搜索地址
					Toast.makeText(getContext(), "获取数据有错误!请检查网络配置", Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(getContext(), AppsListActivity.class);
				intent.putExtra("url", yellowPages.getSearchurl());
				intent.putExtra("keyword", keyword);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled scan or any other result code falls through and
		// does nothing.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String qr_code = bundle.getString("qr_code");
			Log.i("App_Code 二维码： ", qr_code);

			if (!qr_code.matches("http://[^\\.]*\\.app\\.qrhost.example")) {
				new AlertDialog.Builder(CategoryActivity.this)
						.setMessage(
								"扫描到的二维码为：" + qr_code + "\n不是有效应用名，请重新扫描")
						.setTitle("提示").setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				return;
			}

			String app_code = qr_code.substring("http://".length(), qr_code
					.indexOf('.'));
			Log.i("App_code: ", app_code);
			showApp(app_code, null);
			break;
		}
	}

	public void showApp(String app_code, String androidmarket_url) {
		// With app code "abc" this gives "cn.fendalor.bizapp.abc".
		String packageName = "cn.fendalor.bizapp." + app_code;

		// 安装了应用
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// A non-null launch intent means the package is installed and has a launchable activity.
		if (intent != null) {
			this.startActivity(intent);
		} else {
			// 未安装应用
			if (androidmarket_url != null && !"".equals(androidmarket_url)) {
				// android market连接优先
				Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://market.android.com/details?id="
								+ packageName));
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(installIntent);
			} else {
				// 去拉取新应用的设置
				this.loadApp(app_code);
			}
		}
	}

	/**
	 * 加载应用
	 * 
	 * @param app_code
	 */
	private void loadApp(String app_code) {
		// The code is stored on the shared application object before the task runs, because
		// loadSettings and loadTabs take no app code argument.
		this.application.setApp_code(app_code);
		new AsyncLoadSettingsTask().execute();
	}

	/**
	 * Turns each of the three load exceptions into an integer code in the background, so
	 * onPostExecute can pick the matching message on the UI thread.
	 */
	class AsyncLoadSettingsTask extends AsyncTask<Void, Void, Integer> {

		private static final int SUCCESS = 0;
		private static final int DATA_NOT_JSON = 1;
		private static final int APP_NOT_EXIST = 2;
		private static final int SUPPORT_TAB_NOT_EXIST = 3;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = ProgressDialog.show(getContext(), "加载数据",
					"请稍后....", true);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Settings load before tabs; if loadSettings throws, loadTabs is skipped and only
				// that failure's code is returned.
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
			this.progressDialog.dismiss();

			// One toast is built up front and given text per failure case; on SUCCESS it is never
			// shown.
			Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
			toast
					.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);

			switch (result) {
			case SUCCESS:
				// The push service is started before the tabs activity opens, and only after both
				// loads succeed.
				Intent pushService = new Intent(getApplicationContext(),
						PushService.class);
				startService(pushService);

				Intent intent = new Intent(getContext(),
						IndexTabsActivity.class);
				startActivity(intent);
				break;
			case DATA_NOT_JSON:
				toast.setText("获取数据有错误!请检查网络配置");
				toast.show();

				break;
			case APP_NOT_EXIST:
				toast.setText("服务器中没有这个应用，请检查您输入的名称是否正确");
				toast.show();

				break;
			case SUPPORT_TAB_NOT_EXIST:
				toast.setText("该应用未配置支持的功能");
				toast.show();
				break;
			}
		}

	}

	@Override
	protected void refreshData() throws Exception {

	}

	@Override
	protected void refreshView() {
		// A refresh rebuilds the whole layout and fetches the categories again, including a new
		// progress dialog.
		initView();
	}

	/**
	 * 加载商家分类信息
	 */

	private void loadYellowPages() {
		new LoadCategoryGridTask().execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears a dialog still showing when the user comes back to this activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCategories.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Category; callers read mListCategories
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(
						R.layout.category_gridview_item, null);

				holder.iv = (ImageView) convertView.findViewById(R.id.mIVicon);
				holder.tv = (TextView) convertView.findViewById(R.id.mTVname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(mListCategories.get(position).getName());
			// The icon URL becomes the ImageView's tag so LoadBitmapTask can find this cell later
			// with findViewWithTag. A recycled view gets a new tag, so an old download no longer
			// matches it.
			holder.iv.setTag(mListCategories.get(position).getIcon());
			// 显示图片
			String url = mListCategories.get(position).getIcon();
			holder.iv.setImageBitmap(loadPreviewBitmap(url));

			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}
	}

	private class LoadCategoryGridTask extends
			AsyncTask<Void, Void, Exception> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("正在获取数据，请稍后....");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {

				// The endpoint is just two string resources joined together.
				url = getString(R.string.domain)
						+ getString(R.string.category_url);

				String json = application.getJSON(url, true);

				yellowPages = JsonUtil.fromJson(json, YellowPages.class);

				// Both fields are assigned on the background thread; the UI reads them only after
				// onPostExecute.
				mListCategories = yellowPages.getCategories();

			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {

			// 在UI上显示列表及标题
			if (result == null) {

				mGVcategory = (GridView) findViewById(R.id.mGVcategory);
				CategoryAdapter adapter = new CategoryAdapter();
				mGVcategory.setAdapter(adapter);

				mGVcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(CategoryActivity.this,
								AppsListActivity.class);

						intent.putExtra("name", mListCategories.get(position)
								.getName());

						intent.putExtra("url", mListCategories.get(position)
								.getUrl());
						startActivity(intent);
					}
				});
			} else {
				Toast.makeText(getContext(), "获取数据有错误!请检查网络配置", Toast.LENGTH_LONG).show();
			}

			// The dialog is dismissed on success and on failure alike.
			progressDialog.dismiss();
		}

	}

	/**
	 * 异步加载图片
	 * 
	 * @param url
	 * @return bitmap
	 */
	private Bitmap loadPreviewBitmap(String url) {
		Bitmap bit = null;

		// 首先判断是否在缓存中存在，如果存在直接读取
		SoftReference<Bitmap> sr = bitmapCache.get(url);
		// An entry can exist while its bitmap has already been reclaimed, so both checks are
		// needed before using it.
		if (sr != null && sr.get() != null) {

			bit = sr.get();

		} else {
			// 如果没有，则读取默认图片（即loading）
			bit = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading);

			// 并在后台异步读取需要显示的图片
			LoadBitmapTask task = new LoadBitmapTask();
			// hashTask stores only non-null tasks, so for an unregistered URL get returns null,
			// containsValue(null) is false, and a download starts; if a task is already
			// registered, no second one is started.
			if (!hashTask.containsValue(hashTask.get(url))) {
				task.execute(url);
				hashTask.put(url, task);
			}
		}

		return bit;
	}

	/**
	 * 读取图片并放入缓存
	 * 
	 * @param url
	 * @return bit
	 */
	private Bitmap loadBitmap(String url) {
		// Runs on a LoadBitmapTask background thread, so the cache write below happens off the UI
		// thread.
		Bitmap bit = CacheUtil.getBitmap(url, true);

		bitmapCache.put(url, new SoftReference<Bitmap>(bit));
		return bit;
	}

	class LoadBitmapTask extends AsyncTask<String, Void, Object[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object[] doInBackground(String... params) {
			// The URL is returned together with the bitmap so onPostExecute knows which tagged
			// view to update.
			return new Object[] { params[0], loadBitmap(params[0]) };
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			// A null result means no visible cell still carries this URL, so the bitmap stays only
			// in the cache.
			ImageView iv = (ImageView) mGVcategory.findViewWithTag(result[0]);
			if (iv != null) {
				iv.setImageBitmap((Bitmap) result[1]);
			}

			// Removing the entry lets a later cache miss start a new download if the soft
			// reference has been cleared.
			hashTask.remove(result[0]);
		}

	}
}
