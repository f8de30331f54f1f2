/*
 * Shows one full-size image at a time from the list in the launching intent and moves through the
 * list by horizontal swipes. Each load is an AsyncTask: onPreExecute shows a progress layout,
 * doInBackground picks the entry at the current index and downloads its bitmap, and onPostExecute
 * inflates the detail layout again, rebinds the touch listener and sizes the image to fit the
 * display. The current entry and drawable are fields shared between the background step and the UI
 * callbacks, and onFling reads that entry to decide whether a neighbour exists.
 */
package cn.fendalor.bizapp.base.tabs.imagegallery;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.ImageEntry;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;

/**
 * 图片点击后显示的详细页2
 */
public class ImageDetailActivity2 extends BaseTabsActivity implements View.OnTouchListener,GestureDetector.OnGestureListener {
	private int index;
	private String app_code;
	private ImageEntry imageEntry;
	private ArrayList<ImageEntry> imageList;
	private LinearLayout galleryDetailLL;
	private Drawable drawable;
	private ImageView imageView;
	private GestureDetector mGestureDetector;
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
		// Gestures reach this detector only through onTouch, which is attached to the layout after
		// each load finishes.
		mGestureDetector = new GestureDetector(this); 
		showImage();
	}
	
	private void showImage() {
		AsyncLoadTask task = new AsyncLoadTask();
		task.execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	// Swipe left shows the next image, swipe right the previous one
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Ends of the list are found by comparing ids with the first and last entries; the index
		// changes before showImage because the new task reads it.
		if(e1.getX()>e2.getX()){
			if(imageEntry.getId()!=imageList.get(imageList.size()-1).getId()){
				index = index + 1;
				showImage();
			}
		}else if(e1.getX()<e2.getX()){
			if(imageEntry.getId()!=imageList.get(0).getId()){
				index = index - 1;
				showImage();
			}
		}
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
		// Returning the detector's result tells the view whether the touch was consumed, which
		// lets it keep receiving the move and up events a fling needs.
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class AsyncLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Set on the background thread; both onFling and onPostExecute read it afterwards.
				imageEntry = imageList.get(index);
				String url =  getString(R.string.domain)+getString(R.string.gallery_images_url) +"?app_code="+app_code+"&id="+imageEntry.getId();
				drawable = new BitmapDrawable(CacheUtil.getBitmap(url, true));
			} catch(Exception e) {
				System.out.println("imageDetailError:"+e);
			}
			// The result is always null and onPostExecute does not use it; a failed download is
			// only printed.
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The layout replaces the progress view on every load, so the container, listener and
			// image view are looked up again each time.
			setContentView(R.layout.gallery_detail);
			galleryDetailLL = (LinearLayout) ImageDetailActivity2.this.findViewById(R.id.galleryDetailLL);			
			galleryDetailLL.setOnTouchListener(ImageDetailActivity2.this);
			imageView=(ImageView) ImageDetailActivity2.this.findViewById(R.id.galleryDetailIV);
			imageView.setAdjustViewBounds(true);
			WindowManager wm=ImageDetailActivity2.this.getWindowManager();
			Display dis=wm.getDefaultDisplay();
			
			int disW=dis.getWidth();
			int disH=dis.getHeight();
			// Dimensions come as strings; parseInt throws on any non-numeric value.
			int imgH=Integer.parseInt(imageEntry.getHeight());
			int imgW=Integer.parseInt(imageEntry.getWidth());
			// Fit the image into the display keeping its aspect ratio
			int h,w;
			// Example: a 600 wide by 400 high image on a 480 by 800 display takes the third
			// branch, giving w=480 and h=400*480/600=320.
			if(disW>imgW&&disH>imgH){
				h=imgH;w=imgW;
			}else if(disW>imgW&&disH<=imgH){
				h=disH;w=imgW*disH/imgH;
			}else if(disH>imgH&&disW<=imgW){
				w=disW;h=imgH*disW/imgW;
			}else{
				// Compares aspect ratios by cross-multiplying, avoiding fractions: a 1000 by 2000
				// image on 480 by 800 gives 960000 > 800000, so height is limited, h=800, w=400.
				if(imgH*disW>imgW*disH){
					h=disH;w=imgW*disH/imgH;
				}else{
					w=disW;h=imgH*disW/imgW;
				}
			}
			// These caps take effect because adjustViewBounds was enabled earlier.
			imageView.setMaxHeight(h);
			imageView.setMaxWidth(w);
			imageView.setImageDrawable(drawable);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setContentView(R.layout.progressbar);
		}
	}
}
