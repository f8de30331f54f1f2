/*
 * Signs a merchant into the membership-card service and then offers the card tools on a second
 * page. A ViewFlipper holds the login page at index 0. The login button checks both fields and
 * starts LoginAsyncTask, which sends the login request off the UI thread and parses the reply into
 * loginResult. When the reply carries error number 0, the session values go into bizSP and the
 * main page is added at index 1. There a store-address spinner and three buttons open the scan,
 * expense-record and member screens with the remembered address id.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fendalor.bizapp.base.bean.VipBizAddress;
import cn.fendalor.bizapp.base.bean.VipBizLogin;
import cn.fendalor.bizapp.base.util.ActivityUtil;
import cn.fendalor.bizapp.base.util.AnimationUtil;
import cn.fendalor.bizapp.base.util.Base64;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.util.MD5Util;
import cn.fendalor.bizapp.xhbfp.R;

public class VipcardActivity extends VipcardBaseActivity {
	private static final int INDEX_LOGIN = 0;
	private static final int INDEX_MAIN = 1;
	private ViewFlipper container;
	private VipBizLogin loginResult;
	private String authorization;
	private String address;

	/**
	 * Runs after super.onPreInit has opened bizSP, so it can wipe it; every new entry starts with
	 * no stored session, and with lastTimeMillis gone the expiry check in onResume does nothing
	 * until the next login.
	 */
	@Override
	protected void onPreInit() {
		super.onPreInit();
		// clear the cache data.
		bizSP.edit().clear().commit();
	}

	@Override
	protected void initData() throws Exception {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.vipcard_biz);
		container = (ViewFlipper) findViewById(R.id.vipcard_container);
		container.setInAnimation(AnimationUtil.inFromRight());
		container.setOutAnimation(AnimationUtil.outToLeft());
		initLoginPage();
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}

	private void initLoginPage() {
		View view = View.inflate(getContext(), R.layout.vip_biz_login, null);
		setNavigationText("会员卡");
		final EditText nameText = (EditText) view.findViewById(R.id.vip_biz_name);
		final EditText pwdText = (EditText) view.findViewById(R.id.vip_biz_pwd);
		Button loginBut = (Button) view.findViewById(R.id.vip_biz_login_but);
		loginBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameText.getText().toString();
				String password = pwdText.getText().toString();
				if (loginValidate(name, password)) {
					ActivityUtil.hideSoftInputFromWindow(VipcardActivity.this);
					new LoginAsyncTask().execute(new String[] { name, password });
				}
			}
		});
		if (container != null) {
			container.addView(view, INDEX_LOGIN);
			container.setDisplayedChild(INDEX_LOGIN);
		}
	}

	/**
	 * The name is checked first, so when both fields are empty only the name prompt shows; any
	 * null or empty field returns false and no request is started.
	 */
	protected boolean loginValidate(String name, String password) {
		boolean result = true;
		Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 150);
		if (name == null || "".equals(name)) {
			toast.setText("请输入用户名");
			toast.show();
			result = false;
		} else if (password == null || "".equals(password)) {
			toast.setText("请输入密码");
			toast.show();
			result = false;
		}
		return result;
	}

	private void login(String name, String password) throws Exception {
		loginResult = null;// 失败时不沿用上一次的结果
		String pwdMD5 = MD5Util.MD5(password);
		// The name, a colon and MD5Util.MD5 of the password are Base64-encoded into authorization,
		// which goes with the login request and is later stored under "Authorization" for the
		// record screen's requests.
		authorization = Base64.encodeBytes((name + ":" + pwdMD5).getBytes());
		String url = getString(R.string.domain) + "vipbiz_login.php";
		String json = HttpUtil.getStringForVipBiz(url, authorization);
		loginResult = JsonUtil.fromJson(json, VipBizLogin.class);
	}

	private void showMainPage() {
		if (container != null) {
			// The selected address id is kept in a preference file named "address" plus the app
			// code, so each account reopens on its own last store.
			final SharedPreferences sp = getSharedPreferences("address" + loginResult.getApp_code(), MODE_PRIVATE);
			View view = View.inflate(getContext(), R.layout.vip_biz_page, null);
			Button scanBut = (Button) view.findViewById(R.id.vip_biz_scan);
			scanBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// address is set only from onItemSelected, so scanning is refused until the
					// spinner has reported a selection; it uses the same concatenation as the
					// spinner text, so the scan screen gets the address exactly as shown.
					if (address == null || "".equals(address)) {
						Toast toast = Toast.makeText(getContext(), "选择店铺地址", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, 150);
						toast.show();
					} else {
						Intent intent = new Intent(getApplicationContext(), VipcardScanInfoActivity.class);
						intent.putExtra("address", address);
						intent.putExtra("address_id", sp.getInt("address_id", 0));
						startActivity(intent);
					}
				}
			});
			Button recordBut = (Button) view.findViewById(R.id.vip_biz_record);
			recordBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), VipcardExpenseRecordActivity.class);
					intent.putExtra("address_id", sp.getInt("address_id", 0));
					startActivity(intent);
				}
			});
			Button usersBut = (Button) view.findViewById(R.id.vip_biz_users);
			usersBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), VipcardUsersActivity.class);
					intent.putExtra("address_id", sp.getInt("address_id", 0));
					startActivity(intent);
				}
			});
			Spinner spinner = (Spinner) view.findViewById(R.id.vip_biz_address);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			int address_index = 0;
			// Entries are added in getAddresses() order, so a spinner position indexes that list
			// directly; if no address matches the stored id, which reads 0 when nothing was
			// stored, position 0 is preselected.
			for (int i = 0; i < loginResult.getAddresses().size(); i++) {
				VipBizAddress address = loginResult.getAddresses().get(i);
				String addr = address.getState() + address.getCity() + address.getAddress_1() + address.getAddress_2();
				adapter.add(addr);
				if (sp.getInt("address_id", 0) == address.getAddress_id()) {
					address_index = i;
				}
			}
			spinner.setAdapter(adapter);
			spinner.setSelection(address_index);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					VipBizAddress bizAddress = loginResult.getAddresses().get(position);
					address = bizAddress.getState() + bizAddress.getCity() + bizAddress.getAddress_1() + bizAddress.getAddress_2();
					sp.edit().putInt("address_id", bizAddress.getAddress_id()).commit();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			container.addView(view, INDEX_MAIN);
			container.setDisplayedChild(INDEX_MAIN);
		}
	}

	/**
	 * Runs login off the UI thread behind a non-cancelable progress dialog; exceptions are
	 * returned, not thrown, and onPostExecute judges the outcome from loginResult alone.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Exception> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), "登录中...", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(String... params) {
			Exception result = null;
			try {
				login(params[0], params[1]);
			} catch (Exception e) {
				result = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 150);
			// login clears loginResult before the request, so it is null whenever the request or
			// parsing threw, and that case is reported as a network problem; a parsed reply with a
			// nonzero error number shows its error note instead.
			if (loginResult != null) {
				if (loginResult.getError_num() == 0) {
					// lastTimeMillis is written only here, so the 15-minute expiry in
					// VipcardBaseActivity counts from login; app_code, tab_id and Authorization
					// are what the record screen reads to build its requests.
					bizSP.edit().putLong("lastTimeMillis", System.currentTimeMillis()).putString("Authorization", authorization).putString("app_code", loginResult.getApp_code()).putString("tab_id", loginResult.getTab_id())
							.putInt("vip_type", loginResult.getType()).commit();
					showMainPage();
				} else {
					toast.setText("登陆失败：" + loginResult.getError_note());
					toast.show();
				}
			} else {
				toast.setText("登陆失败：请检查网络连接是否正常！");
				toast.show();
			}
			progressDialog.dismiss();
		}
	}
}
