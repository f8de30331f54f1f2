/*
 * Lists the shop's VIP members a page at a time from vipbiz_user.php and lets staff filter, page,
 * refresh and open one member's expense records. keyword, cPageIndex and filter_param are the
 * shared query state. The buttons and the filter dialog change them and call reload, whose
 * ReloadAsyncTask runs loadUsers off the main thread and then puts a new QueryAdapter on the list.
 * initData loads the first page, and initView builds the filter dialog from the conditions in that
 * first answer. keyword and cPageIndex are protected so VipcardUsersSearchActivity can drive the
 * same query.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.adapter.FilterListAdapter;
import cn.fendalor.bizapp.base.bean.VipLimitCondition;
import cn.fendalor.bizapp.base.bean.VipParam;
import cn.fendalor.bizapp.base.bean.VipUserInfo;
import cn.fendalor.bizapp.base.bean.VipUsers;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.List;

public class VipcardUsersActivity extends VipcardBaseActivity {
	protected int cPageIndex =0;
	protected String keyword="";
	/**
	 * Either empty or one extra query pair with its leading ampersand, appended unchanged to the
	 * list URL.
	 */
	private String filter_param="";
	/**
	 * loadUsers never leaves this null. It starts empty, so code that runs before the first load
	 * still has an object.
	 */
	private VipUsers users=new VipUsers();
	private ListView list;
	@Override
	protected void onPreInit() {
		// Shows the loading layout until initView replaces it with the list.
		setContentView(R.layout.loading);
		super.onPreInit();
	}

	@Override
	protected void initData() throws Exception {
		loadUsers();
	}

	/**
	 * keyword is encoded, but filter_param comes from the server's parameter list and is appended
	 * as given. If HttpUtil throws, users keeps its previous value; a null parse result becomes an
	 * empty VipUsers.
	 */
	private void loadUsers()throws Exception{
		String url=getString(R.string.domain)
				+"vipbiz_user.php?"
				+"app_code="+bizSP.getString("app_code","")
				+"&tab_id="+bizSP.getString("tab_id", "")
				+"&keyword="+Uri.encode(keyword)
				+"&page_num="+cPageIndex
				+filter_param;
		String json=HttpUtil.getStringForVipBiz(url, bizSP.getString("Authorization", ""));
		users=JsonUtil.fromJson(json, VipUsers.class);
		if(users==null){
			users=new VipUsers();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_query);
		setNavigationText("会员管理");
		
		list=(ListView)findViewById(R.id.vip_query_list);
		list.setAdapter(new QueryAdapter());
		list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes the current users list. The intent passes on address_id, and
				// the member id as vip_num.
				VipUserInfo vipUserInfo=users.getList().get(position);
				Intent intent=new Intent(getContext(),VipcardExpenseRecordActivity.class);
				intent.putExtra("address_id", getIntent().getIntExtra("address_id",0));
				intent.putExtra("vip_num", vipUserInfo.getId());
				startActivity(intent);
			}
		});
		
		Button searchBut=getNavigationRightButton();
		searchBut.setText("搜索");
		searchBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),VipcardUsersSearchActivity.class);
				intent.putExtra("address_id", getIntent().getIntExtra("address_id",0));
				startActivity(intent);
			}
		});
		searchBut.setVisibility(View.VISIBLE);	
		
		initTools();
	}
	
	/**
	 * The filter dialog is built once, from the conditions in users at the time initView runs;
	 * later reloads do not rebuild it.
	 */
	private void initTools(){		
		if(users!=null){
			List<Object> filterItems=new ArrayList<Object>();
			// Each condition adds its section name as a String and then its VipParam entries, so
			// the rows run heading, choices, heading, choices.
			for(VipLimitCondition limitCondition:users.getLimitcondition()){
				filterItems.add(limitCondition.getSectionname());
				filterItems.addAll(limitCondition.getParalist());
			}
			
			FilterListAdapter filterAdapter=new FilterListAdapter(getContext(), filterItems);		
			
			final AlertDialog dialog = new AlertDialog.Builder(getContext())
			.setSingleChoiceItems(filterAdapter, -1, null)
			.create();
	
			final ListView list=dialog.getListView();
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VipParam param = (VipParam) list.getItemAtPosition(position);
					// Picking the chosen entry again clears the filter. Example: para x=1 makes
					// filter_param &x=1, and a second tap sets it back to empty.
					if (filter_param.equals("&" + param.getPara())) {
						list.setItemChecked(-1, true);
						filter_param="";
					}
					else {
						filter_param="&"+param.getPara();
					}
				}
			});		
			dialog.setTitle("选择过滤条件");
			// The choice is already stored on tap; confirm only restarts at page 0 and reloads.
			// Cancel just closes the dialog, so a changed choice is used by the next reload from
			// any button.
			dialog.setButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cPageIndex=0;
					reload();
				}
			});

			dialog.setButton2("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);		
		
			ImageButton filterBut=(ImageButton)findViewById(R.id.vip_query_filter);
			filterBut.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.show();
				}});
		}
		//刷新page_index=0
		ImageButton refreshBut=(ImageButton)findViewById(R.id.vip_query_refresh);
		refreshBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cPageIndex=0;
				reload();
			}});
		//翻到上一页
		ImageButton preBut=(ImageButton)findViewById(R.id.vip_query_previous);
		preBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(cPageIndex>0){
					cPageIndex--;
					reload();
				}
			}});
		//翻到下一页
		ImageButton nextBut=(ImageButton)findViewById(R.id.vip_query_next);
		nextBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example: with pageCount 10 and totalCount 25, pages 0 and 1 can move on, since
				// 10 and 20 are below 25, but page 2 stops because 30 is not.
				if((cPageIndex+1)*users.getPageCount()
						<users.getTotalCount()){
					cPageIndex++;
					reload();
				}
			}});
	}
	
	protected void reload(){
		new ReloadAsyncTask().execute();
	}
	/**
	 * reload starts a new task each time. The dialog cannot be cancelled, which blocks further
	 * taps while one load runs.
	 */
	private class ReloadAsyncTask extends AsyncTask<Void, Void, Exception>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog=ProgressDialog.show(getContext(), "获取网络数据....", "请稍后....",true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
			progressDialog.setCancelable(false);
			
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception exception=null;
			try {
				loadUsers();
			} catch (Exception e) {
				exception=e;
				e.printStackTrace();
			}
			return exception;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);			
			// On success a new adapter takes the new users. On failure the toast shows the
			// exception message and the old rows stay. cPageIndex was already changed by the
			// caller and is not restored.
			if(result==null){
				list.setAdapter(new QueryAdapter());
			}else{
				Toast toast=Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
		}
		
	}

	private class QueryAdapter extends BaseAdapter{
		// The members it was made with, so a reload in the background does not change its rows.
		private final VipUsers shown=users;
		@Override
		public int getCount() {
			return shown.getList().size();
		}

		@Override
		public VipUserInfo getItem(int position) {
			return shown.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VipUserInfo vipUserInfo=getItem(position);
			View view=View.inflate(getContext(), R.layout.vip_query_user_item, null);
			((TextView)view.findViewById(R.id.vip_user_id)).setText(vipUserInfo.getId());
			((TextView)view.findViewById(R.id.vip_user_name)).setText(vipUserInfo.getName());
			((TextView)view.findViewById(R.id.vip_user_sex)).setText(vipUserInfo.getSex());
			((TextView)view.findViewById(R.id.vip_user_birthday)).setText(vipUserInfo.getBirthday());
			((TextView)view.findViewById(R.id.vip_user_tel)).setText(vipUserInfo.getTel());
			((TextView)view.findViewById(R.id.vip_user_email)).setText(vipUserInfo.getEmail());
			((TextView)view.findViewById(R.id.vip_user_created)).setText(vipUserInfo.getCreated());
			((TextView)view.findViewById(R.id.vip_user_credits)).setText(vipUserInfo.getCredits()+"分");
			((TextView)view.findViewById(R.id.vip_user_credits_used)).setText(vipUserInfo.getCredits_use()+"分");
			return view;
		}
		
	}
	@Override
	protected void refreshData() throws Exception {

	}

	@Override
	protected void refreshView() {

	}

}
