/*
 * Changes the signed-in user's password. The button runs changepwd, which requires all three
 * fields to be filled and the two new-password entries to match. Only then does request post an
 * updateUserPassword command with the stored username and MD5 digests of the old and new
 * passwords. A successful response shows a confirmation and finishes the activity; otherwise the
 * server's description is shown.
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
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePwdActivity extends Activity {

    private RelativeLayout titlebar;

    private EditText etChangeOldPwd;
    private EditText etChangeNewPwd;
    private EditText etChangeNewPwd2;

    private Button btnChangepwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        initViews();
    }

    private void initViews() {
        initTitlebar();
        etChangeOldPwd = (EditText) findViewById(R.id.etChangeOldPwd);
        etChangeNewPwd = (EditText) findViewById(R.id.etChangeNewPwd);
        etChangeNewPwd2 = (EditText) findViewById(R.id.etChangeNewPwd2);
        btnChangepwd = (Button) findViewById(R.id.btnChangepwd);

        btnChangepwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changepwd();
            }
        });
    }

    private void initTitlebar() {
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        android.view.View.OnClickListener onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        new KMZYF_Titlebar(titlebar, R.string.title_changepwd,
                onBackClickListener);
    }

    /**
     * Each field is tagged with the string resource for its prompt before the list goes to
     * Tools.isNullWithToast. The request is sent only when that call returns false and
     * Tools.isEquals finds the two new entries equal; otherwise a mismatch toast is shown.
     */
    private void changepwd() {
        List<EditText> editTexts = new ArrayList<EditText>();
        etChangeOldPwd.setTag(R.string.toast_inputoldpwd);
        editTexts.add(etChangeOldPwd);
        etChangeNewPwd.setTag(R.string.toast_inputnewpwd);
        editTexts.add(etChangeNewPwd);
        etChangeNewPwd2.setTag(R.string.toast_inputnewpwd2);
        editTexts.add(etChangeNewPwd2);
        if (!Tools.isNullWithToast(this, editTexts)) {
            if (Tools.isEquals(etChangeNewPwd, etChangeNewPwd2)) {
                request();
            } else {
                Tools.showKMToast(this, R.string.toast_inputnewpwdnotequal);
            }
        }
    }

    private void request() {
        Map<String, String> mapHead = new HashMap<String, String>();
        Map<String, String> mapData = new HashMap<String, String>();
        mapHead.put("command_id", "updateUserPassword");
        mapData.put("username", Tools.getKMSharePrefer_String(this, "share_username"));
        // Passwords are trimmed and passed through Tools.encryptMd5 before sending. The second
        // new-password field is used only for the local match check and is never sent.
        mapData.put("password", Tools.encryptMd5(etChangeOldPwd.getText().toString().trim()));
        mapData.put("newpassword", Tools.encryptMd5(etChangeNewPwd.getText().toString().trim()));
        ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
        zyfBaseObj.head = mapHead;
        zyfBaseObj.data = mapData;
        Gson gson = new Gson();
        String json = gson.toJson(zyfBaseObj);
        // The gson instance created above is reused inside the success callback to parse the
        // reply.
        NetTool.post(json, new HttpResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(String data) {
                Type classType = new TypeToken<ResultObj<ResultNullDataObj>>() {
                }.getType();
                // The reply is parsed as a result with no data payload, and only head.success and
                // head.desc are read from it.
                ResultObj<ResultNullDataObj> resultObj = gson.fromJson(data, classType);
                // A null parse result produces no toast and leaves the screen open.
                if (null != resultObj) {
                    if (resultObj.head.success) {
                        Tools.showKMToast(ChangePwdActivity.this, "密码修改成功!");
                        finish();
                    } else {
                        Tools.showKMToast(ChangePwdActivity.this, resultObj.head.desc);
                    }
                }
            }

            @Override
            public void onLoadDataStart() {
                // A loading dialog is shown when the request starts and is cancelled in onFinish.
                ProgressDialog.createDialog(ChangePwdActivity.this, "正在修改密码...", true).show();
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
}
