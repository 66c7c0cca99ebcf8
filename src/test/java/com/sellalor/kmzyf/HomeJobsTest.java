/*
 * Drives the home screen's jobs against the stubbed server: the badge counting orders that await
 * confirmation, the dictionary sync that asks only for changed rows, exiting with a second back
 * press, the classroom page, and the version check with optional and forced updates. Each test
 * starts home, usually logged in through loginFromHome, changes the stubs' state and settles the
 * main looper so that answered requests are handled before it asserts. The update tests set
 * package signatures through the shadow package manager, and the app compares its own signature
 * with that of the downloaded archive. The dictionary checks open the app's SQLite file directly
 * and count rows of dyf_herbs.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellalor.kmzyf.activity.ClassRoomActivity;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckActivity;
import com.sellalor.kmzyf.activity.SettingActivity;
import com.sellalor.kmzyf.common.AppUpdate;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.common.ZYFConfig;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {

	/**
	 * Compared literally with the toast text, so it must match the app's string exactly.
	 */
	private static final String UP_TO_DATE = "已是最新版本!";
	/**
	 * Given to the installed app by signUpdate; an update archive with the same value is
	 * installed, and one with another value is refused.
	 */
	private static final String APP_SIGNATURE = "0a0b";

	@Test
	public void badgeShowsOrdersAwaitingConfirmationAndRefreshesWhenOrderListCloses() {
		// After the demo login, order 1001 is the one order awaiting confirmation, so the badge
		// reads 1.
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		TextView badge = (TextView) main.findViewById(R.id.txtNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// Status 20 takes 1001 out of the count; the test expects the badge to be refreshed once
		// the order list closes.
		Stubs.setOrderStatus("1001", "20");
		click(main, R.id.tvMainPrescriptionCheck);
		// Built by hand rather than through next, so that the controller is kept and can take the
		// list through pause, stop and destroy.
		ActivityController<PrescriptionCheckActivity> list = Robolectric
				.buildActivity(PrescriptionCheckActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		settle();
		// Closing the list makes home fetch the count again; the settle that follows waits for
		// that answer before the badge is checked.
		list.pause().stop().destroy();
		settle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void dictionarySyncAsksOnlyForRowsChangedSinceLastSync() throws Exception {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		// Each sync writes its marker to the shared preferences when it finishes, so two non-empty
		// markers mean both syncs are done: 8 rows of type 0 and 4 of type 1.
		await(() -> !pref(main, "share_sql_num_zy").isEmpty() && !pref(main, "share_sql_num_xy").isEmpty());
		assertEquals(8, drugs(main, "type = 0"));
		assertEquals(4, drugs(main, "type = 1"));
		String herbal = pref(main, "share_sql_num_zy"), western = pref(main, "share_sql_num_xy");

		// A later start: one herbal row changed on the server, a row dropped here that a full sync would bring back.
		Thread.sleep(1100);
		// Goes through its own connection to the same file that the app reads.
		exec(main, "delete from dyf_herbs where goods_num = 'ZY0001'");
		JsonObject changed = new JsonObject();
		changed.addProperty("goods_num", "ZY0002");
		changed.addProperty("status", 1);
		Stubs.putDrug(changed);
		// A second launch runs the sync again with the stored markers; the herbal marker changing
		// shows that the herbal sync ran and took in the new status of ZY0002.
		launch();
		await(() -> !pref(main, "share_sql_num_zy").equals(herbal));
		assertEquals(1, drugs(main, "goods_num = 'ZY0002' and status = 1"));
		assertEquals(0, drugs(main, "goods_num = 'ZY0001'"));
		assertEquals(4, drugs(main, "type = 1"));
		// No western row changed on the stub, so its marker keeps the value from the first sync.
		assertEquals(western, pref(main, "share_sql_num_xy"));
	}

	@Test
	public void backOnceWarnsTwiceExitsAndClosingWithoutLoginDoesNotCrash() {
		// No login here; the controller is kept so that the activity can be destroyed at the end
		// without a logged-in user.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = home.get();
		// The first back press only shows the exit toast, and home keeps running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.toast_exitapp), lastToast());
		assertFalse(main.isFinishing());

		// A second press right after the first finishes home and stops PushService, which the
		// application shadow records.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
		// Destroying the finished home is the step that must not crash without a login.
		home.pause().stop().destroy();
	}

	@Test
	public void classroomEntryOpensClassroomPageAndBackClosesIt() {
		MainActivity main = launch();
		click(main, R.id.tvMainPrescription_classroom);
		ClassRoomActivity classroom = next(main, ClassRoomActivity.class);
		WebView web = (WebView) classroom.findViewById(R.id.webView);
		// The shadow WebView records the last URL loaded, so this checks that the page opened the
		// configured classroom address.
		assertEquals(ZYFConfig.CLASSROOM_URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(classroom.getString(R.string.prescription_classroom),
				((TextView) classroom.findViewById(R.id.tvTitlebar_title)).getText().toString());
		// The title bar's back button finishes the page.
		click(classroom, R.id.ivTitlebar_back);
		assertTrue(classroom.isFinishing());
	}

	@Test
	public void versionRowSaysUpToDateThenDownloadsAnOptionalUpdateAndStartsInstaller() throws Exception {
		// The package is saved to external storage, so the storage must be reported as mounted
		// before the app tries to write it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		// Logging in alone must not show the up-to-date toast; it comes only from tapping the
		// version row.
		assertFalse(ShadowToast.showedToast(UP_TO_DATE));
		SettingActivity settings = openSettings(main);
		click(settings, R.id.ll_version_update);
		assertEquals(UP_TO_DATE, lastToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The stub now offers version 1.1 with code 2, not forced, so a dialog offers it and names
		// V1.1.
		Stubs.setNewestVersion("1.1", 2, false);
		// The archive's signature equals the app's, so the download passes the check and the
		// installer starts.
		File apk = signUpdate("1.1", APP_SIGNATURE);
		click(settings, R.id.ll_version_update);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("V1.1"));
		Intent installer = download(settings, dialog, "下载");
		assertEquals(Uri.fromFile(apk), installer.getData());
		// The saved file must hold exactly the bytes the stub serves for that package.
		assertArrayEquals(Stubs.file("/apk/KmZYF1.1.apk"), Files.readAllBytes(apk.toPath()));
		// An optional update leaves home open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void forcedUpdateInstallsClearsDictionaryAndClosesHome() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		await(() -> !pref(main, "share_sql_num_zy").isEmpty() && !pref(main, "share_sql_num_xy").isEmpty());
		// After both syncs the table holds all 12 rows, 8 of one type and 4 of the other.
		assertEquals(12, drugs(main, "1 = 1"));

		// A forced update: the dialog cannot be cancelled.
		Stubs.setNewestVersion("2.0", 3, true);
		// Signed with a value other than APP_SIGNATURE, so the first download fails the signature
		// check.
		File apk = signUpdate("2.0", "0c0d");
		SettingActivity settings = openSettings(main);
		click(settings, R.id.ll_version_update);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本，请更新版本!", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// a package signed by another key is not installed: it is deleted and the update asked again
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The failure shows as a toast only after the download has finished, so this polls for the
		// toast text.
		await(() -> "更新失败!".equals(lastToast()));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(apk.exists() || main.isFinishing());
		// A new dialog replaces the first one and asks for the update again.
		assertNotEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// The same archive path now carries the app's signature, so the retry passes the check.
		signUpdate("2.0", APP_SIGNATURE);
		// The forced dialog's button has a different label from the optional one; download checks
		// the label before pressing.
		download(settings, ShadowAlertDialog.getLatestAlertDialog(), "确定");
		// The app sends its install broadcast before it closes home.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> AppUpdate.BROADCAST_INSTALLAPP.equals(i.getAction())));
		assertTrue(main.isFinishing());
		// A forced install also empties the dictionary table.
		assertEquals(0, drugs(main, "1 = 1"));
	}

	private SettingActivity openSettings(MainActivity main) {
		// Once logged in, the settings entry opens SettingActivity; loginFromHome shows that the
		// same entry opens login when nobody is logged in.
		click(main, R.id.tvMainSetting);
		return next(main, SettingActivity.class);
	}

	/** Presses the dialog's button and waits for the download's installer intent. */
	private Intent download(SettingActivity settings, AlertDialog dialog, String button) {
		// The label is checked first, so a wrong dialog fails here instead of running into the
		// wait's timeout.
		assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The progress dialog is the latest dialog right after the press, and its bar must exist
		// before the wait.
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.pbDownloading);
		assertNotNull(bar);
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] started = new Intent[1];
		// Each poll consumes the next started intent, and the first non-null one is kept.
		await(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
		// Progress above zero shows that the bar moved during the download.
		assertTrue(bar.getProgress() > 0);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}

	/** Signs the app with APP_SIGNATURE and the update package of the version with the given one. */
	private static File signUpdate(String version, String signature) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The installed package's signatures are replaced, so the app's own signature is always
		// APP_SIGNATURE.
		shadowOf(pm).getInternalMutablePackageInfo(app).signatures = new Signature[] { new Signature(APP_SIGNATURE) };
		// The path where the app saves a version, kmzyf/KmZYF<version>.apk under external storage;
		// for 1.1 that is kmzyf/KmZYF1.1.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), "kmzyf/KmZYF" + version + ".apk");
		PackageInfo update = new PackageInfo();
		update.packageName = app;
		update.signatures = new Signature[] { new Signature(signature) };
		// Reading the archive info for that path now returns the given signature, which the app
		// compares with its own.
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), update);
		return apk;
	}

	private static String pref(MainActivity main, String key) {
		return Tools.getKMSharePrefer_String(main, key);
	}

	private static SQLiteDatabase dictionary(MainActivity main) {
		// Opens the app's database file by name, apart from the connection that DB keeps, so that
		// tests can read and change it.
		return SQLiteDatabase.openDatabase(main.getDatabasePath(DB.Database_Name).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private static int drugs(MainActivity main, String where) {
		SQLiteDatabase db = dictionary(main);
		// The condition is pasted into the SQL as it is; count(*) always returns one row, so
		// moveToFirst lands on it.
		try (Cursor c = db.rawQuery("select count(*) from dyf_herbs where " + where, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			// Closed in finally, so each count leaves no open connection to the file.
			db.close();
		}
	}

	private static void exec(MainActivity main, String sql) {
		SQLiteDatabase db = dictionary(main);
		db.execSQL(sql);
		db.close();
	}
}
