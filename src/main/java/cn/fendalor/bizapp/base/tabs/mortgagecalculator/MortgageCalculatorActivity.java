/*
 * Computes a level-payment mortgage when the button is pressed. The three fields are read as text
 * and converted to a monthly rate and a month count. The results are written to three text views
 * with two decimals. Bad or missing numbers show a message in the monthly field and clear the
 * other two.
 */
package cn.fendalor.bizapp.base.tabs.mortgagecalculator;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.util.ActivityUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.text.DecimalFormat;

/**
 * 房贷计算（等额本息）：贷款金额、年利率（%）与年限，得出月供、还款总额与利息。
 */
public class MortgageCalculatorActivity extends BaseTabsActivity {

	private OnClickListener calculateTheAnswer = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.hideSoftInputFromWindow(MortgageCalculatorActivity.this);
			calculate(text(R.id.loanAmount), text(R.id.annualRate), text(R.id.loanYears));
		}

		private String text(int id) {
			return ((EditText) findViewById(id)).getText().toString();
		}

		private void calculate(String amountText, String rateText, String yearsText) {
			TextView monthlyTv = (TextView) findViewById(R.id.monthlyPayment);
			TextView totalTv = (TextView) findViewById(R.id.totalPayment);
			TextView interestTv = (TextView) findViewById(R.id.totalInterest);
			try {
				double amount = Double.valueOf(amountText);
				// Converts the annual percent to a monthly fraction: 6 becomes 6 / 100 / 12 =
				// 0.005.
				double rate = Double.valueOf(rateText) / 100 / 12;
				int months = Integer.valueOf(yearsText) * 12;
				// A zero or negative amount or number of years, or a negative rate, shows an input
				// error; a zero rate is allowed.
				if (amount <= 0 || months <= 0 || rate < 0) {
					monthlyTv.setText("输入有误");
					totalTv.setText("");
					interestTv.setText("");
					return;
				}
				// With no interest the loan is split evenly: 120000 over 120 months is 1000.00.
				double monthly = amount / months;
				if (rate != 0) {
					double growth = Math.pow(1 + rate, months);
					// Annuity formula: at 0.005 over 360 months, growth is about 6.0226, so 100000
					// gives about 599.55 a month.
					monthly = amount * rate * growth / (growth - 1);
				}
				// The "#.00" pattern drops a leading zero, so 0.5 prints as ".50".
				DecimalFormat format = new DecimalFormat("#.00");
				monthlyTv.setText(format.format(monthly));
				totalTv.setText(format.format(monthly * months));
				interestTv.setText(format.format(monthly * months - amount));
			} catch (NumberFormatException e) {
				monthlyTv.setText("请先输入");
				totalTv.setText("");
				interestTv.setText("");
			}
		}
	};

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.mortgage_calculator);
		findViewById(R.id.mortgageCalculateButton).setOnClickListener(calculateTheAnswer);
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}
}
