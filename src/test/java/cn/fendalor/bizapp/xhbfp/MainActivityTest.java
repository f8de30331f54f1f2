/*
 * Starts MainActivity as the launcher would and checks that it goes on to MainTabActivity. It then
 * checks that the shell has exactly four tabs, each found by its title used as the tag and showing
 * that same title in its indicator's tab_title view.
 */
package cn.fendalor.bizapp.xhbfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fendalor.bizapp.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

	@Test
	public void launcherOpensThePreviewShellWithItsFourTabs() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

		final Intent[] next = new Intent[1];
		// The one-element array lets the condition keep the intent it found, because a lambda
		// cannot assign a local variable.
		assertTrue(waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
		// Under Robolectric a TabActivity's tabs live in the shadow TabHost.
		TabHost host = tabs.getTabHost();
		String[] titles = { "分类", "后台", "会员", "预览" };
		// Matching the child count to the four titles shows there are no extra tabs.
		assertEquals(titles.length, host.getChildCount());
		for (String title : titles) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(title);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_title);
			assertEquals(title, label.getText().toString());
		}
	}
}
