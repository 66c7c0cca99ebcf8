/*
 * Shows one past order, named by the order_id intent extra, and lets the user submit it again.
 * onCreate sends a getOrderDetailInfoByID request for that id and the stored uid, then binds the
 * views. The response handler fills the address box and the pinned-header expandable list, and
 * keeps the parsed reply in resultObj. The again-buy button reads that same resultObj to post an
 * insertManualOrder request built from the order's address id and prescription array, and closes
 * the screen when the server accepts it. Both requests show a progress dialog while loading and
 * dismiss it in onFinish.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;
import com.sellalor.kmzyf.widget.PinnedHeaderExpandableListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HistoryOrderDetailActivity extends Activity{

	private RelativeLayout titlebar;
	//订单id
	private String order_id;
	//处方药品expandableListView
	private PinnedHeaderExpandableListView expandableListView;
	//处方药品expandableListView 数据适配器
	private OrderDetailExpandableListAdapter orderDetailExpandableListAdapter;
	//配送地址编辑框
	private EditText editTextAddress;
	//再次购买
	private Button btnAgainBuy;
	//结果对象
	private ResultObj<OrderObj> resultObj;
	//gson方法类
	private Gson gson = new Gson();
	/**
	 * resultObj is shared between the two requests. The detail response writes it and againBuy
	 * reads it, and it stays null until a detail reply has been parsed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_details);
		if(getIntent()!=null){
			order_id = getIntent().getStringExtra("order_id");
		}
		// The request goes out before initView assigns editTextAddress and expandableListView,
		// which the success handler writes to. When the intent carries no order_id extra, order_id
		// stays null.
		getPrescriptionDetailInfoByID(order_id);
		initView();
	}

	private void initView() {

		initTitlebar();

		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.ex_history_pandable_list);
		editTextAddress = (EditText) findViewById(R.id.et_history_address);
		
		btnAgainBuy = (Button) findViewById(R.id.btn_again_buy);
		btnAgainBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				againBuy();
			}
		});
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		
		// Passed to the title bar; it only finishes this screen and sets no result.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		new KMZYF_Titlebar(titlebar, R.string.history_prescription_details,onClickListener);
	}
	
	private void againBuy(){
		// 订单详情尚未加载成功时不能再次购买
		if(resultObj==null||resultObj.data==null){
			return;
		}
		// Unlike the detail request, the head here is a RequestHeadObj with only command_id set.
		// The data map holds Object values, so the prescription array goes into the JSON as a
		// nested value rather than a string.
		RequestHeadObj headObj = new RequestHeadObj();
		Map<String,Object> mapData = new HashMap<String,Object>();
		headObj.command_id = "insertManualOrder";
		mapData.put("shop_addr_id", resultObj.data.getAddr().id);
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));
		mapData.put("prescript", resultObj.data.getPrescriArray());

		ZYFBaseObj<RequestHeadObj,Map<String,Object>> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, Map<String,Object>>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = mapData;

		String sendJson = gson.toJson(zyfBaseObj);

		NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				// Only the head of this reply is read, so the data part is parsed as a plain
				// Object.
				Type classType = new TypeToken<ResultObj<Object>>() {}.getType();
				ResultObj<Object> result = gson.fromJson(data, classType);
				if(result!=null){
					if(result.head.success==true){
						Tools.showKMToast(HistoryOrderDetailActivity.this, "处方提交成功,请稍后确认！");
						// On acceptance the screen closes. On refusal the server's desc is shown
						// and the user stays here and can tap again.
						finish();
					}else{
						Tools.showKMToast(HistoryOrderDetailActivity.this, result.head.desc);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(HistoryOrderDetailActivity.this, "正在提交处方...", true).show();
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

	private void getPrescriptionDetailInfoByID(String order_id){
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		mapHead.put("command_id", "getOrderDetailInfoByID");
		mapData.put("order_id", order_id);
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));
		
		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		
		String sendJson = gson.toJson(zyfBaseObj);
		
		NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(String data) {
				Type classType = new TypeToken<ResultObj<OrderObj>>() {}.getType();
				// This is assigned before the success check, so againBuy can see a parsed reply
				// whose head reports failure. Its guard checks only that resultObj and its data
				// are non-null.
				resultObj = gson.fromJson(data, classType);
				if(resultObj!=null){
					if(resultObj.head.success==true){
						// Tools.getAddressString turns the order's address object into the text
						// shown in the box.
						editTextAddress.setText(Tools.getAddressString(resultObj.data.getAddr()));
						if(resultObj.data.getPrescriArray()!=null){
							orderDetailExpandableListAdapter = new OrderDetailExpandableListAdapter(HistoryOrderDetailActivity.this,1,resultObj.data.getPrescriArray(),expandableListView);
							expandableListView.setAdapter(orderDetailExpandableListAdapter);
							// Each group is expanded once after binding, so every prescription's
							// medicines show without a tap. With zero groups the loop does
							// nothing.
							for(int i=0;i<orderDetailExpandableListAdapter.getGroupCount();i++){
								expandableListView.expandGroup(i);
							}
						}
					}else{
						Tools.showKMToast(HistoryOrderDetailActivity.this, resultObj.head.desc);
					}
				}
			}
			
			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(HistoryOrderDetailActivity.this, "数据加载中...", true).show();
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
}
