/*
 * Lists the current user's past orders and opens the detail screen for a tapped row. onCreate
 * binds the list and title bar, posts a getHistoryOrderList request that carries only the stored
 * uid, and registers a broadcast receiver. The receiver reloads the list whenever an intent
 * arrives whose action is this class's name, and onDestroy unregisters it. Each successful
 * response builds a new adapter from the returned records, so a reload rebuilds the rows.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.PrescriptionCheckAdapter;
import com.sellalor.kmzyf.common.ActivityManager;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.PrescriptionResultObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HistoryOrderListActivity extends Activity implements AdapterView.OnItemClickListener {
	private Gson gson = new Gson();
	private RelativeLayout titlebar;
	private ListView lvData;
	private PrescriptionCheckAdapter checkAdapter;
	/**
	 * Held so onDestroy can unregister the same instance that registerReceiver() registered.
	 */
	private ReceiverBroadcast mReceiverBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		initView();
		getPrescriptionListByTime();
		registerReceiver();
	}

	private void initView() {
		lvData = (ListView) findViewById(R.id.lv_history_order_data);
		lvData.setOnItemClickListener(this);
		initTitlebar();
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.history_prescription, onClickListener);
	}

	/**
	 * Wraps a head map holding the command and a data map holding only uid in ZYFBaseObj, then
	 * posts the JSON. No time value is sent.
	 */
	private void getPrescriptionListByTime() {
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		mapHead.put("command_id", "getHistoryOrderList");
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));

		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;

		String json = gson.toJson(zyfBaseObj);
		NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				Type classType = new TypeToken<ResultObj<PrescriptionResultObj>>() {
				}.getType();
				ResultObj<PrescriptionResultObj> resultObj = gson.fromJson(data, classType);
				if (resultObj != null) {
					if (resultObj.head.success == true) {
						// A null or empty record list only shows a toast and leaves any earlier
						// adapter in place. After a reload that returns nothing, the old rows
						// therefore stay visible.
						if (resultObj.data.getRECORDS()!=null&&!resultObj.data.getRECORDS().isEmpty()) {
							checkAdapter = new PrescriptionCheckAdapter(HistoryOrderListActivity.this, resultObj.data.getRECORDS());
							lvData.setAdapter(checkAdapter);
						} else {
							Tools.showKMToast(HistoryOrderListActivity.this, "暂无历史处方!");
						}
					} else {
						Tools.showKMToast(HistoryOrderListActivity.this, resultObj.head.desc);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(HistoryOrderListActivity.this, "数据加载中...", true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
		// checkAdapter is set only when records arrive, and the list has no rows before that. So
		// position indexes the adapter's record list directly.
		intent.putExtra("order_id", checkAdapter.getPrescriptionObjs().get(position).getOrder_id());
		startActivity(intent);
	}

	private class ReceiverBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent it) {
			// The action string is the activity's class name, the same value registerReceiver()
			// adds to the filter. Another component triggers a refresh by broadcasting an Intent
			// with that action.
			if (it.getAction().equals(HistoryOrderListActivity.class.getName())) {
				getPrescriptionListByTime();
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		mReceiverBroadcast = new ReceiverBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getClass().getName());
		// This two-argument call is the Context method, not the no-argument helper it sits in.
		registerReceiver(mReceiverBroadcast, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration made in onCreate. Without it the receiver
		// would stay registered after this activity is destroyed.
		unregisterReceiver(mReceiverBroadcast);
		ActivityManager.getAppManager().finishActivity(this);
	}
}
