/*
 * Drives the account screens end to end under Robolectric, starting from the home screen and
 * moving through login, register, password recovery and the settings rows with the launch, click,
 * type, next and returnResult helpers from AppTestSupport. After each action a test checks up to
 * three things: the last toast, whether the screen finished, and what was stored, either in the
 * stub server's records (Stubs.user, Stubs.state) or in the preferences read through Tools.
 * Several flows come back to the same LoginActivity after a child screen finishes, so the order of
 * steps inside a test matters.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellalor.kmzyf.activity.AboutActivity;
import com.sellalor.kmzyf.activity.ChangePwdActivity;
import com.sellalor.kmzyf.activity.ForgetPwdActivity;
import com.sellalor.kmzyf.activity.LoginActivity;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.ModifyInfoActivity;
import com.sellalor.kmzyf.activity.NotUploadSuccessActivity;
import com.sellalor.kmzyf.activity.PrescriptionPhotoActivity;
import com.sellalor.kmzyf.activity.RegisterActivity;
import com.sellalor.kmzyf.activity.SettingActivity;
import com.sellalor.kmzyf.activity.UserProtocolActivity;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.common.ZYFConfig;
import com.sellalor.kmzyf.service.PushService;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.GregorianCalendar;
import java.nio.charset.StandardCharsets;

import stubs.Stubs;

/** Account jobs: register, login, forgotten password, settings (password, profile, log out, about). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	@Test
	public void registerFromLoginThenLogIn() {
		MainActivity main = launch();
		// Opening the prescription check while logged out shows a toast and also starts
		// LoginActivity, which next then picks up.
		click(main, R.id.tvMainPrescriptionCheck);
		assertEquals("请先登录", lastToast());
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.tvToRegister);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.etRegisterUserName, "newdoc");
		type(register, R.id.etRegisterUserPwd, "abc123");
		type(register, R.id.etRegisterUserPwdAgain, "abc123");
		type(register, R.id.etRegisterUserTelephone, "13912345678");
		click(register, R.id.cbAcceptDeal);
		click(register, R.id.btnAffirmRegister);
		// Registration sends the password hashed, so the stored record holds the MD5 hex of
		// "abc123" and not the typed text.
		assertEquals("注册成功！", lastToast());
		assertTrue(register.isFinishing());
		JsonObject user = Stubs.user("newdoc");
		assertEquals(DigestUtils.md5Hex("abc123"), user.get("password").getAsString());
		assertEquals("13912345678", user.get("tel").getAsString());

		// back on Login, the new user logs in
		type(login, R.id.etLoginUserName, "newdoc");
		// Register has finished, so this is the same LoginActivity as before, and its fields are
		// filled again for the new account.
		type(login, R.id.etLoginUserPwd, "abc123");
		click(login, R.id.btnLogin);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Tools.getKMSharePrefer_Boolean(main, "share_islogin", false));
		assertEquals("newdoc", pref(main, "share_username"));
		assertEquals(user.get("uid").getAsString(), pref(main, "share_uid"));
		assertEquals("13912345678", pref(main, "share_tel"));
		// A successful login copies the account into preferences. share_gender comes back as "2"
		// although registration never sent a gender.
		assertEquals("2", pref(main, "share_gender"));
		// Only when the login result is handed to the home screen does PushService start, so the
		// assertion below depends on this call.
		returnResult(main, login);
		assertEquals(PushService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void registerChecksPickerAndProtocol() throws Exception {
		MainActivity main = launch();
		click(main, R.id.tvMainSetting);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.tvToRegister);
		RegisterActivity register = next(login, RegisterActivity.class);
		// The protocol box is ticked first so that the empty-field checks are reached before the
		// protocol check.
		click(register, R.id.cbAcceptDeal);
		int[] fields = { R.id.etRegisterUserName, R.id.etRegisterUserPwd, R.id.etRegisterUserPwdAgain,
				R.id.etRegisterUserTelephone };
		String[] texts = { "demo", "pw1", "pw1", "13911112222" };
		int[] toasts = { R.string.toast_inputusername, R.string.toast_inputpwd, R.string.toast_inputpwd2,
				R.string.toast_inputphone };
		// Each pass presses register with field i still empty, expects that field's toast, then
		// fills the field. The arrays follow the order in which the screen checks the fields; for
		// example, pass 0 sees toast_inputusername before anything is typed.
		for (int i = 0; i < fields.length; i++) {
			click(register, R.id.btnAffirmRegister);
			assertEquals(register.getString(toasts[i]), lastToast());
			type(register, fields[i], texts[i]);
		}
		// With every field filled, unticking the box leaves the protocol as the only failing
		// check.
		click(register, R.id.cbAcceptDeal);
		click(register, R.id.btnAffirmRegister);
		assertEquals(register.getString(R.string.toast_accept_userrule), lastToast());

		// the passwords differ: the screen says so and sends nothing
		click(register, R.id.cbAcceptDeal);
		type(register, R.id.etRegisterUserPwdAgain, "pw2");
		click(register, R.id.btnAffirmRegister);
		assertEquals("两次输入的密码不一致", lastToast());
		type(register, R.id.etRegisterUserPwdAgain, "pw1");

		// the name is taken: the server's desc, the screen stays
		click(register, R.id.btnAffirmRegister);
		// The name is already taken, so the server refuses. The existing account's password is
		// still the MD5 of DEMO_PASSWORD, which shows that nothing was overwritten.
		assertEquals("用户名已存在", lastToast());
		assertFalse(register.isFinishing());
		assertEquals(DigestUtils.md5Hex(DEMO_PASSWORD), Stubs.user("demo").get("password").getAsString());

		// birthday: the date picker, then the picked date as yyyy-MM-dd
		click(register, R.id.etRegisterUserBrithday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Picker months count from zero, so month 2 is March and the field shows "1985-03-09".
		picker.updateDate(1985, 2, 9);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1985-03-09", text(register, R.id.etRegisterUserBrithday));
		assertFalse(picker.isShowing());
		// reopened, the picker starts at the date in the field
		click(register, R.id.etRegisterUserBrithday);
		DatePicker shown = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The reopened picker holds month 2 again: the field's 1-based "03" is turned back into
		// the zero-based month.
		assertEquals("1985-2-9", shown.getYear() + "-" + shown.getMonth() + "-" + shown.getDayOfMonth());
		// Tools.getDateFromString reads the field format back into the same zero-based calendar
		// date, midnight of 9 March 1985 in the default time zone.
		assertEquals(new GregorianCalendar(1985, 2, 9).getTime(), Tools.getDateFromString("1985-03-09"));

		click(register, R.id.txt_protocol);
		UserProtocolActivity protocol = next(register, UserProtocolActivity.class);
		WebView webView = (WebView) protocol.findViewById(R.id.wb_protocol_webview);
		String page = shadowOf(webView).getLastLoadedUrl();
		// The protocol screen loads a URL built from the configured address and path, not local
		// text.
		assertEquals(ZYFConfig.REQUEST_ADDRESS + ZYFConfig.GET_PROTOCOL_INFOR_LIST, page);
		// The same URL is then fetched directly to check that it serves the agreement page.
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
		}
	}

	@Test
	public void loginChecksKeepButtonUsable() {
		MainActivity main = launch();
		click(main, R.id.tvMainSetting);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.btnLogin);
		// Checks run name first, then password, each with its own toast.
		assertEquals(login.getString(R.string.toast_inputusername), lastToast());
		type(login, R.id.etLoginUserName, DEMO_USER);
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.toast_inputpwd), lastToast());
		// A failed local check leaves the login button enabled, so the input can be corrected and
		// sent again.
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

		type(login, R.id.etLoginUserPwd, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("密码错误", lastToast());
		// A refusal from the server also leaves the button enabled and the login flag false.
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		assertFalse(login.isFinishing());
		assertFalse(Tools.getKMSharePrefer_Boolean(login, "share_islogin", false));
		type(login, R.id.etLoginUserPwd, DEMO_PASSWORD);
		click(login, R.id.btnLogin);
		assertTrue(login.isFinishing());
		// uid and real name come from the server's record for the demo account, not from anything
		// typed.
		assertEquals("10001", pref(login, "share_uid"));
		assertEquals("张医生", pref(login, "share_real_name"));
	}

	@Test
	public void forgottenPassword() {
		MainActivity main = launch();
		click(main, R.id.tvMainSetting);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.tvForgetPwd);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		click(forget, R.id.btnFindPwd);
		assertEquals(forget.getString(R.string.toast_inputusername), lastToast());
		type(forget, R.id.etForgetPwdUserName, "nobody");
		click(forget, R.id.btnFindPwd);
		// An unknown name makes the send fail, and the screen stays open so the name can be
		// corrected.
		assertEquals(forget.getString(R.string.toast_msnsend_failure), lastToast());
		assertFalse(forget.isFinishing());
		type(forget, R.id.etForgetPwdUserName, DEMO_USER);
		click(forget, R.id.btnFindPwd);
		assertEquals(forget.getString(R.string.toast_msnsend), lastToast());
		assertTrue(forget.isFinishing());

		// the new password reaches the user's phone; the old one is refused
		JsonObject sms = Stubs.state().getAsJsonArray("sms").get(0).getAsJsonObject();
		// The reset goes out as an SMS to the account's phone number, and the stub keeps each
		// message in its "sms" list.
		assertEquals("13800138000", sms.get("tel").getAsString());
		// Removing the fixed prefix leaves the new password, which must be exactly six digits.
		String sent = sms.get("text").getAsString().replace("您的新密码为：", "");
		assertTrue(sent.matches("\\d{6}"));
		// ForgetPwdActivity has finished, so typing goes into the same LoginActivity again.
		type(login, R.id.etLoginUserName, DEMO_USER);
		type(login, R.id.etLoginUserPwd, DEMO_PASSWORD);
		click(login, R.id.btnLogin);
		// The reset replaced the stored password, so the old one now fails.
		assertEquals("密码错误", lastToast());
		type(login, R.id.etLoginUserPwd, sent);
		click(login, R.id.btnLogin);
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		SettingActivity setting = openSettings();
		click(setting, R.id.ll_modify_password);
		ChangePwdActivity change = next(setting, ChangePwdActivity.class);
		type(change, R.id.etChangeOldPwd, DEMO_PASSWORD);
		type(change, R.id.etChangeNewPwd, "654321");
		type(change, R.id.etChangeNewPwd2, "654320");
		click(change, R.id.btnChangepwd);
		// The two new passwords are compared on the screen first. "654320" differs from "654321"
		// in its last digit, so nothing is sent.
		assertEquals(change.getString(R.string.toast_inputnewpwdnotequal), lastToast());
		assertFalse(change.isFinishing());
		type(change, R.id.etChangeNewPwd2, "654321");
		// a wrong old password: the server's desc, the screen stays
		type(change, R.id.etChangeOldPwd, "000000");
		click(change, R.id.btnChangepwd);
		assertEquals("原密码错误", lastToast());
		assertFalse(change.isFinishing());
		type(change, R.id.etChangeOldPwd, DEMO_PASSWORD);
		click(change, R.id.btnChangepwd);
		assertEquals("密码修改成功!", lastToast());
		assertTrue(change.isFinishing());

		// Logging out from settings opens Login with the user name already filled in, so only the
		// new password needs typing.
		click(setting, R.id.btnCancelLogin);
		LoginActivity login = next(setting, LoginActivity.class);
		assertEquals(DEMO_USER, text(login, R.id.etLoginUserName));
		type(login, R.id.etLoginUserPwd, "654321");
		click(login, R.id.btnLogin);
		assertTrue(login.isFinishing());
		assertTrue(Tools.getKMSharePrefer_Boolean(login, "share_islogin", false));
	}

	@Test
	public void modifyInfoPrefilledSentAndStored() {
		SettingActivity setting = openSettings();
		click(setting, R.id.ll_modify_info);
		ModifyInfoActivity modify = next(setting, ModifyInfoActivity.class);
		// The form is filled in from the stored account, and the sex spinner shows "男" for the
		// demo user.
		assertEquals(DEMO_USER, text(modify, R.id.etModifyInfoUserName));
		assertEquals("张医生", text(modify, R.id.etModifyInfoUserRealName));
		assertEquals("13800138000", text(modify, R.id.etModifyInfoUserTelephone));
		assertEquals("1980-05-20", text(modify, R.id.etModifyInfoUserBrithday));
		Spinner sex = (Spinner) modify.findViewById(R.id.spModifyInfoUserSex);
		assertEquals("男", sex.getSelectedItem());

		type(modify, R.id.etModifyInfoUserRealName, "张大夫");
		type(modify, R.id.etModifyInfoUserTelephone, "13700000000");
		// Spinner position 2 ends up stored as gender "0", as the checks at the end show, so
		// position and stored value are different numbers.
		sex.setSelection(2);
		click(modify, R.id.etModifyInfoUserBrithday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June, so the birthday becomes "1981-06-21".
		picker.updateDate(1981, 5, 21);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// the server refuses (an account it does not know): its desc, nothing stored, the screen stays
		String uid = pref(modify, "share_uid");
		Tools.setKMSharePrefer_String(modify, "share_uid", "99999");
		click(modify, R.id.btnAffirmModify);
		assertEquals("用户不存在", lastToast());
		assertFalse(modify.isFinishing());
		// A refused update leaves the stored preferences as they were.
		assertEquals("张医生", pref(modify, "share_real_name"));
		Tools.setKMSharePrefer_String(modify, "share_uid", uid);
		// With the uid restored, the same form is sent again and accepted.
		click(modify, R.id.btnAffirmModify);
		assertEquals("信息修改成功!", lastToast());
		assertTrue(modify.isFinishing());
		JsonObject user = Stubs.user(DEMO_USER);
		assertEquals("张大夫", user.get("real_name").getAsString());
		assertEquals("13700000000", user.get("tel").getAsString());
		assertEquals("0", user.get("gender").getAsString());
		assertEquals("1981-06-21", user.get("bday").getAsString());
		// After success the new values are written to preferences as well as to the server, while
		// the user name stays as it was.
		assertEquals("张大夫", pref(modify, "share_real_name"));
		assertEquals("0", pref(modify, "share_gender"));
		assertEquals("1981-06-21", pref(modify, "share_bday"));
		assertEquals(DEMO_USER, pref(modify, "share_username"));
	}

	@Test
	public void logOutClearsLoginAndDefaultAddress() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		// the photo prescription stores the default address
		click(main, R.id.tvMainPrescriptionPhoto);
		// Opening the photo prescription screen is what stores the default address id "1"; the
		// screen is finished straight away.
		next(main, PrescriptionPhotoActivity.class).finish();
		assertEquals("1", pref(main, "share_stand_addr_id"));
		// txtNum on the home screen is shown while logged in and hidden after logout.
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtNum).getVisibility());
		click(main, R.id.tvMainSetting);
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.btnCancelLogin);
		assertTrue(setting.isFinishing());
		assertEquals(View.GONE, main.findViewById(R.id.txtNum).getVisibility());
		assertFalse(Tools.getKMSharePrefer_Boolean(main, "share_islogin", true));
		// Logout clears the saved default address id and its text as well as the login flag.
		assertEquals("", pref(main, "share_stand_addr_id"));
		assertEquals("", pref(main, "share_stand_addr"));
		// Logout opens Login from settings. Afterwards, the settings row on the home screen asks
		// for login again.
		next(setting, LoginActivity.class);
		click(main, R.id.tvMainSetting);
		assertEquals("请先登录", lastToast());
		next(main, LoginActivity.class);
	}

	@Test
	public void aboutAndFailedUploadRows() {
		SettingActivity setting = openSettings();
		click(setting, R.id.ll_about);
		AboutActivity about = next(setting, AboutActivity.class);
		assertEquals("当前版本：1.0", text(about, R.id.tvAboutVersion));
		click(setting, R.id.ll_fail_upload);
		// The failed-upload row is checked only through the intent it starts.
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(NotUploadSuccessActivity.class.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Logs the demo user in from the home screen and opens settings, which is where the settings
	 * tests start.
	 */
	private SettingActivity openSettings() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainSetting);
		return next(main, SettingActivity.class);
	}

	/**
	 * Reads a string preference through Tools, the same store the screens write to.
	 */
	private static String pref(Activity activity, String key) {
		return Tools.getKMSharePrefer_String(activity, key);
	}

	/**
	 * Reads the text shown by a TextView or EditText, found by id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
