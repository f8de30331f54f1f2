/*
 * Runs the membership-card tab: it loads a card configuration for the current app and tab, then
 * builds up to five pages in one ViewFlipper (main, card, registration, retrieval, agreement) and
 * switches among them. Registration and retrieval each check their form on the UI thread and send
 * a GET request in an AsyncTask. On success they store the returned card number in private
 * preferences and show the card page, which reads that number back. The shared fields result,
 * progressDialog and backStatus carry state between the tasks, the lifecycle callbacks and the
 * back key, which walks from agreement to registration to main.
 */
package cn.fendalor.bizapp.base.tabs.vipcard;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.VipCard;
import cn.fendalor.bizapp.base.bean.VipResult;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.NetworkNotAvailableException;
import cn.fendalor.bizapp.base.util.AnimationUtil;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.util.ValidateUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity itself listens for focus changes and clicks on the registration page's email and ID
 * fields, and receives the birthday picked in the date dialog.
 */
public class VipCardActivity extends BaseTabsActivity implements OnFocusChangeListener, OnClickListener,
		OnDateSetListener {

	private ImageView logo;
	private Button idBut;

	/**
	 * The file name includes the app code, so each app code keeps its own stored card number under
	 * the key "vip_num".
	 */
	private SharedPreferences sp;
	private ViewFlipper container;
	/**
	 * Null means initView builds only the main page, whose buttons then show a configuration error
	 * instead of navigating.
	 */
	private VipCard vipCard;
	/**
	 * Written on the background thread by regedit or retrieve and read afterwards by onPostExecute
	 * and onRestart on the UI thread.
	 */
	private VipResult result;

	/**
	 * Read once in onPreInit; when non-empty, loadVipCard appends it to the card request.
	 */
	private String vipcard_num;
	/**
	 * Tells onKeyDown where back leads from the page now shown; each goto method and showCard set
	 * it.
	 */
	private int backStatus = BACK_NORMAL;
	private EditText vcode_text;
	private EditText nameText;
	private EditText phoneText;
	private EditText emailText;
	private EditText idText;
	private EditText birthdayText;
	/**
	 * Keeps the last picked birthday, so the date dialog reopens on that date instead of today.
	 */
	private Calendar cal = Calendar.getInstance(Locale.CHINA);
	private CheckBox protocol_agree_check;

	/**
	 * One field serves both tasks; it is dismissed by the task that opened it or by onRestart.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Sent as the sex parameter: 1 for male, the default, and 0 for female.
	 */
	private int sex = 1;
	/**
	 * Flipper child positions; they only hold because initView adds the pages in exactly this
	 * order.
	 */
	private static final int INDEX_MAIN = 0;
	private static final int INDEX_CARD = 1;
	private static final int INDEX_REGEDIT = 2;
	private static final int INDEX_RETRIEVE = 3;
	private static final int INDEX_PROTOCOL = 4;
	private static final int BACK_NORMAL = 0;
	private static final int BACK_TO_MAIN = 1;
	private static final int BACK_TO_REGEDIT = 2;
	/**
	 * Stays null until initCardView runs, which happens only when a card configuration was loaded.
	 */
	private View cardView;

	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the verification code each time the activity returns, for example after the QR
		// screen; the field is null until the card page exists.
		if (vcode_text != null) {
			vcode_text.setText("");
		}

	}

	@Override
	protected void onPreInit() {
		// 获取已注册的会员卡号
		sp = getSharedPreferences("vip" + application.getApp_code(), Context.MODE_PRIVATE);
		vipcard_num = sp.getString("vip_num", "");
	}

	@Override
	protected void initData() throws Exception {
		// The first load may be served from the cache; refreshData passes false to force a fresh
		// request.
		loadVipCard(true);
	}

	private void loadVipCard(boolean cache) {
		String url = getString(R.string.domain) + "vipcard.php?app_code=" + application.getApp_code() + "&tab_id="
				+ tab.getTab_id();
		if ((null != vipcard_num) && (!"".equals(vipcard_num))) {
			url = url + "&vipcard_num=" + vipcard_num;
		}

		// The full URL, including the optional card number, is what CacheUtil is given, so a
		// stored number yields a different request than none.
		String json = CacheUtil.getJson(url, cache);
		vipCard = JsonUtil.fromJson(json, VipCard.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vipcard);
		// Called again by refreshView, so each refresh replaces the content view and builds a new
		// flipper with new pages.
		container = (ViewFlipper) findViewById(R.id.vipcard_container);
		container.setInAnimation(AnimationUtil.inFromRight());
		container.setOutAnimation(AnimationUtil.outToLeft());
		if (vipCard == null) {
			initMainView();
		} else {

			// The order matters: addView with index 2 needs at least two children already present,
			// or ViewGroup throws IndexOutOfBoundsException.
			initMainView();
			initCardView();
			initRegeditView();
			initRetrieveView();
			initProtocolView();
		}
		// 判断查看哪一个页面--注册会员页面or显示卡页面
		if ((vipCard == null) || (vipCard.getStatus() == null)) {
			container.setDisplayedChild(INDEX_MAIN);
		} else {
			// 显示本地的会员卡
			showCard();
		}
	}

	@Override
	protected void refreshData() throws Exception {
		loadVipCard(false);
	}

	@Override
	protected void refreshView() {
		initView();
	}

	private void initMainView() {
		View view = View.inflate(this, R.layout.vip_main, null);

		// 先注册

		Button regBut = (Button) view.findViewById(R.id.vip_main_regedit_but);
		regBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vipCard == null) {
					Toast toast = Toast.makeText(getContext(), "错误：会员卡功能尚未配置", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					gotoRegeditPage();
				}

			}
		});

		Button retrieve_but = (Button) view.findViewById(R.id.vip_main_retrieve_but);
		retrieve_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vipCard == null) {
					Toast toast = Toast.makeText(getContext(), "错误：会员卡功能尚未配置", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					gotoRetrievePage();
				}

			}
		});
		// 再初始化主界面
		if (this.vipCard != null) {
			ImageView logo = (ImageView) view.findViewById(R.id.vip_main_logo);

			// A missing logo URL is passed to CacheUtil as an empty string rather than null.
			Bitmap logoBitmap = CacheUtil.getBitmap(vipCard.getLogo() == null ? "" : vipCard.getLogo(), true);
			logo.setImageBitmap(logoBitmap);

			TextView textView = (TextView) view.findViewById(R.id.vip_main_name);
			textView.setText(vipCard.getName());
		}
		// The null check allows the view to be built before a container exists.
		if (container != null) {
			container.addView(view, INDEX_MAIN);
		}
	}

	private void initRegeditView() {
		scrollView = (ScrollView) View.inflate(this, R.layout.vip_regedit, null);

		nameText = (EditText) scrollView.findViewById(R.id.vip_name);
		phoneText = (EditText) scrollView.findViewById(R.id.vip_phone);
		emailText = (EditText) scrollView.findViewById(R.id.vip_email);
		// Both listeners scroll the form so the field comes into view when the keyboard opens.
		emailText.setOnFocusChangeListener(this);
		emailText.setOnClickListener(this);
		idText = (EditText) scrollView.findViewById(R.id.vip_ID_number);
		idText.setOnFocusChangeListener(this);
		idText.setOnClickListener(this);

		Button protocolBut = (Button) scrollView.findViewById(R.id.vip_protocol_but);
		protocolBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoProtocolPage();

			}
		});

		Button regBut = (Button) scrollView.findViewById(R.id.vip_gain_but);

		regBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (regeditValidate()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					// Runs only after validation passes and the keyboard has been hidden, so the
					// progress dialog is not covered.
					new AsyncRegeditTask().execute();
				}

			}
		});

		// 生日选择
		ImageButton chooseBirthdayBut = (ImageButton) scrollView.findViewById(R.id.vip_choose_birthday);
		chooseBirthdayBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DatePickerDialog and Calendar both count months from zero, so the values pass
				// through unchanged.
				new DatePickerDialog(getContext(), VipCardActivity.this, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		birthdayText = (EditText) scrollView.findViewById(R.id.vip_birthday);

		protocol_agree_check = (CheckBox) scrollView.findViewById(R.id.vip_protocol_agree_check);

		RadioGroup group = (RadioGroup) scrollView.findViewById(R.id.vip_radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves sex at its previous value.
				switch (checkedId) {
				case R.id.vip_male:
					sex = 1;
					break;
				case R.id.vip_female:
					sex = 0;
					break;
				}
			}
		});

		if (container != null) {
			container.addView(scrollView, INDEX_REGEDIT);
		}

	}

	// 注册页面校验，包含对协议合并
	private boolean regeditValidate() {
		// One toast is reused; checks run top to bottom and only the first failure is reported.
		Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 150);
		if ("".equals(nameText.getText().toString())) {
			toast.setText("用户名不能为空");
			toast.show();
			return false;
		} else if ("".equals(phoneText.getText().toString())) {
			toast.setText("手机号码不能为空");
			toast.show();
			return false;
		} else if (!ValidateUtil.validatePhone(phoneText.getText().toString())) {
			toast.setText("手机号码输入错误");
			toast.show();
			return false;
		} else if ("".equals(birthdayText.getText().toString())) {
			toast.setText("请选择出生日期");
			toast.show();
			return false;
		} else if ("".equals(emailText.getText().toString())) {
			toast.setText("邮箱不能为空");
			toast.show();
			return false;
		} else if (!ValidateUtil.validateEmail(emailText.getText().toString())) {
			toast.setText("邮箱输入错误");
			toast.show();
			return false;
		} else if ((!"".equals(idText.getText().toString()))
				&& (!ValidateUtil.validateIdNumber(idText.getText().toString()))) {
			toast.setText("身份证号码输入错误");
			toast.show();
			return false;
		} else if (!protocol_agree_check.isChecked()) {
			toast.setText("请先阅读并同意商家许可协议");
			toast.show();
			return false;
		}
		return true;
	}

	private void regedit() throws DataNotJsonException, NetworkNotAvailableException {
		if (!HttpUtil.isNetworkAvailable(getContext())) {
			throw new NetworkNotAvailableException();
		}
		String url = getString(R.string.domain) + "vip_user_register.php?app_code=" + application.getApp_code()
				+ "&tab_id=" + tab.getTab_id() + "&name=" + Uri.encode(nameText.getText().toString()) + "&sex=" + sex
				+ "&tel=" + Uri.encode(phoneText.getText().toString()) + "&birthday="
				+ Uri.encode(birthdayText.getText().toString()) + "&email="
				+ Uri.encode(emailText.getText().toString()) + "&idcard=" + Uri.encode(idText.getText().toString());

		// Passing false bypasses any cache, so every submission reaches the server.
		String json = application.getJSON(url, false);

		result = JsonUtil.fromJson(json, VipResult.class);
		// An empty result would read as success, so a body that parses to none fails the task.
		if (result == null) {
			throw new DataNotJsonException();
		}
	}

	// 返回前台时关闭仍在显示的进度框，若已注册成功则显示会员卡
	@Override
	protected void onRestart() {
		super.onRestart();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			if (cardView == null) {
				if ((result != null) && (result.getError_num() == VipResult.SUCCESS)) {
					showCard();
				}
			}
		}
	}

	private void initProtocolView() {
		View view = View.inflate(this, R.layout.vip_protocol, null);

		TextView agree_content = (TextView) view.findViewById(R.id.vip_protocol_content);
		// Runs only when vipCard is non-null, because initView calls this method only in that
		// branch.
		agree_content.setText(vipCard.getProtocol());

		Button agreeBut = (Button) view.findViewById(R.id.vip_protocol_agree);
		agreeBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading the agreement through and tapping agree ticks the box that
				// regeditValidate requires; cancel returns without ticking it.
				gotoRegeditPage();
				protocol_agree_check.setChecked(true);

			}
		});

		Button cancelBut = (Button) view.findViewById(R.id.vip_protocol_cancel);
		cancelBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoRegeditPage();

			}
		});

		if (container != null) {
			container.addView(view, INDEX_PROTOCOL);
		}
	}

	private void initRetrieveView() {
		View view = View.inflate(this, R.layout.vip_retrieve, null);

		final EditText retrieveNameText = (EditText) view.findViewById(R.id.vip_ret_name);
		final EditText emailOrIdText = (EditText) view.findViewById(R.id.vip_ret_other);

		Button retrieveBut = (Button) view.findViewById(R.id.vip_ret_but);
		retrieveBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = retrieveNameText.getText().toString();
				String emailOrId = emailOrIdText.getText().toString();
				if (retrieveValidate(name, emailOrId)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					// The two values go in as varargs; doInBackground reads the name from index 0
					// and the other field from index 1.
					new AsyncRetrieveTask().execute(name, emailOrId);
				}
			}

		});

		if (container != null) {
			container.addView(view, INDEX_RETRIEVE);
		}
	}

	private boolean retrieveValidate(String name, String emailOrId) {
		Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 150);
		// The null checks are defensive; the click handler always passes strings from the fields.
		if ((name == null) || ("".equals(name))) {
			toast.setText("请输入用户姓名");
			toast.show();
			return false;
		} else if ((emailOrId == null) || ("".equals(emailOrId))) {
			toast.setText("请输入注册邮箱或身份证号码");
			toast.show();
			return false;
		}
		return true;
	}

	private void retrieve(String name, String emailOrId) throws DataNotJsonException, NetworkNotAvailableException {
		if (!HttpUtil.isNetworkAvailable(getContext())) {
			throw new NetworkNotAvailableException();
		}
		// The single free field is sent as idcard, whether the user typed an email or an ID
		// number.
		String url = getString(R.string.domain) + "vip_findcard.php?app_code=" + application.getApp_code()
				+ "&tab_id=" + tab.getTab_id() + "&name=" + Uri.encode(name) + "&idcard=" + Uri.encode(emailOrId);

		String json = application.getJSON(url, false);

		result = JsonUtil.fromJson(json, VipResult.class);
		// Unlike regedit, an unparsed body yields a fresh VipResult instead of an exception, so
		// onPostExecute reports its default error number and note.
		if (result == null) {
			result = new VipResult();
		}
	}

	/**
	 * doInBackground returns any exception instead of throwing it, so onPostExecute can report it
	 * on the UI thread as a toast.
	 */
	private class AsyncRetrieveTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ProgressDialog.show already displays the dialog; setCancelable(false) keeps the back
			// key from closing it while the request runs.
			progressDialog = ProgressDialog.show(getContext(), "找回中...", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(String... params) {
			Exception e = null;
			try {
				retrieve(params[0], params[1]);

			} catch (Exception ex) {
				e = ex;
				ex.printStackTrace();
			}
			return e;
		}

		@Override
		protected void onPostExecute(Exception e) {
			Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			super.onPostExecute(e);
			progressDialog.dismiss();
			if (e == null) {
				// Here result is non-null, because retrieve either throws or sets it.
				int error_num = result.getError_num();
				if (error_num == VipResult.SUCCESS) {

					toast.setText(result.getError_note());
					toast.show();
					vipCard.setStatus(result.getStatus());
					// The number is saved before showCard, because showCard reads the card number
					// back from preferences instead of from result.
					sp.edit().putString("vip_num", result.getId()).commit();// 服务端返回查询到的会员卡号
					showCard();
				} else {
					toast.setText("找回失败：" + result.getError_note());
					toast.show();
				}
			} else {
				// Covers the network check and any parse or request failure, showing the exception
				// message.
				toast.setText(e.getMessage());
				toast.show();
			}

		}
	}

	/**
	 * The same pattern as AsyncRetrieveTask, with regedit reading the form fields directly instead
	 * of taking parameters.
	 */
	private class AsyncRegeditTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), "注册中...", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception e = null;
			try {
				regedit();

			} catch (Exception ex) {
				e = ex;
				ex.printStackTrace();
			}
			return e;
		}

		@Override
		protected void onPostExecute(Exception e) {
			super.onPostExecute(e);
			Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			progressDialog.dismiss();
			if (e == null) {
				int error_num = result.getError_num();
				if (error_num == VipResult.SUCCESS) {

					toast.setText(result.getError_note());
					toast.show();
					// Saved before showCard for the same reason as in retrieval: the card page
					// reads the number from preferences.
					sp.edit().putString("vip_num", result.getId()).commit();
					// The card was loaded without a number, so it takes the new member's status here.
					vipCard.setStatus(result.getStatus());
					showCard();
				} else {
					toast.setText("注册失败：" + result.getError_note());
					toast.show();
				}
			} else {
				toast.setText(e.getMessage());
				toast.show();
			}
		}
	}

	private void initCardView() {
		cardView = View.inflate(this, R.layout.vip_page, null);

		idBut = (Button) cardView.findViewById(R.id.vip_id_but);
		idBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rules screen receives the card's status, rules and type as extras.
				Intent intent = new Intent(getContext(), VipCardRulesActivity.class);
				intent.putExtra("status", vipCard.getStatus());
				intent.putExtra("vip_rules", vipCard.getRules());
				intent.putExtra("vip_type", vipCard.getType());
				startActivity(intent);

			}
		});

		logo = (ImageView) cardView.findViewById(R.id.vip_logo);

		vcode_text = (EditText) cardView.findViewById(R.id.vip_verification_code);

		Button useBut = (Button) cardView.findViewById(R.id.vip_use);
		useBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = vcode_text.getText().toString();
				if ("".equals(code)) {
					Toast toast = Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Intent intent = new Intent(getContext(), VipCardQRActivity.class);
					intent.putExtra("vip_vcode", code);
					// The number comes from preferences, so a card just registered or retrieved is
					// used without reloading.
					intent.putExtra("vip_num", sp.getString("vip_num", ""));
					intent.putExtra("vip_logo", vipCard.getLogo());
					startActivity(intent);
				}
			}
		});
		if (container != null) {
			container.addView(cardView, INDEX_CARD);
		}

	}

	/**
	 * Requires that initCardView has run and vipCard is non-null, since it writes to idBut and
	 * logo and reads the card's logo.
	 */
	private void showCard() {
		this.setNavigationText(tab.getTabLabel());
		container.setDisplayedChild(INDEX_CARD);
		backStatus = BACK_NORMAL;

		// Captured once, so the consumption-record button keeps the number read when this card
		// page was shown.
		final String vip_num = sp.getString("vip_num", "");
		idBut.setText("会员卡号：" + vip_num);
		// 获取网络logo
		if ((vipCard.getLogo() != null) && (!"".equals(vipCard.getLogo()))) {
			Bitmap logoBitmap = CacheUtil.getBitmap(vipCard.getLogo(), true);
			logo.setImageBitmap(logoBitmap);
		}

		// The shared right-hand navigation button is turned into the consumption-record link only
		// on the card page.
		Button queryBut = this.getNavigationRightButton();
		queryBut.setText("消费记录");
		queryBut.setTextSize(12);
		queryBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), VipCardQueryActivity.class);
				intent.putExtra("vip_num", vip_num);
				intent.putExtra("tab_id", tab.getTab_id());
				startActivity(intent);
			}
		});
		queryBut.setVisibility(View.VISIBLE);
	}

	private void gotoMainPage() {
		this.setNavigationText(tab.getTabLabel());
		container.setDisplayedChild(INDEX_MAIN);
		backStatus = BACK_NORMAL;
	}

	/**
	 * Back from registration returns to main; back from the agreement page returns here.
	 */
	private void gotoRegeditPage() {
		this.setNavigationText("注册会员卡");
		container.setDisplayedChild(INDEX_REGEDIT);
		backStatus = BACK_TO_MAIN;
	}

	private void gotoRetrievePage() {
		this.setNavigationText("找回会员卡");
		container.setDisplayedChild(INDEX_RETRIEVE);
		backStatus = BACK_TO_MAIN;

	}

	/**
	 * BACK_TO_REGEDIT makes back leave the agreement for the form without touching the checkbox.
	 */
	private void gotoProtocolPage() {
		this.setNavigationText("商家协议");
		container.setDisplayedChild(INDEX_PROTOCOL);
		backStatus = BACK_TO_REGEDIT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back in BACK_NORMAL, go to the activity. In the other states back
		// switches to a parent page and is consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		switch (backStatus) {
		case BACK_NORMAL:
			return super.onKeyDown(keyCode, event);
		case BACK_TO_MAIN:
			gotoMainPage();
			break;
		case BACK_TO_REGEDIT:
			gotoRegeditPage();
			break;
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The view's on-screen x and y are used directly as the scroll offset of the registration
		// form.
		scrollView.scrollTo(location[0], location[1]);
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Registered only on the email and ID fields, so clicks here always scroll the
		// registration form.
		scrollView.scrollTo(location[0], location[1]);

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The three fields are set one by one on the kept calendar, so the time of day stays as it
		// was.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateDateLabel();

	}

	private void updateDateLabel() {
		// Formats the calendar's date; for example year 1990, month 4 and day 7 become
		// "1990-05-07", the birthday format the server receives.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		birthdayText.setText(simpleDateFormat.format(cal.getTime()));
	}
}
