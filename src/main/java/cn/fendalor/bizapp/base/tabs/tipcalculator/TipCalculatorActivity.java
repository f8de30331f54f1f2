/*
 * Splits a bill plus an optional tip among a number of people, and can show a background image.
 * Both are driven by a TipCalculator object loaded as JSON from a server URL for this app and tab.
 * loadTipCalculator fills the tipCalculator field, from cache on the first load and fresh on
 * refresh. initTipCalculator then applies it to the layout, so loading must come first.
 */
package cn.fendalor.bizapp.base.tabs.tipcalculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.TipCalculator;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.text.DecimalFormat;

public class TipCalculatorActivity extends BaseTabsActivity {
	
	/**
	 * Never null after loadTipCalculator returns, since a null result from fromJson is replaced by
	 * an empty object.
	 */
	private TipCalculator tipCalculator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initTipCalculator(){
		String image = tipCalculator.getImage();
		if(image!=null && !"".equals(image)){
			LinearLayout tip = (LinearLayout)findViewById(R.id.tipCalculatorLL);
			tip.setBackgroundDrawable(ImageUtil.getDrawableWithSource(getResources(), image));
		}
		Button calculatorButton = (Button)findViewById(R.id.calculateButton);
		calculatorButton.setOnClickListener(calculateTheAnswer);
		
		//clean memory
		tipCalculator.setImage(null);
	}
	
	private OnClickListener calculateTheAnswer = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The keyboard is hidden only when some view has focus, because the window token comes
			// from that view.
			if(TipCalculatorActivity.this.getCurrentFocus() != null){
				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TipCalculatorActivity.this.getCurrentFocus().getWindowToken(), 0);
			}
			EditText amount = (EditText)findViewById(R.id.amount);
			EditText tipPercentage = (EditText)findViewById(R.id.tipPercentage);
			EditText numberOfPeople = (EditText)findViewById(R.id.numberOfPerple);
			String amountText = amount.getText().toString();
			String tipPercentageText = tipPercentage.getText().toString();
			String numberOfPeopleText = numberOfPeople.getText().toString();
			calculate(amountText, tipPercentageText, numberOfPeopleText);
		}
		
		private void calculate(String amountText,String tipPercentageText,String numberOfPeopleText){
			try{
				double amountValue = Double.valueOf(amountText);
				double tipPercentageValue = 0;
				if(tipPercentageText!=null && !"".equals(tipPercentageText)){
					// The percentage is scaled to a fraction, e.g. 15 becomes 0.15; an empty field
					// means no tip.
					tipPercentageValue = Double.valueOf(tipPercentageText) * 0.01;
				}
				int numberOfPeopleValue = Integer.valueOf(numberOfPeopleText);
				TextView answerTv = (TextView)findViewById(R.id.answer);
				// A zero amount or zero people makes the product zero and shows the error text,
				// which also avoids dividing by zero.
				if(numberOfPeopleValue*amountValue == 0d){
					answerTv.setText("输入有误");
				}else{
					double answer = 0d;
					if(tipPercentageValue!=0){
						// E.g. amount 100, tip 15, 4 people: 1.15*100/4 = 28.75, shown as "28.75"
						// by the two-decimal format.
						answer = (1+tipPercentageValue)*amountValue/numberOfPeopleValue;
					}else{
						answer = amountValue/numberOfPeopleValue;
					}
					answerTv.setText(new DecimalFormat("0.00").format(answer));
				}
			}catch(NumberFormatException e){
				TextView answerTv = (TextView)findViewById(R.id.answer);
				answerTv.setText("请先输入");
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }

	private void loadTipCalculator(boolean cache) throws DataNotJsonException{
		String url = this.getString(R.string.domain) + this.getString(R.string.tip_url) +
			"?app_code=" + application.getApp_code() + "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url,cache);
		tipCalculator = JsonUtil.fromJson(json, TipCalculator.class);
		if(tipCalculator == null){
			tipCalculator = new TipCalculator();
		}
	}
	
	@Override
	protected void initData() throws Exception{
		loadTipCalculator(true);
	}
	
	@Override
	protected void initView(){
		setContentView(R.layout.tip_calculator);
		initTipCalculator();
		setRefresh(true);
	}

	@Override
	protected void refreshData() throws Exception {
		loadTipCalculator(false);
	}

	@Override
	protected void refreshView(){
		initTipCalculator();
	}
	
}
