package cn.fendalor.bizapp.xhbfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Waits for the activity's background load, then returns the screen it opened. */
	static Intent nextStartedActivity(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void launcherOpensThePreviewShellWithItsFourTabs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

		Intent next = nextStartedActivity(main);
		assertNotNull(next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Under Robolectric a TabActivity's tabs live in the shadow TabHost.
		TabHost host = tabs.getTabHost();
		String[] titles = { "分类", "后台", "会员", "预览" };
		assertEquals(titles.length, host.getChildCount());
		for (String title : titles) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(title);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_title);
			assertEquals(title, label.getText().toString());
		}
	}
}
