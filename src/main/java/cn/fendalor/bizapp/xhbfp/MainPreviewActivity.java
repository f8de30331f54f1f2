/*
 * Preview screen where a user types or scans an app code and loads that app. Both input paths end
 * in loadApp, which saves the code in the app_code preferences, hands it to application and starts
 * AsyncLoadSettingsTask. That task shows a spinner, loads settings then tabs off the main thread,
 * turns three known failure exceptions into result codes, and on success starts PushService and
 * opens IndexTabsActivity. initView sets the preview layout before initPreviewPage looks up views
 * and wires the listeners.
 */
package cn.fendalor.bizapp.xhbfp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseActivity;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.exception.AppNotExistException;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.SupportTabNotExistException;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;

public class MainPreviewActivity extends BaseActivity {
	
    /**
     * Created by each AsyncLoadSettingsTask and dismissed by its onPostExecute or by onRestart;
     * null until the first load.
     */
    private ProgressDialog progressDialog;
  
	private EditText app_code_editText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
    @Override
	protected void onRestart() {
		super.onRestart();
		// Closes a spinner still showing when the user comes back to this screen.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	private void initPreviewPage() {
    	//设置标题
    	setNavigationText(R.string.preview);
    	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// A failure while finding views or wiring listeners is printed, and the remaining setup
    	// steps are skipped.
    	try {
    		app_code_editText=(EditText)findViewById(R.id.app_code);	
    		SharedPreferences appCodePreference=getSharedPreferences("app_code", Context.MODE_PRIVATE);
    		// Prefills the box with the last code saved by loadApp, or leaves it empty on first
    		// use.
    		app_code_editText.setText(appCodePreference.getString("app_code", ""));
    		app_code_editText.requestFocus();
    		
    		//加载应用
        	Button loadButton=(Button) findViewById(R.id.loadAppButton);
        	loadButton.setOnClickListener(new OnClickListener() {  
                public void onClick(View v) {
                	// Surrounding spaces are dropped, so input of only spaces counts as empty and
                	// is rejected before any save or load.
                	String app_code=app_code_editText.getText().toString().trim();
                	if(app_code==null||"".equals(app_code.trim())){
                		Toast.makeText(getContext(), "App_Code为空,请重新输入", Toast.LENGTH_LONG).show();
                		return;
                	}
                	//关闭键盘
                    if(getCurrentFocus() != null){
                    	// Hiding the keyboard needs a window token from a focused view; without
                    	// focus the keyboard is left as is.
                    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                    }                	
                	loadApp(app_code); 
                	}
                });
        	
        	Button clearButton=(Button) findViewById(R.id.clear_app_code);
        	clearButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						app_code_editText.setText("");
						app_code_editText.requestFocus();
						imm.showSoftInput(app_code_editText, 0);
					}
			});

        	Button scanBt = (Button)findViewById(R.id.navigation_right_bt);  
    	    scanBt.setVisibility(View.VISIBLE);// 设置按钮可见
    	    scanBt.setBackgroundResource(R.drawable.camera);// 设置按钮的背景
    	    scanBt.setOnClickListener(new OnClickListener() {
    	    	public void onClick(View v) {
    	    		Intent intent = new Intent(getContext(),CaptureActivity.class);
    	    		// Request code 0; onActivityResult ignores it and acts on the result code
    	    		// alone.
    	    		startActivityForResult(intent,0);
    	    	}
    	    });
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

	private void loadApp(String app_code) {
		SharedPreferences appCodePreference=getSharedPreferences("app_code", Context.MODE_PRIVATE);
		// The code is stored before loading, so it is prefilled next time whether or not the load
		// succeeds.
		appCodePreference.edit().putString("app_code", app_code).commit();
		
		application.setApp_code(app_code);
		new AsyncLoadSettingsTask().execute();
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        switch (resultCode) {  
        case RESULT_OK:
        	String qr_code=data.getExtras().getString("qr_code");
        	Log.i("App_Code 二维码： ",qr_code);
        	if(!qr_code.matches("http://[^\\.]*\\.app\\.apphost.example")){
        		new AlertDialog.Builder(this)
                .setMessage("扫描到的二维码为："+qr_code+"\n不是有效应用名，请重新扫描")
                .setTitle("提示")
                .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog , int whichButton) {
	                    }
	                }).show();
        		return;
        	}else{
        		int end =qr_code.indexOf('.');
        		String app_code =qr_code.substring("http://".length(), end);
        		Log.i("App_code: ",app_code);
        		app_code_editText.setText(app_code);
        		loadApp(app_code);
            	
        	}
        	break;  
        default:  
            break;  
        }  
    }  
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
	 * Integer result selects a toast or the navigation.
	 */
	class AsyncLoadSettingsTask extends AsyncTask<Void, Void, Integer> {
		private static final int SUCCESS=0;
		private static final int DATA_NOT_JSON=1;
		private static final int APP_NOT_EXIST=2;
		private static final int SUPPORT_TAB_NOT_EXIST=3;
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), "加载数据", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Settings load before tabs, so a failure in settings skips the tab load; the first of
			// the three caught exception types thrown decides the code.
			try {
                /**
                 * 加载服务器的配置
                 */
				application.loadSettings(true);
				
                /**
                 * 加载标签页
                 */
				application.loadTabs(true);
			}
			catch(DataNotJsonException ex){
				ex.printStackTrace();
				return DATA_NOT_JSON;
			}
			catch(AppNotExistException ex){
				ex.printStackTrace();
				return APP_NOT_EXIST;
			}
			catch(SupportTabNotExistException ex){
				ex.printStackTrace();
				return SUPPORT_TAB_NOT_EXIST;
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The toast starts empty and gets its text per failure case; on success it is never
			// shown.
			Toast toast=Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
			switch (result) {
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
			case SUCCESS:
				/** 开启推送服务 */
                Intent pushService = new Intent(getApplicationContext(), PushService.class);
                startService(pushService);
				Intent intent = new Intent(getContext(),IndexTabsActivity.class);
				startActivity(intent);
				break;
			}
			
		
		}
	}

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void initView() {
		// The layout must be in place first, or the findViewById calls in initPreviewPage would
		// find no views.
		setContentView(R.layout.preview);
		initPreviewPage();
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){               
        }else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
        }
    }
	
}
