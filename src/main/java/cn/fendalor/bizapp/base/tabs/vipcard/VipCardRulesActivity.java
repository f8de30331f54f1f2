/*
 * Shows a card's usage summary followed by its rules text. The totals come from a serialized
 * VipStatus, credit lines are added only for card types 2 and 3, and the rules text from the
 * intent is placed below.
 */
package cn.fendalor.bizapp.base.tabs.vipcard;

import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.VipStatus;
import cn.fendalor.bizapp.xhbfp.R;

public class VipCardRulesActivity extends BaseTabsActivity {

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_rules);
		setNavigationText("使用说明");
		TextView content = (TextView) findViewById(R.id.vip_rules_content);
		// Requires the status extra, because its getters are called without a null check.
		VipStatus status = (VipStatus) getIntent().getSerializableExtra("status");
		String text = "总消费：" + status.getMoney() + "元\n共节省：" + status.getSave_money() + "元\n";
		// Defaults to -1 when the extra is missing, which shows only the spending lines.
		int type = getIntent().getIntExtra("vip_type", -1);
		switch (type) {
		case 2:
		case 3:
			text += "总积分：" + status.getCredits() + "分\n已使用：" + status.getCredits_use() + "分\n";
			break;
		}
		// A blank line separates the summary from the rules, and a missing rules extra appears as
		// the text null.
		content.setText(text + "\n"+ getIntent().getStringExtra("vip_rules"));
	}

	@Override
	protected void refreshData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}
}
