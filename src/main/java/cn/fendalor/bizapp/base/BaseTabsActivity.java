/*
 * Extends the base load cycle for screens opened as tabs. The tab bean from the intent and the app
 * settings drive the title bar and an optional AdWhirl banner. Settings are fetched on the worker
 * thread before the subclass's initData runs. After the subclass's initView, the navigation bar is
 * styled and the ad is added.
 */
package cn.fendalor.bizapp.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;

public abstract class BaseTabsActivity extends BaseActivity implements AdWhirlLayout.AdWhirlInterface {
	
	protected Settings settings;
	protected AppTab tab;
	 
	protected void onCreate(Bundle savedInstanceState) {
		// The loading layout is set before super.onCreate starts the init task, so it shows while
		// the background init runs; the tab extra is put there by IndexTabsActivity.addTab.
		this.setContentView(R.layout.loading);
		tab = (AppTab)getIntent().getSerializableExtra("tab");
		
		super.onCreate(savedInstanceState);
	}
	
	protected void initInBackground() throws Exception {
		// Loaded first so the subclass's initData can read settings; the result is null when the
		// settings response was not JSON.
		settings = application.getSettings(true);
		super.initInBackground();
	}
	
	protected void onPostInit() {
		super.onPostInit();
		initNavigation();
		
		addAdvertisement();
	}

	protected void refreshInBackground() throws Exception {
		super.refreshInBackground();
	}
	
	protected void onPostRefresh() {
		super.onPostRefresh();
	}

	private void addAdvertisement() {
		if (settings == null || "".equals(settings)) {
			return;
		}
		String adWhirlID = settings.getAdWhirlID();
		if (adWhirlID == null || "".equals(adWhirlID)) {
			return;
		}
		
		// Cached ad configuration expires after 1000 * 60 * 5 = 300000 ms, which is five minutes.
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5); 
		AdWhirlTargeting.setTestMode(false);
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, adWhirlID);
		RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 默认宽度320，高度50
		int diWidth = 320;
		int diHeight = 50;
		// Density is rounded up to a whole factor: at density 1.5 it becomes 2, so the banner is
		// capped at 640 x 100 pixels.
		int density = (int) Math.ceil(getResources().getDisplayMetrics().density);
		
		adWhirlLayout.setAdWhirlInterface(this);
		adWhirlLayout.setMaxWidth(diWidth * density);
		adWhirlLayout.setMaxHeight(diHeight * density);

		adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adwhirl);
		
		// Screens whose layout has no adwhirl container get no banner, although the AdWhirlLayout
		// has already been created.
		if (layout != null) {
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(adWhirlLayout, adWhirlLayoutParams);
			layout.invalidate();
		}
	}

	@Override
	public void adWhirlGeneric() {
	}
	
	protected void setNavigationText(String text) {
		super.setNavigationText(text);
	}
	
	protected void setNavigationText(int textId) {
		// Routed through the String overload, so a subclass that overrides that overload also
		// handles resource ids.
		this.setNavigationText(getString(textId));
	}
	
	private void initNavigation() {
		// The bar is shown unless the tab's navigation controller is NO. With no tab, the title
		// text stays as the layout has it, but colors are still applied.
		if(tab == null 
				|| (tab != null 
					&& (!"NO".equals(tab.getNavigationController())))) {

			TextView navigation_text = ((TextView) this.findViewById(R.id.navigation_text));
			if(navigation_text != null && tab != null) {
				navigation_text.setText(tab.getTabLabel());
			}
			initNavigationColor();
		} else {
			setNavigationVisibility(false);
		}
	}
	
	protected void initNavigationColor() {
		if (settings != null) {
			TextView navigation_text = ((TextView) this.findViewById(R.id.navigation_text));
			if (navigation_text != null) {
				try {
					int navigationTextColor = Color.parseColor("#" + settings.getNavigationTextColor());
					
					// White counts as no value, so the layout's own color is kept. An unparseable
					// color string makes parseColor throw; that is logged and the color is
					// skipped.
					if (navigationTextColor != Color.WHITE) {
						// 设置标题颜色
						navigation_text.setTextColor(navigationTextColor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			View navigationBar = this.findViewById(R.id.navigationBar);
			if (navigationBar != null) {
				try {
					int navigationBarColor = Color.parseColor("#" + settings.getNavigationBarColor());
					
					if (navigationBarColor != Color.WHITE) {
						// 设置导航栏背景颜色
						navigationBar.setBackgroundColor(navigationBarColor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
