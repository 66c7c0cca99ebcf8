/*
 * Lets a user fill in one to five prescriptions, each on its own pager tab, and send them as one
 * order; each tab holds patient and doctor fields plus a list of medicine rows of either the
 * Chinese kind or the western kind. onCreate loads autocomplete keys from the local DB, builds the
 * tab fragments (from a saved OrderObj when the "is_modify" extra is set, otherwise one blank tab)
 * and registers an address broadcast receiver. The title bar's confirm button opens a dialog that
 * adds a tab or moves on: moving on runs checkListInput, which reads every tab's views by tag into
 * prescriptionInputObj, then showAddressChoose, whose submit button calls commitPrescription to
 * post the JSON. The fragments share the activity's DB, the nextViewId counter and the parallel
 * title and fragment lists that the pager adapter reads, so row tags must stay in step with tab
 * and row positions.
 */
package com.sellalor.kmzyf.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.AddressChooseAdapter;
import com.sellalor.kmzyf.adapter.MedicinalInfoAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.StringUtils;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.AddEthicalsItemObj;
import com.sellalor.kmzyf.object.AddressObj;
import com.sellalor.kmzyf.object.GetAddressListObj;
import com.sellalor.kmzyf.object.MedicinaAliasInfo;
import com.sellalor.kmzyf.object.OrderObj;
import com.sellalor.kmzyf.object.PrescriptionDetailsObj;
import com.sellalor.kmzyf.object.PrescriptionInputItemObj;
import com.sellalor.kmzyf.object.PrescriptionInputObj;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;
import com.sellalor.kmzyf.widget.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方录入
 * 
 */
public class PrescriptionInputActivity extends FragmentActivity {
	/**
	 * Request body for the order. checkListInput replaces its prescript list, and
	 * commitPrescription then adds the address, uid and, when editing, the order id. So
	 * checkListInput must have returned true before a commit. The same object is what gets saved
	 * locally when posting a new order fails.
	 */
	private PrescriptionInputObj prescriptionInputObj = new PrescriptionInputObj();
	/**
	 * Address id handed to each new AddressChooseAdapter and overwritten by the chooser's submit
	 * button. It starts empty, so the first chooser of a session gets "".
	 */
	private String addressId = "";
	private AddressChooseAdapter addressChooseAdapter;
	/**
	 * Current address chooser dialog. showAddressChoose replaces it on every call, and the
	 * chooser's "add" button and a finished commit dismiss it. The confirm dialog built in
	 * initTitlebar is a separate local variable with the same name and never touches this field.
	 */
	private Dialog dialog;
	private ListView lvAddressChoose;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Pager adapter over prescriptionFragment and fragmentTitle. It keeps a reference to the same
	 * list, so code changes the lists and then calls notifyDataSetChanged on both the adapter and
	 * the indicator.
	 */
	private FragmentPagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private RelativeLayout titlebar;
	/**
	 * Page titles, kept index-aligned with prescriptionFragment. Their size also serves as the
	 * page count when enforcing the five-page limit and when numbering a new title.
	 */
	private List<String> fragmentTitle;
	private List<Fragment> prescriptionFragment;
	/**
	 * Source of runtime view ids for medicine rows. One counter serves every fragment, so ids
	 * never repeat across tabs either.
	 */
	private int nextViewId = 1000;
	/**
	 * Layout id of the most recently inflated Chinese name field, with Ethicalsnameid2 doing the
	 * same for western rows. Each addMedicine call of that kind overwrites it, and every row's
	 * touch listener restores whatever value it holds when touched.
	 */
	private int Ethicalsnameid1 = 0;
	private int Ethicalsnameid2 = 0;

