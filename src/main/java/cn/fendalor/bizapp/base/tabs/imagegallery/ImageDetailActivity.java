/*
 * Shows a horizontally scrolling gallery of the images passed in the launching intent, starting at
 * the given index. Each item first shows the best bitmap at hand: a cached full-size image, else a
 * cached thumbnail, else a loading drawable. When no full-size image is cached, a background task
 * downloads it and swaps it into the item view found by its id tag. Bitmaps are held through soft
 * references so memory pressure can reclaim them. The task map starts a new task for an id only
 * while none is recorded for it, and each task removes its own entry when done.
 */
package cn.fendalor.bizapp.base.tabs.imagegallery;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.ImageEntry;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片点击后显示的详细页
 */
public class ImageDetailActivity extends BaseTabsActivity implements View.OnTouchListener,GestureDetector.OnGestureListener {
	private int index;
	private String app_code;
	private ImageEntry imageEntry;
	private ArrayList<ImageEntry> imageList;
	private LinearLayout galleryDetailLL;
	private MyGallery gallery;
	private ImageGalleryAdapter adapter;
	/**
	 * Wrapped by the synchronized map at the full-size cache field; instance initializers run in
	 * textual order, so this map must be declared above that wrapper or the wrapper would receive
	 * null.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> hashBigBitmap=new HashMap<Integer, SoftReference<Bitmap>>();
	private HashMap<Integer, SoftReference<Bitmap>> hashSmallBitmap=new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * Keyed by image id; an entry means a download for that id is in flight. It is only read and
	 * written on the UI thread (getView and onPostExecute).
	 */
	private HashMap<Integer, AsyncTask<Integer, Void, Object[]>> hashTask=new HashMap<Integer, AsyncTask<Integer, Void, Object[]>>();
	/**
	 * Shared flag written by loadPreviewBitmap and read right after it in getView, so that call
	 * must come before the check that decides whether to download.
	 */
	private boolean hasBigBitmap=false;
	@Override
	protected void initView() {}
	@Override
	protected void initData() {}
	@Override
	protected void refreshView() {}
	@Override
	protected void refreshData() throws Exception {}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app_code = this.application.getApp_code();
		imageList = (ArrayList<ImageEntry>)(getIntent().getSerializableExtra("imageList"));
		index = getIntent().getIntExtra("index",0);
		// Replaces the synchronized thumbnail map with the cache owned by the gallery list screen,
		// so thumbnails already fetched there are reused here.
		smallBitmapCache=ImageGalleryActivity.getImageCache();
		setContentView(R.layout.gallery_detail);
		gallery=(MyGallery)this.findViewById(R.id.gallery1);
		adapter=new ImageGalleryAdapter(imageList);
		TypedArray attributes = obtainStyledAttributes(R.styleable.Gallery);
		// The styled background for gallery items, or 0 when the theme does not define one; the
		// array is recycled once the value is read.
		adapter.setGalleryItemBackground(attributes.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0));
		attributes.recycle();
		gallery.setAdapter(adapter);
		gallery.setSelection(index);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the full-size bitmaps tied to this screen; a new instance starts with an empty
		// cache.
		bigBitmapCache.clear();
	}
	
	private class ImageGalleryAdapter extends BaseAdapter{
		private int mGalleryItemBackground;
		private ArrayList<ImageEntry> imageList;
		private LayoutInflater inflater;
		private boolean firstItem=true;
		
		public ImageGalleryAdapter(ArrayList<ImageEntry> imageList){
			this.imageList = imageList;
			inflater = getLayoutInflater();
		}
		@Override
		public int getCount() {
			return imageList.size();
		}

		// The first call returns the initially selected index
		@Override
		public Object getItem(int position) {
			if(firstItem){
				position=index;
				firstItem=false;
			}
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("gallery: "+position);
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.gallery_item, null);
				holder.imageview=(ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			int id=imageList.get(position).getId();
			// The Integer id tag lets onPostExecute find the view by equality; a recycled view is
			// retagged, so a late result lands on whichever view now shows that id, or nowhere.
			holder.imageview.setTag(id);
			holder.imageview.setBackgroundResource(mGalleryItemBackground);
			holder.imageview.setImageBitmap(loadPreviewBitmap(id));
			
			// Downloads when no full-size entry exists or when the preview just shown was not
			// full-size, which also covers a soft reference that has been cleared.
			if(!bigBitmapCache.containsKey(id)||bigBitmapCache.get(id)==null||(!hasBigBitmap)){
				LoadBitmapTask task=new LoadBitmapTask();
				// get returns null when no task is recorded, and no null values are ever stored,
				// so containsValue is false and a new task starts.
				if(!hashTask.containsValue(hashTask.get(id))){
					task.execute(id);
					hashTask.put(id, task);
					System.out.println("start new task..."+id);
				}else{
					System.out.println("this task is running..."+id);
				}
			}
			return convertView;
		}
		public int getGalleryItemBackground() {
			return mGalleryItemBackground;
		}
		public void setGalleryItemBackground(int mGalleryItemBackground) {
			this.mGalleryItemBackground = mGalleryItemBackground;
		}
		class ViewHolder{
			ImageView imageview;
		}
	}
	
	private Bitmap loadPreviewBitmap(int picid){
		Bitmap bit;
		// No null references are ever stored, so containsValue is true only when an entry for this
		// id exists; a cleared reference then falls through to the thumbnail.
		SoftReference<Bitmap> bigRef=bigBitmapCache.get(picid);
		if(bigBitmapCache.containsValue(bigRef)){
			bit=bigRef.get();
			if(bit!=null){
				hasBigBitmap=true;
				System.out.println("form big==============="+bit.getRowBytes());
				return bit;
			}
		}
		SoftReference<Bitmap> smallRef=smallBitmapCache.get(picid);
		if(smallBitmapCache.containsValue(smallRef)){
			bit=smallRef.get();
			if(bit!=null){
				hasBigBitmap=false;
				System.out.println("form small===============");
				return bit;
			}
		}
		hasBigBitmap=false;
		// Decoded from resources on every call where neither cache has a live bitmap.
		bit=BitmapFactory.decodeResource(getResources(), R.drawable.loading);
		System.out.println("form loading===============");
		return bit;

	}
	Map<Integer, SoftReference<Bitmap>> bigBitmapCache=
		Collections.synchronizedMap(hashBigBitmap);
	Map<Integer, SoftReference<Bitmap>> smallBitmapCache=
		Collections.synchronizedMap(hashSmallBitmap);	
	Bitmap bigBitmap=null;
	Bitmap smallBitmap=null;
	/**
	 * Runs inside doInBackground. join blocks the caller until the download thread has set
	 * bigBitmap; one load at a time, so concurrent tasks do not share bigBitmap.
	 */
	private synchronized Bitmap loadBigBitmap(int picid){
		SoftReference<Bitmap> sr=bigBitmapCache.get(picid);
		// The assignment in the condition puts a cache hit straight into the shared field that is
		// returned at the end.
		if(bigBitmapCache.containsValue(sr)&&(bigBitmap=sr.get())!=null){
			System.out.println("big----------------hash");
		}else{
			System.out.println("big----------------file");
			// For id 42 this yields the domain, then the image path, then "?app_code=" plus the
			// app code plus "&id=42".
			final String url=getString(R.string.domain)
			+getString(R.string.gallery_images_url) 
			+"?app_code="+app_code+"&id="+picid;
			// Download on a separate thread and wait for it to finish
			Thread thread=new Thread(){
				public void run(){
					bigBitmap= new BitmapDrawable(
								CacheUtil.getBitmap(url, true)).getBitmap();
				}				
			};
			thread.start();
			try {				
				thread.join();
				// Runs only after join returns; on interruption the cache is left unchanged and
				// whatever the shared field holds is returned.
				bigBitmapCache.put(picid,new SoftReference<Bitmap>(bigBitmap));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return bigBitmap;
	}

	private Bitmap loadSmallBitmap(int picid){
		if(smallBitmapCache.containsKey(picid)){
			smallBitmap=smallBitmapCache.get(picid).get();
		}else{
			final String url=getString(R.string.domain)
							+getString(R.string.gallery_thumbnails_url)
							+"?app_code="+application.getApp_code()+"&id="+picid;
			Thread thread=new Thread(){
				public void run(){
						smallBitmap=new BitmapDrawable(
								CacheUtil.getBitmap(url, true)).getBitmap();
				}
			};			
			thread.start();
			try {				
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			smallBitmapCache.put(picid,new SoftReference<Bitmap>(smallBitmap));
		}
		return smallBitmap;
	}
	
	/**
	 * Runs loadBigBitmap off the UI thread and pairs the result with its id, so the UI-thread
	 * callback can find the matching view.
	 */
	class LoadBitmapTask extends AsyncTask<Integer, Void, Object[]> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}	    
		@Override
		protected Object[] doInBackground(Integer... params) {
			return new Object[]{params[0],loadBigBitmap(params[0])};
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			System.err.println((result[0]==null));
			System.err.println((result[1]==null));
			ImageView iv=(ImageView)gallery.findViewWithTag(result[0]);
			System.err.println((iv==null));
			if(iv!=null){
				iv.setImageBitmap((Bitmap)result[1]);
			}
			// Clearing the entry lets a later getView start a new download for this id if its soft
			// reference is cleared.
			hashTask.remove(result[0]);
			System.out.println("remove the task..."+result[0]);
		}
	}

}
