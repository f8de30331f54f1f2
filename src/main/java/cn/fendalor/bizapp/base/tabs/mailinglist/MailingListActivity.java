/*
 * Shows a mailing-list signup tab: it fetches a MailingList by app code and tab id, paints its
 * optional background image and description, and builds one checked row per category in a table.
 * The subscribe button checks that the name and email are filled and that the email passes
 * ValidateUtil, then uses getStatus to require at least one checked category before calling
 * subscribe. subscribe builds a GET URL with the encoded name and email and two parallel comma
 * lists, category ids from getIds and on/off flags from getStatus, and sends it off the UI thread.
 * The view methods dereference mailingList, so a load must run before init.
 */
package cn.fendalor.bizapp.base.tabs.mailinglist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.MailingList;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.util.ValidateUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.net.URLEncoder;
import java.util.List;

public class MailingListActivity extends BaseTabsActivity {

	/**
	 * Looked up on the first initCategories call and reused after that; it is emptied and refilled
	 * on each call, and getStatus walks its rows.
	 */
	private TableLayout categoriesContent;

	private MailingList mailingList;

	/**
	 * Written only by getStatus: true when at least one category box is checked, so it is
	 * meaningful only right after a getStatus call.
	 */
	private boolean hasChoose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The cache flag goes straight to getJSON: initData passes true and refreshData passes false.
	 * A null parse result is replaced by an empty MailingList, so init can dereference it without
	 * checks.
	 */
	private void loadMailingList(boolean cache) throws DataNotJsonException {
		String url = this.getString(R.string.domain)
				+ this.getString(R.string.mailing_list_url) + "?app_code="
				+ this.application.getApp_code() + "&tab_id="
				+ this.tab.getTab_id();
		String json = this.application.getJSON(url, cache);
		this.mailingList = JsonUtil.fromJson(json, MailingList.class);
		if (null == this.mailingList) {
			this.mailingList = new MailingList();
		}
	}

	private void init() {
		// A null or empty image leaves the current background as it is.
		if (null != this.mailingList.getImage()
				&& !"".equals(this.mailingList.getImage())) {
			this.findViewById(R.id.mailing_list)
					.setBackgroundDrawable(
							ImageUtil.getDrawableWithSource(
									this.getResources(),
									this.mailingList.getImage()));
		}
		if (null != this.mailingList.getDescription()) {
			((TextView) this.findViewById(R.id.mailing_list_description))
					.setText(this.mailingList.getDescription());
		}
		this.initCategories();
		this.initSubscribeButton();
		// The image is cleared once applied, so a later init sets a background only if a reload
		// supplied a new image.
		this.mailingList.setImage(null);
	}

