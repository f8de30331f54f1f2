/*
 * Lists a store's membership-card expense records one page at a time, with an optional server-side
 * filter. loadRecord builds the request URL from the session values in bizSP, the intent's address
 * id and optional card number, the page index and the current filter, then parses the reply into
 * expenseRecord. It runs first through initData and later inside ReloadAsyncTask. Each successful
 * reload installs a new QueryAdapter, which keeps the record it was created with. The toolbar
 * buttons only change cPageIndex or filter_param and call reload.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.adapter.FilterListAdapter;
import cn.fendalor.bizapp.base.bean.VipExpenseRecord;
import cn.fendalor.bizapp.base.bean.VipExpenseRecordData;
import cn.fendalor.bizapp.base.bean.VipLimitCondition;
import cn.fendalor.bizapp.base.bean.VipParam;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.List;

public class VipcardExpenseRecordActivity extends VipcardBaseActivity {
	private ListView list;
	private int cPageIndex;
	private VipExpenseRecord expenseRecord;
	private String filter_param = "";

	/**
	 * The loading layout is set before super.onPreInit, so it stays on screen until initView sets
	 * the list layout.
	 */
	@Override
	protected void onPreInit() {
		setContentView(R.layout.loading);
		super.onPreInit();
	}

	@Override
	protected void initData() throws Exception {
		loadRecord();
	}

	/**
	 * filter_param is either empty or starts with "&", so it is appended as is; e.g. page 2 with
	 * filter "&x=1" gives "...&page_num=2&x=1". The card number is added only when the "vip_num"
	 * extra is non-empty.
	 */
	private void loadRecord() throws Exception {
		String url = getString(R.string.domain) + "vipbiz_cost.php?app_code=" + bizSP.getString("app_code", "") + "&tab_id=" + bizSP.getString("tab_id", "") + "&address=" + getIntent().getIntExtra("address_id", 0)
				+ "&page_num=" + cPageIndex + filter_param;
		String vipcard_num = getIntent().getStringExtra("vip_num");
		if (vipcard_num != null && !"".equals(vipcard_num)) {
			url = url + "&vipcard_num=" + vipcard_num;
		}
		String json = HttpUtil.getStringForVipBiz(url, bizSP.getString("Authorization", ""));
		expenseRecord = JsonUtil.fromJson(json, VipExpenseRecord.class);
		// A reply that parses to null becomes an empty VipExpenseRecord, so expenseRecord is
		// non-null after any call that returns normally; if the request or parsing throws, the
		// previous value stays.
		if (expenseRecord == null) {
			expenseRecord = new VipExpenseRecord();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_query);
		setNavigationText("消费记录");
		list = (ListView) findViewById(R.id.vip_query_list);
		list.setAdapter(new QueryAdapter(getContext()));
		initTools();
	}

	private void initTools() {
		// The filter dialog is wired only when a record is loaded; the refresh and paging buttons
		// below are wired either way.
		if (expenseRecord != null) {
			// Builds one flat list for the dialog: each condition adds its section name followed
			// by its parameters, so headers and VipParam items come in blocks.
			List<Object> filterItems = new ArrayList<Object>();
			for (VipLimitCondition limitCondition : expenseRecord.getLimitcondition()) {
				filterItems.add(limitCondition.getSectionname());
				filterItems.addAll(limitCondition.getParalist());
			}
			FilterListAdapter adapter = new FilterListAdapter(getContext(), filterItems);
			final AlertDialog dialog = new AlertDialog.Builder(getContext()).setSingleChoiceItems(adapter, -1, null).create();
			final ListView list = dialog.getListView();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VipParam param = (VipParam) list.getItemAtPosition(position);
					// Clicking the active parameter again clears the filter, and any other
					// parameter replaces it, so at most one filter is sent. filter_param changes
					// on the click itself, so after cancelling it is still used by the next
					// reload.
					if (filter_param.equals("&" + param.getPara())) {
						list.setItemChecked(-1, true);
						filter_param = "";
					} else {
						filter_param = "&" + param.getPara();
					}
				}
			});
			dialog.setTitle("选择过滤条件");
			// Confirming goes back to page 0 before reloading, since page numbers from the old
			// filter may not exist under the new one.
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cPageIndex = 0;
					reload();
				}
			});
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			ImageButton filterBut = (ImageButton) findViewById(R.id.vip_query_filter);
			filterBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show();
				}
			});
		}
		ImageButton refreshBut = (ImageButton) findViewById(R.id.vip_query_refresh);
		refreshBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cPageIndex = 0;
				reload();
			}
		});
		ImageButton preBut = (ImageButton) findViewById(R.id.vip_query_previous);
		preBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cPageIndex > 0) {
					cPageIndex--;
					reload();
				}
			}
		});
		ImageButton nextBut = (ImageButton) findViewById(R.id.vip_query_next);
		nextBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves on only while the next page would start before totalCount: with pageCount
				// 10 and totalCount 25, 0→1 (10<25) and 1→2 (20<25) pass, but 2→3 fails (30<25 is
				// false), giving pages 0 to 2.
				if ((cPageIndex + 1) * expenseRecord.getPageCount() < expenseRecord.getTotalCount()) {
					cPageIndex++;
					reload();
				}
			}
		});
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}

	protected void reload() {
		new ReloadAsyncTask().execute();
	}

	/**
	 * Reruns loadRecord off the UI thread behind a non-cancelable dialog and returns any exception
	 * instead of throwing it.
	 */
	private class ReloadAsyncTask extends AsyncTask<Void, Void, Exception> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), "获取网络数据....", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception result = null;
			try {
				loadRecord();
			} catch (Exception e) {
				result = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Only a successful load installs a new adapter, which picks up the new expenseRecord;
			// on failure the old rows stay and the exception message is shown in a toast.
			if (result == null) {
				list.setAdapter(new QueryAdapter(getContext()));
			} else {
				Toast toast = Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows one row per entry of its record's list and uses the position as the item id.
	 */
	private class QueryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		// The records it was made with, so a reload in the background does not change its rows.
		private final VipExpenseRecord record = expenseRecord;

		public QueryAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return record.getList().size();
		}

		@Override
		public VipExpenseRecordData getItem(int position) {
			return record.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VipExpenseRecordData data = getItem(position);
			// the row's lines are appended below, so every row starts from a freshly inflated layout
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.vip_query_item, parent, false);
			TextView idText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			idText.setText("会员卡号：" + data.getId());
			idText.setTextColor(Color.RED);
			view.addView(idText);
			TextView nameText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			nameText.setText("会员姓名：" + data.getName());
			view.addView(nameText);
			TextView serialText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			serialText.setText("流  水  号：" + data.getSerial_num());
			serialText.setTextColor(Color.BLUE);
			view.addView(serialText);
			TextView dateText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			dateText.setText("消费日期：" + data.getCreated());
			view.addView(dateText);
			TextView addressText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			addressText.setText("消费地点：" + data.getAddress());
			view.addView(addressText);
			TextView payText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			payText.setText("消费金额：" + data.getPay() + "元");
			payText.setTextColor(Color.RED);
			view.addView(payText);
			// The extra lines depend on viptype: 0 and 1 add original price and discount, 2 adds
			// total, earned and used credits, 3 adds all five, and any other value leaves just the
			// six common lines.
			switch (data.getViptype()) {
			case 0:
			case 1:
				TextView originalText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				originalText.setText("原        价：" + data.getMoney() + "元");
				originalText.setTextColor(Color.RED);
				view.addView(originalText);
				TextView discountText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				discountText.setText("折        扣：" + data.getDiscount() + "折");
				discountText.setTextColor(Color.parseColor("#FF7F007F"));
				view.addView(discountText);
				break;
			case 2:
				TextView creditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				creditsText.setText("总  积  分：" + data.getCredits() + "分");
				view.addView(creditsText);
				TextView getCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				getCreditsText.setText("获得积分：" + data.getGet_credits() + "分");
				view.addView(getCreditsText);
				TextView useCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				useCreditsText.setText("使用积分：" + data.getCredits_use() + "分");
				view.addView(useCreditsText);
				break;
			case 3:
				originalText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				originalText.setText("原        价：" + data.getMoney() + "元");
				originalText.setTextColor(Color.RED);
				view.addView(originalText);
				discountText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				discountText.setText("折        扣：" + data.getDiscount() + "折");
				discountText.setTextColor(Color.parseColor("#FF7F007F"));
				view.addView(discountText);
				creditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				creditsText.setText("总  积  分：" + data.getCredits() + "分");
				view.addView(creditsText);
				getCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				getCreditsText.setText("获得积分：" + data.getGet_credits() + "分");
				view.addView(getCreditsText);
				useCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
				useCreditsText.setText("使用积分：" + data.getCredits_use() + "分");
				view.addView(useCreditsText);
				break;
			default:
				break;
			}
			return view;
		}
	}
}
