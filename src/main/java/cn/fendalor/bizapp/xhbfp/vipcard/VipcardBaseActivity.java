/*
 * Shared base for the membership-card screens: it opens the "vip_biz" preferences that hold the
 * login session. On every resume it ends a session older than 15 minutes (1000 * 60 * 15 = 900,000
 * ms). The login screen then clears the preferences and rebuilds itself, and any other screen
 * finishes.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import cn.fendalor.bizapp.base.BaseActivity;

public abstract class VipcardBaseActivity extends BaseActivity {
	private static final long EXPIRE_TIME = 1000 * 60 * 15;
	protected ProgressDialog progressDialog;
	protected SharedPreferences bizSP;

	@Override
	protected void onPreInit() {
		super.onPreInit();
		bizSP = getSharedPreferences("vip_biz", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long lastTimeMillis = bizSP.getLong("lastTimeMillis", -1);
		if(lastTimeMillis != -1){
			if (System.currentTimeMillis() - lastTimeMillis > EXPIRE_TIME){
				backLoginPage();
			}
		}
	}
	
	private void backLoginPage(){
		if(this instanceof VipcardActivity){
			bizSP.edit().clear().commit();
			initView();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
