/*
 * Reuses the member list screen as a search page. initData is empty, so nothing loads at start.
 * initView shows the search bar and hides the navigation search button and the filter button. A
 * search tap sets a new keyword, goes back to page 0 and reloads.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.fendalor.bizapp.base.util.ActivityUtil;
import cn.fendalor.bizapp.xhbfp.R;

public class VipcardUsersSearchActivity extends VipcardUsersActivity {

	@Override
	protected void initData() throws Exception {
								
	}

	@Override
	protected void initView() {
		super.initView();
		setNavigationText("会员搜索");
		getNavigationRightButton().setVisibility(View.GONE);
		findViewById(R.id.vip_query_searchbar).setVisibility(View.VISIBLE);
		final EditText searchInput=(EditText)findViewById(R.id.vip_query_search);
		Button searchBut=(Button)findViewById(R.id.vip_query_search_but);
		searchBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyword is kept for later paging and refresh, since loadUsers reads it on
				// every reload.
				keyword=searchInput.getText().toString();
				cPageIndex=0;
				ActivityUtil.hideSoftInputFromWindow(VipcardUsersSearchActivity.this);
				reload();
			}});
		((ImageButton)findViewById(R.id.vip_query_filter)).setVisibility(View.GONE);//过滤按钮不显示
	}
	

}
