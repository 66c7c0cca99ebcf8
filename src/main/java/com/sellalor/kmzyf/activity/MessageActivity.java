/*
 * Shows the current user's message notices in a list and opens a detail screen for a tapped
 * notice. onCreate sets up the views and then calls getMessageList, which posts a JSON request
 * carrying the stored uid; a successful reply fills the ListView through a MessageAdapter.
 * onItemClick reads the tapped record's msg_content, which holds a second JSON document, and
 * passes its busiid and a status code derived from msgtype to PrescriptionCheckDetailsActivity.
 * One Gson instance is shared by the request, the reply and the per-item parsing.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.MessageAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.MessageObj;
import com.sellalor.kmzyf.object.MsgResultList;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 *@Description:  【我的消息】界面
 */
public class MessageActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private RelativeLayout titlebar;
	private ListView lvData;
	private MessageAdapter messageAdapter;
	
	/**
	 * Reused for serialising the request, parsing the reply and parsing each tapped item's
	 * content.
	 */
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		getMessageList();
	}
	/**
	 * The click listener is attached before any adapter exists; rows, and so clicks, appear only
	 * after a successful load sets messageAdapter.
	 */
	private void initView(){
		lvData = (ListView)findViewById(R.id.lv_message_data);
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
		// 标题栏工具类
		new KMZYF_Titlebar(titlebar, R.string.message_msg,
				onClickListener);
	}
	
	/**
	 * 获取消息列表
	 */
	private void getMessageList(){
		// Plain maps stand in for the head and data objects; both are wrapped in ZYFBaseObj's head
		// and data fields and serialised together as one JSON body.
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		
		mapHead.put("command_id", "getMsgNotice");
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));
		
		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		
		String json = gson.toJson(zyfBaseObj);
		NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(String data) {
				// A TypeToken keeps the generic argument MsgResultList, which a plain class
				// literal would lose to erasure, so data deserialises as MsgResultList rather than
				// a generic map.
				Type classType = new TypeToken<ResultObj<MsgResultList>>(){}.getType();
				ResultObj<MsgResultList> resultObj = gson.fromJson(data, classType);
				// A reply that parses to null is dropped without any message to the user.
				if(resultObj!=null){
					if(resultObj.head.success){
						// A null or empty record list shows a "no data" toast and leaves the list
						// without an adapter.
						if(resultObj.data.getRECORDS() != null && !resultObj.data.getRECORDS().isEmpty()){
							messageAdapter = new MessageAdapter(MessageActivity.this, resultObj.data.getRECORDS());
							lvData.setAdapter(messageAdapter);
						}else{
							Tools.showKMToast(MessageActivity.this, "暂无数据!");
						}
					}else{
						Tools.showKMToast(MessageActivity.this, resultObj.head.desc);
					}
				}
			}
			
			// This request shows no progress indicator; both lifecycle hooks are left empty.
			@Override
			public void onLoadDataStart() {}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void onFailure(Throwable error, String message) {
				Tools.showKMToast(MessageActivity.this, message);
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes the same record list handed to the adapter; msg_content is itself a
		// JSON string, so it is parsed a second time into MsgObj.
		MessageObj.MsgObj msgObj = gson.fromJson(messageAdapter.getMessageResultObj().get(position).getMsg_content(), MessageObj.MsgObj.class);
		Intent intent = new Intent(this, PrescriptionCheckDetailsActivity.class);
		intent.putExtra("order_id", msgObj.getBusiid());
		// msgtype "1" maps to status "10", "3" to "20" and "2" to "98"; any other type starts the
		// detail screen with order_id but no status extra.
		if (msgObj.getMsgtype().equals("1")) {
			intent.putExtra("status", "10");
		} else if(msgObj.getMsgtype().equals("3")){
			intent.putExtra("status", "20");
		} else if(msgObj.getMsgtype().equals("2")){
			intent.putExtra("status", "98");
		}
		startActivity(intent);
	}
}
