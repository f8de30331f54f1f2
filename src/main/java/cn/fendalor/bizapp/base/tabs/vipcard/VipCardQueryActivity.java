/*
 * Lists a card's consumption records page by page, with an optional filter picked from conditions
 * the server sends back. Each load builds a request URL from the card number, the page index and
 * the filter text, then fetches and parses it into expenseRecord. The first load runs in initData
 * and later ones run in ReloadAsyncTask. After a reload the list gets a new QueryAdapter, which
 * keeps the record it was built with. The filter, refresh and paging buttons change filter_param
 * or cPageIndex and then reload.
 */
package cn.fendalor.bizapp.base.tabs.vipcard;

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

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.adapter.FilterListAdapter;
import cn.fendalor.bizapp.base.bean.VipExpenseRecord;
import cn.fendalor.bizapp.base.bean.VipExpenseRecordData;
import cn.fendalor.bizapp.base.bean.VipLimitCondition;
import cn.fendalor.bizapp.base.bean.VipParam;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.List;

public class VipCardQueryActivity extends BaseTabsActivity{
	
	/**
	 * Replaced on every load and shared between the background load and the UI handlers. After a
	 * load finishes without throwing it is never null.
	 */
	private VipExpenseRecord expenseRecord;
	private String vipcard_num;
	/**
	 * Either empty or "&" plus one parameter's text. It is appended as is to the request URL, so a
	 * parameter such as type=2 adds &type=2.
	 */
	private String filter_param = "";
	private ListView list;
	/**
	 * Zero-based page number, sent as page_num. The paging buttons and the dialog's confirm button
	 * are the only code that changes it.
	 */
	private int cPageIndex;
	
	@Override
	protected void initData() throws Exception {		
		vipcard_num = getIntent().getStringExtra("vip_num");
		loadVipcardQuery();
	}
	
	/**
	 * Reads the current card number, page and filter fields, so callers set those fields first. If
	 * JsonUtil.fromJson returns null, an empty record is stored instead, so expenseRecord is never
	 * left null by a finished load.
	 */
	private void loadVipcardQuery(){
		String url = getString(R.string.domain) + "vip_querynote.php"
				+ "?app_code=" + application.getApp_code() + "&tab_id=" + getIntent().getIntExtra("tab_id", 0) 
				+ "&vipcard_num=" + vipcard_num + "&page_num=" + cPageIndex + this.filter_param;
		String json = CacheUtil.getJson(url,false);
		expenseRecord = JsonUtil.fromJson(json, VipExpenseRecord.class);
		if(expenseRecord == null){
			expenseRecord = new VipExpenseRecord();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_query);
		setNavigationText("消费查询");
		list = (ListView) findViewById(R.id.vip_query_list);
		list.setPadding(0, 0, 0, 0);
		list.setDividerHeight(2);
		// The adapter copies the expenseRecord loaded in initData.
		list.setAdapter(new QueryAdapter(getContext()));
		initTools();
	}

