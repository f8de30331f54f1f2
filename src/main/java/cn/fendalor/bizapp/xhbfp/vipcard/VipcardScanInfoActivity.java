/*
 * Records one VIP card purchase for the shop. The screen shows a fresh four-digit code, the staff
 * scan the member's code with CaptureActivity, and the upload is allowed only once the scanned
 * text carries both that code and the stored app_code. initView lays out the form for the stored
 * vip_type, onActivityResult checks the scan and pulls out the card number, and UpdateAsyncTask
 * runs update off the main thread and reports the server's answer. A successful upload calls
 * resetView, which draws a new code, so the next purchase needs a new scan.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.bean.VipBizCostResult;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.security.SecureRandom;

public class VipcardScanInfoActivity extends VipcardBaseActivity {
	private String qr_code;
	/**
	 * The code shown on screen. A scan is accepted only if it contains vcode= followed by this
	 * value, and update sends it again; it is replaced only in initView and resetView.
	 */
	private String vcode;
	/** The card number read from the scanned code; the upload sends it with the checked app_code and vcode. */
	private String vipcard_num;
	/**
	 * Filled by update on the background thread and read by onPostExecute afterwards; it holds the
	 * last server answer.
	 */
	private VipBizCostResult costResult;
	private EditText serialInput;
	private EditText costInput;
	private EditText dcInput;
	private TextView vipIdText;
	private TextView vCodeText;
	private Button updateBut;
	private UpdateAsyncTask updateAsyncTask;
	/**
	 * Read once in initView from bizSP, with default -1. It picks the third field's label and
	 * input type, whether a discount is required, and which result lines are shown.
	 */
	private int vip_type;
	@Override
	protected void initData() throws Exception {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_biz_scan_info);		
		setNavigationText(R.string.vipcard);
		
		TextView addressText=(TextView)findViewById(R.id.vip_scan_address);		
		addressText.setText(getIntent().getStringExtra("address"));
		serialInput=(EditText)findViewById(R.id.vip_scan_serial);
		costInput=(EditText)findViewById(R.id.vip_scan_cost);
		vip_type=bizSP.getInt("vip_type", -1);
		TextView labelText=(TextView)findViewById(R.id.vip_scan_dc_lable);
		dcInput=(EditText)findViewById(R.id.vip_scan_dc);
		// With -1 or any value not listed here, the third field keeps its layout defaults.
		switch(vip_type){
		case 0://折扣
			labelText.setText("折    扣");
			dcInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			dcInput.setHint("请输入本次消费的折扣");
			break;
		case 1:
			// INVISIBLE hides the row but keeps its space; the field stays empty and is still sent
			// as use_credits.
			findViewById(R.id.vip_scan_dc_layout).setVisibility(View.INVISIBLE);//折扣不可见				
			break;
		case 2://可积分
		case 3://折扣+积分
			labelText.setText("扣积分");
			dcInput.setInputType(InputType.TYPE_CLASS_NUMBER);	
			dcInput.setHint("请输入要使用的积分");
			break;
		}
		
		vCodeText=(TextView)findViewById(R.id.vip_scan_vcode);
		vCodeText.setText(vcode=generateVerifyCode());
		
		Button scanBut=(Button)findViewById(R.id.vip_scan_but);
		scanBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),CaptureActivity.class);
				// onActivityResult does not check request code 0; it checks only the result code.
				startActivityForResult(intent,0);
			}});
		updateBut=(Button)findViewById(R.id.vip_scan_update);
		updateBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(updateValidate()){
					updateAsyncTask=new UpdateAsyncTask();
					updateAsyncTask.execute();
				}			
			}});
	}

	/**
	 * Checks the fields in the order serial, cost, then discount, and shows a toast only for the
	 * first empty one. The discount is required only when vip_type is 0.
	 */
	private boolean updateValidate(){
		boolean validate=true;
		Toast toast=Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if("".equals(serialInput.getText().toString())){
			toast.setText("请输入流水号");
			validate=false;
			toast.show();
		}else if("".equals(costInput.getText().toString())){
			toast.setText("请输入消费额");
			validate=false;
			toast.show();
		}else if(vip_type==0&&"".equals(dcInput.getText().toString())){
			toast.setText("请输入折扣");
			validate=false;
			toast.show();
		}
		return validate;
	}
	/**
	 * Runs on the worker thread of UpdateAsyncTask. Typed values go through Uri.encode, while
	 * vcode holds only digits and is sent as is. A null from JsonUtil becomes
	 * DataNotJsonException, so onPostExecute treats it as a failure instead of reading a null
	 * costResult.
	 */
	private void update()throws Exception{
		String authorization=bizSP.getString("Authorization", "");
		
		String url=getString(R.string.domain)+
				"vip_usercost.php?"
				+"tab_id="+bizSP.getString("tab_id","")
				+"&cost="+Uri.encode(costInput.getText().toString())
				+"&address="+getIntent().getIntExtra("address_id", 0)
				+"&use_credits="+Uri.encode(dcInput.getText().toString())
				+"&serial_num="+Uri.encode(serialInput.getText().toString())
				+"&app_code="+Uri.encode(bizSP.getString("app_code", ""))
				+"&vipcard_num="+Uri.encode(vipcard_num)
				+"&vcode="+vcode;
		
		String jsonStr=HttpUtil.getStringForVipBiz(url, authorization);
		this.costResult=JsonUtil.fromJson(jsonStr, VipBizCostResult.class);
		if(this.costResult==null){
			throw new DataNotJsonException();
		}
	}
	/**
	 * Called only after a successful upload. vipIdText is set by then, because the upload button
	 * is enabled only in the branch of onActivityResult that assigns it.
	 */
	private void resetView(){
		serialInput.setText("");
		costInput.setText("");
		dcInput.setText("");
		vCodeText.setText(vcode=generateVerifyCode());
		vipIdText.setText("还未扫描会员二维码");
		updateBut.setEnabled(false);
	}
	/**
	 * nextInt(8999) returns 0 to 8998, so the code runs from 1000 to 9998 and always has four
	 * digits.
	 */
	private String generateVerifyCode(){
		SecureRandom rand = new SecureRandom();
        int max = 9999;
        int min = 1000;
        int result = rand.nextInt(max-min) + min;
		return result+"";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast toast=Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Only RESULT_OK is handled; a cancelled scan leaves the screen as it was.
		switch(resultCode){
		case Activity.RESULT_OK:
			qr_code=data.getExtras().getString("qr_code");
			// Both tests are plain substring checks on the whole scanned text.
			if(!qr_code.contains("vcode="+vcode)||!qr_code.contains(bizSP.getString("app_code", ""))){
				toast.setText("\n  无效的优惠券！请重新扫描！\n");
				toast.show();
				
			}else{
				vipIdText=(TextView)findViewById(R.id.vip_scan_id);
				String vipId="";
				// Example: for a=1&vipcard_num=123&vcode=4567, the pair vipcard_num=123 gives 123.
				// If no pair starts with vipcard_num, the number stays empty, yet the button is
				// still enabled.
				String[] params=qr_code.split("&");
				for(int i=0;i<params.length;i++){
					String str=params[i];
					if(str.startsWith("vipcard_num")){
						vipId=str.split("=")[1].trim();
					}
				}
				vipcard_num=vipId;
				vipIdText.setText("会员卡号："+vipId);
				updateBut.setEnabled(true);
			}
			break;
		}
	}

	@Override
	protected void refreshData() throws Exception {

	}

	@Override
	protected void refreshView() {

	}
	
	private class UpdateAsyncTask extends AsyncTask<Void, Void, Exception>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog=ProgressDialog.show(getContext(), "数据上传中...", "请稍后....",true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
			// Cancelling the dialog calls cancel(true) on the task, so onCancelled runs instead of
			// onPostExecute and only dismisses the dialog.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					updateAsyncTask.cancel(true);
				}});
			progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Void... arg0) {
			// Every exception from update is caught and handed back, so a non-null result always
			// means the upload failed.
			Exception exception=null;
			try{
				update();
			}catch(Exception e){
				exception=e;
				e.printStackTrace();
			}
			return exception;
		}
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			
			Toast toast=Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
					
			progressDialog.dismiss();
			progressDialog.setOnCancelListener(null);		
			
			if(result==null){
				// An error_num of 0 means success. Any other value shows error_note from the
				// server and keeps the form filled so it can be sent again.
				if(costResult.getError_num()==0){
					String msg="上传成功！";
					// Types 0 and 1 show price and discount, 2 shows credits, and 3 shows both.
					switch(vip_type){
					case 0://折扣
					case 1:
						msg=msg
						+"\n实际消费："+costResult.getPay()+"元"
						+"\n原价："+costResult.getMoney()+"元"
						+"\n折扣："+costResult.getDiscount()+"折";
						break;
					case 2://可积分
						msg=msg
						+"\n积分："+costResult.getCredits()+"分"
						+"\n获得积分："+costResult.getGet_credits()+"分"
						+"\n使用积分："+costResult.getCredits_use()+"分";
						break;
					case 3://可积分+折扣
						msg=msg
						+"\n实际消费："+costResult.getPay()+"元"
						+"\n原价："+costResult.getMoney()+"元"
						+"\n折扣："+costResult.getDiscount()+"折"
						+"\n积分："+costResult.getCredits()+"分"
						+"\n获得积分："+costResult.getGet_credits()+"分"
						+"\n使用积分："+costResult.getCredits_use()+"分";
						break;
					}
					toast.setText(msg);
					toast.show();
					resetView();
				}
				else{
					toast.setText(costResult.getError_note());
					toast.show();
				}
			}else{
				toast.setText("上传消费记录失败！");
				toast.show();
			}
		}
		
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		};
	}
}
