/*
 * Shows shipment tracking for one order: a header with the carrier and waybill number above a list
 * of tracking entries. The boolean extra logisticsQuery picks one of two modes. Without it, the
 * order_id extra is queried as soon as the screen is created. With it, a search bar appears and
 * each tap on its button queries the typed order number. Both paths end in
 * getLogisticsInfoByOrderId, whose callback either fills the header and list or shows a toast.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.LogisticsAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.LogisticsObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 物流信息
 */
public class LogisticsInfoActivity extends Activity implements View.OnClickListener {

	private ListView mLv_logistics_list;
	/**
	 * One Gson instance both builds the request JSON and parses the reply.
	 */
	private Gson gson = new Gson();// 进行GSON解析器对象
	private EditText searchInputKeyword;
	private Button btnSearch;
	private String order_id;
	private TextView txtLogis_company;
	private TextView txtLogis_num;
	private RelativeLayout titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		initViews();
		// getBooleanExtra defaults to false, so a caller that sends no extra gets the order mode
		// and must supply order_id.
		if (!getIntent().getBooleanExtra("logisticsQuery", false)) {
			order_id = getIntent().getStringExtra("order_id");
			getLogisticsInfoByOrderId(order_id);
		} else {
			// The search bar is hidden in the other mode; only this mode wires the button to
			// onClick.
			findViewById(R.id.commen_search).setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
		}
	}

	private void initViews() {
		initTitlebar();
		mLv_logistics_list = (ListView) findViewById(R.id.lv_logistics_list);
		txtLogis_company = (TextView) findViewById(R.id.txt_logis_company);
		txtLogis_num = (TextView) findViewById(R.id.txt_logis_num);
		searchInputKeyword = (EditText) findViewById(R.id.search_input_keyword);
		btnSearch = (Button) findViewById(R.id.btn_Search);
	}

	/**
	 * @Title: getLogisticsInfoByOrderId
	 * @Description: 查看订单物流信息
	 * @param order_id
	 * @return void
	 */
	private void getLogisticsInfoByOrderId(String order_id) {
		// The request is the JSON of a ZYFBaseObj: its head carries the command name and its data
		// the order number, e.g. head {"command_id":"getLogisticsInfoByOrderId"}, data
		// {"order_id":"..."}.
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();

		mapHead.put("command_id", "getLogisticsInfoByOrderId");
		mapData.put("order_id", order_id);

		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		String sendJson = gson.toJson(zyfBaseObj);
		NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
				// LogisticsObj inside ResultObj rather than a plain map.
				Type classType = new TypeToken<ResultObj<LogisticsObj>>() {
				}.getType();
				ResultObj<LogisticsObj> resultObj = gson.fromJson(data, classType);
				// A null parse leaves the screen as it was and shows no message.
				if (resultObj != null) {
					if (resultObj.head.success) {
						// A null or empty list sets the placeholder texts and empties the list view.
						if (resultObj.data.getList() == null || resultObj.data.getList().size() == 0) {
							mLv_logistics_list.setAdapter(null);
							txtLogis_company.setText("物流公司：暂无数据");
							txtLogis_num.setText("运单号码：暂无数据");
						} else {
							// The adapter gets the whole LogisticsObj; the header reads the
							// company part of the same object.
							LogisticsAdapter adapter = new LogisticsAdapter(LogisticsInfoActivity.this, resultObj.data);
							mLv_logistics_list.setAdapter(adapter);
							txtLogis_company.setText("物流公司：" + resultObj.data.getCompany().getLogis_company());
							txtLogis_num.setText("运单号码：" + resultObj.data.getCompany().getLogis_num());
						}
					} else {
						// A reply whose head is not successful shows the server's own desc text.
						Tools.showKMToast(LogisticsInfoActivity.this, resultObj.head.desc);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
				// The dialog is shown here and closed in onFinish, both through ProgressDialog's
				// static methods.
				ProgressDialog.createDialog(LogisticsInfoActivity.this, "数据加载中...", true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String message) {
				Tools.showKMToast(LogisticsInfoActivity.this, message);
			}
		}));
	}

	/**
	 * @Title: initTitlebar
	 * @Description: 初始化标题栏
	 * @return void
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		// The title bar's back action closes only this screen.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.logistics_info, onClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Search:
				// The input is trimmed before the check, so a keyword made only of spaces counts
				// as empty and nothing is sent.
				if (TextUtils.isEmpty(searchInputKeyword.getText().toString().trim())) {
					Tools.showKMToast(LogisticsInfoActivity.this, "请输入订单编号");
				} else {
					// order_id is overwritten on each search, so the field holds the last number
					// queried.
					order_id = searchInputKeyword.getText().toString().trim();
					getLogisticsInfoByOrderId(order_id);
				}
				break;
			default:
				break;
		}
	}
}