	/**
	 * The filter dialog is built once, from the conditions in the record that is current when this
	 * runs. Reloads do not rebuild it. Each section name is followed by its parameters in one flat
	 * list, so headers and VipParam items share the same positions.
	 */
	private void initTools() {
		if (expenseRecord != null) {
			List<Object> filterItems = new ArrayList<Object>();
			for (VipLimitCondition limitCondition : expenseRecord.getLimitcondition()) {
				filterItems.add(limitCondition.getSectionname());
				filterItems.addAll(limitCondition.getParalist());
			}
			final FilterListAdapter adapter = new FilterListAdapter(getContext(), filterItems);
			// Starts with no row checked (-1) and no choice listener, because clicks are handled
			// by the listener set on the dialog's own list below.
			final AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setSingleChoiceItems(adapter, -1, null).create();
			// This local list is the dialog's list and hides the activity's list field inside the
			// listener.
			final ListView list = dialog.getListView();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VipParam param = (VipParam) list.getItemAtPosition(position);
					// Tapping the chosen row clears the selection and the filter. Any other tap makes
					// that item's parameter the filter. (The row's checked state is already updated
					// when this runs, so it cannot tell the two apart.)
					if (filter_param.equals("&" + param.getPara())) {
						list.setItemChecked(-1, true);
						filter_param = "";
					} else {
						filter_param = "&" + param.getPara();
					}
				}
			});
			dialog.setTitle("选择过滤条件");
			// Confirm goes back to page 0, because the filtered result can have fewer pages than
			// the index held before.
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface itf, int which) {
					itf.dismiss();
					cPageIndex = 0;
					reload();
				}
			});
			// Cancel only closes the dialog. A filter already tapped stays in filter_param and is
			// applied on the next refresh or page change.
			dialog.setButton2("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface itf, int which) {
					itf.dismiss();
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
		
		// Reloads page 0 with whatever filter is currently set.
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
				// Stops at the first page, so the index never goes below 0.
				if ((cPageIndex) > 0) {
					cPageIndex -= 1;
					reload();
				}
			}
		});
		ImageButton nextBut = (ImageButton) findViewById(R.id.vip_query_next);
		nextBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the counts from the latest load. With pageCount 10 and totalCount 25, the
				// index can advance from 0 up to 2.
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
	
	/**
	 * Each call starts a new task.
	 */
	protected void reload() {
		new ReloadAsyncTask().execute();
	}

	/**
	 * Returns the exception instead of throwing it, so onPostExecute on the UI thread can show its
	 * message.
	 */
	private class ReloadAsyncTask extends AsyncTask<Void, Void, Exception> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ProgressDialog.show already displays the dialog. Making it non-cancelable keeps it
			// up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getContext(), "获取网络数据....", "请稍后....", true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			Exception e = null;
			try {
				loadVipcardQuery();
			} catch(Exception ex) {
				e = ex;
				e.printStackTrace();
			}
			return e;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				// A new adapter is needed because QueryAdapter keeps the record it was created
				// with. Only a new one shows the newly loaded expenseRecord.
				list.setAdapter(new QueryAdapter(getContext()));
			} else {
				// On failure the list keeps its previous adapter and rows, and only the exception
				// message is shown.
				Toast toast = Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();			
		}		
	}
	
	/**
	 * Builds every row from a label-value layout, with extra fields chosen by the record's card
	 * type.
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
			// The id is just the position, so ids change when a reload brings a different page.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// These five optional views are inflated for every row, even when the card type shows
			// none of them, so setColor can always be given the same set of views.
			TextView moneyText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			TextView discountText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			TextView creditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			TextView getCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			TextView useCreditsText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			
			VipExpenseRecordData itemData = getItem(position);
			// A fresh row is inflated each time because the text views are appended to it
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.vip_query_item, parent, false);
			TextView serialText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			serialText.setText("流  水  号：" + itemData.getSerial_num());
			view.addView(serialText);
			TextView timeText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			timeText.setText("消费日期：" + itemData.getCreated());
			view.addView(timeText);
			TextView addrText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			addrText.setText("消费地点：" + itemData.getAddress());
			view.addView(addrText);
			TextView payText = (TextView) mInflater.inflate(R.layout.vip_query_item_text, null);
			payText.setText("消费金额：" + itemData.getPay() + "元");
			view.addView(payText);
			
			// 根据VIP卡类型，动态添加字段
			switch (itemData.getViptype()) {
			case 0:
			case 1:
				moneyText.setText("原        价：" + itemData.getMoney() + "元");
				view.addView(moneyText);
				discountText.setText("折        扣：" + itemData.getDiscount() + "折");
				view.addView(discountText);
				break;
			case 2:
				creditsText.setText("总  积  分：" + itemData.getCredits() + "分");
				view.addView(creditsText);
				getCreditsText.setText("获得积分：" + itemData.getGet_credits() + "分");
				view.addView(getCreditsText);
				useCreditsText.setText("使用积分：" + itemData.getCredits_use() + "分");
				view.addView(useCreditsText);
				break;
			case 3:
				moneyText.setText("原        价：" + itemData.getMoney() + "元");
				view.addView(moneyText);
				discountText.setText("折        扣：" + itemData.getDiscount() + "折");
				view.addView(discountText);
				creditsText.setText("总  积  分：" + itemData.getCredits() + "分");
				view.addView(creditsText);
				getCreditsText.setText("获得积分：" + itemData.getGet_credits() + "分");
				view.addView(getCreditsText);
				useCreditsText.setText("使用积分：" + itemData.getCredits_use() + "分");
				view.addView(useCreditsText);
				break;
			}
			setColor(position, view, serialText, timeText, addrText, payText, moneyText, discountText, creditsText, getCreditsText, useCreditsText);
			return view;
		}

		/**
		 * settings belongs to the base class, and nothing is changed when it is null. Position 0,
		 * 2, 4 and so on use the odd-row colours, so the first row on screen counts as row one.
		 * The colour settings are used as hex digits after "#". Background colours get "B0" placed
		 * in front, so "FF0000" becomes "#B0FF0000", a red with partial alpha. Color.parseColor
		 * throws on text it cannot read.
		 */
		protected void setColor(int position, View convertView, TextView... text) {
			if (settings != null) {
				if(position%2==0)
				{
					if(settings.getOddRowColor()!=null && !"".equals(settings.getOddRowColor()))
					{
				        convertView.setBackgroundColor(Color.parseColor("#B0"+settings.getOddRowColor()));	
					}
			        
			        // A text colour of FFFFFF, matched in any letter case, is skipped, so those
			        // rows keep the layout's text colour.
			        if(settings.getOddRowTextColor()!=null && !"".equals(settings.getOddRowTextColor()) 
			        		&& !settings.getOddRowTextColor().equalsIgnoreCase("FFFFFF"))
			        {
			        	for (int i=0;i<text.length;i++)
			        	{
			        		TextView textView = text[i];
			        		textView.setTextColor(Color.parseColor("#"+settings.getOddRowTextColor()));
			        	}
			        }
				}
				else
				{
					if(settings.getEvenRowColor()!=null && !"".equals(settings.getEvenRowColor()))
						{
				        convertView.setBackgroundColor(Color.parseColor("#B0"+settings.getEvenRowColor()));	
						// For the other rows, the text colour is only applied when a background
						// colour is also set, because this check sits inside the background
						// branch.
						if(settings.getEvenRowTextColor()!=null && !"".equals(settings.getEvenRowTextColor())
									&& !settings.getEvenRowTextColor().equalsIgnoreCase("FFFFFF"))
								{
								for (int i=0;i<text.length;i++)
						        	{
						        		TextView textView = text[i];
						        		textView.setTextColor(Color.parseColor("#"+settings.getEvenRowTextColor()));
						        	}
								}
						}
				}
			}
		}
	}
}
