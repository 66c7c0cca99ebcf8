/*
 * Shows one order's details and lets the user act on it according to its status. onCreate reads
 * order_id and status from the intent, initView picks which buttons show, and
 * getOrderDetailInfoByID posts a request whose reply fills the address and the expandable
 * prescription list. The static status is shared with OrderDetailExpandableListAdapter, so this
 * screen re-reads it from its own intent in onResume. At status 10 the user can confirm the ticked
 * prescriptions or open the order for editing. At status 20 the same button opens the logistics
 * screen instead.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.OrderDetailExpandableListAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.OrderObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PrescriptionCheckDetailsActivity
 * @Description: 订单详情
 */
public class PrescriptionCheckDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * 订单状态，OrderDetailExpandableListAdapter据此决定是否显示勾选框
	 */
	public static String status;

	private RelativeLayout titlebar;
	//订单id
	private String order_id;
	//配送地址编辑框
	private EditText editTextAddress;
	//处方药品expandableListView
	private ExpandableListView expandableListView;
	//处方药品expandableListView 数据适配器
	private OrderDetailExpandableListAdapter orderDetailExpandableListAdapter;
	//按钮区
	private LinearLayout linBtnGroup;
	//确认订单(10) / 查看物流(20)
	private Button btnConfirmation;
	//修改订单(10)
	private Button btnModify;
	//结果对象
	private ResultObj<OrderObj> resultObj;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_details);
		order_id = getIntent().getStringExtra("order_id");
		// Read before initView, which chooses the visible buttons from it.
		status = getIntent().getStringExtra("status");
		initView();
		// The request is asynchronous. Until onSuccess runs, orderDetailExpandableListAdapter and
		// resultObj stay null, and both button handlers check for that.
		getOrderDetailInfoByID(order_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// status是静态的,其上打开的详情页会改写它
		status = getIntent().getStringExtra("status");
	}

	private void initView() {
		initTitlebar();
		editTextAddress = (EditText) findViewById(R.id.etorderaddress);
		expandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		linBtnGroup = (LinearLayout) findViewById(R.id.lin_btn_group);
		btnConfirmation = (Button) findViewById(R.id.btn_confirmation);
		btnModify = (Button) findViewById(R.id.btn_give_up);
		btnConfirmation.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		// 10:确认和修改；20:查看物流；其他状态只看详情
		if ("10".equals(status)) {
			linBtnGroup.setVisibility(View.VISIBLE);
			btnModify.setVisibility(View.VISIBLE);
		} else if ("20".equals(status)) {
			linBtnGroup.setVisibility(View.VISIBLE);
			// The confirmation button is reused as the logistics button; onClick tells the two
			// apart by status, not by label.
			btnConfirmation.setText(R.string.logistics_info);
			btnModify.setVisibility(View.GONE);
		} else {
			// Any other status, including null when the extra is missing, hides the whole button
			// row.
			linBtnGroup.setVisibility(View.GONE);
		}
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.prescription_details, onClickListener);
	}

	/**
	 * @Description: 获取订单详情
	 */
	private void getOrderDetailInfoByID(String order_id) {
		// The request is a head/data envelope: head carries command_id and data the arguments, and
		// Gson turns it into the JSON body that NetTool.post sends.
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		mapHead.put("command_id", "getOrderDetailInfoByID");
		mapData.put("order_id", order_id);
		// uid is read from shared preferences under the key share_uid.
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));

		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;

		String sendJson = gson.toJson(zyfBaseObj);

		NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				// The TypeToken keeps the generic OrderObj type, which Gson would lose with
				// ResultObj.class alone.
				Type classType = new TypeToken<ResultObj<OrderObj>>() {}.getType();
				resultObj = gson.fromJson(data, classType);
				if (resultObj != null) {
					if (resultObj.head.success) {
						editTextAddress.setText(Tools.getAddressString(resultObj.data.getAddr()));
						// The adapter is created only when the prescription array is present;
						// otherwise it stays null and makeSureOrder keeps returning early.
						if (resultObj.data.getPrescriArray() != null) {
							orderDetailExpandableListAdapter = new OrderDetailExpandableListAdapter(PrescriptionCheckDetailsActivity.this, 0, resultObj.data.getPrescriArray(), expandableListView);
							expandableListView.setAdapter(orderDetailExpandableListAdapter);
							// Every group is expanded, so all medicines show without tapping.
							for (int i = 0; i < orderDetailExpandableListAdapter.getGroupCount(); i++) {
								expandableListView.expandGroup(i);
							}
						}
					} else {
						// On a server-side failure the reply's desc text is shown as a toast.
						Tools.showKMToast(PrescriptionCheckDetailsActivity.this, resultObj.head.desc);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(PrescriptionCheckDetailsActivity.this, "数据加载中...", true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Tools.showKMToast(PrescriptionCheckDetailsActivity.this, content);
			}
		}));
	}

	/**
	 * @Description: 确认订单中勾选的处方
	 */
	private void makeSureOrder() {
		// 详情尚未加载成功时不能确认
		if (orderDetailExpandableListAdapter == null) {
			return;
		}
		// An empty selection is stopped here and never reaches the server.
		if (orderDetailExpandableListAdapter.getPrescriId().isEmpty()) {
			Tools.showKMToast(this, "请至少选择一个处方!");
			return;
		}
		Map<String, String> mapHead = new HashMap<String, String>();
		// data is typed Map<String, Object> because prescri_id holds whatever getPrescriId
		// returns, and Gson serializes that as it stands.
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapHead.put("command_id", "makeSureOrder");
		mapData.put("order_id", order_id);
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));
		mapData.put("prescri_id", orderDetailExpandableListAdapter.getPrescriId());

		ZYFBaseObj<Map<String, String>, Map<String, Object>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, Object>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;

		String sendJson = gson.toJson(zyfBaseObj);

		NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				// Only head is read from this reply, so the data type is left as Object.
				Type classType = new TypeToken<ResultObj<Object>>() {}.getType();
				ResultObj<Object> result = gson.fromJson(data, classType);
				if (result != null) {
					if (result.head.success) {
						Tools.showKMToast(PrescriptionCheckDetailsActivity.this, "订单确认成功!");
						// 通知订单列表重新加载
						sendBroadcast(new Intent(PrescriptionCheckActivity.class.getName()));
						// Finishing returns the user to the screen below, which the broadcast has
						// already told to reload.
						finish();
					} else {
						Tools.showKMToast(PrescriptionCheckDetailsActivity.this, result.head.desc);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(PrescriptionCheckDetailsActivity.this, "正在提交...", true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Tools.showKMToast(PrescriptionCheckDetailsActivity.this, content);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirmation:
				// Status 10 confirms and 20 opens logistics. For any other status nothing happens,
				// though the row is hidden then anyway.
				if ("10".equals(status)) {
					makeSureOrder();
				} else if ("20".equals(status)) {
					Intent intent = new Intent(this, LogisticsInfoActivity.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}
				break;
			case R.id.btn_give_up:
				// 修改订单：详情尚未加载成功时不能修改
				if (resultObj != null && resultObj.data != null) {
					Intent intent = new Intent(this, PrescriptionInputActivity.class);
					intent.putExtra("is_modify", true);
					intent.putExtra("order_id", order_id);
					// resultObj.data goes in as an extra, so OrderObj must be Serializable or
					// Parcelable for putExtra to accept it.
					intent.putExtra("Details", resultObj.data);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
}