	/**
	 * Read once from the launching intent. It decides whether pages come from an existing order
	 * and whether commitPrescription sends an update or a new order.
	 */
	private boolean is_Modify;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_input_tabs);
		// Both key lists must be loaded before any fragment view is built, because addMedicine
		// hands them to the autocomplete adapters. Each init method assigns a new opened DB to db,
		// so the second call leaves db pointing at the western-side instance.
		initChineseMedicinalInfoDB();
		initWesternMedicinalInfoDB();
		initViews();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerMyReceiver();
	}

	/**
	 * 初始化AddressChooseDialog的Titlebar
	 * 
	 * @param view
	 */
	private void initAddressTitlebar(View view) {
		// The dialog's back action is an empty listener and its icon is hidden, so the chooser is
		// left only by adding an address, submitting, or the dialog's own cancel handling. The
		// "add" action opens NewAddressActivity in add mode and dismisses the chooser. A later
		// "broadcast_addorupdateaddress" broadcast then reopens it through the receiver with a
		// freshly fetched list.
		RelativeLayout titlebar = (RelativeLayout) view
				.findViewById(R.id.titlebar);
		ImageView ivTitlebar_back = (ImageView) view
				.findViewById(R.id.ivTitlebar_back);
		View.OnClickListener onBackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrescriptionInputActivity.this,
						NewAddressActivity.class);
				intent.putExtra(NewAddressActivity.FLAG_ADDRESS_TYPE, NewAddressActivity.FLAG_ADD_ADDRESS);
				startActivity(intent);
				dialog.dismiss();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.title_addresschoose, R.string.add,
				onBackClickListener, onConfirmClickListener);
		ivTitlebar_back.setVisibility(View.GONE);
	}

	/**
	 * 注册从新建地址或者修改地址返回的广播
	 */
	private void registerMyReceiver() {
		// Each broadcast with the address action builds a brand-new chooser through
		// showAddressChoose and refetches the list, rather than refreshing an existing dialog.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("broadcast_addorupdateaddress".equals(intent
						.getAction())) {
					showAddressChoose();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_addorupdateaddress");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 显示地址选择对话框
	 */
	private void showAddressChoose() {
		// 获取地址选择对话框布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_address_choose, null);
		// A new Dialog and a new adapter with an empty list are created on every call. The address
		// list arrives later through requestAddressList's onSuccess, so the dialog may show empty
		// at first.
		dialog = new Dialog(this, R.style.MyDialog);
		Button btnAddressSubmit = (Button) view
				.findViewById(R.id.btn_address_submit);
		// 初始化地址选择对话框的TitleBar
		initAddressTitlebar(view);
		// The adapter gets the previously chosen addressId and this dialog. Selection state lives
		// in the adapter: item clicks call changeSelected and submit reads getSelected.
		addressChooseAdapter = new AddressChooseAdapter(
				PrescriptionInputActivity.this, new ArrayList<AddressObj>(),
				addressId, dialog);
		lvAddressChoose = (ListView) view.findViewById(R.id.lvAddressChoose);
		lvAddressChoose.setAdapter(addressChooseAdapter);
		lvAddressChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				addressChooseAdapter.changeSelected(position);
			}
		});
		// The request is started before the dialog is shown. Its result is pushed into
		// addressChooseAdapter, which this call has just replaced, so the list always goes to the
		// newest chooser.
		requestAddressList();
		dialog.setContentView(view);
		btnAddressSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected address becomes the order's shipping address, and it is kept so
				// that the next chooser opens with it preselected. An empty list asks for one.
				if (addressChooseAdapter.getCount() == 0) {
					Tools.showKMToast(PrescriptionInputActivity.this, "请选择一个收货地址");
					return;
				}
				// getSelected is used as an index into the adapter's current list. The empty-list
				// check above is what keeps this lookup from running on an empty list.
				addressId = addressChooseAdapter.getListAddress()
						.get(addressChooseAdapter.getSelected()).id;
				commitPrescription(addressId);
			}
		});
		dialog.show();
	}

	/**
	 * 请求地址列表
	 */
	private void requestAddressList() {
		// 请求头(Head节点)
		Map<String, String> mapHead = new HashMap<String, String>();
		// 请求数据(Data节点)
		Map<String, String> mapData = new HashMap<String, String>();

		// The request is a ZYFBaseObj whose head map carries the command id and whose data map
		// carries the user's uid. Gson turns the whole object into the JSON string that NetTool
		// posts.
		mapHead.put("command_id", "findAddrByUserUid"); // 命令id
		// The uid comes from shared preferences under "share_uid". commitPrescription reads the
		// same key.
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid")); // uid

		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		Gson gson = new Gson();
		String jsonString = gson.toJson(zyfBaseObj);
		NetTool.post(jsonString, new HttpResponseHandler(this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						Gson gson = new Gson();
						Type classType = new TypeToken<ResultObj<GetAddressListObj>>() {
						}.getType();
						ResultObj<GetAddressListObj> resultObj = gson.fromJson(
								data, classType);
						// The adapter is updated only when the response parses and its head
						// reports success. Otherwise, and in the empty onFailure, the list stays
						// empty, and submit then answers with the "choose an address" toast.
						if (resultObj != null && resultObj.head.success) {
							addressChooseAdapter.updateData(resultObj.data.RECORDS);
						}
					}

					@Override
					public void onLoadDataStart() {
						// A progress dialog is shown when loading starts, and onFinish cancels it
						// through the static cancelProgressDialog.
						ProgressDialog.createDialog(
								PrescriptionInputActivity.this, "获取地址列表中", true)
								.show();
					}

					@Override
					public void onFinish() {
						ProgressDialog.cancelProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String message) {
					}
				}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in onCreate. The db that is closed is
		// whichever instance the field holds last, since focus listeners keep replacing it.
		unregisterReceiver(broadcastReceiver);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// In edit mode, each entry of the order's prescription array becomes one page, with its
		// own type as the medicine kind and its index j as the item. Rows of those pages are then
		// tagged with that page number instead of the pager's current item. With no extras Bundle,
		// no pages are added at all.
		initTitlebar();
		fragmentTitle = new ArrayList<String>();
		prescriptionFragment = new ArrayList<Fragment>();
		Intent intent = getIntent();
		is_Modify = intent.getBooleanExtra("is_modify", false);
		if (is_Modify) {
			order_id = intent.getStringExtra("order_id");
			OrderObj orderObj;
			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				orderObj = (OrderObj) mBundle.getSerializable("Details");
				for (int j = 0; j < orderObj.getPrescriArray().size(); j++) {
					fragmentTitle.add("处方单" + (j + 1));
					prescriptionFragment
							.add(new PrescriptionFragment(
									orderObj.getPrescriArray().get(j).getType(),
									orderObj.getPrescriArray().get(j), j));
				}
			}
		} else {
			// For a new order, the "Medicine" extra chooses the kind of the single first page and
			// defaults to 0, the Chinese kind. The item of -1 makes its rows take their tab number
			// from pager.getCurrentItem().
			int medicine = intent.getIntExtra("Medicine", 0);
			fragmentTitle.add("处方单1");
			prescriptionFragment.add(new PrescriptionFragment(medicine, null,
					-1));
		}
		// The adapter receives the same list object that addPrescription and the delete handler
		// later change in place.
		adapter = new PrescriptionFragmentAdapter(getSupportFragmentManager(),
				prescriptionFragment);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	/**
	 * The new title is numbered from the size before adding, so with two pages the new one is
	 * titled "处方单3". Rows of the new page are tagged using the pager's current item at the moment
	 * its view is built, because it is created with item -1.
	 */
	private void addPrescription(int isMedicine) {
		fragmentTitle.add("处方单" + (fragmentTitle.size() + 1));
		prescriptionFragment
				.add(new PrescriptionFragment(isMedicine, null, -1));
		indicator.setCurrentItem(fragmentTitle.size());
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	/**
	 * 提交处方单
	 * 
	 * @param addressId
	 *            地址id
	 */

	private void commitPrescription(String addressId) {
		// 请求头(Head节点)
		Map<String, String> mapHead = new HashMap<String, String>();
		// The command id decides between updating an existing order, which also needs the stored
		// order_id, and inserting a new manual order.
		if (is_Modify) {
			mapHead.put("command_id", "updateOrder");
			prescriptionInputObj.order_id = order_id;
		} else {
			mapHead.put("command_id", "insertManualOrder");
		}
		// Address and uid are written into the shared request object just before serializing, so
		// they match the latest chooser submit.
		prescriptionInputObj.shop_addr_id = addressId;
		prescriptionInputObj.uid = Tools.getKMSharePrefer_String(this, "share_uid");
		ZYFBaseObj<Map<String, String>, PrescriptionInputObj> zyfBaseObj = new ZYFBaseObj<Map<String, String>, PrescriptionInputObj>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = prescriptionInputObj;
		Gson gson = new Gson();
		String jsonString = gson.toJson(zyfBaseObj);
		NetTool.post(jsonString, new HttpResponseHandler(this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						// 解析提交处方单成功返回的数据
						Gson gson = new Gson();
						Type classType = new TypeToken<ResultObj<ResultNullDataObj>>() {
						}.getType();
						ResultObj<ResultNullDataObj> resultObj = gson.fromJson(
								data, classType);
						// Any parsed response closes the activity. On success it shows the
						// "already committed" toast, and otherwise it shows the server's
						// head.desc. Only a response that does not parse leaves the user on the
						// page with the commit-failed toast.
						if (resultObj != null) {
							if (resultObj.head.success) {
								Tools.showKMToast(
										PrescriptionInputActivity.this,
										R.string.toast_alreadycommit);
							} else {
								Tools.showKMToast(
										PrescriptionInputActivity.this,
										resultObj.head.desc);
							}
							if (dialog != null || dialog.isShowing()) {
								dialog.dismiss();
							}
							finish();
						} else {
							Tools.showKMToast(PrescriptionInputActivity.this,
									R.string.toast_commitfailed);
						}
					}

					@Override
					public void onLoadDataStart() {
						ProgressDialog.createDialog(
								PrescriptionInputActivity.this, "正在提交数据...",
								true).show();
					}

					@Override
					public void onFinish() {
						ProgressDialog.cancelProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String message) {
						// 新处方提交失败时保存到本地,稍后在未上传成功的处方中重新上传,并关闭本页;本地也保存不了时留在本页
						if (!is_Modify && db.saveNotUpLoadOrderData(prescriptionInputObj)) {
							dialog.dismiss();
							finish();
						}
						// The failure message is shown in every failure case. When the local save
						// succeeded, this happens after finish has been called.
						Tools.showKMToast(PrescriptionInputActivity.this,
								message);
					}
				}));
	}

	/**
	 * 验证输入信息准确性
	 * 
	 * @return true-正确，false-错误
	 */
	private boolean checkListInput() {
		// Reads every page in order into a fresh item list. At the first missing or invalid field
		// it shows a toast, switches the indicator to that page and returns false, leaving
		// prescriptionInputObj.prescript untouched. Only when every page and row passes is the
		// list stored into the request object.
		List<PrescriptionInputItemObj> prescriptionInputItemObjs = new ArrayList<PrescriptionInputItemObj>();
		for (int i = 0; i < prescriptionFragment.size(); i++) {
			PrescriptionInputItemObj prescriptionInputItemObj = new PrescriptionInputItemObj();
			View llInputItemChild = prescriptionFragment.get(i).getView();
			// A fragment whose view is not currently built returns null from getView. In that case
			// the page is selected and getView is asked again.
			if (llInputItemChild == null) {
				indicator.setCurrentItem(i);
				llInputItemChild = prescriptionFragment.get(i).getView();
			}
			EditText etInputPersonName = (EditText) llInputItemChild
					.findViewById(R.id.etInputPersonName);
			if (Tools.isNullWithToast(this, etInputPersonName,
					R.string.toast_inputusername)) {
				indicator.setCurrentItem(i);
				return false;
			}
			prescriptionInputItemObj.username = etInputPersonName.getText()
					.toString().trim();
			Spinner spInputSex = (Spinner) llInputItemChild
					.findViewById(R.id.spInputSex);
			// The spinner's displayed text is turned into the server's gender value by
			// Tools.getSexIntString. The mapping depends on the array_sex strings.
			prescriptionInputItemObj.gender = Tools.getSexIntString(this,
					spInputSex.getSelectedItem().toString().trim());
			EditText etInputAge = (EditText) llInputItemChild
					.findViewById(R.id.etInputAge);
			if (Tools.isNullWithToast(this, etInputAge,
					R.string.toast_inputuserage)) {
				indicator.setCurrentItem(i);
				return false;
			}
			prescriptionInputItemObj.age = etInputAge.getText().toString().trim();
			CheckBox cbInputIsPregnant = (CheckBox) llInputItemChild
					.findViewById(R.id.cbInputIsPregnant);
			// Checkbox states become request strings through Tools helpers. The within and
			// decoction flags reuse isNeedInvoice, the same converter used for the invoice flag.
			prescriptionInputItemObj.is_pregnant = Tools
					.isPregnant(cbInputIsPregnant.isChecked());
			EditText etInputPhone = (EditText) llInputItemChild
					.findViewById(R.id.etInputPhone);
			CheckBox cbInputWithin = (CheckBox) llInputItemChild
					.findViewById(R.id.cb_input_Within);
			prescriptionInputItemObj.is_within = Tools
					.isNeedInvoice(cbInputWithin.isChecked());
			if (Tools.isNullWithToast(this, etInputPhone,
					R.string.toast_inputphone)) {
				indicator.setCurrentItem(i);
				return false;
			}
			prescriptionInputItemObj.tel = etInputPhone.getText().toString().trim();
			CheckBox cbNeedinvoice = (CheckBox) llInputItemChild
					.findViewById(R.id.cbNeedinvoice);
			prescriptionInputItemObj.is_invoice = Tools
					.isNeedInvoice(cbNeedinvoice.isChecked());
			// The invoice title is required only when the invoice box is checked. Otherwise
			// look_up is simply not set on the item.
			if (cbNeedinvoice.isChecked()) {
				EditText etInvoiceText = (EditText) llInputItemChild
						.findViewById(R.id.etInvoiceText);
				if (Tools.isNullWithToast(this, etInvoiceText,
						R.string.toast_inputinvoicetitle)) {
					indicator.setCurrentItem(i);
					return false;
				}
				prescriptionInputItemObj.look_up = etInvoiceText.getText()
						.toString().trim();
			}
			CheckBox cbNeedecoction = (CheckBox) llInputItemChild
					.findViewById(R.id.cbNeedecoction);
			prescriptionInputItemObj.is_suffering = Tools
					.isNeedInvoice(cbNeedecoction.isChecked());
			EditText etNeedecoctionNum = (EditText) llInputItemChild
					.findViewById(R.id.etNeedecoctionNum);
			// The decoction count is read only when decoction is checked, but the field is looked
			// up beforehand because the Chinese dose check below reads it too.
			if (cbNeedecoction.isChecked()) {
				if (Tools.isNullWithToast(this, etNeedecoctionNum,
						R.string.photoupload_needdecoction_num)) {
					indicator.setCurrentItem(i);
					return false;
				}
				prescriptionInputItemObj.suffering_num = etNeedecoctionNum
						.getText().toString().trim();
			}
			EditText etInputDoctorName = (EditText) llInputItemChild
					.findViewById(R.id.etInputDoctorName);
			if (Tools.isNullWithToast(this, etInputDoctorName,
					R.string.toast_inputdoctorname)) {
				indicator.setCurrentItem(i);
				return false;
			}
			prescriptionInputItemObj.doctor = etInputDoctorName.getText()
					.toString().trim();
			// Doctor phone and unit are optional and are copied even when empty.
			EditText etInputDoctorPhone = (EditText) llInputItemChild
					.findViewById(R.id.etInputDoctorPhone);
			prescriptionInputItemObj.doctor_tel = etInputDoctorPhone.getText()
					.toString().trim();
			EditText etInputDoctorUnit = (EditText) llInputItemChild
					.findViewById(R.id.etInputDoctorUnit);
			prescriptionInputItemObj.doctor_sub_units = etInputDoctorUnit
					.getText().toString().trim();

			EditText etInputPreCount = (EditText) llInputItemChild
					.findViewById(R.id.etInputPreCount);
			LinearLayout linTitle = (LinearLayout) llInputItemChild
					.findViewById(R.id.lin_title);
			// A visible lin_title marks a Chinese page, because onCreateView shows it only for
			// that kind. Chinese pages need a dose count and get type "0", or "2" when the
			// cream-formula box is checked. Western pages skip the count and always send type "1"
			// with amount "1".
			if (linTitle.getVisibility() == View.VISIBLE) {
				if (Tools.isNullWithToast(this, etInputPreCount,
						R.string.toast_input_ethicals_count)) {
					indicator.setCurrentItem(i);
					return false;
				}
				// This check runs whenever the decoction field has text, even if its checkbox is
				// unchecked. Both values are parsed with Integer.valueOf, so a decoction count of
				// 8 against a dose count of 6 is rejected.
				if (!Tools.isNull(etNeedecoctionNum.getText().toString().trim())) {
					if (Integer.valueOf(etNeedecoctionNum.getText().toString()
							.trim()) > Integer.valueOf(etInputPreCount
							.getText().toString().trim())) {
						Tools.showKMToast(PrescriptionInputActivity.this,
								"煎煮数量不能大于剂量数量");
						indicator.setCurrentItem(i);
						return false;
					}
				}
				prescriptionInputItemObj.amount = etInputPreCount.getText()
						.toString().trim();
				CheckBox isCreamFormulaCk = (CheckBox) llInputItemChild
						.findViewById(R.id.cbIsCreamFormula);
				prescriptionInputItemObj.type = "0";
				if (isCreamFormulaCk.isChecked()) {
					prescriptionInputItemObj.type = "2";
				}
			} else {
				prescriptionInputItemObj.type = "1";
				prescriptionInputItemObj.amount = "1";
			}

			LinearLayout llAddItemEthicals = (LinearLayout) llInputItemChild
					.findViewById(R.id.llAddItemEthicals);
			List<AddEthicalsItemObj> addEthicalsItemObjs = new ArrayList<AddEthicalsItemObj>();
			// Child j of the row container is matched to tags built from page i+1 and row j+1.
			// This works only while row tags stay numbered 1..n in child order, which the delete
			// handlers in addMedicine keep up to date.
			for (int j = 0; j < llAddItemEthicals.getChildCount(); j++) {
				LinearLayout llItemEthicals = (LinearLayout) llAddItemEthicals
						.getChildAt(j);
				AutoCompleteTextView etInputEthicalsName1 = null;
				EditText etInputEthicalsNumber1 = null;
				TextView tvInputEthicalsUnit1 = null;
				Spinner spInputEthicalsUse1 = null;
				AutoCompleteTextView etInputEthicalsName2 = null;
				EditText etInputEthicalsNumber2 = null;
				TextView tvInputEthicalsUnit2 = null;
				EditText etInputEthicalsUse2 = null;
				EditText et_remark = null;
				EditText etInputgg = null;
				TextView tvInputEthicalsnum = null;
				// Rows are found only by tag, never by layout id, because ids are rewritten from
				// nextViewId. The tag pattern is "tab" + page (1-based) + "ch_" or "wes_" + row
				// (1-based) + "_" + field number. Here field 2 is the name, 3 the dose, 4 the
				// unit, 5 the usage; western rows add 6 remark, 7 spec and 8 goods number.
				if (linTitle.getVisibility() == View.VISIBLE) {
					etInputEthicalsName1 = (AutoCompleteTextView) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
									+ "_2");
					etInputEthicalsNumber1 = (EditText) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
									+ "_3");
					tvInputEthicalsUnit1 = (TextView) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
									+ "_4");
					spInputEthicalsUse1 = (Spinner) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
									+ "_5");
				} else {
					etInputEthicalsName2 = (AutoCompleteTextView) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
									+ "_2");
					etInputEthicalsNumber2 = (EditText) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
									+ "_3");
					tvInputEthicalsUnit2 = (TextView) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
									+ "_4");
					etInputEthicalsUse2 = (EditText) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
									+ "_5");
					et_remark = (EditText) llItemEthicals.findViewWithTag("tab"
							+ (i + 1) + "wes_" + (j + 1) + "_6");
					etInputgg = (EditText) llItemEthicals.findViewWithTag("tab"
							+ (i + 1) + "wes_" + (j + 1) + "_7");
					tvInputEthicalsnum = (TextView) llItemEthicals
							.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
									+ "_8");
				}
				if (linTitle.getVisibility() == View.VISIBLE) {
					// Rows are checked one at a time: an empty name is rejected before the dose of
					// the same row is looked at, and focus moves to the field at fault.
					if (StringUtils.isEmpty(etInputEthicalsName1.getText()
							.toString())) {
						etInputEthicalsName1.requestFocus();
						Tools.showKMToast(this, R.string.toast_input_ethical_name);
						indicator.setCurrentItem(i);
						return false;
					}
				} else {
					if (StringUtils.isEmpty(etInputEthicalsName2.getText()
							.toString())) {
						etInputEthicalsName2.requestFocus();
						Tools.showKMToast(this, R.string.toast_input_ethical_name);
						indicator.setCurrentItem(i);
						return false;
					}
				}
				if (linTitle.getVisibility() == View.VISIBLE) {
					if (Tools
							.isNullWithToast(this, etInputEthicalsNumber1,
									R.string.toast_input_ethical_amount)) {
						etInputEthicalsNumber1.requestFocus();
						indicator.setCurrentItem(i);
						return false;
					}
				} else {
					if (Tools
							.isNullWithToast(this, etInputEthicalsNumber2,
									R.string.toast_input_ethical_amount2)) {
						etInputEthicalsNumber2.requestFocus();
						indicator.setCurrentItem(i);
						return false;
					}
				}
				AddEthicalsItemObj addEthicalsItemObj = new AddEthicalsItemObj();
				if (linTitle.getVisibility() == View.VISIBLE) {
					addEthicalsItemObj.dose = etInputEthicalsNumber1.getText()
							.toString().trim();
					addEthicalsItemObj.medicines = etInputEthicalsName1.getText()
							.toString().trim();
					addEthicalsItemObj.unit = tvInputEthicalsUnit1.getText()
							.toString().trim();
					addEthicalsItemObj.m_usage = spInputEthicalsUse1
							.getSelectedItem().toString().trim();
					
					// The goods number for a Chinese row is looked up by medicine name in the
					// local DB. If there is none, the toast is shown and false is returned without
					// switching to the page being checked.
					MedicinaAliasInfo medicinaInfo = db.getMedicinalGoods_num(addEthicalsItemObj.medicines);
					if (medicinaInfo.getGoods_num() == null || medicinaInfo.getGoods_num().equals("")) {
						Tools.showKMToast(this, R.string.toast_nomedicine);
						return false;
					} else {
						addEthicalsItemObj.goods_num = medicinaInfo.getGoods_num();//传商品号
					}
					// Every Chinese row is given the same fixed literal as its stock supplier.
					addEthicalsItemObj.goods_orgin = "示例";//库存供应方
				} else {
					addEthicalsItemObj.dose = etInputEthicalsNumber2.getText()
							.toString().trim();
					addEthicalsItemObj.medicines = etInputEthicalsName2.getText().toString().trim();
					addEthicalsItemObj.unit = tvInputEthicalsUnit2.getText()
							.toString().trim();
					addEthicalsItemObj.m_usage = etInputEthicalsUse2.getText()
							.toString().trim();
					// The western goods number comes from the hidden text view that the name
					// field's item-click handler fills. If no suggestion was picked, it is
					// whatever text that view already holds.
					addEthicalsItemObj.goods_num = tvInputEthicalsnum.getText().toString().trim();
					if (etInputgg.getText() == null) {
						addEthicalsItemObj.goods_norms = "";
					} else {
						addEthicalsItemObj.goods_norms = etInputgg.getText()
								.toString().trim();
						// Looks up the supplier from the local DB by the row's goods number. This
						// sits in the branch where the spec field has text, so goods_orgin stays
						// unset when getText returns null.
						addEthicalsItemObj.goods_orgin = db.getMedicinalGoods_orgin(addEthicalsItemObj.goods_num).getGoods_orgin();
					}
					if (et_remark.getText() == null) {
						addEthicalsItemObj.remark = "";
					} else {
						addEthicalsItemObj.remark = et_remark.getText()
								.toString().trim();
					}
				}
				addEthicalsItemObjs.add(addEthicalsItemObj);
			}
			// The row list is attached to the page item, and the page item is appended. Pages
			// therefore appear in the request in tab order.
			prescriptionInputItemObj.medici_key = addEthicalsItemObjs;
			prescriptionInputItemObjs.add(prescriptionInputItemObj);
		}
		prescriptionInputObj.prescript = prescriptionInputItemObjs;
		return true;
	}

	/**
	 * 初始化titlebar
	 */
	private void initTitlebar() {
		// Back simply finishes the activity. Confirm opens a three-button dialog: add a Chinese
		// page, add a western page, or go on to the address step.
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onBackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrescriptionInputActivity.this.finish();
			}
		};
		View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(PrescriptionInputActivity.this)
						.inflate(R.layout.custom_dialog, null);
				// This local dialog is separate from the dialog field, which the address chooser
				// uses.
				final Dialog dialog = new Dialog(PrescriptionInputActivity.this,
						R.style.MyDialog);
				Button btnChooseMedicine = (Button) view
						.findViewById(R.id.btn_choose_add_medicine);
				Button btnWesternMedicine = (Button) view
						.findViewById(R.id.btn_western_medicine);
				Button btnTheNext = (Button) view
						.findViewById(R.id.btn_the_next);
				dialog.setContentView(view);
				btnChooseMedicine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The limit counts titles, so with five pages already present the toast is
						// shown and nothing is added. The dialog is cancelled in both branches.
						if (fragmentTitle.size() < 5) {
							addPrescription(0);
							dialog.cancel();
						} else {
							Tools.showKMToast(PrescriptionInputActivity.this,
									"只能添加5张处方单!");
							dialog.cancel();
						}

					}
				});
				btnWesternMedicine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (fragmentTitle.size() < 5) {
							addPrescription(1);
							dialog.cancel();
						} else {
							Tools.showKMToast(PrescriptionInputActivity.this,
									"只能添加5张处方单!");
							dialog.cancel();
						}

					}
				});
				btnTheNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 输入信息无误再显示地址列表
						if (checkListInput()) {
							showAddressChoose();
						}
						dialog.cancel();
					}
				});
				dialog.show();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.prescription_input,
				R.string.the_next, onBackClickListener, onConfirmClickListener);
	}

	/**
	 * 初始化输入信息(自动填充个人信息)
	 */
	private void initInputData(View llInput, PrescriptionDetailsObj prescription) {
		// Sets up one page's patient and doctor fields. A new page is prefilled from the user's
		// saved profile in shared preferences. An edited page is filled from the saved
		// PrescriptionDetailsObj, where 1 means checked for each flag. Checkbox listeners are
		// attached after the prefill.
		EditText etInputPersonName = (EditText) llInput
				.findViewById(R.id.etInputPersonName);
		final Spinner spInputSex = (Spinner) llInput
				.findViewById(R.id.spInputSex);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style, getResources().getStringArray(
						R.array.array_sex));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spInputSex.setAdapter(adapter);

		EditText etInputAge = (EditText) llInput.findViewById(R.id.etInputAge);
		EditText etInputPhone = (EditText) llInput
				.findViewById(R.id.etInputPhone);

		final CheckBox cbNeedinvoice = (CheckBox) llInput
				.findViewById(R.id.cbNeedinvoice);
		final EditText etInvoiceText = (EditText) llInput
				.findViewById(R.id.etInvoiceText);

		final CheckBox cbNeedecoction = (CheckBox) llInput
				.findViewById(R.id.cbNeedecoction);
		final EditText etNeedecoctionNum = (EditText) llInput
				.findViewById(R.id.etNeedecoctionNum);

		if (prescription == null) {
			etInputPersonName.setText(Tools.getKMSharePrefer_String(this,
					"share_real_name"));
			spInputSex.setSelection(Tools.getSexPosition(this,
					Tools.getKMSharePrefer_String(this, "share_gender")));
			etInputAge.setText(Tools.getAgeString(this));
			etInputPhone.setText(Tools.getKMSharePrefer_String(this,
					"share_tel"));
		} else {
			etInputPersonName.setText(prescription.getUsername());
			spInputSex.setSelection(Tools.getSexPosition(this,
					String.valueOf(prescription.getGender())));
			etInputAge.setText(prescription.getAge());
			etInputPhone.setText(prescription.getTel());
			// Hidden fields are made visible here by hand because the listeners that normally do
			// it are not attached yet.
			cbNeedinvoice.setChecked(prescription.getIs_invoice() == 1);
			if (cbNeedinvoice.isChecked()) {
				etInvoiceText.setVisibility(View.VISIBLE);
				etInvoiceText.setText(prescription.getLook_up());
			}
			cbNeedecoction.setChecked(prescription.getIs_suffering() == 1);
			if (cbNeedecoction.isChecked()) {
				etNeedecoctionNum.setVisibility(View.VISIBLE);
				// A stored decoction count of 0 leaves the field empty instead of showing "0".
				if (prescription.getSuffering_num() != 0) {
					etNeedecoctionNum.setText(prescription.getSuffering_num()
							+ "");
				}
			}
			CheckBox cbInputIsPregnant = (CheckBox) llInput
					.findViewById(R.id.cbInputIsPregnant);
			cbInputIsPregnant.setChecked(prescription.getIs_pregnant() == 1);

			CheckBox cb_input_Within = (CheckBox) llInput
					.findViewById(R.id.cb_input_Within);
			cb_input_Within.setChecked(prescription.getIs_within() == 1);

			EditText etInputDoctorName = (EditText) llInput
					.findViewById(R.id.etInputDoctorName);
			etInputDoctorName.setText(prescription.getDoctor());
			EditText etInputDoctorPhone = (EditText) llInput
					.findViewById(R.id.etInputDoctorPhone);
			etInputDoctorPhone.setText(prescription.getDoctor_tel());
			EditText etInputDoctorUnit = (EditText) llInput
					.findViewById(R.id.etInputDoctorUnit);
			etInputDoctorUnit.setText(prescription.getDoctor_sub_units());
		}
		// 设置CheckBox和EditText的联动
		cbNeedinvoice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The listener is attached only after the prefill above, so those
						// setChecked calls neither clear the restored invoice title nor show the
						// toast. Checking the box later always starts with an empty title, while
						// unchecking only hides it and keeps its text.
						if (isChecked) {
							etInvoiceText.setVisibility(View.VISIBLE);
							etInvoiceText.setText("");
							Tools.showKMToast(PrescriptionInputActivity.this,
									R.string.invoice_toast);
						} else {
							etInvoiceText.setVisibility(View.INVISIBLE);
						}
					}
				});
		cbNeedecoction
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same pattern applies to the decoction count: checking clears and
						// shows the field, and unchecking only hides it, so old text can remain
						// and is still read by the dose comparison in checkListInput.
						if (isChecked) {
							etNeedecoctionNum.setText("");
							etNeedecoctionNum.setVisibility(View.VISIBLE);
						} else {
							etNeedecoctionNum.setVisibility(View.INVISIBLE);
						}
					}
				});
		final CheckBox cbInputIsPregnant = (CheckBox) llInput
				.findViewById(R.id.cbInputIsPregnant);
		spInputSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Spinner position 0 unchecks and disables the pregnancy box. Any other position
				// enables it again without checking it.
				if (position == 0) {
					cbInputIsPregnant.setChecked(false);
					Tools.setWidgetIsEnable(cbInputIsPregnant, false);
				} else {
					Tools.setWidgetIsEnable(cbInputIsPregnant, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Local medicine database shared by every page. Both init methods and each name field's
	 * focus-loss handler assign a new opened instance, and onDestroy closes the one held last.
	 */
	private DB db;
	/**
	 * Autocomplete keys for Chinese medicine names, loaded with the "0" argument. The western
	 * lists below are loaded with "1".
	 */
	private List<String> autoHanZiInfo;
	private List<String> autoPinYinInfo;
	private List<String> test;
	/**
	 * Text of the last chosen or blurred Chinese name. positionName2 does the same for western
	 * names, which use the raw "a|b|c|d" suggestion text.
	 */
	private String positionName1 = "";
	private String positionName2 = "";

	private void initChineseMedicinalInfoDB() {
		db = new DB(this);
		db.open();
		autoPinYinInfo = db.queryPinYinKey(this, "0");
		autoHanZiInfo = db.queryHanZiKey(this, "0");
	}

	private List<String> autoXiyaoPinYinInfo;
	private List<String> autoXiyaoHanZiInfo;

	private void initWesternMedicinalInfoDB() {
		db = new DB(this);
		db.open();
		autoXiyaoPinYinInfo = db.queryPinYinKey(this, "1");
		autoXiyaoHanZiInfo = db.queryHanZiKey(this, "1");
	}

	/**
	 * 添加药品列表
	 * @param llAddItemEthicals
	 * @param isMedicine
	 * @param mediciKey 如果是新增则为null,否则为修改的数据
	 * @param item 如果是新增则为-1,否则为对应的标签页
	 */
	private void addMedicine(final LinearLayout llAddItemEthicals,
			int isMedicine, final PrescriptionDetailsObj.MediciKey mediciKey,
			final int item) {
		// nextViewId starts at 1000 and only ever grows, across all pages and both medicine kinds.
		nextViewId++;
		// One row layout contains both kinds of row. The kind that is not wanted is removed, so
		// tag and id lookups later find only one set of fields.
		final LinearLayout llItemEthicals = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.prescription_list,null);
		LinearLayout viewChinese = (LinearLayout) llItemEthicals
				.findViewById(R.id.inc_chinese);
		LinearLayout viewWestern = (LinearLayout) llItemEthicals
				.findViewById(R.id.inc_western);
		
		if (isMedicine == 0) {
			viewChinese.setVisibility(View.VISIBLE);
			llItemEthicals.removeView(viewWestern);
			final AutoCompleteTextView autoEthicalsName = (AutoCompleteTextView) llItemEthicals
					.findViewById(R.id.etEthicalsName);
			// Keeps the layout id of the name field. The touch listener restores it, and losing
			// focus replaces it with nextViewId again.
			Ethicalsnameid1 = autoEthicalsName.getId();
			final TextView tvInputEthicalsUnit = (TextView) llItemEthicals
					.findViewById(R.id.tvInputEthicalsUnit);
			final ImageView ivDeleteEthicals = (ImageView) llItemEthicals
					.findViewById(R.id.ivDeleteEthicals);
			final EditText etInputEthicalsNu = (EditText) llItemEthicals
					.findViewById(R.id.etInputEthicalsNumber);
			Spinner spInputEthicalsUse1 = (Spinner) llItemEthicals
					.findViewById(R.id.spInputEthicalsUse);
			// The adapter gets the Hanzi and Pinyin key lists. How it filters and what text it
			// gives back are decided inside MedicinalInfoAdapter.
			MedicinalInfoAdapter<String> infoAdapter1 = new MedicinalInfoAdapter<String>(
					this, R.layout.auto_complete_item, autoHanZiInfo,
					autoPinYinInfo);

			autoEthicalsName.setAdapter(infoAdapter1);

			if(mediciKey != null){
				EditText etInputEthicalsNum = (EditText) llItemEthicals
						.findViewById(R.id.etInputEthicalsNumber);
				Spinner spInputEthicals = (Spinner) llItemEthicals
						.findViewById(R.id.spInputEthicalsUse);
				// Restores a saved row. The usage text is mapped to spinner positions 1 to 7, and
				// any other text selects 0, so these positions must match the order of the usage
				// spinner's entries.
				autoEthicalsName.setText(mediciKey.getMedicines());
				tvInputEthicalsUnit.setText(mediciKey.getUnit());
				if (mediciKey.getDose() == null) {
					etInputEthicalsNum.setText("");
				} else {
					etInputEthicalsNum.setText(mediciKey.getDose().toString());
				}
				String usage = mediciKey.getM_usage();
				if (usage.equals("先煎")) {
					spInputEthicals.setSelection(1);
				} else if (usage.equals("后下")) {
					spInputEthicals.setSelection(2);
				} else if (usage.equals("包煎")) {
					spInputEthicals.setSelection(3);
				} else if (usage.equals("另煎(炖)")) {
					spInputEthicals.setSelection(4);
				} else if (usage.equals("烊化")) {
					spInputEthicals.setSelection(5);
				} else if (usage.equals("冲服")) {
					spInputEthicals.setSelection(6);
				} else if (usage.equals("焗服")) {
					spInputEthicals.setSelection(7);
				} else {
					spInputEthicals.setSelection(0);
				}
			}
			ivDeleteEthicals.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A page must keep at least one row, so deleting the last one only shows a
					// toast.
					if (llAddItemEthicals.getChildCount() > 1 ) {
							
							// The tag is read at click time, so it reflects any renumbering done
							// by earlier deletes. For example, with rows 1–4, deleting row 2
							// visits children 2 and 3, which hold rows 3 and 4, and retags them as
							// 2 and 3. The page number comes from the pager's current item, which
							// assumes the click came from the visible page.
							String tag = (String) ivDeleteEthicals.getTag();
							int rowCount = llAddItemEthicals.getChildCount();
							int itemcurrent = pager.getCurrentItem();
							
							// Delete-icon tags read "tabNch_R_1", so the text from index 7 up to
							// the last "_" is the row number R: "tab2ch_12_1" gives 12. Rows after
							// it are renumbered from this index before the row itself is removed.
							String rowText = tag.substring(7, tag.lastIndexOf("_"));
							int deletedRow = Integer.parseInt(rowText);
						
						// 重新编号被删除项之后各行控件的tag
						for (int p = deletedRow ; p < rowCount; p++) {
							
								LinearLayout row = (LinearLayout)llAddItemEthicals.getChildAt(p);
								ImageView ivDeleteEthicalst = (ImageView) row.findViewWithTag("tab"+(itemcurrent + 1)+"ch_"+(p+1)+"_1");;
								AutoCompleteTextView autoEthicalsNamet = (AutoCompleteTextView)row.findViewWithTag("tab"+(itemcurrent + 1)+"ch_"+(p+1)+"_2");;
								EditText etInputEthicalsNut = (EditText) row.findViewWithTag("tab"+(itemcurrent + 1)+"ch_"+(p+1)+"_3");;
								TextView tvInputEthicalsUnitt = (TextView) row.findViewWithTag("tab"+(itemcurrent + 1)+"ch_"+(p+1)+"_4");;
								Spinner spInputEthicalsUse1t = (Spinner) row.findViewWithTag("tab"+(itemcurrent + 1)+"ch_"+(p+1)+"_5");;
								if(itemcurrent == 0){
									ivDeleteEthicalst.setTag("tab1ch_"+p+"_1");
									autoEthicalsNamet.setTag("tab1ch_"+p+"_2");
									etInputEthicalsNut.setTag("tab1ch_"+p+"_3");
									tvInputEthicalsUnitt.setTag("tab1ch_"+p+"_4");
									spInputEthicalsUse1t.setTag("tab1ch_"+p+"_5");
								}else if(itemcurrent == 1){
									ivDeleteEthicalst.setTag("tab2ch_"+p+"_1");
									autoEthicalsNamet.setTag("tab2ch_"+p+"_2");
									etInputEthicalsNut.setTag("tab2ch_"+p+"_3");
									tvInputEthicalsUnitt.setTag("tab2ch_"+p+"_4");
									spInputEthicalsUse1t.setTag("tab2ch_"+p+"_5");
								}else if(itemcurrent == 2){
									ivDeleteEthicalst.setTag("tab3ch_"+p+"_1");
									autoEthicalsNamet.setTag("tab3ch_"+p+"_2");
									etInputEthicalsNut.setTag("tab3ch_"+p+"_3");
									tvInputEthicalsUnitt.setTag("tab3ch_"+p+"_4");
									spInputEthicalsUse1t.setTag("tab3ch_"+p+"_5");
								}else if(itemcurrent == 3){
									ivDeleteEthicalst.setTag("tab4ch_"+p+"_1");
									autoEthicalsNamet.setTag("tab4ch_"+p+"_2");
									etInputEthicalsNut.setTag("tab4ch_"+p+"_3");
									tvInputEthicalsUnitt.setTag("tab4ch_"+p+"_4");
									spInputEthicalsUse1t.setTag("tab4ch_"+p+"_5");
								}else if(itemcurrent == 4){
									ivDeleteEthicalst.setTag("tab5ch_"+p+"_1");
									autoEthicalsNamet.setTag("tab5ch_"+p+"_2");
									etInputEthicalsNut.setTag("tab5ch_"+p+"_3");
									tvInputEthicalsUnitt.setTag("tab5ch_"+p+"_4");
									spInputEthicalsUse1t.setTag("tab5ch_"+p+"_5");
								}
							}
							
							llAddItemEthicals.removeView(llItemEthicals);
						} else {
							Tools.showKMToast(PrescriptionInputActivity.this, R.string.toast_atleastone_ethicals);
					}
				}
			});

			autoEthicalsName
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// 获取Item
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Picking a suggestion looks up the medicine by the chosen text and
							// fills the unit. A status of 1 clears the name and shows an
							// out-of-stock toast; any other status moves focus to the dose field.
							positionName1 = autoEthicalsName.getText()
									.toString();
							List<String> temp = new ArrayList<String>();
							temp.add(positionName1);
							MedicinaAliasInfo medicinaInfo = db
									.getMedicinalInfoBySelect(temp);
							tvInputEthicalsUnit.setText(medicinaInfo.getUnit());
							if (medicinaInfo.getStatus() == 1) {
								autoEthicalsName.setText("");
								Tools.showKMToast(PrescriptionInputActivity.this, "该药品暂时缺货!");
							}else{
								etInputEthicalsNu.setFocusableInTouchMode(true);
								etInputEthicalsNu.requestFocus();
							}
						}
					});

			autoEthicalsName
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// On focus loss the field's id becomes the current nextViewId without
							// advancing the counter, and non-empty text must pass db.Matching or
							// it is cleared with a toast. Empty text skips the check.
							if (!hasFocus) {
								autoEthicalsName.setId(nextViewId);
								db = new DB(PrescriptionInputActivity.this);
								db.open();
								positionName1 = autoEthicalsName.getText()
										.toString();
								if (!StringUtils.isEmpty(positionName1
										.toString())
										&& autoEthicalsName.getText() != null) {
									boolean result = db.Matching(positionName1
											.toString());
									if (!result) {
										autoEthicalsName.setText("");
										Tools.showKMToast(PrescriptionInputActivity.this, R.string.toast_onlyinput);
									}
								}
							}
						}

					});
			autoEthicalsName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			autoEthicalsName.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Returns false so the touch still reaches the view's own handling, such as
					// focus and the cursor, after the id has been restored.
					autoEthicalsName.setId(Ethicalsnameid1);

					return false;
				}

			});
			
			// Pages built from saved orders pass their own index. Blank rows use the pager's
			// current item, so a row added with the add button is tagged for the page on screen.
			int current; 
			if(item == -1){
				 current = pager.getCurrentItem();
			}else{
				 current = item;
			}
			// Every view in the row gets a fresh id from the shared nextViewId counter, so rows
			// inflated from the same layout do not share ids inside one page.
			if(current == 0){
				autoEthicalsName.setId(nextViewId++);
				tvInputEthicalsUnit.setId(nextViewId++);
				ivDeleteEthicals.setId(nextViewId++);
				etInputEthicalsNu.setId(nextViewId++);
				spInputEthicalsUse1.setId(nextViewId++);
				// The row is numbered before it is added, so with two rows already present the new
				// row is 3 and gets tags such as "tab1ch_3_2" on the first page. A page index
				// above 4 falls through every branch and leaves the row untagged.
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals.setTag("tab1ch_"+i+"_1");
				autoEthicalsName.setTag("tab1ch_"+i+"_2");
				etInputEthicalsNu.setTag("tab1ch_"+i+"_3");
				tvInputEthicalsUnit.setTag("tab1ch_"+i+"_4");
				spInputEthicalsUse1.setTag("tab1ch_"+i+"_5");
			}else if(current == 1){
				autoEthicalsName.setId(nextViewId++);
				tvInputEthicalsUnit.setId(nextViewId++);
				ivDeleteEthicals.setId(nextViewId++);
				etInputEthicalsNu.setId(nextViewId++);
				spInputEthicalsUse1.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals.setTag("tab2ch_"+i+"_1");
				autoEthicalsName.setTag("tab2ch_"+i+"_2");
				etInputEthicalsNu.setTag("tab2ch_"+i+"_3");
				tvInputEthicalsUnit.setTag("tab2ch_"+i+"_4");
				spInputEthicalsUse1.setTag("tab2ch_"+i+"_5");
			}else if(current == 2){
				autoEthicalsName.setId(nextViewId++);
				tvInputEthicalsUnit.setId(nextViewId++);
				ivDeleteEthicals.setId(nextViewId++);
				etInputEthicalsNu.setId(nextViewId++);
				spInputEthicalsUse1.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals.setTag("tab3ch_"+i+"_1");
				autoEthicalsName.setTag("tab3ch_"+i+"_2");
				etInputEthicalsNu.setTag("tab3ch_"+i+"_3");
				tvInputEthicalsUnit.setTag("tab3ch_"+i+"_4");
				spInputEthicalsUse1.setTag("tab3ch_"+i+"_5");
			}else if(current == 3){
				autoEthicalsName.setId(nextViewId++);
				tvInputEthicalsUnit.setId(nextViewId++);
				ivDeleteEthicals.setId(nextViewId++);
				etInputEthicalsNu.setId(nextViewId++);
				spInputEthicalsUse1.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals.setTag("tab4ch_"+i+"_1");
				autoEthicalsName.setTag("tab4ch_"+i+"_2");
				etInputEthicalsNu.setTag("tab4ch_"+i+"_3");
				tvInputEthicalsUnit.setTag("tab4ch_"+i+"_4");
				spInputEthicalsUse1.setTag("tab4ch_"+i+"_5");
			}else if(current == 4){
				autoEthicalsName.setId(nextViewId++);
				tvInputEthicalsUnit.setId(nextViewId++);
				ivDeleteEthicals.setId(nextViewId++);
				etInputEthicalsNu.setId(nextViewId++);
				spInputEthicalsUse1.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals.setTag("tab5ch_"+i+"_1");
				autoEthicalsName.setTag("tab5ch_"+i+"_2");
				etInputEthicalsNu.setTag("tab5ch_"+i+"_3");
				tvInputEthicalsUnit.setTag("tab5ch_"+i+"_4");
				spInputEthicalsUse1.setTag("tab5ch_"+i+"_5");
			}
		} else if (isMedicine == 1) {
			viewWestern.setVisibility(View.VISIBLE);
			llItemEthicals.removeView(viewChinese);
			final ImageView ivDeleteEthicals2 = (ImageView) llItemEthicals
					.findViewById(R.id.ivDeleteEthicals2);
			final TextView tvInputEthicalsUnit2 = (TextView) llItemEthicals
					.findViewById(R.id.tvInputEthicalsUnit2);
			final TextView tvInputEthicalsNum = (TextView) llItemEthicals
					.findViewById(R.id.tvInputEthicalsNum);
			final EditText etEditTextNumber2 = (EditText) llItemEthicals
					.findViewById(R.id.etInputEthicalsNumber2);
			final EditText etEditTextGg = (EditText) llItemEthicals
					.findViewById(R.id.etInputgg2);
			final EditText etEditTextRemark = (EditText) llItemEthicals
					.findViewById(R.id.et_remark);
			final EditText etEditTextUse2 = (EditText) llItemEthicals
					.findViewById(R.id.spInputEthicalsUse2);
			final AutoCompleteTextView autoEthicalsName2 = (AutoCompleteTextView) llItemEthicals
					.findViewById(R.id.etEthicalsName2);
			// Keeps the layout id of the western name field so the touch listener can restore it.
			Ethicalsnameid2 = autoEthicalsName2.getId();
			if (mediciKey != null) {
				// Restores a saved western row: usage, remark, spec, unit and goods number are
				// plain text, unlike the usage spinner used for Chinese rows.
				autoEthicalsName2.setText(mediciKey.getMedicines());
				if (mediciKey.getDose() == null) {
					etEditTextNumber2.setText("");
				} else {
					etEditTextNumber2.setText(mediciKey.getDose().toString());
				}
				etEditTextUse2.setText(mediciKey.getM_usage());
				etEditTextRemark.setText(mediciKey.getRemark());
				etEditTextGg.setText(mediciKey.getGoods_norms());
				tvInputEthicalsUnit2.setText(mediciKey.getUnit());
				tvInputEthicalsNum.setText(mediciKey.getGoods_num());
			}
			MedicinalInfoAdapter infoAdapter2 = new MedicinalInfoAdapter<String>(
					this, R.layout.auto_complete_item, autoXiyaoHanZiInfo,
					autoXiyaoPinYinInfo);
			autoEthicalsName2.setAdapter(infoAdapter2);

			
			ivDeleteEthicals2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same deletion rule and renumbering as Chinese rows, but across all eight
					// tagged fields of each later row.
					if (llAddItemEthicals.getChildCount() > 1 ) {
						
						String tag = (String) ivDeleteEthicals2.getTag();
						int rowCount = llAddItemEthicals.getChildCount();
						int itemcurrent = pager.getCurrentItem();
						
						// Western tags read "tabNwes_R_1", one character longer than the Chinese
						// form, so the row number starts at index 8: "tab1wes_14_1" gives 14.
						String rowText = tag.substring(8, tag.lastIndexOf("_"));
						int deletedRow = Integer.parseInt(rowText);
					
						// 重新编号被删除项之后各行控件的tag
						for (int p = deletedRow ; p < rowCount; p++) {
						
							LinearLayout row = (LinearLayout)llAddItemEthicals.getChildAt(p);
							ImageView ivDeleteEthicals2t = (ImageView)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_1");;
							AutoCompleteTextView autoEthicalsName2t = (AutoCompleteTextView)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_2");;
							EditText etEditTextNumber2t = (EditText)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_3");;
							TextView tvInputEthicalsUnit2t = (TextView)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_4");;
							EditText etEditTextUse2t = (EditText)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_5");;
							EditText etEditTextRemarkt = (EditText)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_6");;
							EditText etEditTextGgt = (EditText)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_7");;
							TextView tvInputEthicalsnum = (TextView)row.findViewWithTag("tab"+(itemcurrent + 1)+"wes_"+(p+1)+"_8");;
							if(itemcurrent == 0){
								
								ivDeleteEthicals2t.setTag("tab1wes_"+p+"_1");
								autoEthicalsName2t.setTag("tab1wes_"+p+"_2");
								etEditTextNumber2t.setTag("tab1wes_"+p+"_3");
								tvInputEthicalsUnit2t.setTag("tab1wes_"+p+"_4");
								etEditTextUse2t.setTag("tab1wes_"+p+"_5");
								etEditTextRemarkt.setTag("tab1wes_"+p+"_6");
								etEditTextGgt.setTag("tab1wes_"+p+"_7");
								tvInputEthicalsnum.setTag("tab1wes_"+p+"_8");
								
							}else if(itemcurrent == 1){
								ivDeleteEthicals2t.setTag("tab2wes_"+p+"_1");
								autoEthicalsName2t.setTag("tab2wes_"+p+"_2");
								etEditTextNumber2t.setTag("tab2wes_"+p+"_3");
								tvInputEthicalsUnit2t.setTag("tab2wes_"+p+"_4");
								etEditTextUse2t.setTag("tab2wes_"+p+"_5");
								etEditTextRemarkt.setTag("tab2wes_"+p+"_6");
								etEditTextGgt.setTag("tab2wes_"+p+"_7");
								tvInputEthicalsnum.setTag("tab2wes_"+p+"_8");
							}else if(itemcurrent == 2){
								ivDeleteEthicals2t.setTag("tab3wes_"+p+"_1");
								autoEthicalsName2t.setTag("tab3wes_"+p+"_2");
								etEditTextNumber2t.setTag("tab3wes_"+p+"_3");
								tvInputEthicalsUnit2t.setTag("tab3wes_"+p+"_4");
								etEditTextUse2t.setTag("tab3wes_"+p+"_5");
								etEditTextRemarkt.setTag("tab3wes_"+p+"_6");
								etEditTextGgt.setTag("tab3wes_"+p+"_7");
								tvInputEthicalsnum.setTag("tab3wes_"+p+"_8");
							}else if(itemcurrent == 3){
								ivDeleteEthicals2t.setTag("tab4wes_"+p+"_1");
								autoEthicalsName2t.setTag("tab4wes_"+p+"_2");
								etEditTextNumber2t.setTag("tab4wes_"+p+"_3");
								tvInputEthicalsUnit2t.setTag("tab4wes_"+p+"_4");
								etEditTextUse2t.setTag("tab4wes_"+p+"_5");
								etEditTextRemarkt.setTag("tab4wes_"+p+"_6");
								etEditTextGgt.setTag("tab4wes_"+p+"_7");
								tvInputEthicalsnum.setTag("tab4wes_"+p+"_8");
							}else if(itemcurrent == 4){
								ivDeleteEthicals2t.setTag("tab5wes_"+p+"_1");
								autoEthicalsName2t.setTag("tab5wes_"+p+"_2");
								etEditTextNumber2t.setTag("tab5wes_"+p+"_3");
								tvInputEthicalsUnit2t.setTag("tab5wes_"+p+"_4");
								etEditTextUse2t.setTag("tab5wes_"+p+"_5");
								etEditTextRemarkt.setTag("tab5wes_"+p+"_6");
								etEditTextGgt.setTag("tab5wes_"+p+"_7");
								tvInputEthicalsnum.setTag("tab5wes_"+p+"_8");
							}
						}
						
						llAddItemEthicals.removeView(llItemEthicals);
					} else {
						Tools.showKMToast(PrescriptionInputActivity.this, R.string.toast_atleastone_ethicals);
				}
			}
			});

			autoEthicalsName2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// 选中项格式: 名称|单位|规格|其余
							positionName2 = autoEthicalsName2.getText()
									.toString();
							// The suggestion text is cut at its first three '|' marks. For
							// "name|box|10mg|rest", the field shows "name", the unit gets "box"
							// and the spec gets "10mg". All four trimmed parts are then passed to
							// getMedicinalInfoBySelect.
							int j = positionName2.indexOf("|");
							autoEthicalsName2.setText(positionName2.substring(
									0, j));

							int i;
							int k;
							i = positionName2.indexOf("|", j + 1);
							tvInputEthicalsUnit2.setText(positionName2
									.substring(j + 1, i).toString().trim());

							k = positionName2.indexOf("|", i + 1);
							etEditTextGg.setText(positionName2.substring(i + 1, k)
									.toString().trim());

							List<String> temp = new ArrayList<String>();
							temp.add(positionName2.substring(0, j).toString()
									.trim());
							temp.add(positionName2.substring(j + 1, i)
									.toString().trim());
							temp.add(positionName2.substring(i + 1, k)
									.toString().trim());
							temp.add(positionName2.substring(k + 1).toString()
									.trim());
							MedicinaAliasInfo medicinaInfo = db
									.getMedicinalInfoBySelect(temp);

							// The goods number is stored in a text view that ends up GONE in both
							// branches. checkListInput and getTempPrescription read it back as
							// field 8, and with no goods number it is set empty.
							if (medicinaInfo.getGoods_num() == null) {
								tvInputEthicalsNum.setVisibility(View.VISIBLE);
								tvInputEthicalsNum.setText("");
								tvInputEthicalsNum.setVisibility(View.GONE);
							} else {
								tvInputEthicalsNum.setVisibility(View.VISIBLE);
								tvInputEthicalsNum.setText(medicinaInfo.getGoods_num()
										.toString().trim());
								tvInputEthicalsNum.setVisibility(View.GONE);
							}
							// As with Chinese rows, a status of 1 clears the name and reports the
							// item out of stock. Otherwise focus moves to the quantity field.
							if (medicinaInfo.getStatus() == 1) {
								autoEthicalsName2.setText("");
								Tools.showKMToast(PrescriptionInputActivity.this, "该药品暂时缺货!");
							}else{
								etEditTextNumber2.setFocusableInTouchMode(true);
								etEditTextNumber2.requestFocus();
							}
						}
					});

			autoEthicalsName2
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								// Unlike the Chinese handler, this one advances nextViewId when it
								// assigns the new id.
								autoEthicalsName2.setId(nextViewId++);
								db = new DB(PrescriptionInputActivity.this);
								db.open();
								positionName2 = autoEthicalsName2.getText()
										.toString();
								if (!StringUtils.isEmpty(positionName2
										.toString())) {
									boolean result = db.Matching(positionName2
											.toString());
									if (!result) {
										autoEthicalsName2.setText("");
										Tools.showKMToast(PrescriptionInputActivity.this, R.string.toast_onlyinput);
									}
								}
							}
						}

					});
			autoEthicalsName2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Restores the id saved from the most recently inflated western row, which may
					// belong to another row.
					autoEthicalsName2.setId(Ethicalsnameid2);
					return false;
				}
			});
			
			int current; 
			if(item == -1){
				 current = pager.getCurrentItem();
			}else{
				current = item;
			}
			// Each branch gives all eight views distinct ids from the counter. The third page
			// assigns them in a different order, which changes only which view gets which number.
			if(current == 0){
				ivDeleteEthicals2.setId(nextViewId++);
				autoEthicalsName2.setId(nextViewId++);
				etEditTextNumber2.setId(nextViewId++);
				tvInputEthicalsUnit2.setId(nextViewId++);
				etEditTextRemark.setId(nextViewId++);
				etEditTextGg.setId(nextViewId++);
				etEditTextUse2.setId(nextViewId++);
				tvInputEthicalsNum.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals2.setTag("tab1wes_"+i+"_1");
				autoEthicalsName2.setTag("tab1wes_"+i+"_2");
				etEditTextNumber2.setTag("tab1wes_"+i+"_3");
				tvInputEthicalsUnit2.setTag("tab1wes_"+i+"_4");
				etEditTextUse2.setTag("tab1wes_"+i+"_5");
				etEditTextRemark.setTag("tab1wes_"+i+"_6");
				etEditTextGg.setTag("tab1wes_"+i+"_7");
				tvInputEthicalsNum.setTag("tab1wes_"+i+"_8");
			}else if(current == 1){
				ivDeleteEthicals2.setId(nextViewId++);
				autoEthicalsName2.setId(nextViewId++);
				etEditTextNumber2.setId(nextViewId++);
				tvInputEthicalsUnit2.setId(nextViewId++);
				etEditTextRemark.setId(nextViewId++);
				etEditTextGg.setId(nextViewId++);
				etEditTextUse2.setId(nextViewId++);
				tvInputEthicalsNum.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals2.setTag("tab2wes_"+i+"_1");
				autoEthicalsName2.setTag("tab2wes_"+i+"_2");
				etEditTextNumber2.setTag("tab2wes_"+i+"_3");
				tvInputEthicalsUnit2.setTag("tab2wes_"+i+"_4");
				etEditTextUse2.setTag("tab2wes_"+i+"_5");
				etEditTextRemark.setTag("tab2wes_"+i+"_6");
				etEditTextGg.setTag("tab2wes_"+i+"_7");
				tvInputEthicalsNum.setTag("tab2wes_"+i+"_8");
			}else if(current == 2){
				ivDeleteEthicals2.setId(nextViewId++);
				autoEthicalsName2.setId(nextViewId++);
				etEditTextNumber2.setId(nextViewId++);
				tvInputEthicalsUnit2.setId(nextViewId++);
				tvInputEthicalsNum.setId(nextViewId++);
				etEditTextRemark.setId(nextViewId++);
				etEditTextGg.setId(nextViewId++);
				etEditTextUse2.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals2.setTag("tab3wes_"+i+"_1");
				autoEthicalsName2.setTag("tab3wes_"+i+"_2");
				etEditTextNumber2.setTag("tab3wes_"+i+"_3");
				tvInputEthicalsUnit2.setTag("tab3wes_"+i+"_4");
				etEditTextUse2.setTag("tab3wes_"+i+"_5");
				etEditTextRemark.setTag("tab3wes_"+i+"_6");
				etEditTextGg.setTag("tab3wes_"+i+"_7");
				tvInputEthicalsNum.setTag("tab3wes_"+i+"_8");
			}else if(current == 3){
				ivDeleteEthicals2.setId(nextViewId++);
				autoEthicalsName2.setId(nextViewId++);
				etEditTextNumber2.setId(nextViewId++);
				tvInputEthicalsUnit2.setId(nextViewId++);
				etEditTextRemark.setId(nextViewId++);
				etEditTextGg.setId(nextViewId++);
				etEditTextUse2.setId(nextViewId++);
				tvInputEthicalsNum.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals2.setTag("tab4wes_"+i+"_1");
				autoEthicalsName2.setTag("tab4wes_"+i+"_2");
				etEditTextNumber2.setTag("tab4wes_"+i+"_3");
				tvInputEthicalsUnit2.setTag("tab4wes_"+i+"_4");
				etEditTextUse2.setTag("tab4wes_"+i+"_5");
				etEditTextRemark.setTag("tab4wes_"+i+"_6");
				etEditTextGg.setTag("tab4wes_"+i+"_7");
				tvInputEthicalsNum.setTag("tab4wes_"+i+"_8");
			}else if(current == 4){
				ivDeleteEthicals2.setId(nextViewId++);
				autoEthicalsName2.setId(nextViewId++);
				etEditTextNumber2.setId(nextViewId++);
				tvInputEthicalsUnit2.setId(nextViewId++);
				etEditTextRemark.setId(nextViewId++);
				etEditTextGg.setId(nextViewId++);
				etEditTextUse2.setId(nextViewId++);
				tvInputEthicalsNum.setId(nextViewId++);
				int i = llAddItemEthicals.getChildCount() +1;
				ivDeleteEthicals2.setTag("tab5wes_"+i+"_1");
				autoEthicalsName2.setTag("tab5wes_"+i+"_2");
				etEditTextNumber2.setTag("tab5wes_"+i+"_3");
				tvInputEthicalsUnit2.setTag("tab5wes_"+i+"_4");
				etEditTextUse2.setTag("tab5wes_"+i+"_5");
				etEditTextRemark.setTag("tab5wes_"+i+"_6");
				etEditTextGg.setTag("tab5wes_"+i+"_7");
				tvInputEthicalsNum.setTag("tab5wes_"+i+"_8");
			}
			
		}

		// The row is added last, after its tags are built from the child count taken before the
		// add.
		llAddItemEthicals.addView(llItemEthicals);
	}
	/**
	 * Snapshots page i's current inputs without validating them into a PrescriptionDetailsObj, the
	 * same shape initInputData and addMedicine restore from, so the page can be rebuilt. Empty
	 * number fields are left unset. Gender is 0 when the spinner shows "女" and 1 otherwise, and a
	 * Chinese page gets type 0 whatever its cream-formula box shows.
	 */
	public PrescriptionDetailsObj getTempPrescription(int i){
		
		PrescriptionDetailsObj prescription = new PrescriptionDetailsObj();
		View llInputItemChild = prescriptionFragment.get(i).getView();
		if (llInputItemChild == null) {
			indicator.setCurrentItem(i);
			llInputItemChild = prescriptionFragment.get(i).getView();
		}
		EditText etInputPersonName = (EditText) llInputItemChild
				.findViewById(R.id.etInputPersonName);
		prescription.setUsername(etInputPersonName.getText().toString());

		Spinner spInputSex = (Spinner) llInputItemChild
				.findViewById(R.id.spInputSex);
		if(spInputSex.getSelectedItem().toString().equals("女")){
			prescription.setGender(0);
		}else{
			prescription.setGender(1);
		}
		
		EditText etInputAge = (EditText) llInputItemChild
				.findViewById(R.id.etInputAge);
		prescription.setAge(etInputAge.getText().toString());
		
		CheckBox cbInputIsPregnant = (CheckBox) llInputItemChild
				.findViewById(R.id.cbInputIsPregnant);
		if(cbInputIsPregnant.isChecked()){
			prescription.setIs_pregnant(1);
		}else{
			prescription.setIs_pregnant(0);
		}
		
		EditText etInputPhone = (EditText) llInputItemChild
				.findViewById(R.id.etInputPhone);
		prescription.setTel(etInputPhone.getText().toString());

		CheckBox cbInputWithin = (CheckBox) llInputItemChild
				.findViewById(R.id.cb_input_Within);
		if(cbInputWithin.isChecked()){
			prescription.setIs_within(1);
		}else{
			prescription.setIs_within(0);
		}
		
		CheckBox cbNeedinvoice = (CheckBox) llInputItemChild
				.findViewById(R.id.cbNeedinvoice);
		EditText etInvoiceText = (EditText) llInputItemChild
				.findViewById(R.id.etInvoiceText);
		if(cbNeedinvoice.isChecked()){
			prescription.setIs_invoice(1);
			prescription.setLook_up(etInvoiceText.getText().toString());
		}else{
			prescription.setIs_invoice(0);
		}
		

		CheckBox cbNeedecoction = (CheckBox) llInputItemChild
				.findViewById(R.id.cbNeedecoction);
		if(cbNeedecoction.isChecked()){
			prescription.setIs_suffering(1);
			EditText etNeedecoctionNum = (EditText) llInputItemChild
					.findViewById(R.id.etNeedecoctionNum);
			if (!etNeedecoctionNum.getText().toString().equals("")) {
				prescription.setSuffering_num(Integer.parseInt(etNeedecoctionNum
						.getText().toString()));
			}
		}else{
			prescription.setIs_suffering(0);
			prescription.setSuffering_num(0);
		}
		

		EditText etInputDoctorName = (EditText) llInputItemChild
				.findViewById(R.id.etInputDoctorName);
		prescription.setDoctor(etInputDoctorName.getText().toString());
		
		EditText etInputDoctorPhone = (EditText) llInputItemChild
				.findViewById(R.id.etInputDoctorPhone);
		prescription.setDoctor_tel(etInputDoctorPhone.getText().toString());
		EditText etInputDoctorUnit = (EditText) llInputItemChild
				.findViewById(R.id.etInputDoctorUnit);
		prescription.setDoctor_sub_units(etInputDoctorUnit.getText()
				.toString());

		LinearLayout linTitle = (LinearLayout) llInputItemChild
				.findViewById(R.id.lin_title);
		if (linTitle.getVisibility() == View.VISIBLE) {
			EditText etInputPreCount = (EditText) llInputItemChild
					.findViewById(R.id.etInputPreCount);
			if (!etInputPreCount.getText().toString().equals("")) {
				prescription.setAmount(Integer.parseInt(etInputPreCount.getText()
						.toString()));
			}
			prescription.setType(0);
			
		}else{
			prescription.setType(1);
			prescription.setAmount(1);
		}
		
		LinearLayout llAddItemEthicals = (LinearLayout) llInputItemChild
				.findViewById(R.id.llAddItemEthicals);
		List<PrescriptionDetailsObj.MediciKey> mediciKeys = new ArrayList<PrescriptionDetailsObj.MediciKey>();
		// Rows are found by the same page and row tags that checkListInput uses, so tags must be
		// consecutive here too.
		for (int j = 0; j < llAddItemEthicals.getChildCount(); j++) {
			PrescriptionDetailsObj pdo = new PrescriptionDetailsObj();
			PrescriptionDetailsObj.MediciKey mediciKey = pdo.new MediciKey();
			LinearLayout llItemEthicals = (LinearLayout) llAddItemEthicals
					.getChildAt(j);
			AutoCompleteTextView etInputEthicalsName1 = null;
			EditText etInputEthicalsNumber1 = null;
			TextView tvInputEthicalsUnit1 = null;
			Spinner spInputEthicalsUse1 = null;
			AutoCompleteTextView etInputEthicalsName2 = null;
			EditText etInputEthicalsNumber2 = null;
			TextView tvInputEthicalsUnit2 = null;
			EditText etInputEthicalsUse2 = null;
			EditText et_remark = null;
			EditText etInputgg = null;
			TextView tvInputEthicalsnum = null;
			if (linTitle.getVisibility() == View.VISIBLE) {
				etInputEthicalsName1 = (AutoCompleteTextView) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
								+ "_2");
				etInputEthicalsNumber1 = (EditText) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
								+ "_3");
				tvInputEthicalsUnit1 = (TextView) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
								+ "_4");
				spInputEthicalsUse1 = (Spinner) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "ch_" + (j + 1)
								+ "_5");
			} else {
				etInputEthicalsName2 = (AutoCompleteTextView) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
								+ "_2");
				etInputEthicalsNumber2 = (EditText) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
								+ "_3");
				tvInputEthicalsUnit2 = (TextView) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
								+ "_4");
				etInputEthicalsUse2 = (EditText) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
								+ "_5");
				et_remark = (EditText) llItemEthicals.findViewWithTag("tab"
						+ (i + 1) + "wes_" + (j + 1) + "_6");
				etInputgg = (EditText) llItemEthicals.findViewWithTag("tab"
						+ (i + 1) + "wes_" + (j + 1) + "_7");
				tvInputEthicalsnum = (TextView) llItemEthicals
						.findViewWithTag("tab" + (i + 1) + "wes_" + (j + 1)
								+ "_8");
			}
			if (linTitle.getVisibility() == View.VISIBLE) {
				
				mediciKey.setMedicines(etInputEthicalsName1.getText().toString());
				if (!etInputEthicalsNumber1.getText().toString().equals("")) {
					mediciKey.setDose(etInputEthicalsNumber1.getText()
							.toString());
				}
				mediciKey.setM_usage(spInputEthicalsUse1.getSelectedItem().toString());
				mediciKey.setUnit(tvInputEthicalsUnit1.getText().toString());
			} else {
				mediciKey.setMedicines(etInputEthicalsName2.getText().toString());
				mediciKey.setM_usage(etInputEthicalsUse2.getText().toString());
				if (!etInputEthicalsNumber2.getText().toString().equals("")) {
					mediciKey.setDose(etInputEthicalsNumber2.getText()
							.toString());
				}
				mediciKey.setRemark(et_remark.getText().toString());
				mediciKey.setGoods_norms(etInputgg.getText().toString());
				mediciKey.setUnit(tvInputEthicalsUnit2.getText().toString());
				mediciKey.setGoods_num(tvInputEthicalsnum.getText().toString());
				
			}
			mediciKeys.add(mediciKey);
		}
		prescription.setMedici_key(mediciKeys);
		
		return prescription;
	}
	/**
	 * One prescription page. It keeps the medicine kind (0 Chinese, 1 western), the saved details
	 * to restore (null for a blank page) and the page index used in row tags (-1 meaning the
	 * pager's current item). It is an inner class, so it reads and changes the activity's state
	 * directly.
	 */
	@SuppressLint("ValidFragment")
	class PrescriptionFragment extends Fragment {
		private int isMedicine;
		private View rootView;
		private PrescriptionDetailsObj prescriptionDetails;
		private int item;

		public PrescriptionFragment(int isMedicine,
				PrescriptionDetailsObj prescriptionDetails,int item) {
			this.isMedicine = isMedicine;
			this.prescriptionDetails = prescriptionDetails;
			this.item = item;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The root view is built only once and then cached, so moving away from a page and
			// back keeps its typed input and rows. On later calls the cached view is detached from
			// its old parent before being returned.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.item_addprescription_input
						, null);
				TableRow isCreamFormulaTr = (TableRow) rootView
						.findViewById(R.id.isCreamFormula);
				Button btnDelete = (Button) rootView
						.findViewById(R.id.btn_delete_this_prescription);
				TextView txtPrescrList = (TextView) rootView
						.findViewById(R.id.txt_prescription_list);
				LinearLayout linDoseSum = (LinearLayout) rootView
						.findViewById(R.id.lin_dose_sum);
				final LinearLayout llAddItemEthicals = (LinearLayout) rootView
						.findViewById(R.id.llAddItemEthicals);

				Button btnInputAddEthicals = (Button) rootView
						.findViewById(R.id.btnInputAddEthicals);
				LinearLayout linTitle = (LinearLayout) rootView
						.findViewById(R.id.lin_title);
				// Patient fields are filled before any rows are added. Rows can be added
				// afterwards in any order because they depend only on the row container.
				initInputData(rootView, prescriptionDetails);
				

				// Rows added with this button pass item -1, so they are tagged with the page the
				// pager is showing when clicked.
				btnInputAddEthicals.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isMedicine == 0) {
							addMedicine(llAddItemEthicals, 0, null,-1);
						} else if (isMedicine == 1) {
							addMedicine(llAddItemEthicals, 1, null,-1);
						}
					}
				});
				// Making lin_title visible is what checkListInput and getTempPrescription rely on
				// to treat this page as the Chinese kind.
				if (isMedicine == 0) {
					isCreamFormulaTr.setVisibility(View.VISIBLE);
					linTitle.setVisibility(View.VISIBLE);
					txtPrescrList.setText("中药清单");
					linDoseSum.setVisibility(View.VISIBLE);

					// In edit mode one row is added per saved medicine, tagged under this
					// fragment's own page index item.
					if (prescriptionDetails != null) {
						EditText etInputPreCount = (EditText) rootView
								.findViewById(R.id.etInputPreCount);
						etInputPreCount.setText(""
								+ prescriptionDetails.getAmount());

						for (int i = 0; i < prescriptionDetails.getMedici_key()
								.size(); i++) {
							addMedicine(llAddItemEthicals, 0, prescriptionDetails.getMedici_key().get(i),item);
						}
					} else {
						// A blank Chinese page starts with one empty row, which the delete rule
						// then keeps as the minimum.
						addMedicine(llAddItemEthicals, 0, null,-1);
					}
				} else if (isMedicine == 1) {
					isCreamFormulaTr.setVisibility(View.GONE);
					// Hiding lin_title marks the page as western. The decoction row is hidden too,
					// so its checkbox stays unchecked unless saved details checked it.
					linTitle.setVisibility(View.GONE);
					TableRow isNeedecoction = (TableRow) rootView
							.findViewById(R.id.isNeedecoction);
					isNeedecoction.setVisibility(View.GONE);
					txtPrescrList.setText("西药清单");
					linDoseSum.setVisibility(View.GONE);
					if (prescriptionDetails != null) {
						for (int i = 0; i < prescriptionDetails.getMedici_key()
								.size(); i++) {
							addMedicine(llAddItemEthicals, 1, prescriptionDetails.getMedici_key().get(i),item);
						}
					} else {
						addMedicine(llAddItemEthicals, 1, null,-1);
					}
				}
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A single remaining page cannot be deleted. Otherwise deletion is
						// confirmed in an AlertDialog first.
						if (prescriptionFragment.size() != 1) {
							 AlertDialog.Builder builder = new AlertDialog.Builder(PrescriptionInputActivity.this);
							 builder.setTitle("提示");
							 builder.setMessage("确定要删除该处方?");
							 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int whichButton) {
									 // Pages after the current one are snapshotted before anything
									 // is removed, because getTempPrescription reads their live
									 // views. Then the current and all later pages are removed and
									 // the later ones are rebuilt with new indexes. For example,
									 // with four pages, deleting index 1 snapshots pages 2 and 3,
									 // removes 1–3, and adds two pages titled "处方单2" and "处方单3"
									 // with items 1 and 2.
									 int current = pager.getCurrentItem();
									 int pageCount = fragmentTitle.size();
									 List<PrescriptionDetailsObj> list = new ArrayList<PrescriptionDetailsObj>(); 
									 for (int t = current+1; t < pageCount; t++) {
										list.add(getTempPrescription(t));
									}
									 Gson gson = new Gson();
									 gson.toJson(list);
									
									 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									 for (int t = current; t < pageCount; t++) {
										 // Removing at the same index each time works because
										 // every removal shifts the following entries down by one.
										 fragmentTitle.remove(current);
										 transaction.remove(prescriptionFragment.get(current));
										 prescriptionFragment.remove(current);
									}
									 transaction.commit();
									 // Each rebuilt page uses its snapshot's type as the kind and
									 // its new position t as the item, so its rows are tagged with
									 // the new page number.
									 for (int t = current; t < pageCount-1; t++) {
										 fragmentTitle.add("处方单" + (t + 1));
										 prescriptionFragment
											.add(new PrescriptionFragment(list.get(t - current)
													.getType(), list.get(t - current), t));
									}
									 // Because getItemPosition returns POSITION_NONE, this makes
									 // the pager drop and rebuild every page from the changed
									 // lists.
									 adapter.notifyDataSetChanged();
									 indicator.notifyDataSetChanged();
									 
								 }
							 });
								
							 builder.setNegativeButton("取消",
									 new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int whichButton) {
								 }
							 });
							 builder.create().show();

						} else {
							 Tools.showKMToast(PrescriptionInputActivity.this, R.string.toast_atleastone_pre);
						}
					}
				});
			}
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) 
			{
				parent.removeView(rootView);
			}
			return rootView;
		}
	}

	/**
	 * Serves pages straight from the list it is given and titles from the activity's
	 * fragmentTitle, so both lists must always be the same length.
	 */
	class PrescriptionFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public PrescriptionFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public PrescriptionFragmentAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitle.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every object makes each notifyDataSetChanged treat all
			// pages as changed. That is what lets added or deleted fragments appear in their new
			// positions.
			return   POSITION_NONE;  
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
