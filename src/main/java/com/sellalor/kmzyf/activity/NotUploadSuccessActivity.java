/*
 * Lists the current user's records that the local database marks as not uploaded. initView opens
 * the database before getNotUploadSuccessData queries it with the uid from shared preferences, and
 * onDestroy closes it. When the query gives null or an empty list, a toast is shown and the list
 * view is left without an adapter.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.adapter.NotUploadSuccessAdapter;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.object.DbInfo;

import java.util.List;

/*
 * 显示未上传成功的数据
 */
public class NotUploadSuccessActivity extends Activity {
    //titlebar
    private RelativeLayout titlebar;
    private ListView lvNotUpLoadData;
    private NotUploadSuccessAdapter notUploadSuccessAdapter;
    /**
     * Opened in initView and kept open for the activity's lifetime.
     */
    private DB db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_up_load_success);
        // initView must run first because it creates and opens db, which the query uses.
        initView();
        getNotUploadSuccessData();
    }
    
    private void initTitlebar() {
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        new KMZYF_Titlebar(titlebar, R.string.fail_upload_data, onClickListener);
    }
    /**
     * @Description: 获取未上传成功的数据
     */
    private void getNotUploadSuccessData(){
        // The same "share_uid" preference key that other screens read for the user id.
        String uid = Tools.getKMSharePrefer_String(NotUploadSuccessActivity.this, "share_uid");
        List<DbInfo> listData = db.queryNotUpLoadData(uid);
        if(listData!=null && !listData.isEmpty()){
            notUploadSuccessAdapter = new NotUploadSuccessAdapter(NotUploadSuccessActivity.this,listData);
            lvNotUpLoadData.setAdapter(notUploadSuccessAdapter);
        }else{
          Tools.showKMToast(NotUploadSuccessActivity.this, "暂无数据！");
        }
    }
    /**
     * @Description: 初始化界面数据
     */
    private void initView() {
        initTitlebar();
        db = new DB(NotUploadSuccessActivity.this);
        db.open();
        lvNotUpLoadData = (ListView) findViewById(R.id.lv_not_up_load_success_data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a db that was never created.
        if(db!=null){
            db.close();
        }
    }
}
