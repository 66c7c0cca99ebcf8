/*
 * Shows the current user's order list from the server and opens a detail screen for a tapped
 * order. The list is loaded in onCreate and loaded again whenever a broadcast arrives whose action
 * is this class's name. From the first such broadcast on, loads run without a progress dialog.
 * When the screen is destroyed, it unregisters that receiver and sends a broadcast whose action is
 * MainActivity's class name.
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

/**
 * @ClassName: PrescriptionCheckActivity
 * @Description: 订单查询
 */
public class PrescriptionCheckActivity extends Activity implements AdapterView.OnItemClickListener{
    // 全局的gson
    private Gson gson = new Gson();
    /**
     * Created on each non-empty load; onItemClick reads the tapped order from it by list position.
     */
    private PrescriptionCheckAdapter checkAdapter;
    private ListView lvData;
    private RelativeLayout titlebar;
    private ReceiverBroadcast mReceiverBroadcast;
    //判断是否是返回
    private boolean returnBack = false;
    /**
     * The first load runs with returnBack false, so it shows the progress dialog. The receiver is
     * registered right after that request is posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_check);
        initView();
        getPrescriptionListByTime();
        registerReceiver();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiverBroadcast);
        // The intent has only an action, no target class, so any receiver registered for
        // MainActivity's class name as action receives it.
        Intent intent = new Intent(MainActivity.class.getName());
        sendBroadcast(intent);
    }
    private void initView() {
        lvData = (ListView) findViewById(R.id.lv_prescription_check_data);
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
        new KMZYF_Titlebar(titlebar, R.string.prescription_check, onClickListener);
    }

    /**
     * @Description:获取订单列表
     */
    private void getPrescriptionListByTime(){
        // Head and body are plain maps, which Gson serializes as JSON objects with the keys
        // command_id and uid.
        Map<String,String> mapHead = new HashMap<String, String>();
        Map<String,String> mapData = new HashMap<String, String>();
        mapHead.put("command_id", "getDealOrderListByTime");
        mapData.put("uid", Tools.getKMSharePrefer_String(PrescriptionCheckActivity.this, "share_uid"));
        
        ZYFBaseObj<Map<String,String>,Map<String,String>> zyfBaseObj = new ZYFBaseObj<Map<String,String>,Map<String,String>>();
        zyfBaseObj.head = mapHead;
        zyfBaseObj.data = mapData;
        String json = gson.toJson(zyfBaseObj);
        NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {
            
            @Override
            public void onSuccess(String data) {
                Type type = new TypeToken<ResultObj<PrescriptionResultObj>>() {}.getType();
                
                // Uses the activity-wide gson instance instead of creating a new one for each
                // response.
                ResultObj<PrescriptionResultObj> resultObj = gson.fromJson(data, type);
                
                if(resultObj != null){
                    if(resultObj.head.success){
                        // A null or empty record list clears the view, so a refresh that finds no
                        // orders doesn't leave stale rows showing.
                        if(resultObj.data.getRECORDS()!=null&&!resultObj.data.getRECORDS().isEmpty()){
                            checkAdapter = new PrescriptionCheckAdapter(PrescriptionCheckActivity.this,resultObj.data.getRECORDS());
                            lvData.setAdapter(checkAdapter);
                        }else{
                            // 刷新后没有订单时清空列表
                            lvData.setAdapter(null);
                            Tools.showKMToast(PrescriptionCheckActivity.this, "暂无数据!");
                        }
                    }else{
                        // When the head reports failure, the server's own description is shown.
                        Tools.showKMToast(PrescriptionCheckActivity.this, resultObj.head.desc);
                    }     
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
              Tools.showKMToast(PrescriptionCheckActivity.this, content);
            }

            @Override
            public void onLoadDataStart() {
                // returnBack is set by the receiver and never cleared, so only loads before the
                // first broadcast show the dialog. onFinish checks the same flag, so it only
                // cancels a dialog this screen opened.
                if(!returnBack){
                    ProgressDialog.createDialog(PrescriptionCheckActivity.this,"数据加载中...", true).show();
                }
            }

            @Override
            public void onFinish() {
                if(!returnBack){
                    ProgressDialog.cancelProgressDialog();
                }
            }
        }));
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Intent intent = new Intent(PrescriptionCheckActivity.this,PrescriptionCheckDetailsActivity.class);
       // Passes the order id and status under the extra keys "order_id" and "status" for the
       // detail screen.
       intent.putExtra("order_id", checkAdapter.getPrescriptionObjs().get(position).getOrder_id());
       intent.putExtra("status", checkAdapter.getPrescriptionObjs().get(position).getStatus());
       startActivity(intent);
    }
    
    private class ReceiverBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action equals this class's name trigger a reload, which is the
            // single action the filter registers.
            if(intent.getAction().equals(PrescriptionCheckActivity.class.getName())){
                returnBack = true;
                getPrescriptionListByTime();
            }
        }
    }
    private void registerReceiver(){
        mReceiverBroadcast = new ReceiverBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrescriptionCheckActivity.class.getName());
        registerReceiver(mReceiverBroadcast, filter);
    }
    
}
