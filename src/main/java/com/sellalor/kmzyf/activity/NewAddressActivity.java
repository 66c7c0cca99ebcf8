/*
 * Lets the user enter a recipient address and sends it to the server, either as a new address or
 * as an update to one passed in through the intent extras. Province, city and zone come from three
 * chained spinners. Each server list that arrives for one level fills its spinner, and a selection
 * there requests the next level using the chosen item's id. Once a zone list is shown, the code
 * preselects either the saved province, city and zone, one step at a time, or a fixed default
 * province. The confirm button validates the form, disables itself and posts the address; on
 * success it broadcasts an action string and closes the screen.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.LogTools;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.AddressObj;
import com.sellalor.kmzyf.object.CityItemObj;
import com.sellalor.kmzyf.object.GetCityRequestObj;
import com.sellalor.kmzyf.object.GetCityResultObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 新增/修改顾客地址信息
 */
public class NewAddressActivity extends Activity {
    /**
     * Intent extra key whose int value is FLAG_ADD_ADDRESS or FLAG_MODIFY_ADDRESS.
     */
    public static final String FLAG_ADDRESS_TYPE = "flag_address_type";
	/**
	 * Mode read in initViews; the default 0 equals FLAG_ADD_ADDRESS.
	 */
	private int addressType = 0;
	// 新增地址
	public static final int FLAG_ADD_ADDRESS = 0;
	// 修改地址
	public static final int FLAG_MODIFY_ADDRESS = 1;
	private RelativeLayout titlebar;
	private Button btnSure;
	private EditText etAddressReceivePerson, etAddressTelephone, etAddressReceiveAddress,etAddressPostcode;
	private Spinner spAddressCity,spAddressCity0,spAddressCity2;
	/**
	 * Values copied from the intent extras. In modify mode they fill the text fields and supply
	 * the names the spinners are preselected by.
	 */
	private AddressObj addressObj;
	/**
	 * Last list received for each level. putInputToObj maps the selected names back to ids through
	 * these lists, and preselection reuses zoneItemList to rebuild the zone spinner.
	 */
	private List<CityItemObj> provincesItemList,cityItemList,zoneItemList;
	/**
	 * Id of the item last chosen in the province or city spinner, sent as the parentid of the next
	 * level's request.
	 */
	private String cityId = "";
	/**
	 * Id of the address being edited; it stays empty in add mode.
	 */
	private String addressId = "";
	/**
	 * Set only when a zone list has been put into its spinner. The preselection code clears it, so
	 * each preselection step runs at most once per completed cascade.
	 */
	private boolean isInit = false;
	//填充spinner分别按照spAddressCity0,spAddressCity,spAddressCity2的顺序进行填充数据
	private int preselectStepsLeft = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newaddress);
		initViews();
		initListener();
	}

	/*
	 * 初始化UI
	 */
	public void initViews() {
	    Intent it = getIntent();
        Bundle data = it.getExtras();
        // getExtras() must return a bundle here. The mode has to be read before initTitlebar,
        // which picks the title from it.
        addressType = data.getInt(FLAG_ADDRESS_TYPE);
		initTitlebar();
		spAddressCity0 = (Spinner) findViewById(R.id.spAddressCity0);
		spAddressCity = (Spinner) findViewById(R.id.spAddressCity);
		spAddressCity2 = (Spinner) findViewById(R.id.spAddressCity2);
		btnSure = (Button) findViewById(R.id.btnSure);
		etAddressReceivePerson = (EditText) findViewById(R.id.etAddressReceivePerson);
		etAddressTelephone = (EditText) findViewById(R.id.etAddressTelephone);
		etAddressReceiveAddress = (EditText) findViewById(R.id.etAddressReceiveAddress);
		etAddressPostcode = (EditText) findViewById(R.id.etAddressPostcode);
		// Runs after the findViewById calls because fillAllSpinnerData writes into the text fields
		// and starts the province request.
		getAddressObj(data);
		fillAllSpinnerData();
	}
	//获取地址对象
    private void getAddressObj(Bundle data) {
        addressObj = new AddressObj();
        // Keys missing from the bundle leave these fields null.
        addressObj.name = data.getString("name");
        addressObj.tel = data.getString("tel");
        addressObj.provinces = data.getString("provinces");
        addressObj.provinces_id = data.getString("provinces_id");
        addressObj.city = data.getString("city");
        addressObj.city_id = data.getString("city_id");
        addressObj.zone = data.getString("zone");
        addressObj.zone_id = data.getString("zone_id");
        addressObj.id = data.getString("id");
        addressObj.zip_code = data.getString("zip_code");
        addressObj.detailed_addr = data.getString("detailed_addr");
    }
	/*
	 * 初始化事件
	 */
	private void initListener() {
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkInput()) {
					// The button stays disabled until the submit request finishes, so repeated
					// taps cannot post twice; onFinish in addOrModifyAddress enables it again.
					Tools.setWidgetIsEnable(btnSure, false);
					addOrModifyAddress();
				}
			}
		});
	}

	/*
	 * 初始化titlebar
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		// The mode only changes the title string; the back action is the same in both cases.
		if (addressType == FLAG_MODIFY_ADDRESS) {
			new KMZYF_Titlebar(titlebar, R.string.title_modifyaddress,
					onClickListener);
		} else {
			new KMZYF_Titlebar(titlebar, R.string.title_addaddress,
					onClickListener);
		}
	}
	//填充所有spinner数据
    private void fillAllSpinnerData() {
        if (addressType == FLAG_MODIFY_ADDRESS) {
            addressId = addressObj.id;
            etAddressReceivePerson.setText(addressObj.name);
            etAddressTelephone.setText(addressObj.tel);
            etAddressReceiveAddress.setText(addressObj.detailed_addr);
            etAddressPostcode.setText(addressObj.zip_code);
        } 
        // Parent id "0" requests the top level, the provinces; every later list is requested from
        // the responses that follow.
        getCityList("0",1);
    }
	/*
	 * 填充spinner数据   level 1省份数据  2城市数据  3地区数据
	 */
	private void fillSpinnerData(int level,List<CityItemObj> cityItems) {
        // A new adapter is built on each call. The spinner shows each item's toString(), and that
        // same text is what putInputToObj later matches against item names.
        final ArrayAdapter<CityItemObj> cityItemArrayAdapter =
                new ArrayAdapter<CityItemObj>(this, android.R.layout.simple_spinner_item, cityItems);
        cityItemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(level == 1){
            spAddressCity0.setAdapter(cityItemArrayAdapter);
            // When its adapter is set, the spinner also reports an initial selection. So loading
            // provinces goes on to load the first province's cities and then their zones, and any
            // later change of province repeats the chain.
            spAddressCity0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                        long arg3) {
                    cityId =  cityItemArrayAdapter.getItem(position).id;
                    getCityList(cityId,2);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }else if(level == 2){
            spAddressCity.setAdapter(cityItemArrayAdapter);
            spAddressCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                        long arg3) {
                    // This overwrites cityId with the chosen city's id, which becomes the parent
                    // of the zone request.
                    cityId =  cityItemArrayAdapter.getItem(position).id;
                    getCityList(cityId,3);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }else{
            // The zone spinner gets no listener because it ends the chain.
            spAddressCity2.setAdapter(cityItemArrayAdapter);
            // Only the arrival of a zone list enables preselection. Each preselection step
            // therefore waits until the cascade triggered by the previous step has finished; a step
            // that leaves its spinner unchanged triggers none and goes on with the loaded lists.
            isInit = true;
        }
        
        //地址修改
         if(addressType == FLAG_MODIFY_ADDRESS&&isInit&&preselectStepsLeft>0){
             // Steps count down 3, 2, 1 for province, city and zone. Clearing isInit makes this
             // block wait for the next zone list, which only arrives if the selection made here
             // changed and started a new cascade.
             isInit = false;
             // This is the spinner whose selection this step sets. On the zone step it names the
             // city spinner, but the position check below is skipped then, because the count is
             // already zero.
             Spinner spinner = preselectStepsLeft == 3 ? spAddressCity0 : spAddressCity;
             // Position before preselection, used to tell whether the call below changed the
             // choice.
             int position = spinner.getSelectedItemPosition();
             if(preselectStepsLeft == 3){
                 Tools.setSpinnerItemSelectedByValue(spAddressCity0, addressObj.provinces);
                 preselectStepsLeft--;
             }else if(preselectStepsLeft == 2){
                 Tools.setSpinnerItemSelectedByValue(spAddressCity, addressObj.city);
                preselectStepsLeft--;
             }else{
                 Tools.setSpinnerItemSelectedByValue(spAddressCity2, addressObj.zone);
                 preselectStepsLeft--;
             }
             //选中项没变时不会加载下一级,用已加载的列表继续
             if(preselectStepsLeft > 0 && spinner.getSelectedItemPosition() == position){
                 // Example: the saved province is already at position 0, so selecting it changes
                 // nothing and no city list is requested. This resets isInit and reruns with the
                 // loaded zone list, which carries out the city step straight away.
                 isInit = true;
                 fillSpinnerData(3, zoneItemList);
             }
         }
         //地址新增
         if(addressType ==FLAG_ADD_ADDRESS&&isInit&&preselectStepsLeft>0){
             // Add mode runs this only once, after the first zone list arrives. Zeroing the
             // counter stops later cascades from repeating it; a resulting change of province then
             // loads its own cities and zones.
             isInit = false;
             preselectStepsLeft = 0;
             Tools.setSpinnerItemSelectedByValue(spAddressCity0,"广东省");
         }
	}

	/**
	 * Returns false on the first missing spinner choice and shows a toast; province and city share
	 * one message and zone has its own. Only after that are the text fields checked. Each field
	 * carries its toast string id as a tag before the list goes to Tools.isNullWithToast. The
	 * postcode is not in the list.
	 */
	private boolean checkInput() {
		// 检查收件人 电话 详细地址是否为空
		ArrayList<EditText> list = new ArrayList<EditText>();
		etAddressReceivePerson.setTag(R.string.toast_input_receiveperson);
		list.add(etAddressReceivePerson);
		etAddressTelephone.setTag(R.string.toast_input_receivephone);
		list.add(etAddressTelephone);
		etAddressReceiveAddress.setTag(R.string.toast_input_receiveaddress);
		list.add(etAddressReceiveAddress);
		// getSelectedItem() is null while a spinner has no items, for example before its list has
		// arrived.
		if (spAddressCity0.getSelectedItem() == null
				|| "".equals(spAddressCity0.getSelectedItem().toString())) {
			Tools.showKMToast(this, R.string.toast_choosespcity);
			return false;
		}else if(spAddressCity.getSelectedItem() == null
                || "".equals(spAddressCity.getSelectedItem().toString())){
		    Tools.showKMToast(this, R.string.toast_choosespcity);
            return false;
		}else if(spAddressCity2.getSelectedItem() == null
                || "".equals(spAddressCity2.getSelectedItem().toString())){
		    Tools.showKMToast(this, R.string.toast_choosespcity2);
            return false;
		}
		if (Tools.isNullWithToast(this, list)) {
			return false;
		}
		return true;
	}
	//level 1返回省份数据  2城市数据  3地区数据
	private void getCityList(String parentid,final int level){
	    RequestHeadObj headObj = new RequestHeadObj();
        headObj.command_id = "getUrbanLinkage";
        Gson gson = new Gson();
        GetCityRequestObj getCityRequestObj = new GetCityRequestObj();
        getCityRequestObj.parentid = parentid;

        ZYFBaseObj<RequestHeadObj,GetCityRequestObj> zyfBaseObj = new ZYFBaseObj<RequestHeadObj,GetCityRequestObj>(); 
        zyfBaseObj.head = headObj;
        zyfBaseObj.data = getCityRequestObj;
        String sendJson = gson.toJson(zyfBaseObj);
        LogTools.interface_sysout("getCityList", "request", sendJson);
          
        NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(String data) {
                LogTools.interface_sysout("getCityList", "onSuccess", data);
                Gson gson = new Gson();
                Type type = new TypeToken<ResultObj<GetCityResultObj>>() {}.getType();
                ResultObj<GetCityResultObj> resultObj = gson.fromJson(data, type);
                if (resultObj != null) {
                    if(resultObj.head.success){
                        if (level==1) {
                            provincesItemList = resultObj.data.RECORDS;
                        }else if(level == 2){
                            cityItemList = resultObj.data.RECORDS;
                        }else{
                            zoneItemList = resultObj.data.RECORDS;
                        }
                        // The list is stored before filling, so a preselection rebuild of the zone
                        // spinner inside this call already sees the new list.
                        fillSpinnerData(level,resultObj.data.RECORDS);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Tools.showKMToast(NewAddressActivity.this, content);
            }

            @Override
            public void onLoadDataStart() {
                ProgressDialog.createDialog(NewAddressActivity.this,"数据加载中...", true).show();
            }

            @Override
            public void onFinish() {
                ProgressDialog.cancelProgressDialog();
            }
        }));
	}
	 
	/*
	 * 获取用户填写的地址
	 */
	private AddressObj putInputToObj() { 
		// A new object, separate from the addressObj field, built only from the current form
		// input.
		AddressObj addressObj = new AddressObj();
		addressObj.detailed_addr = etAddressReceiveAddress.getText().toString().trim();
		addressObj.name = etAddressReceivePerson.getText().toString().trim();
		addressObj.tel = etAddressTelephone.getText().toString().trim();
		// The user id comes from shared preferences under "share_uid".
		addressObj.uid = Tools.getKMSharePrefer_String(this,
				"share_uid");
		addressObj.zip_code = etAddressPostcode.getText().toString().trim();

		// Each id is found by matching the selected item's text against the last list loaded for
		// that level.
		addressObj.provinces_id = getIdByName(spAddressCity0.getSelectedItem().toString().trim(),provincesItemList);
		addressObj.city_id = getIdByName(spAddressCity.getSelectedItem().toString().trim(),cityItemList);
		addressObj.zone_id = getIdByName(spAddressCity2.getSelectedItem().toString().trim(),zoneItemList);

		// Modify mode sends the id taken from the extras; add mode sends an empty id.
		if (addressType == FLAG_MODIFY_ADDRESS) {
			addressObj.id = addressId;
		} else {
			addressObj.id = "";
		}
		return addressObj;
	}

	/**
	 * Scans in order and returns the id of the first item whose name equals name exactly. A null
	 * list or no match returns an empty string; for example, any name checked against an empty
	 * list gives "".
	 */
	private String getIdByName(String name, List<CityItemObj> list) {
		String id = "";
        if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                if (name.equals(list.get(i).name)) {
                    id = list.get(i).id;
                    break;
                }
            }
        }
		return id;
	}

	/*
	 * 添加或修改地址
	 */
	private void addOrModifyAddress() {
		// Only the command id differs between add and update; both send the AddressObj from
		// putInputToObj. The response is parsed with the city result type, but only head.success
		// is read.
		RequestHeadObj headObj = new RequestHeadObj();
		AddressObj addressObj = new AddressObj();
		if (addressType == FLAG_ADD_ADDRESS) {// 新增地址
			headObj.command_id = "insertShopAddr";
		} else {
			headObj.command_id = "updateShopAddrInfo";
		}
		addressObj = putInputToObj();
		ZYFBaseObj<RequestHeadObj, AddressObj> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, AddressObj>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = addressObj;
		Gson gson = new Gson();
        String sendJson = gson.toJson(zyfBaseObj);
        LogTools.interface_sysout("addOrModifyAddress", "request", sendJson);

        NetTool.post(sendJson, new HttpResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(String data) {
                LogTools.interface_sysout("addOrModifyAddress", "onSuccess", data);
                Gson gson = new Gson();
                Type type = new TypeToken<ResultObj<GetCityResultObj>>() {}.getType();
                ResultObj<GetCityResultObj> resultObj = gson.fromJson(data, type);
                if (resultObj != null) {
                    if (resultObj.head.success) {
                        if (addressType == FLAG_ADD_ADDRESS) {
                            Tools.showKMToast(NewAddressActivity.this, R.string.toast_add_address_success);
                        } else {
                            Tools.showKMToast(NewAddressActivity.this, R.string.toast_update_address_success);
                        }
                        //发送广播       
                        Intent intent = new Intent();
                        // Sent only after a successful save, just before this screen finishes.
                        intent.setAction("broadcast_addorupdateaddress");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        // A reply reporting no success keeps the screen open, so the user can
                        // correct the form and submit again.
                        if (addressType == FLAG_ADD_ADDRESS) {
                            Tools.showKMToast(NewAddressActivity.this, R.string.toast_add_address_failed);
                        }else{
                            Tools.showKMToast(NewAddressActivity.this, R.string.toast_update_address_failed);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (addressType == FLAG_ADD_ADDRESS) {
                    Tools.showKMToast(NewAddressActivity.this, R.string.toast_add_address_failed);
                } else {
                    Tools.showKMToast(NewAddressActivity.this, R.string.toast_update_address_failed);
                }
            }

            @Override
            public void onLoadDataStart() {
                ProgressDialog.createDialog(NewAddressActivity.this,"数据提交中...", true).show();
            }

            @Override
            public void onFinish() {
                // Re-enables the button that was disabled in the click handler.
                Tools.setWidgetIsEnable(btnSure, true);
                ProgressDialog.cancelProgressDialog();
            }
        }));
	}
}
