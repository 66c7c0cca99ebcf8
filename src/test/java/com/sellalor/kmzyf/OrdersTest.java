/*
 * Walks the order screens against the stubbed server: the order list and its status words, a
 * details screen whose buttons depend on the order's status, confirming checked prescriptions,
 * logistics reached from details and from home, messages that open their order, history with
 * buying again, and the pinned group header of the history list. Most tests log in through
 * loginFromHome, open each screen by building the intent its caller started, and read the views of
 * rows on screen. The stubs hold the orders, so assertions on Stubs.order check what the app sent.
 * The helpers scroll groups into view, join row texts and read private fields of the pinned-header
 * list by reflection.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellalor.kmzyf.activity.HistoryOrderDetailActivity;
import com.sellalor.kmzyf.activity.HistoryOrderListActivity;
import com.sellalor.kmzyf.activity.LogisticsInfoActivity;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.MessageActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckDetailsActivity;
import com.sellalor.kmzyf.activity.PrescriptionInputActivity;
import com.sellalor.kmzyf.activity.SettingActivity;
import com.sellalor.kmzyf.object.OrderObj;
import com.sellalor.kmzyf.widget.PinnedHeaderExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.Stubs;

/** Order list, details and confirm, logistics, messages, history and "buy again". */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTestSupport {

	@Test
	public void confirmingCheckedPrescriptionsMovesTheOrderOn() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		// leaving the list fetches the badge alone (the fetch after login runs beside the syncs)
		click(main, R.id.tvMainPrescriptionCheck);
		// Destroying the list through its controller is what makes home fetch the badge, and
		// settle waits for that answer.
		openList(main).pause().stop().destroy();
		settle();
		TextView badge = (TextView) main.findViewById(R.id.txtNum);
		// Only 1001 awaits confirmation on the stub, so the badge reads 1.
		assertEquals("1", badge.getText().toString());
		click(main, R.id.tvMainPrescriptionCheck);
		ActivityController<PrescriptionCheckActivity> listController = openList(main);
		PrescriptionCheckActivity list = listController.get();
		ListView rows = (ListView) list.findViewById(R.id.lv_prescription_check_data);
		// The rows come in the order 1004, 1002, 1001; each row's text is its order number and
		// status word joined by a space.
		assertEquals("1004订单 审核未通过", rowText(rows, 0));
		assertEquals("1002订单 配送中", rowText(rows, 1));
		assertEquals("1001订单 用户确认", rowText(rows, 2));

		// Row 2 is order 1001 in status 10, the status that shows checkboxes and confirm.
		PrescriptionCheckDetailsActivity details = openRow(list, rows, 2);
		assertEquals("1001", details.getIntent().getStringExtra("order_id"));
		assertEquals("10", details.getIntent().getStringExtra("status"));
		// The address view puts the receiver, the phone and the address on three lines.
		assertEquals("收货人：张医生\n收货电话：13800138000\n收货地址：广州市 天河区 天河路100号", text(details, R.id.etorderaddress));
		ExpandableListView prescriptions = (ExpandableListView) details.findViewById(R.id.expandable_list);
		// Order 1001 has two prescriptions, each one a group.
		assertEquals(2, prescriptions.getExpandableListAdapter().getGroupCount());
		View group = groupView(prescriptions, 0);
		assertEquals("2001处方", text(group, R.id.txt_prescri_id));
		assertEquals("金额:56.80 未付款", text(group, R.id.txt_prescription_money_status));
		// With group 0 scrolled to the top, the next row on screen is its child, which holds the
		// patient, the doctor and the drugs.
		View child = prescriptions.getChildAt(1);
		assertEquals("李四", text(child, R.id.txtOrderPersonName));
		assertEquals("张医生", text(child, R.id.etOrderDoctorName));
		ListView drugs = (ListView) child.findViewById(R.id.lvOrderList);
		assertEquals(3, drugs.getCount());
		assertEquals("当归", text(drugs.getAdapter().getView(0, null, drugs), R.id.txtOrderEthicalsName));
		// The quantity and its unit are joined by a space.
		assertEquals("10 g", text(drugs.getAdapter().getView(0, null, drugs), R.id.txtOrderEthicalsNumber));
		// For status 10 both boxes start checked.
		assertTrue(box(prescriptions, 0).isShown() && box(prescriptions, 0).isChecked());
		assertTrue(box(prescriptions, 1).isChecked());

		// Unchecking group 1 leaves only prescription 2001 to confirm.
		click(box(prescriptions, 1));
		click(details, R.id.btn_confirmation);
		JsonObject order = Stubs.order("1001");
		// The stub now holds status 15 and only the checked prescription; the unchecked one was
		// dropped from the order.
		assertEquals("15", order.get("status").getAsString());
		assertEquals(1, order.getAsJsonArray("prescriptions").size());
		assertEquals("2001", order.getAsJsonArray("prescriptions").get(0).getAsJsonObject().get("prescri_id").getAsString());
		assertTrue(details.isFinishing());
		// The list fetches again after the confirm, and row 2 shows the word for status 15.
		settle();
		assertEquals("1001订单 调剂中", rowText(rows, 2));

		listController.pause().stop().destroy();
		settle();
		// Closing the list fetches the badge again, and with no order awaiting confirmation it is
		// hidden.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void orderListShowsStatusWordsOrNoData() {
		// Statuses 0, 5 and 99 each have their word; the words for 0 and 99 end with a space,
		// which the expected row text keeps.
		Stubs.setOrderStatus("1001", "0");
		Stubs.setOrderStatus("1002", "5");
		Stubs.setOrderStatus("1004", "99");
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainPrescriptionCheck);
		PrescriptionCheckActivity list = openList(main).get();
		ListView rows = (ListView) list.findViewById(R.id.lv_prescription_check_data);
		assertEquals("1004订单 放弃 ", rowText(rows, 0));
		assertEquals("1002订单 审核中", rowText(rows, 1));
		assertEquals("1001订单 录入 ", rowText(rows, 2));

		// refreshed with no order left, the list empties
		Stubs.setOrderStatus("1001", "25");
		Stubs.setOrderStatus("1002", "25");
		Stubs.setOrderStatus("1004", "25");
		// A broadcast whose action is the activity's class name makes the open list fetch again
		// without a new activity.
		list.sendBroadcast(new Intent(PrescriptionCheckActivity.class.getName()));
		settle();
		// With all three orders in status 25 none is listed, so the adapter is empty and a toast
		// reports no data.
		assertEquals(0, rows.getCount());
		assertEquals("暂无数据!", lastToast());
	}

	@Test
	public void detailsOfferWhatTheStatusAllows() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainPrescriptionCheck);
		PrescriptionCheckActivity list = openList(main).get();
		ListView rows = (ListView) list.findViewById(R.id.lv_prescription_check_data);

		// 10: nothing checked is refused before sending; edit opens the typed prescription in edit mode
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// Built by hand and kept, so that this first details screen can be brought back to the
		// front at the end.
		ActivityController<PrescriptionCheckDetailsActivity> awaiting = Robolectric.buildActivity(PrescriptionCheckDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		settle();
		PrescriptionCheckDetailsActivity details = awaiting.get();
		ExpandableListView prescriptions = (ExpandableListView) details.findViewById(R.id.expandable_list);
		// Unchecking both boxes leaves none checked.
		click(box(prescriptions, 0));
		click(box(prescriptions, 1));
		click(details, R.id.btn_confirmation);
		assertEquals("请至少选择一个处方!", lastToast());
		assertFalse(details.isFinishing());
		// The refused confirm sent nothing, so the stub still has status 10 and both
		// prescriptions.
		assertEquals("10", Stubs.order("1001").get("status").getAsString());
		assertEquals(2, Stubs.order("1001").getAsJsonArray("prescriptions").size());
		// For status 10 the second button opens the input screen in edit mode, with the order's
		// details and both prescriptions.
		click(details, R.id.btn_give_up);
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertEquals(PrescriptionInputActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("is_modify", false));
		assertEquals("1001", edit.getStringExtra("order_id"));
		assertEquals(2, ((OrderObj) edit.getSerializableExtra("Details")).getPrescriArray().size());

		// 20: logistics instead of confirm and edit, no checkboxes
		details = openRow(list, rows, 1);
		prescriptions = (ExpandableListView) details.findViewById(R.id.expandable_list);
		assertEquals("物流信息", text(details, R.id.btn_confirmation));
		assertEquals(View.GONE, details.findViewById(R.id.btn_give_up).getVisibility());
		assertFalse(box(prescriptions, 0).isShown());
		// The child row shows the patient's pregnancy flag as a word.
		assertEquals("是", text(prescriptions.getChildAt(1), R.id.txtOrderIsPregnant));
		click(details, R.id.btn_confirmation);
		// The logistics screen gets the order id from details and fills the company, waybill and a
		// trace of three entries from the stub's answer.
		LogisticsInfoActivity logistics = next(details, LogisticsInfoActivity.class);
		assertEquals("1002", logistics.getIntent().getStringExtra("order_id"));
		assertEquals("物流公司：顺丰速运", text(logistics, R.id.txt_logis_company));
		assertEquals("运单号码：SF1000000001", text(logistics, R.id.txt_logis_num));
		ListView trace = (ListView) logistics.findViewById(R.id.lv_logistics_list);
		assertEquals(3, trace.getCount());
		assertEquals("2024-03-02 18:20:00", text(trace.getChildAt(0), R.id.txt_current_lo_time));
		// Each trace entry joins the place and the event with a colon.
		assertEquals("广州市 天河区：快件已到达天河营业点", text(trace.getChildAt(0), R.id.txt_addr_info));

		// others: the details alone
		details = openRow(list, rows, 0);
		prescriptions = (ExpandableListView) details.findViewById(R.id.expandable_list);
		assertEquals(View.GONE, details.findViewById(R.id.lin_btn_group).getVisibility());
		assertFalse(box(prescriptions, 0).isShown());
		assertEquals("2006处方", text(groupView(prescriptions, 0), R.id.txt_prescri_id));

		// back to the front, the first screen confirms its order again
		awaiting.pause().resume();
		// Checking group 0 gives one checked prescription, so this confirm is sent and the stub
		// moves 1001 to status 15.
		click(box((ExpandableListView) awaiting.get().findViewById(R.id.expandable_list), 0));
		click(awaiting.get(), R.id.btn_confirmation);
		assertEquals("15", Stubs.order("1001").get("status").getAsString());
	}

	@Test
	public void logisticsQueryFromHome() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainPrescription_logistics);
		LogisticsInfoActivity logistics = next(main, LogisticsInfoActivity.class);
		// Opened from home without an order id, the screen shows its search bar.
		assertTrue(logistics.findViewById(R.id.commen_search).isShown());
		// Order 1003 is finished, and its trace ends with the signed delivery.
		type(logistics, R.id.search_input_keyword, "1003");
		click(logistics, R.id.btn_Search);
		assertEquals("物流公司：中通快递", text(logistics, R.id.txt_logis_company));
		assertEquals("运单号码：ZT2000000001", text(logistics, R.id.txt_logis_num));
		ListView trace = (ListView) logistics.findViewById(R.id.lv_logistics_list);
		assertEquals(3, trace.getCount());
		assertEquals("广州市 天河区：已签收，签收人：张医生", text(trace.getChildAt(0), R.id.txt_addr_info));
	}

	@Test
	public void logisticsQueryNeedsAnOrderWithLogistics() {
		MainActivity main = launch();
		click(main, R.id.tvMainPrescription_logistics);
		LogisticsInfoActivity logistics = next(main, LogisticsInfoActivity.class);
		// A blank keyword is refused with a toast before any request, so the company view stays
		// empty.
		type(logistics, R.id.search_input_keyword, " ");
		click(logistics, R.id.btn_Search);
		assertEquals("请输入订单编号", lastToast());
		assertEquals("", text(logistics, R.id.txt_logis_company));
		type(logistics, R.id.search_input_keyword, "1003");
		click(logistics, R.id.btn_Search);
		// The answer for 1001, an order without logistics, must replace what 1003 filled in, so
		// both fields fall back to the no-data text and the trace empties.
		type(logistics, R.id.search_input_keyword, "1001");
		click(logistics, R.id.btn_Search);
		assertEquals("物流公司：暂无数据", text(logistics, R.id.txt_logis_company));
		assertEquals("运单号码：暂无数据", text(logistics, R.id.txt_logis_num));
		assertEquals(0, ((ListView) logistics.findViewById(R.id.lv_logistics_list)).getCount());
	}

	@Test
	public void messagesOpenTheOrderTheyAreAbout() {
		SettingActivity settings = settings();
		click(settings, R.id.ll_message);
		MessageActivity messages = next(settings, MessageActivity.class);
		ListView rows = (ListView) messages.findViewById(R.id.lv_message_data);
		// The stub holds three messages.
		assertEquals(3, rows.getCount());
		assertEquals("订单1001已审核,等待您确认", text(rows.getChildAt(0), R.id.txt_message_title));
		assertEquals("2024-03-04 10:00:00", text(rows.getChildAt(0), R.id.txt_prescr_date_time));
		// The first message is about 1001 in status 10, so its details show checkboxes and the
		// edit button.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		PrescriptionCheckDetailsActivity details = next(messages, PrescriptionCheckDetailsActivity.class);
		assertEquals("1001", details.getIntent().getStringExtra("order_id"));
		ExpandableListView prescriptions = (ExpandableListView) details.findViewById(R.id.expandable_list);
		assertTrue(box(prescriptions, 0).isShown());
		assertTrue(details.findViewById(R.id.btn_give_up).isShown());
	}

	@Test
	public void messageTypesGiveIconTitleAndStatus() {
		SettingActivity settings = settings();
		click(settings, R.id.ll_message);
		MessageActivity messages = next(settings, MessageActivity.class);
		ListView rows = (ListView) messages.findViewById(R.id.lv_message_data);
		// Each row's order id, status and title; the intent carries the message's status, here 10,
		// 98 and 20.
		String[][] expected = { { "1001", "10", "订单1001已审核,等待您确认" }, { "1004", "98", "订单1004审核未通过" },
				{ "1002", "20", "订单1002正在配送中" } };
		// Each message type has its own icon, and the shadow drawable records the resource it was
		// made from.
		int[] icons = { R.drawable.message_confirmation, R.drawable.message_failure, R.drawable.message_delivery };
		for (int i = 0; i < 3; i++) {
			View row = rows.getChildAt(i);
			assertEquals(expected[i][2], text(row, R.id.txt_message_title));
			ImageView icon = (ImageView) row.findViewById(R.id.iv_message);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Each item click starts details; getNextStartedActivity consumes the intent, so the
			// next pass reads its own.
			rows.performItemClick(row, i, i);
			Intent intent = shadowOf(messages).getNextStartedActivity();
			assertEquals(expected[i][0], intent.getStringExtra("order_id"));
			assertEquals(expected[i][1], intent.getStringExtra("status"));
		}
	}

	@Test
	public void historyOrderCanBeBoughtAgain() {
		SettingActivity settings = settings();
		click(settings, R.id.ll_history_prescription);
		HistoryOrderListActivity history = next(settings, HistoryOrderListActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.lv_history_order_data);
		// Only 1003 is finished, so history lists one row.
		assertEquals(1, rows.getCount());
		assertEquals("1003订单 交易完成", rowText(rows, 0));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		HistoryOrderDetailActivity details = next(history, HistoryOrderDetailActivity.class);
		assertEquals("收货人：张医生\n收货电话：13800138000\n收货地址：广州市 天河区 天河路100号", text(details, R.id.et_history_address));
		ExpandableListView prescriptions = (ExpandableListView) details.findViewById(R.id.ex_history_pandable_list);
		// History details open with both groups expanded and without checkboxes.
		assertTrue(prescriptions.isGroupExpanded(0) && prescriptions.isGroupExpanded(1));
		assertFalse(box(prescriptions, 0).isShown());

		// Buying again submits a new order built from the old one.
		click(details, R.id.btn_again_buy);
		assertEquals("处方提交成功,请稍后确认！", lastToast());
		assertTrue(details.isFinishing());
		// The stub keeps the new order as 1005, in status 5, for address 1, with both
		// prescriptions copied.
		JsonObject order = Stubs.order("1005");
		assertEquals("5", order.get("status").getAsString());
		assertEquals("1", order.get("shop_addr_id").getAsString());
		assertEquals(2, order.getAsJsonArray("prescriptions").size());
		JsonObject western = order.getAsJsonArray("prescriptions").get(1).getAsJsonObject();
		// The first drug of the second prescription must come through with its name.
		assertEquals("维生素C片", western.getAsJsonArray("medici_key").get(0).getAsJsonObject().get("medicines").getAsString());
	}

	@Test
	public void historyPinsTheFirstVisibleGroupsHeader() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.ll_history_prescription);
		HistoryOrderListActivity history = next(settings, HistoryOrderListActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.lv_history_order_data);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		HistoryOrderDetailActivity details = next(history, HistoryOrderDetailActivity.class);
		PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) details.findViewById(R.id.ex_history_pandable_list);

		// group 0's child at the top: group 0's header pinned there
		scrollAndDraw(list, 1, -20);
		assertEquals("2004处方", text((View) field(list, "mHeaderView"), R.id.txt_prescri_id));
		// A top of 0 means the header sits at the top without being pushed.
		assertEquals(0, field(list, "mHeaderTop"));
		int height = ((View) field(list, "mHeaderView")).getHeight();
		assertTrue(height > 0);
		// group 1's row arriving pushes it up
		scrollAndDraw(list, 2, height / 2);
		assertEquals("2004处方", text((View) field(list, "mHeaderView"), R.id.txt_prescri_id));
		assertEquals(height / 2 - height, field(list, "mHeaderTop"));
		// group 1's child at the top: group 1's header
		scrollAndDraw(list, 3, -20);
		assertEquals("2005处方", text((View) field(list, "mHeaderView"), R.id.txt_prescri_id));
		assertEquals(0, field(list, "mHeaderTop"));
		assertEquals(true, field(list, "mHeaderVisible"));
	}

	private SettingActivity settings() {
		// Logs in from home, then the same entry opens settings.
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainSetting);
		return next(main, SettingActivity.class);
	}

	/** The order list home just started, kept with its controller so that it can be closed. */
	private ActivityController<PrescriptionCheckActivity> openList(MainActivity main) {
		// Consumes home's next started intent, so it must be called right after the click that
		// opened the list.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrescriptionCheckActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PrescriptionCheckActivity> controller = Robolectric.buildActivity(PrescriptionCheckActivity.class, intent).setup();
		settle();
		return controller;
	}

	private PrescriptionCheckDetailsActivity openRow(Activity list, ListView rows, int position) {
		// The row's position is passed as its id as well.
		rows.performItemClick(rows.getChildAt(position), position, position);
		return next(list, PrescriptionCheckDetailsActivity.class);
	}

	private static String rowText(ListView rows, int position) {
		View row = rows.getChildAt(position);
		// Joins the order-number view and the status view with a single space, as the expected row
		// texts are written.
		return text(row, R.id.txt_prescr_no) + " " + text(row, R.id.txt_status);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row of a group, scrolled into view. */
	private View groupView(ExpandableListView list, int group) {
		// Turns a group index into a flat list position, which counts expanded children; group 1,
		// after group 0 and its one child, is at position 2.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.setSelection(position);
		settle();
		// Only rows on screen have views, so the child index is taken relative to the first
		// visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private CheckBox box(ExpandableListView list, int group) {
		// Scrolls the group into view first, so its checkbox view exists.
		return (CheckBox) groupView(list, group).findViewById(R.id.groupBox);
	}

	private void scrollAndDraw(ExpandableListView list, int position, int top) {
		// Places the row top pixels below the list's top edge; a negative top puts part of it
		// above the edge.
		list.setSelectionFromTop(position, top);
		settle();
		// Draws into an off-screen bitmap the size of the list; the tests read the header fields
		// only after this draw.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at fields declared by the object's own class, not by its
		// superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
