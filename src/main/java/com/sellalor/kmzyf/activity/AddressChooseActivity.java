/*
 * Lets the user pick one of their saved delivery addresses and returns it to the calling screen as
 * a result. onCreate builds the views, which start a findAddrByUserUid request whose records fill
 * the list adapter. It then registers a receiver that repeats that request whenever the
 * add-or-update broadcast arrives. Tapping a row only moves the adapter's selection, while the
 * bottom button reads the selected item and returns its id and formatted text with RESULT_OK.
 * onDestroy unregisters the receiver set up in onCreate.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.AddressChooseAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.LogTools;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.AddressObj;
import com.sellalor.kmzyf.object.GetAddressListObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressChooseActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Incoming extra whose value initViews passes to the adapter along with the initially empty
     * list.
     */
    public static final String ADDRESS_ID = "address_id";
	
	public static final String USER_NAME = "USER_NAME";
	
	public static final String CELL_PHONE = "CELL_PHONE";
	
	public static final String DETAILED_ADDRESS = "DETAILED_ADDRESS";
	
	/**
	 * Result extra keys for the chosen address id and its display text from getAddressString, both
	 * put on the intent returned with RESULT_OK.
	 */
	public static final String CHOOSE_ADDRESS_ID = "choose_address_id";
	
	public static final String CHOOSE_ADDRESS_String = "choose_address_string";
	
    private RelativeLayout titlebar;
    
    private ListView lvAddressChoose;
    
    private AddressChooseAdapter addressChooseAdapter;
    
    /**
     * Kept so that onDestroy can unregister the same receiver that registerMyReceiver registered.
     */
    private BroadcastReceiver broadcastReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresschoose);
		initViews();
		registerMyReceiver();
	}
	
	private void initViews() {
        initTitlebar();
        Button btnBottom = (Button)findViewById(R.id.btn_submit_prescription);
        btnBottom.setText("确定");
        btnBottom.setOnClickListener(this);
        String addressId = getIntent().getStringExtra(ADDRESS_ID);
        // The adapter starts with an empty list and is filled later by the success callback in
        // requestAddressList.
        addressChooseAdapter = new AddressChooseAdapter(this, new ArrayList<AddressObj>(), addressId, null);
        lvAddressChoose = (ListView)findViewById(R.id.lvAddressChoose);
        lvAddressChoose.setAdapter(addressChooseAdapter);
        lvAddressChoose.setOnItemClickListener(this);
    	requestAddressList();
    }
	
	/**
	 * Formats an address as three labelled lines: recipient, phone, then city and zone joined with
	 * no space, followed by a space and the detailed address. For example, city "X", zone "Y" and
	 * detail "Z 1" give "XY Z 1" after the last label.
	 */
	public static String getAddressString(AddressObj addressObj){
		StringBuilder stringBuilder = new StringBuilder("收货人：").append(addressObj.name).append("\n");
		stringBuilder.append("收货电话：").append(addressObj.tel).append("\n");
		stringBuilder.append("收货地址：").append(addressObj.city).append(addressObj.zone).append(" ").append(addressObj.detailed_addr);
		return stringBuilder.toString();
	}

	@Override
	public void onClick(View v) {
		// Any exception while reading the selected item or building the result lands in the catch.
		// The catch shows a prompt to choose an address and leaves the activity open.
		try {
			Intent intent = new Intent();
			String id = addressChooseAdapter.getItem(addressChooseAdapter.getSelected()).id;
			String addressString = getAddressString(addressChooseAdapter.getItem(addressChooseAdapter.getSelected()));
			intent.putExtra(CHOOSE_ADDRESS_ID, id);
			intent.putExtra(CHOOSE_ADDRESS_String, addressString);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Tools.showKMToast(this, "请选择一个收货地址");
		}
	}
    
	private void registerMyReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the add-or-update action is acted on, and it refetches the whole list from
				// the server rather than patching one entry.
				if ("broadcast_addorupdateaddress".equals(intent.getAction())) {
					if (null != addressChooseAdapter) {
						requestAddressList();
					}
				}
			}
		};
        
        IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("broadcast_addorupdateaddress");
		registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initTitlebar(){
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        android.view.View.OnClickListener onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        };
        android.view.View.OnClickListener onConfirmClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add action only opens the editor in add mode without waiting for a result,
				// so any refresh of this list comes through the broadcast receiver.
				Intent intent = new Intent(AddressChooseActivity.this, NewAddressActivity.class);
				intent.putExtra(NewAddressActivity.FLAG_ADDRESS_TYPE, NewAddressActivity.FLAG_ADD_ADDRESS);
				startActivity(intent);
			}
		};
        new KMZYF_Titlebar(titlebar, R.string.title_addresschoose, R.string.add, onBackClickListener, onConfirmClickListener);
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// A tap only changes the adapter's selection; nothing is returned until the bottom button
		// is pressed.
		addressChooseAdapter.changeSelected(position);
	}
	
	/**
	 * Builds a request with command_id findAddrByUserUid in the head and the stored share_uid as
	 * uid in the data, serializes it with Gson and posts it. The handler shows a loading dialog
	 * when the load starts and cancels it in onFinish.
	 */
	private void requestAddressList(){
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		mapHead.put("command_id", "findAddrByUserUid");
		mapData.put("uid", Tools.getKMSharePrefer_String(this, "share_uid"));
		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String,String>, Map<String,String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		Gson gson = new Gson();
		String jsonString = gson.toJson(zyfBaseObj);
		LogTools.interface_sysout("findAddrByUserUid", "requestJson", jsonString);
		NetTool.post(jsonString, new HttpResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(String data) {
				LogTools.interface_sysout("findAddrByUserUid", "onSuccess", data);
				Gson gson = new Gson();
				Type classType = new TypeToken<ResultObj<GetAddressListObj>>() {}.getType();
				ResultObj<GetAddressListObj> resultObj = gson.fromJson(data, classType);
				// The adapter data is replaced only when the response parses and its head reports
				// success; otherwise the current list stays as it was.
				if (null != resultObj && resultObj.head.success) {
                    addressChooseAdapter.updateData(resultObj.data.RECORDS);
				}
			}
			
			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(AddressChooseActivity.this, "数据加载中...", true).show();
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
		// The null check pairs with the registration in onCreate, because unregistering a receiver
		// that was never registered throws.
		if (null != broadcastReceiver) {
			unregisterReceiver(broadcastReceiver);
		}
	}
}
