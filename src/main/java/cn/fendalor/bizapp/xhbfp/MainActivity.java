/*
 * Launch screen that loads the app's settings and tabs on a worker thread and then opens the tab
 * screen, optionally playing a bundled start video first. The boot_mode string resource picks the
 * flow: in mode 1 the video starts from onCreate, in mode 2 from initView, and in mode 0 no video
 * plays. In the video modes the handler and the video's completion listener share loadFinished and
 * videoCompleted, so whichever of loading or playback finishes second does the navigation. An
 * empty app_code resource marks a preview build, which opens MainTabActivity without loading.
 */
package cn.fendalor.bizapp.xhbfp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;
import android.widget.VideoView;

import cn.fendalor.bizapp.base.BaseActivity;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	
	/**
	 * Values of the boot_mode string resource; LoadThread also sends the chosen one as msg.what so
	 * the handler can tell the video flows from the plain one.
	 */
	private static final int BOOT_MODE_DEFAULT=0;
	private static final int BOOT_MODE_VIDEO=1;
	private static final int BOOT_MODE_START_VIDEO=2;
	private int boot_mode=BOOT_MODE_DEFAULT;
	
	private boolean loadSucceed=true;
	// Both are set on the main thread: loadFinished when LoadThread's message arrives,
	// videoCompleted when the video ends.
	private boolean loadFinished=false;
	private boolean videoCompleted=false;
	/**
	 * Runs on the main thread. LoadThread sends boot_mode as msg.what. In the video modes the
	 * completion listener navigates, unless the video ended before loading did: then this goes on
	 * as in BOOT_MODE_DEFAULT.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadFinished=true;
            switch (msg.what) {
            case BOOT_MODE_VIDEO:
            case BOOT_MODE_START_VIDEO:
            	if(!videoCompleted){
            		break;
            	}
            case BOOT_MODE_DEFAULT:
            	if(loadSucceed){
            		if(application.isPreview()){
                		Intent intent = new Intent(getApplicationContext(),MainTabActivity.class);
                		startActivity(intent);
                	}else{
                		Intent intent = new Intent(getApplicationContext(),IndexTabsActivity.class);
                		startActivity(intent);
                	}
            	}else{
            		Toast toast=Toast.makeText(getContext(), "加载数据错误，请检查网络连接！", Toast.LENGTH_LONG);
                	toast.setGravity(Gravity.CENTER, 0, 0);
                	toast.show();
            	}
            	
            	break;
            }
            super.handleMessage(msg);
        }
    };
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
		boot_mode=Integer.parseInt(getString(R.string.boot_mode));
		if(!"".equals(getString(R.string.app_code))&&boot_mode==BOOT_MODE_VIDEO){//设置了app_code且为视频启动模式，显示视屏
			 //初始化界面
			startVideo();
	        
		}else{//否则不显示视屏，直接显示加载
			setContentView(R.layout.main);
		}

		logToSDCard();
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onPostInit() {
		if(!HttpUtil.isNetworkAvailable(getContext())){
			Toast toast=Toast.makeText(getContext(), "加载数据错误，请检查网络连接！", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
		}
		
		if("".equals(getString(R.string.app_code))){//设置为预览app
			application.setPreview(true);
		}else{//设置app标识
			application.setPreview(false);
			application.setApp_code(getString(R.string.app_code));
		}
		
		super.onPostInit();
	}

	/**
	 * 将Log打印到SDCard
	 */
	private void logToSDCard(){
		try{
			//将Log 记录到SD卡
			String path=Environment.getExternalStorageDirectory()+File.separator+"bizapp";
			File folder=new File(path);
			if(!folder.exists()){
				folder.mkdirs();
			}
			String logPath=path+File.separator+"log.txt";
			File log=new File(logPath);
			// Removing the previous file keeps only output written after this launch.
			if(log.exists()){
				log.delete();
			}
			
			ArrayList<String> command=new ArrayList<String>();
			command.add("logcat");
			command.add("-f");
			command.add(logPath);
			command.add("-v");
			command.add("time");
			command.add("-s");
			command.add("*:W");
			Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces whatever layout onCreate or startVideo set, including a playing video view, on
		// each resume without a mounted card.
		if(!application.sdCardMounted()){
			setContentView(R.layout.sdcard_unmounted);	
		}
	}

	@Override
	public void onBackPressed() {
		application.exit();
		super.onBackPressed();
	}

	@Override
	protected void initData() throws Exception {
		// Modes 0 and 2 block here for 2000 ms; mode 1 skips the pause, as navigation there
		// already waits for the video to end.
		if(boot_mode!=BOOT_MODE_VIDEO){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void initView() {
        //如果是预览，则直接到预览界面
        if(application.isPreview()){
        	// Preview builds start neither LoadThread nor the video, so the handler never runs and
        	// loadFinished stays false.
        	Intent intent = new Intent(getApplicationContext(),MainTabActivity.class);
    		startActivity(intent);
        }else{
        	if(boot_mode==BOOT_MODE_START_VIDEO){
        		startVideo();
        	}
        	// Started here in every mode, once onPostInit has set the app code.
        	new LoadThread().start();
        }
	}

	private class LoadThread extends Thread{

		@Override
		public void run() {
			// Any exception from either load or from starting PushService marks the load failed,
			// but the message below is sent in both outcomes.
			try {
				application.loadSettings(true);
				application.loadTabs(true);
				// 开启推送服务
				Intent pushService = new Intent(getContext(), PushService.class);
				startService(pushService);
				loadSucceed=true;
			} catch (Exception e) {
				e.printStackTrace();
				loadSucceed=false;
			}
			Message msg=new Message();
			// Example: in mode 2 msg.what is 2, so the handler navigates only if the video has
			// already ended; in mode 0 it navigates at once.
			msg.what=boot_mode;
			handler.sendMessage(msg);
		}
		
	}
	
	@Override
	protected void refreshData() throws Exception {

	}

	@Override
	protected void refreshView() {

	}

	/**
	 *开机视屏
	 */
	private void startVideo() {
		setContentView(R.layout.start_video);
		//播放视屏
		//加载指定的视频文件
		VideoView video = (VideoView) findViewById(R.id.videoView);
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.start_video;
	    video.setVideoURI(Uri.parse(uri));
		//播放完成回调
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoCompleted=true;
				if(!loadFinished){//仍在加载：加载完成后由handler进入
					return;
				}
				// This path opens IndexTabsActivity with no preview check; startVideo only runs
				// when an app code is set, so preview is false here.
				if(loadSucceed){
					Intent intent = new Intent(getContext(),IndexTabsActivity.class);
	    			startActivity(intent);
				}
				else{
					Toast toast=Toast.makeText(getContext(), "加载数据错误，请检查网络连接！", Toast.LENGTH_LONG);
		        	toast.setGravity(Gravity.CENTER, 0, 0);
		        	toast.show();
				}
			}
		 });
		//开始播放视频
		// Loading (initView) runs while the video plays; the completion listener reads loadSucceed
		// once loading has finished.
		video.start();
	}
	
}
