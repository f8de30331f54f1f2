/*
 * Tests PushService's polling. The service is started for the demo app, polls are triggered by
 * hand through reflection, and the posted notifications are counted. Repeating a poll with no new
 * alert must not post again, while an alert posted to the server's push.json gives exactly one
 * more. Finally, a second start must leave one polling thread, and destroying the service must end
 * it.
 */
package cn.fendalor.bizapp.xhbfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.fendalor.bizapp.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ServerTest {

	private static List<Thread> pollingThreads() {
		List<Thread> threads = new ArrayList<>();
		// Thread.getAllStackTraces lists every live thread. A thread is kept when its class name
		// begins with PushService's name plus "$", which marks a class nested in the service.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(PushService.class.getName() + "$")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** One poll, as the service's thread makes every 20 minutes. */
	private static void poll() throws Exception {
		// Only the first matching thread is polled, by calling its private pullInfo directly
		// instead of waiting for the thread's own schedule. If no thread matches, the test fails.
		for (Thread thread : pollingThreads()) {
			Method pullInfo = thread.getClass().getDeclaredMethod("pullInfo");
			pullInfo.setAccessible(true);
			pullInfo.invoke(thread);
			return;
		}
		throw new AssertionError("no polling thread");
	}

	@Test
	public void aNewAlertPostsOneNotificationThatOpensTheApp() throws Exception {
		openApp("demo");
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		poll();
		// A second poll while the alert is unchanged still leaves one notification, so an alert
		// already shown is not posted twice.
		poll();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("商家应用", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("本周末全场八折", shadowOf(posted.get(0)).getContentText());
		// The notification's content intent targets MainActivity, so tapping it opens the app at
		// its launcher screen.
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// Posts a new alert to the app's push.json under the push_info_url address. The next poll
		// must then add a second notification.
		HttpURLConnection post = (HttpURLConnection) new URL(
				RuntimeEnvironment.getApplication().getString(R.string.push_info_url) + "d/demo/push.json").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("{\"aps\":{\"alert\":\"新品上市\"}}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
		poll();
		posted = shadowOf(manager).getAllNotifications();
		assertEquals(2, posted.size());

		// A second start keeps one polling thread, and stopping the service ends it.
		service.startCommand(0, 2);
		// After the second start command, the wait checks that exactly one polling thread is
		// alive.
		assertTrue(waitFor(() -> pollingThreads().size() == 1));
		service.destroy();
		assertTrue(waitFor(() -> pollingThreads().isEmpty()));
	}
}
