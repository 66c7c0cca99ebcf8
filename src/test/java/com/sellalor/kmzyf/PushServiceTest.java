/*
 * Tests the push service against the Stubs broker. After login, home asks for the service; the
 * test starts it by hand, publishes order notices to the user's topic, and inspects the resulting
 * notifications, their tap intents and home's badge. noticeUntilShown republishes each notice
 * until a notification appears, and destroyDisconnects reads the service's client by reflection.
 * The @After hook destroys any service still running, so no test leaves a connection behind.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckDetailsActivity;
import com.sellalor.kmzyf.service.PushService;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends AppTestSupport {

	/**
	 * The demo user's uid, which Stubs.notice publishes to.
	 */
	private static final String UID = "10001";

	private ServiceController<PushService> push;

	@After
	public void stopPush() {
		// A test that destroys the service itself sets push to null, so it is not destroyed twice.
		if (push != null)
			push.destroy();
	}

	@Test
	public void noticeShowsNotificationOpeningOrderAndRefreshesBadge() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		TextView txtNum = (TextView) main.findViewById(R.id.txtNum);
		// The badge shows one order awaiting confirmation before any notice arrives.
		assertEquals("1", txtNum.getText().toString());
		startPush();

		// The pharmacy reviews order 1002: now two orders await confirmation.
		Stubs.setOrderStatus("1002", "10");
		Notification notification = noticeUntilShown("1002", "1");
		View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("中药房", text(content, R.id.tv_custom_title));
		assertEquals("订单1002已审核,等待您确认", text(content, R.id.tv_custom_content));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PrescriptionCheckDetailsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1002", tap.getStringExtra("order_id"));
		assertEquals("10", tap.getStringExtra("status"));
		// The badge refreshes after the notification appears, so the test waits for it.
		await(() -> "2".equals(txtNum.getText().toString()));
	}

	@Test
	public void contentAndStatusFollowMsgtype() {
		loginFromHome(DEMO_USER, DEMO_PASSWORD);
		startPush();
		// Each case holds order id, msgtype, expected content and expected status extra; the
		// msgtype 9 case expects the bare order text and no status extra.
		String[][] cases = { { "1001", "1", "订单1001已审核,等待您确认", "10" }, { "1002", "3", "订单1002正在配送中", "20" },
				{ "1004", "2", "订单1004审核未通过", "98" }, { "1003", "9", "订单1003", null } };
		for (String[] c : cases) {
			Notification notification = noticeUntilShown(c[0], c[1]);
			View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
			assertEquals(c[2], text(content, R.id.tv_custom_content));
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(c[0], tap.getStringExtra("order_id"));
			assertEquals(c[3], tap.getStringExtra("status"));
		}
	}

	@Test
	public void destroyDisconnects() throws Exception {
		loginFromHome(DEMO_USER, DEMO_PASSWORD);
		startPush();
		noticeUntilShown("1001", "1");
		// Reads the service's private client to check the connection directly.
		MqttAsyncClient client = mqttClient(push.get());
		assertTrue(client.isConnected());
		push.destroy();
		push = null;
		await(() -> !client.isConnected());
		// After disconnecting, a notice given half a second plus a main-looper idle must add no
		// notification.
		int shown = notifications().size();
		Stubs.notice(UID, "1001", "1");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, notifications().size());
	}

	/** Does the host's part: creates and starts the service home asked for. */
	private void startPush() {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService consumes the intent home sent at login, so it can be taken only
		// once per test.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("push service not started", intent);
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		push = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Publishes the pharmacy's notice to the user's topic until a notification for it shows: the
	 * service subscribes once its connection is made, and the broker keeps nothing for later.
	 */
	private Notification noticeUntilShown(String orderId, String msgtype) {
		// Tries for up to 10 s. After each publish it polls for 300 ms, idling the main looper so
		// posted work runs, and returns the newest notification as soon as the count grows.
		int before = notifications().size();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Stubs.notice(UID, orderId, msgtype);
			long wait = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < wait) {
				shadowOf(Looper.getMainLooper()).idle();
				List<Notification> all = notifications();
				if (all.size() > before)
					return all.get(all.size() - 1);
				sleep(20);
			}
		}
		throw new AssertionError("no notification shown");
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	private static MqttAsyncClient mqttClient(PushService service) throws ReflectiveOperationException {
		// Reads the private mqttClient field, since the service exposes no getter for it.
		Field field = PushService.class.getDeclaredField("mqttClient");
		field.setAccessible(true);
		return (MqttAsyncClient) field.get(service);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turns an interrupt into a test failure, so callers need not declare it.
			throw new AssertionError(e);
		}
	}
}