	private void initCategories() {
		if (null == this.categoriesContent) {
			this.categoriesContent = (TableLayout) this
					.findViewById(R.id.mailing_list_categories);
		}
		// Old rows are removed first so that a refresh does not stack duplicate categories.
		this.categoriesContent.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != this.mailingList.getCategories()) {
			// Each category is a string list: element 1 is the label shown, and element 0 is what
			// getIds sends. Every box starts checked.
			for (List<String> category : this.mailingList.getCategories()) {
				TableRow row = (TableRow) inflater.inflate(
						R.layout.mailing_list_categories_item, null);
				TextView name = (TextView) row
						.findViewById(R.id.mailing_list_category_name);
				name.setText(category.get(1));
				CheckBox status = (CheckBox) row
						.findViewById(R.id.mailing_list_category_status);
				status.setChecked(true);
				this.categoriesContent.addView(row);
			}
		}
	}

	private void initSubscribeButton() {
		Button subscribeButton = (Button) this
				.findViewById(R.id.mailing_list_subscribe);
		subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ((EditText) MailingListActivity.this
						.findViewById(R.id.mailing_list_name)).getText()
						.toString();
				// Checks run in the order name filled, email filled, email format, category
				// chosen; the first failure shows an alert whose button does nothing, and no
				// request is sent.
				if (null != name && !"".equals(name)) {
					String email = ((EditText) MailingListActivity.this
							.findViewById(R.id.mailing_list_email)).getText()
							.toString();
					if (null != email && !"".equals(email)) {
						if (!ValidateUtil.validateEmail(email)) {
							new AlertDialog.Builder(MailingListActivity.this
									.getContext())
									.setMessage("请填写正确的邮箱地址")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							// getStatus() updates hasChoose as a side effect
							MailingListActivity.this.getStatus();
							if (!MailingListActivity.this.hasChoose) {
								new AlertDialog.Builder(MailingListActivity.this
										.getContext())
										.setMessage("请选择订阅类型")
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							} else {
								MailingListActivity.this.subscribe();
							}
						}
					} else {
						new AlertDialog.Builder(MailingListActivity.this
								.getContext())
								.setMessage("邮箱为空，请输入邮箱")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				} else {
					new AlertDialog.Builder(MailingListActivity.this
							.getContext())
							.setMessage("姓名为空，请输入姓名")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Only the exact body "succeed" counts as success. Any exception, including encoding and
	 * network errors, shows the network error toast. The request runs in the background.
	 */
	private void subscribe() {
		String url = null;
		try {
			String name = ((EditText) MailingListActivity.this
					.findViewById(R.id.mailing_list_name)).getText()
					.toString();
			String email = ((EditText) MailingListActivity.this
					.findViewById(R.id.mailing_list_email)).getText()
					.toString();
			// Both lists follow category order because initCategories built the rows from
			// getCategories, so the ids and status line up entry by entry, e.g. ids=3,7 with
			// status=on,off. This getStatus call also refreshes hasChoose.
			url = this.getString(R.string.domain)
					+ this.getString(R.string.addmailing_url) + "?app_code="
					+ this.application.getApp_code() + "&tab_id="
					+ this.tab.getTab_id() + "&name="
					+ URLEncoder.encode(name, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&ids="
					+ this.getIds() + "&status=" + this.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... url) {
				boolean succeed = false;
				try {
					String result = HttpUtil.getStringFromNetwork(url[0]);
					if ("succeed".equals(result)) {
						succeed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return succeed;
			}

			@Override
			protected void onPostExecute(Boolean succeed) {
				if (succeed) {
					Toast.makeText(MailingListActivity.this, "订阅成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MailingListActivity.this, "网络错误，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(url);
	}

	private String getIds() {
		String ids = "";
		for (List<String> category : this.mailingList.getCategories()) {
			ids += category.get(0) + ",";
		}
		// Drops the trailing comma: categories whose element 0 is 3 and 7 build 3,7, and the
		// method returns 3,7.
		return ids.substring(0, ids.length() - 1);
	}

	private String getStatus() {
		this.hasChoose = false;
		String status = "";
		for (int i = 0; i < this.categoriesContent.getChildCount(); i++) {
			TableRow row = (TableRow) this.categoriesContent.getChildAt(i);
			// The CheckBox is taken as the row's second child, so mailing_list_category_status
			// must stay at index 1 in the row layout.
			CheckBox statusCheckBox = (CheckBox) row.getChildAt(1);
			if (statusCheckBox.isChecked()) {
				status += "on,";
				this.hasChoose = true;
			} else {
				status += "off,";
			}
		}
		// Trims the trailing comma, e.g. checked, unchecked, checked gives on,off,on; with no rows
		// it returns the empty string and hasChoose stays false.
		return status.length() > 0 ? status.substring(0, status.length() - 1) : status;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void initData() throws Exception {
		this.loadMailingList(true);
	}

	@Override
	protected void initView() {
		// The layout must be set before init, which finds its views by id in it.
		this.setContentView(R.layout.mailing_list);
		this.init();
		this.setRefresh(true);
	}

	@Override
	protected void refreshData() throws Exception {
		this.loadMailingList(false);
	}

	@Override
	protected void refreshView() {
		// Rebuilds the screen from the mailingList that was just reloaded.
		this.init();
	}

}
