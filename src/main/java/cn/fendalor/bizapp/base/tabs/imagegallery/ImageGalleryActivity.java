/*
 * Fetches the gallery image list for the current tab from the server, groups the entries by
 * section and shows them in a GridView. With exactly one section every image gets its own
 * thumbnail cell; otherwise each section gets one cell showing its name and its first image.
 * Thumbnails load on background threads while a loading drawable is shown. Finished bitmaps are
 * cached by URL and put into whichever ImageView still carries that URL as its tag. getImageList
 * must fill sections before initView calls getAdapter. A tap opens ImageDetailActivity with a list
 * and a start index.
 */
package cn.fendalor.bizapp.base.tabs.imagegallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.GalleryImage;
import cn.fendalor.bizapp.base.bean.ImageEntry;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.DialogUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGalleryActivity extends BaseTabsActivity {
	private BaseAdapter adapter;
	private GridView gridView;
	/**
	 * Replaced, not changed in place, on each load; getImageList never leaves it null, so the
	 * adapters can call size() on it.
	 */
	private List<ImageEntry> imageList = new ArrayList<ImageEntry>();
	/**
	 * Section names in the order they first appear; its size decides both the adapter and what a
	 * tap sends.
	 */
	private List<String> sections = new ArrayList<String>();
	private Map<String, List<ImageEntry>> sectionMap = new HashMap<String, List<ImageEntry>>();
	/**
	 * URL to the download task still running for it; an entry is removed in
	 * LoadBitmapTask.onPostExecute, so a URL has at most one task at a time.
	 */
	private HashMap<String, AsyncTask<String, Void, Object[]>> hashTask = new HashMap<String, AsyncTask<String, Void, Object[]>>();
	/**
	 * Passed to CacheUtil.getBitmap by loadBitmap, so it decides whether thumbnail loads may use
	 * the cache; set by getAdapter.
	 */
	private boolean cache = true;

	// 按URL缓存已解码的预览图
	private Map<String, SoftReference<Bitmap>> urlBitmapCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPreInit() {
		setContentView(R.layout.progressbar);
	}

	/**
	 * Stores the cache flag, then picks the adapter from the section count. Sections ["A"] give a
	 * flat grid of all images, ["A","B"] give two section cells, and an empty list gives a
	 * SectionGalleryAdapter with zero cells.
	 */
	private BaseAdapter getAdapter(Boolean isCache) {
		try {
			cache = isCache;
			if (sections.size() == 1) {
				adapter = new ImageGalleryAdapter();
			} else {
				adapter = new SectionGalleryAdapter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adapter;
	}

	/**
	 * Loads the image list and groups it by section. On DataNotJsonException it shows the data
	 * error dialog and imageList keeps its earlier value.
	 */
	private void getImageList(Boolean cache) {
		int id = tab.getTab_id();
		try {
			// Example shape: domain + gallery_url + "?app_code=X&tab_id=5".
			String url = getString(R.string.domain)
					+ getString(R.string.gallery_url) + "?app_code="
					+ application.getApp_code() + "&tab_id=" + id;
			String json = application.getJSON(url, cache);
			GalleryImage galleryImage = JsonUtil.fromJson(json,
					GalleryImage.class);
			imageList = galleryImage.getImages();
			groupImages();
		} catch (DataNotJsonException e) {
			showDialog(DialogUtil.DATA_NOT_JSON_DIALOG);
		}

		// Covers a parse result whose image list is null.
		if (imageList == null)
			imageList = new ArrayList<ImageEntry>();
	}

	/**
	 * Keeps sections in first-appearance order. Every list in sectionMap gets at least one entry
	 * when it is created, so get(0) is always valid for a listed section. A reload groups anew.
	 */
	private void groupImages() {
		sections.clear();
		sectionMap.clear();
		for (ImageEntry imageEntry : imageList) {
			String section = imageEntry.getSection();
			List<ImageEntry> list;
			// Example: entries in sections A, B, A give sections [A, B], with A mapped to the
			// first and third entries and B to the second.
			if (sectionMap.containsKey(section)) {
				list = sectionMap.get(section);
				list.add(imageEntry);
			} else {
				list = new ArrayList<ImageEntry>();
				list.add(imageEntry);
				sections.add(section);
				sectionMap.put(section, list);
			}
		}
	}

	/**
	 * Returns the soft-cached bitmap while it is still held. Otherwise it decodes and returns the
	 * loading drawable and starts at most one download for the URL.
	 */
	private Bitmap loadPreviewBitmap(String url) {
		SoftReference<Bitmap> sr = urlBitmapCache.get(url);
		Bitmap bit = null;
		if (sr == null || sr.get() == null) {
			bit = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading);
			LoadBitmapTask task = new LoadBitmapTask();
			// With no task pending, get returns null and containsValue(null) is false, since only
			// real tasks are stored, so the download starts. With a task pending, get returns that
			// task, containsValue is true, and the new task is dropped unstarted.
			if (!hashTask.containsValue(hashTask.get(url))) {
				task.execute(url);
				hashTask.put(url, task);
			}
		} else {
			bit = sr.get();
		}
		return bit;
	}

	/**
	 * Runs in doInBackground. A null result is stored too, but its SoftReference yields null, so
	 * the next loadPreviewBitmap call tries again.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bit = CacheUtil.getBitmap(url, cache);
		urlBitmapCache.put(url, new SoftReference<Bitmap>(bit));
		return bit;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the activity is hosted inside a parent activity, the parent's title is set instead
		// of its own.
		if (tab != null) {
			if (getParent() != null) {
				getParent().setTitle(tab.getTabLabel());
			} else {
				setTitle(tab.getTabLabel());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static, so it is shared by every instance and outlives the activity. It is keyed by image
	 * id, not by URL like urlBitmapCache.
	 */
	private static Map<Integer, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<Integer, SoftReference<Bitmap>>());

	public static Map<Integer, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	/**
	 * 异步图片加载器
	 * 
	 */
	public class AsyncImageLoader {
		/**
		 * Returns a still-held cached bitmap at once. Otherwise it returns null, downloads on a
		 * new thread, caches the result under the id and hands it to imageCallback through a
		 * Handler. That Handler is bound to the caller's Looper, so the callback runs on the
		 * calling thread.
		 */
		public Bitmap loadDrawable(final int id,
				final ImageCallback imageCallback, final Boolean isCache) {
			if (imageCache.containsKey(id)) {
				SoftReference<Bitmap> softReference = imageCache.get(id);
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imageCallback.imageLoaded((Bitmap) msg.obj, id);
				}
			};
			new Thread() {
				@Override
				public void run() {
					String url = getString(R.string.domain)
							+ getString(R.string.gallery_thumbnails_url)
							+ "?app_code=" + application.getApp_code() + "&id="
							+ id;
					Bitmap bitmap = new BitmapDrawable(CacheUtil.getBitmap(url,
							isCache)).getBitmap();
					imageCache.put(id, new SoftReference<Bitmap>(bitmap));
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			}.start();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, int id);
	}

	@Override
	protected void initData() throws Exception {
		// The first load may be served from the cache.
		getImageList(true);
	}

	@Override
	protected void initView() {
		// Replaces the progress-bar layout set in onPreInit.
		setContentView(R.layout.gallery_grid_view);
		setNavigationText(tab.getTabLabel());
		gridView = (GridView) findViewById(R.id.galleryGridView);
		gridView.setAdapter(getAdapter(true));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ImageGalleryActivity.this,
						ImageDetailActivity.class);
				// In the flat grid the position indexes imageList directly. In section mode the
				// position is a section index, and the detail opens that section's images from the
				// first one.
				if (sections.size() == 1) {
					intent.putExtra("imageList", (ArrayList<ImageEntry>) imageList);
					intent.putExtra("index", position);
				} else {
					String section = sections.get(position);
					intent.putExtra("imageList",
							(ArrayList<ImageEntry>) sectionMap.get(section));
					intent.putExtra("index", 0);
				}
				startActivity(intent);
			}

		});
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void refreshData() throws Exception {
		// Reloads with the cache bypassed.
		getImageList(false);
	}

	/**
	 * Does no background work; onPostExecute rebuilds the adapter with caching off, so thumbnails
	 * are fetched again.
	 */
	class AsyncRefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			gridView.setAdapter(getAdapter(false));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class LoadBitmapTask extends AsyncTask<String, Void, Object[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object[] doInBackground(String... params) {
			// Pairs the URL with its bitmap so onPostExecute knows which view to update.
			return new Object[] { params[0], loadBitmap(params[0]) };
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			// findViewWithTag matches by equals. getView retags recycled views, so a late result
			// reaches only a view still showing this URL, or none.
			ImageView iv = (ImageView) gridView.findViewWithTag(result[0]);
			if (iv != null) {
				iv.setImageBitmap((Bitmap) result[1]);
			}
			// Clearing the entry lets a later cache miss start a new download.
			hashTask.remove(result[0]);
		}
	}

	private class ImageGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public ImageEntry getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.gallery_image, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = getString(R.string.domain)
					+ getString(R.string.gallery_thumbnails_url)
					+ "?app_code=" + application.getApp_code() + "&id="
					+ getItem(position).getId();
			// The tag must be set before loadPreviewBitmap, because the async result locates the
			// view by it.
			holder.iv.setTag(url);
			holder.iv.setImageBitmap(loadPreviewBitmap(url));
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
		}
	}

	private class SectionGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public String getItem(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.gallery_section, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.section_icon);
				holder.tv = (TextView) convertView
						.findViewById(R.id.section_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The section thumbnail comes from the first image in that section.
			holder.tv.setText(getItem(position));
			String url = getString(R.string.domain)
					+ getString(R.string.gallery_thumbnails_url)
					+ "?app_code=" + application.getApp_code() + "&id="
					+ sectionMap.get(getItem(position)).get(0).getId();
			holder.iv.setTag(url);
			holder.iv.setImageBitmap(loadPreviewBitmap(url));
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}
	}
}
