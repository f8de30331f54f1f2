/*
 * Checks how a tab screen opened from the cafe app's tab intents applies its settings: the
 * navigation bar's title text and colours, an AdWhirlLayout inside the ad container, and a second
 * tab whose bar is expected to be hidden. Both tests wait first, because the views come up only
 * after loading.
 */
package cn.fendalor.bizapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.tabs.mortgagecalculator.MortgageCalculatorActivity;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class BaseTabsActivityTest extends ServerTest {

	@Test
	public void navigationBarTakesTheTabAndTheSettingsAndAdsShowWithAnId() throws Exception {
		IndexTabsActivity tabs = openApp("cafe");
		final BaseTabsActivity screen = Robolectric.buildActivity(MortgageCalculatorActivity.class,
				tabIntent(tabs, "1")).setup().get();
		// Waits for the ad container, which exists only once loading has finished, before reading
		// the bar.
		assertTrue(waitFor(() -> screen.findViewById(R.id.adwhirl) != null));
		TextView title = (TextView) screen.findViewById(R.id.navigation_text);
		assertEquals("房贷计算", title.getText().toString());
		// Colours compare as ints, so parseColor turns the expected hex strings into the same ARGB
		// value that TextView and ColorDrawable report.
		assertEquals(Color.parseColor("#FFF59D"), title.getCurrentTextColor());
		assertEquals(Color.parseColor("#2E7D32"),
				((ColorDrawable) screen.findViewById(R.id.navigationBar).getBackground()).getColor());
		assertTrue(((ViewGroup) screen.findViewById(R.id.adwhirl)).getChildAt(0) instanceof AdWhirlLayout);
	}

	@Test
	public void navigationControllerNoHidesTheBar() throws Exception {
		IndexTabsActivity tabs = openApp("cafe");
		// Tag 2 opens another tab of the same app; the test expects its navigation bar to exist
		// but be GONE.
		final BaseTabsActivity screen = Robolectric.buildActivity(MortgageCalculatorActivity.class,
				tabIntent(tabs, "2")).setup().get();
		assertTrue(waitFor(() -> screen.findViewById(R.id.navigationBar) != null));
		assertEquals(View.GONE, screen.findViewById(R.id.navigationBar).getVisibility());
	}
}
