package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.sellalor.kmzyf.activity.LoginActivity;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.net.NetTool;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.Stubs;

/**
 * Shared steps of the job tests: the stand-ins run, the app starts from its launcher, and the
 * host's part (waiting for the network, handing activity results back) is done here.
 */
public abstract class AppTestSupport {

	public static final String DEMO_USER = "demo";
	public static final String DEMO_PASSWORD = "123456";

	/** Requests sent through NetTool that have not yet run to their end. */
	private final AtomicInteger pending = new AtomicInteger();

	@Before
	public void startStandIns() {
		restartServer();
		// DB keeps its connection in statics; a new test has a new application and data folder.
		DB.db = null;
		DB.dbHelper = null;
		keepRequests();
	}

	/** Starts or resets the stand-ins; connections the client kept to a stopped server are dropped. */
	protected void restartServer() {
		Stubs.start();
		client().getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * loopj 1.4.4 reaches a response handler from its answer only through a weak reference, and here
	 * the main looper runs only when a test idles it, so a handler could be collected before its
	 * answer is handled. The host keeps every request, with its handler, for the test; requests still
	 * run one at a time, as NetTool has them. A request counts as pending from its submission until
	 * it has run to its end.
	 */
	private void keepRequests() {
		final List<Runnable> requests = new ArrayList<Runnable>();
		client().setThreadPool(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable request) {
				synchronized (requests) {
					requests.add(request);
				}
				pending.incrementAndGet();
				return super.submit(request);
			}

			@Override
			protected void afterExecute(Runnable request, Throwable failure) {
				pending.decrementAndGet();
			}
		});
	}

	protected MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Hands a finished activity's result back to the one that started it for a result. */
	protected void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	/** Logs in from home through the entry that asks for it, as a user would. */
	protected MainActivity loginFromHome(String user, String password) {
		MainActivity main = launch();
		click(main, R.id.tvMainSetting);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.etLoginUserName, user);
		type(login, R.id.etLoginUserPwd, password);
		click(login, R.id.btnLogin);
		settle();
		returnResult(main, login);
		return main;
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until every request sent through NetTool has been answered and handled. */
	protected void settle() {
		do {
			await(() -> pending.get() == 0);
		} while (pending.get() != 0);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				break;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AsyncHttpClient client() {
		try {
			Field client = NetTool.class.getDeclaredField("mClient");
			client.setAccessible(true);
			return (AsyncHttpClient) client.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
