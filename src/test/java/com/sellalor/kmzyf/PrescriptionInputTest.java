/*
 * Drives the prescription input screen end to end under Robolectric. Each test logs in from home
 * and waits for both medicine dictionaries to sync. It then opens the input activity, either
 * through home's chooser dialog or from an order's details, and works its pages, rows and
 * title-bar dialog through the helpers below. Every row lookup reads the ViewPager's current item,
 * so a test must select the right tab before touching rows, whose tags take the form
 * tab<page><kind>_<row>_<column>, pages counted from one. Results are checked against the orders
 * the Stubs server stores and against the local DB's table of unsent orders.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.NewAddressActivity;
import com.sellalor.kmzyf.activity.NotUploadSuccessActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckDetailsActivity;
import com.sellalor.kmzyf.activity.PrescriptionInputActivity;
import com.sellalor.kmzyf.activity.SettingActivity;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.object.DbInfo;
import com.sellalor.kmzyf.object.PrescriptionInputObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import stubs.Stubs;

/** Typed prescription from home's input entry: pages, rows, checks and submit. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionInputTest extends AppTestSupport {

	/**
	 * Home after login; the settings test and the DB helpers use its context.
	 */
	private MainActivity main;
	/**
	 * Read by nearly every helper, so it must be set, by openInput or by the test, before any of
	 * them runs.
	 */
	private PrescriptionInputActivity input;

	@Test
	public void entryOpensOnePageAndTheTitleBarAddsTabbedPages() {
		openInput(R.id.btn_choose_add_medicine);
		assertEquals("[处方单1]", tabs().toString());
		assertEquals("中药清单", text(page(), R.id.txt_prescription_list));

		// Each add from the title bar creates a page and selects it, so the second page is item 1
		// and its rows carry the tab2 prefix.
		titleBar(R.id.btn_western_medicine);
		assertEquals("[处方单1, 处方单2]", tabs().toString());
		assertEquals(1, pager().getCurrentItem());
		assertEquals("西药清单", text(page(), R.id.txt_prescription_list));
		assertTrue(page().findViewWithTag("tab2wes_1_2") instanceof AutoCompleteTextView);
		click(tab(0));
		assertEquals(0, pager().getCurrentItem());
		assertTrue(tab(0).isSelected() && !tab(1).isSelected());

		// Three more adds make five pages, the fifth herbal; the sixth attempt only toasts, and
		// the tab count stays at five.
		titleBar(R.id.btn_choose_add_medicine);
		titleBar(R.id.btn_western_medicine);
		titleBar(R.id.btn_choose_add_medicine);
		assertTrue(page().findViewWithTag("tab5ch_1_2") instanceof AutoCompleteTextView);
		titleBar(R.id.btn_western_medicine);
		assertEquals("只能添加5张处方单!", lastToast());
		assertEquals(5, tabs().size());
	}

	@Test
	public void herbalRowsSuggestFromTheSyncedDictionary() {
		openInput(R.id.btn_choose_add_medicine);
		AutoCompleteTextView name = (AutoCompleteTextView) row("tab1ch_1_2");
		// The expected lists are the entries of the stub's synced dictionary, matched both by
		// typed letters and by characters.
		assertEquals("[当归, 秦归]", suggest(name, "dg").toString());
		assertEquals("[秦归]", suggest(name, "秦").toString());
		assertEquals("[黄芪, 黄耆]", suggest(name, "黄").toString());
		// Picking fills the name and writes the dictionary unit into column 4 of the same row.
		pick(name, "hq");
		assertEquals("黄芪", name.getText().toString());
		assertEquals("g", text(row("tab1ch_1_4")));

		click(page().findViewById(R.id.btnInputAddEthicals));
		AutoCompleteTextView second = (AutoCompleteTextView) row("tab1ch_2_2");
		// An out-of-stock pick leaves the field empty and toasts instead of filling it.
		pick(second, "rs");
		assertEquals("", second.getText().toString());
		assertEquals("该药品暂时缺货!", lastToast());
		second.requestFocus();
		second.setText("不存在的药");
		// Moving focus off a name that is not in the dictionary clears that name.
		row("tab1ch_2_3").requestFocus();
		assertEquals("", second.getText().toString());
		assertEquals("只能输入药品库中的药品", lastToast());

		click(page().findViewById(R.id.btnInputAddEthicals));
		pick((AutoCompleteTextView) row("tab1ch_3_2"), "gc");
		// Deleting row 2 shifts row 3's entry up into it; deleting row 1 then leaves a single row,
		// and deleting that row is refused.
		click(row("tab1ch_2_1"));
		assertEquals("甘草", text(row("tab1ch_2_2")));
		click(row("tab1ch_1_1"));
		assertEquals("甘草", text(row("tab1ch_1_2")));
		click(row("tab1ch_1_1"));
		assertEquals("至少保留一种药品", lastToast());
		assertRowsFromTheTenthRenumbered("ch");
	}

	@Test
	public void westernSuggestionFillsNameUnitNormsAndGoodsNumber() {
		openInput(R.id.btn_western_medicine);
		AutoCompleteTextView name = (AutoCompleteTextView) row("tab1wes_1_2");
		// A western suggestion's text joins name, unit, a line break with norms, and maker,
		// separated by bars.
		assertEquals("[阿莫西林胶囊|盒|\n0.25g*24粒|广州白云山制药]", suggest(name, "amx").toString());
		pick(name, "amx");
		assertEquals("阿莫西林胶囊", name.getText().toString());
		// The same pick fills unit (column 4), norms (column 7) and goods number (column 8).
		assertEquals("盒", text(row("tab1wes_1_4")));
		assertEquals("0.25g*24粒", text(row("tab1wes_1_7")));
		assertEquals("XY0001", text(row("tab1wes_1_8")));
		pick(name, "tbk");
		assertEquals("", name.getText().toString());
		assertEquals("该药品暂时缺货!", lastToast());
		assertRowsFromTheTenthRenumbered("wes");
	}

	@Test
	public void typedPrescriptionIsSubmittedWithAnAddress() {
		openInput(R.id.btn_choose_add_medicine);
		fillHerbal("当归", "10");
		titleBar(R.id.btn_western_medicine);
		fillWestern();
		// With both pages valid, next shows the address chooser, which lists the stub's one
		// address.
		Dialog addresses = next();
		ListView rows = (ListView) addresses.findViewById(R.id.lvAddressChoose);
		assertEquals(1, rows.getCount());

		// The chooser's confirm opens NewAddressActivity; saving returns to the still-showing
		// chooser, now with two rows.
		click(addresses.findViewById(R.id.btnTitlebar_confirm));
		NewAddressActivity add = next(input, NewAddressActivity.class);
		type(add, R.id.etAddressReceivePerson, "李四");
		type(add, R.id.etAddressTelephone, "13900000001");
		type(add, R.id.etAddressReceiveAddress, "中山路1号");
		click(add, R.id.btnSure);
		addresses = addressDialog();
		rows = (ListView) addresses.findViewById(R.id.lvAddressChoose);
		assertTrue(addresses.isShowing());
		assertEquals(2, rows.getCount());

		// Submitting stores order 1005 on the stub with address id 1 and one prescription per
		// page, in tab order, and finishes the input activity.
		click(addresses.findViewById(R.id.btn_address_submit));
		assertEquals("处方已提交", lastToast());
		assertTrue(input.isFinishing());
		JsonObject order = Stubs.order("1005");
		assertEquals("1", order.get("shop_addr_id").getAsString());
		JsonArray prescriptions = order.getAsJsonArray("prescriptions");
		assertEquals(2, prescriptions.size());
		assertMedicine(prescriptions.get(0).getAsJsonObject(), "当归", "ZY0001", null);
		assertMedicine(prescriptions.get(1).getAsJsonObject(), "阿莫西林胶囊", "XY0001", "广州白云山制药");
	}

	@Test
	public void nextChecksEveryPageAndSelectsThePageAtFault() {
		// Three pages are built: herbal, western, herbal, with the third selected.
		openInput(R.id.btn_choose_add_medicine);
		fillHerbal("当归", "10");
		titleBar(R.id.btn_western_medicine);
		fillWestern();
		titleBar(R.id.btn_choose_add_medicine);
		fillHerbal("甘草", "6");
		// An emptied amount on page 2 (index 1) refuses next and selects that page.
		EditText amount = (EditText) pageAt(1).findViewWithTag("tab2wes_1_3");
		amount.setText("");
		refused("请输入药品数量", 1);
		amount.setText("1");

		EditText patient = (EditText) pageAt(0).findViewById(R.id.etInputPersonName);
		patient.setText("");
		click(tab(2));
		// Once tab 3 is selected, page 1's fragment has no view, yet next still finds page 1's
		// empty patient name and goes back to that page.
		assertEquals(null, pageAt(0));
		refused("请输入用户名", 0);
		patient.setText("李四");

		// Ticking invoice without a title is refused; unticking it again lifts that check.
		click(page().findViewById(R.id.cbNeedinvoice));
		refused("请输入发票抬头", 0);
		click(page().findViewById(R.id.cbNeedinvoice));
		click(page().findViewById(R.id.cbNeedecoction));
		((EditText) page().findViewById(R.id.etNeedecoctionNum)).setText("3");
		refused("煎煮数量不能大于剂量数量", 0);
		((EditText) page().findViewById(R.id.etInputPreCount)).setText("");
		refused("请输入剂数", 0);
		((EditText) page().findViewById(R.id.etInputPreCount)).setText("3");
		AutoCompleteTextView name = (AutoCompleteTextView) row("tab1ch_1_2");
		name.setText("");
		refused("请输入药品名称", 0);
		// A western name is not in the herbal dictionary, so the herbal page refuses it; the
		// herbal entry 秦归 passes.
		name.setText("阿莫西林胶囊");
		refused("药品库中没有该药品", 0);
		name.setText("秦归");

		// With every page valid, next from tab 3 reaches the chooser.
		click(tab(2));
		assertTrue(next().isShowing());
		// no address listed (the request failed): OK asks for one
		Stubs.stopServer();
		Dialog addresses = next();
		click(addresses.findViewById(R.id.btn_address_submit));
		assertEquals("请选择一个收货地址", lastToast());
		assertTrue(addresses.isShowing() && !input.isFinishing());
	}

	@Test
	public void deletingAPageRebuildsTheLaterPagesWithTheirEntries() {
		openInput(R.id.btn_choose_add_medicine);
		// A lone page refuses deletion without asking.
		click(page().findViewById(R.id.btn_delete_this_prescription));
		assertEquals("至少保留一张处方单", lastToast());
		fillHerbal("当归", "10");
		titleBar(R.id.btn_western_medicine);
		fillWestern();
		titleBar(R.id.btn_choose_add_medicine);
		((EditText) page().findViewById(R.id.etInputPersonName)).setText("王五");
		fillHerbal("黄芪", "15");

		click(tab(1));
		// Deleting page 2 asks first. Confirming rebuilds the old page 3 as page 2, with its
		// patient, list kind and rows, all now tagged tab2.
		click(page().findViewById(R.id.btn_delete_this_prescription));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该处方?", shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("[处方单1, 处方单2]", tabs().toString());
		View rebuilt = pageAt(1);
		assertEquals("王五", text(rebuilt, R.id.etInputPersonName));
		assertEquals("中药清单", text(rebuilt, R.id.txt_prescription_list));
		assertEquals("黄芪", text(rebuilt.findViewWithTag("tab2ch_1_2")));
		assertEquals("15", text(rebuilt.findViewWithTag("tab2ch_1_3")));

		// The submitted order carries the rebuilt page as its second prescription.
		click(next().findViewById(R.id.btn_address_submit));
		JsonArray prescriptions = Stubs.order("1005").getAsJsonArray("prescriptions");
		assertEquals(2, prescriptions.size());
		assertEquals("王五", prescriptions.get(1).getAsJsonObject().get("username").getAsString());
		assertMedicine(prescriptions.get(1).getAsJsonObject(), "黄芪", "ZY0002", null);
	}

	@Test
	public void editFromOrderDetailsSendsUpdateOrder() {
		main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		awaitSync();
		click(main, R.id.tvMainPrescriptionCheck);
		PrescriptionCheckActivity list = next(main, PrescriptionCheckActivity.class);
		ListView orders = (ListView) list.findViewById(R.id.lv_prescription_check_data);
		// Opens the third order in the check list, then its give-up button, which reopens the
		// input screen filled from that order.
		orders.performItemClick(orders.getChildAt(2), 2, 2);
		PrescriptionCheckDetailsActivity details = next(list, PrescriptionCheckDetailsActivity.class);
		click(details, R.id.btn_give_up);
		input = next(details, PrescriptionInputActivity.class);

		// The order's two prescriptions come back as pages, with patient, counts, rows, usage
		// spinner and invoice title restored.
		assertEquals("[处方单1, 处方单2]", tabs().toString());
		assertEquals("李四", text(page(), R.id.etInputPersonName));
		assertEquals("3", text(page(), R.id.etInputPreCount));
		assertEquals("3", text(page(), R.id.etNeedecoctionNum));
		assertEquals("当归", text(row("tab1ch_1_2")));
		assertEquals("g", text(row("tab1ch_1_4")));
		assertEquals("先煎", ((Spinner) row("tab1ch_1_5")).getSelectedItem());
		assertEquals("甘草", text(row("tab1ch_3_2")));
		View western = pageAt(1);
		assertEquals("阿莫西林胶囊", text(western.findViewWithTag("tab2wes_1_2")));
		assertEquals("XY0001", text(western.findViewWithTag("tab2wes_1_8")));
		assertEquals("李四", text(western, R.id.etInvoiceText));
		((EditText) row("tab1ch_1_3")).setText("12");

		Dialog addresses = next();
		// With the server down, a failed edit toasts a network error and keeps nothing locally for
		// uid 10001.
		Stubs.stopServer();
		click(addresses.findViewById(R.id.btn_address_submit));
		assertEquals("网络异常", lastToast());
		assertEquals(0, savedFor("10001").size());
		restartServer();
		// Resubmitting updates order 1001 on the stub, with status 5 and the edited dose 12, and
		// the stub holds four orders.
		click(addresses.findViewById(R.id.btn_address_submit));
		assertEquals("处方已提交", lastToast());
		JsonObject order = Stubs.order("1001");
		assertEquals("5", order.get("status").getAsString());
		assertEquals(4, Stubs.orders().size());
		JsonObject first = order.getAsJsonArray("prescriptions").get(0).getAsJsonObject();
		assertEquals("12", first.getAsJsonArray("medici_key").get(0).getAsJsonObject().get("dose").getAsString());
		assertMedicine(order.getAsJsonArray("prescriptions").get(1).getAsJsonObject(), "阿莫西林胶囊", "XY0001", "广州白云山制药");
	}

	@Test
	public void failedSubmitIsKeptAndUploadedLaterFromSettings() {
		openInput(R.id.btn_choose_add_medicine);
		fillHerbal("当归", "10");
		Dialog addresses = next();
		Stubs.stopServer();
		DB.db.close(); // as a dictionary sync's save leaves it
		// The failed submit closes the chooser, finishes the input screen and keeps the order
		// locally for the logged-in uid.
		click(addresses.findViewById(R.id.btn_address_submit));
		assertEquals("网络异常", lastToast());
		assertTrue(input.isFinishing() && !addresses.isShowing());
		restartServer();
		// A saved order for another uid must not show in this user's list, which therefore has one
		// row.
		PrescriptionInputObj other = new PrescriptionInputObj();
		other.uid = "10002";
		db().saveNotUpLoadOrderData(other);

		click(main, R.id.tvMainSetting);
		SettingActivity settings = next(main, SettingActivity.class);
		click(settings, R.id.ll_fail_upload);
		NotUploadSuccessActivity failed = next(settings, NotUploadSuccessActivity.class);
		ListView rows = (ListView) failed.findViewById(R.id.lv_not_up_load_success_data);
		assertEquals(1, rows.getCount());
		// The row shows the saved time as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(rows.getChildAt(0), R.id.txt_prescr_date_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Uploading sends the kept order as 1005, then removes it from both the list and the local
		// table.
		click(rows.getChildAt(0).findViewById(R.id.btn_upload));
		assertEquals("处方上传成功!", lastToast());
		assertEquals(0, rows.getCount());
		assertEquals(0, savedFor("10001").size());
		assertMedicine(Stubs.order("1005").getAsJsonArray("prescriptions").get(0).getAsJsonObject(), "当归", "ZY0001", null);
	}

	/** On a page's single row: ten rows more, then deleting the tenth moves up the eleventh alone. */
	private void assertRowsFromTheTenthRenumbered(String kind) {
		// Only page 1 is used, and it must start with one row. Rows 2 to 11 are added and each
		// row's amount (column 3) is set to its own number, so after row 10 is deleted the amounts
		// read 1 to 9, then 11.
		for (int r = 2; r <= 11; r++)
			click(page().findViewById(R.id.btnInputAddEthicals));
		for (int r = 1; r <= 11; r++)
			((EditText) row("tab1" + kind + "_" + r + "_3")).setText(String.valueOf(r));
		click(row("tab1" + kind + "_10_1"));
		for (int r = 1; r <= 10; r++)
			assertEquals(String.valueOf(r < 10 ? r : 11), text(row("tab1" + kind + "_" + r + "_3")));
	}

	/**
	 * Checks only the first entry of the prescription's medici_key array; a null origin skips the
	 * goods_orgin check.
	 */
	static void assertMedicine(JsonObject prescription, String name, String goodsNum, String origin) {
		JsonObject medicine = prescription.getAsJsonArray("medici_key").get(0).getAsJsonObject();
		assertEquals(name, medicine.get("medicines").getAsString());
		assertEquals(goodsNum, medicine.get("goods_num").getAsString());
		if (origin != null)
			assertEquals(origin, medicine.get("goods_orgin").getAsString());
	}

	// ---- helpers

	private void openInput(int button) {
		// The button chosen in home's dialog decides whether the first page is herbal or western.
		main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		awaitSync();
		click(main, R.id.tvMainPrescriptionInput);
		click(ShadowDialog.getLatestDialog().findViewById(button));
		input = next(main, PrescriptionInputActivity.class);
	}

	/** Home fills dyf_herbs after login; each sync stores its time once saved. */
	private void awaitSync() {
		// Both preferences must be non-empty before input opens, since suggestions and the name
		// checks read the synced dictionaries.
		await(() -> !Tools.getKMSharePrefer_String(main, "share_sql_num_zy").isEmpty()
				&& !Tools.getKMSharePrefer_String(main, "share_sql_num_xy").isEmpty());
	}

	/**
	 * Each call opens a new DB over home's context.
	 */
	private DB db() {
		DB db = new DB(main);
		db.open();
		return db;
	}

	private List<DbInfo> savedFor(String uid) {
		return db().queryNotUpLoadData(uid);
	}

	/** Next is refused with the toast, and the page at fault is selected. */
	private void refused(String toast, int page) {
		// addressDialog searches every dialog shown during the test, so this check holds only
		// while no chooser has been shown yet.
		titleBar(R.id.btn_the_next);
		assertEquals(toast, lastToast());
		assertEquals(page, pager().getCurrentItem());
		assertEquals(null, addressDialog());
	}

	/** The title bar's next button, then one of its dialog's buttons (add a page, or go on). */
	private void titleBar(int button) {
		// The latest dialog is the one the confirm button has just shown.
		click(input, R.id.btnTitlebar_confirm);
		click(ShadowDialog.getLatestDialog().findViewById(button));
	}

	/** Goes on from the title bar; returns the address dialog. */
	private Dialog next() {
		titleBar(R.id.btn_the_next);
		return addressDialog();
	}

	/** The address chooser last shown (a progress dialog shows after it). */
	private Dialog addressDialog() {
		// Searches from newest to oldest and returns the first dialog that holds the address list,
		// which skips dialogs shown later; null if none has shown.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).findViewById(R.id.lvAddressChoose) != null)
				return shown.get(i);
		return null;
	}

	private ViewPager pager() {
		return (ViewPager) input.findViewById(R.id.pager);
	}

	private View page() {
		return pageAt(pager().getCurrentItem());
	}

	private View pageAt(int i) {
		// Reads the view of the fragment that the adapter's getItem returns; that view is null
		// while the fragment has none.
		return ((FragmentPagerAdapter) pager().getAdapter()).getItem(i).getView();
	}

	private View row(String tag) {
		// Searches only the current page, so the page number in the tag must match the selected
		// tab.
		return page().findViewWithTag(tag);
	}

	private TextView tab(int i) {
		// The indicator's first child is the strip holding one TextView per tab, in page order.
		return (TextView) ((ViewGroup) ((ViewGroup) input.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i);
	}

	private List<String> tabs() {
		List<String> titles = new ArrayList<String>();
		ViewGroup strip = (ViewGroup) ((ViewGroup) input.findViewById(R.id.indicator)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++)
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		return titles;
	}

	/** Types into a name field and returns the suggestions the dictionary gives. */
	private List<String> suggest(AutoCompleteTextView field, String typed) {
		// Filtering completes asynchronously, so the adapter is read only after the filter's
		// completion callback has set the flag; the one-slot array lets the lambda write it.
		field.requestFocus();
		field.setText(typed);
		boolean[] filtered = { false };
		((Filterable) field.getAdapter()).getFilter().filter(typed, count -> filtered[0] = true);
		await(() -> filtered[0]);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < field.getAdapter().getCount(); i++)
			found.add(field.getAdapter().getItem(i).toString());
		return found;
	}

	/** Taps the first suggestion in the drop-down (shown by hand: the test window has no focus). */
	private void pick(AutoCompleteTextView field, String typed) {
		suggest(field, typed);
		field.showDropDown();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Clicks position 0 without a row view, which runs the field's item handler on the first
		// suggestion.
		list.performItemClick(null, 0, 0);
		settle();
	}

	/** The current herbal page made valid: doctor, dose count and one row. */
	private void fillHerbal(String medicine, String dose) {
		((EditText) page().findViewById(R.id.etInputDoctorName)).setText("张医生");
		((EditText) page().findViewById(R.id.etInputPreCount)).setText("2");
		// Tags count pages from one, so the tag number is the current index plus one; the dose
		// count of 2 is the bound the decoction check compares against.
		int p = pager().getCurrentItem() + 1;
		pick((AutoCompleteTextView) row("tab" + p + "ch_1_2"), medicine);
		((EditText) row("tab" + p + "ch_1_3")).setText(dose);
	}

	private void fillWestern() {
		((EditText) page().findViewById(R.id.etInputDoctorName)).setText("张医生");
		int p = pager().getCurrentItem() + 1;
		pick((AutoCompleteTextView) row("tab" + p + "wes_1_2"), "amx");
		((EditText) row("tab" + p + "wes_1_3")).setText("2");
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is missing.
	 */
	static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
