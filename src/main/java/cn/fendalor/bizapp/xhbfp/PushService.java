/*
 * Started service that polls a per-app push.json every 20 minutes and posts a notification when
 * its aps.alert text changes. onStart picks the app code, loads the last alert from preferences
 * named after that code, and replaces any running poll thread. The thread calls pullInfo after
 * each sleep; pullInfo fetches and parses the JSON, compares hashes with the stored alert, and on
 * a change pushInfo posts the notification and saves the text. onDestroy stops the thread and
 * clears this app's notifications.
 */
package cn.fendalor.bizapp.xhbfp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.fendalor.bizapp.base.BiznessAppsApplication;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.MD5Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**	
 * @ClassName: PushService
 * @Description: Push服务 
 * 每隔20分钟从服务器获取最新的推送信息
 * 
 */
public class PushService extends Service {
	
	/**
	 * 20 * 1000 * 60 = 1,200,000 ms; the thread sleeps before its first fetch, so nothing is
	 * pulled until 20 minutes after each start.
	 */
	private static final long SPACING_TIME=20*1000*60;//秒*毫秒*分钟 
    /** 上一次获取到的Push的信息 */
    private String pushJson;
    /** 当前最新的推送ID */
    private int notificationId= 1;
    
    /** Notification通知类 */
    private NotificationManager mNotificationManager;
    
    /** Notification对象 */
    private Notification mNotification;
    
    /** Notification上下文 */
    private Context mContext;

    /** SharedPreferences */
    private SharedPreferences data;

    private BiznessAppsApplication application;
    
    /** App_Code */
    private String appCode;

    /** 轮询线程：重新启动或服务结束时中断 */
    private Thread thread;
    
    
	/** Service的创建方法 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = this;
        mNotification = new Notification();  
        // 设置图标
        mNotification.icon = R.drawable.push;  
        // 设置声音
        mNotification.defaults = Notification.DEFAULT_SOUND;  
        // 获取Notification系统服务
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
        application =(BiznessAppsApplication)getApplication();
	}
	
	/** Service结束调用方法  */
	public void onDestroy() {
		if(thread!=null){
			thread.interrupt();
		}
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 notificationManager.cancelAll();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(!application.isPreview()){
			appCode=this.getString(R.string.app_code);
	    }
	    else{
	    	appCode=application.getApp_code();
	    }
		// Each app code keeps its own preference file, so switching codes in preview starts from
		// that code's last saved alert, or an empty string.
		data = this.getSharedPreferences(this.appCode, Context.MODE_PRIVATE);
 		pushJson = data.getString("pushJson", "");// 上一次保存的推送内容
		/**  定义线程对象，每间隔一定时间访问一下服务器，只保留一个 */
		if(thread!=null){
			thread.interrupt();
		}
		thread = new Thread() {
			public void run() {
				super.run();
				while (!isInterrupted()) {
					try {
						// 休息一段时间
						sleep(SPACING_TIME);
						// 推送信息处理
						pullInfo();
						
					} catch (InterruptedException e) {
						// Sleep clears the interrupt flag when it throws; setting it again makes
						// the while test end the loop, while other exceptions are printed and
						// polling goes on.
						interrupt();// 结束轮询
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**  下载推送信息（URL + app_code*/
			private void pullInfo() {
				InputStream is = null;
				try {
					// Example: with app code shop1 the URL is push_info_url followed by
					// s/shop1/push.json; charAt(0) throws on an empty code, which is caught below.
					String url = getString(R.string.push_info_url) + appCode.charAt(0)+ "/" + appCode + "/push.json";
					is = HttpUtil.getInputStreamFromNetWork(url);
					String netPushJson = is2Str(is);
					JsonParser jsonParser = new JsonParser();
					JsonElement jsonElement = jsonParser.parse(netPushJson);
					// Expects an object whose aps member is an object holding a string alert; any
					// other shape throws, is caught below and leaves the stored alert unchanged.
					netPushJson = jsonElement.getAsJsonObject().get("aps").getAsJsonObject().get("alert").getAsString();
					
					if(netPushJson!=null&&!"".equals(netPushJson)){
						// 比较网络信息与上一次信息是否一致
						String nowPushJson = MD5Util.MD5(netPushJson);
						String befPushJson = MD5Util.MD5(pushJson);
						if (!nowPushJson.equals(befPushJson)) {
								PushService.this.pushJson = netPushJson;
								// 推送信息
								pushInfo();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
			private void pushInfo() {
				// 1.如下，调用PendingIntent的getActivity方法便可以构造PendingIntent
				// 这个方法的第一个参数是上下文，第二个参数是一个请求码，
				// 第三个参数是一个Intent，第四个参数是一个标志.
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);  
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
				launchIntent.setClass(PushService.this, MainActivity.class);  
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String title = PushService.this.getString(R.string.app_name);// 设置标题为app名称
				// Tapping the notification launches MainActivity as the launcher entry; the intent
				// carries NEW_TASK, and the PendingIntent takes no flags, so older notifications stay live.
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, launchIntent, 0);
				/* 2.通知栏Notification显示更新信息之setLatestEventInfo方法，调用setLatestEventInfo方法，
				 *  我们把各种东西放到里面去. 
				 *  第二个参数：设置下拉列表中的标题
				 *  第三个参数：设置下拉列表里的内容   
				 */
				mNotification.setLatestEventInfo(mContext,title,pushJson,contentIntent);
				// 3.定义Notification的显示模式(点击通知后，该通知自动消失)
				mNotification.flags =Notification.FLAG_AUTO_CANCEL;  
				// 4.调用manager对象的notify方法发送通知， 该方法接受两个参数，一个是通知id，另一个notification对象
				mNotificationManager.notify(notificationId, mNotification); 
				// 新的通知ID
				notificationId ++;
				// 保存通知内容到SharedPreferences
				data.edit().putString("pushJson", pushJson).commit();
			}


			private String is2Str(InputStream is) {
				// Lines are joined without separators; a read error is printed and whatever was
				// read so far is returned.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuffer buffer = new StringBuffer();
				try {
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return buffer.toString();
			}
		};
		// 开启新启动刚才任务对应的线程
		thread.start();
	}
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

}
