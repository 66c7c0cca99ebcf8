/*
 * Home screen that routes to the prescription, classroom, logistics and settings screens, and
 * starts background work once the user is logged in. Login is read from the share_islogin
 * preference at creation, or arrives as RESULT_OK from LoginActivity. Either way,
 * loginSuccessToExecute registers the receiver, fetches the pending-order count for the badge,
 * requests the type 0 and type 1 medicine dictionaries and starts PushService. Each dictionary
 * reply is saved to DB on a worker thread, whose result comes back through handler to record the
 * sync time. The receiver refreshes or hides the badge, and clears the saved dictionary data after
 * an install broadcast.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.ActivityManager;
import com.sellalor.kmzyf.common.AppUpdate;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.StringUtils;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.MedicinaSqlObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.SqlInfo;
import com.sellalor.kmzyf.object.ZYFBaseObj;
import com.sellalor.kmzyf.service.PushService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 首页
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that ties LoginActivity's result back to onActivityResult.
	 */
	public static final int REQUEST_CODE_TO_LOGIN = 1001;
	private TextView tvMainPrescriptionPhoto, tvMainPrescriptionInput, tvMainPrescriptionCheck,
			tvMainSetting, tvMainPrescriptionClassroom, tvMainPrescriptionLogistics;
	private TextView txtNum;
	private Gson gson = new Gson();// 进行GSON解析器对象
	/**
	 * Shared DB handle. It is set by each SaveIncreMedicinalTask and by the install broadcast, and
	 * closed in onDestroy under the same DB.class lock the saves use.
	 */
	private DB db;
	private ReceiverBroadcast mReceiverBroadcast;
	private RelativeLayout titlebar;

	/**
	 * Runs on the main thread and receives the save result from SaveIncreMedicinalTask: what is
	 * the value returned by saveIncreMedicinalInfo, and arg1 is the dictionary type. Result 2
	 * stores the current time under that type's key, which getIncreMediMater sends as update_time
	 * on the next request. Result 1 changes nothing, and any other value shows a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;
				case 2:
					if (msg.arg1 == 0) {
						Tools.setKMSharePrefer_String(MainActivity.this, "share_sql_num_zy", StringUtils.getTime());
					} else if (msg.arg1 == 1) {
						Tools.setKMSharePrefer_String(MainActivity.this, "share_sql_num_xy", StringUtils.getTime());
					}
					break;
				default:
					Tools.showKMToast(MainActivity.this, "初始化失败!");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_modify);
		initViews();
		// Only a stored login starts the background work here; a login made later starts it from
		// onActivityResult.
		if (Tools.getKMSharePrefer_Boolean(MainActivity.this, "share_islogin", false))
			loginSuccessToExecute();

		// 更新检测
		AppUpdate update = new AppUpdate(MainActivity.this, 0);
		update.checkUpdate();
	}

	private void loginSuccessToExecute() {
		registerReceiver();
		registerWXAPP();
		// 获取未确认订单数量
		getConfirmPresSum();
		// 下载中药字典库
		getIncreMediMater(0, "同步中药数据中");
		// 下载西药字典库
		getIncreMediMater(1, "同步西药数据中");

		// 开启长连接服务
		initPushService();
	}

	/**
	 * @Title: registerWXAPP
	 * @Description: 注册微信
	 * @return void
	 */
	private void registerWXAPP() {
		// Sends a broadcast with this fixed action and no extras; nothing here waits for a reply.
		Intent intentWX = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		sendBroadcast(intentWX);
	}

	/**
	 * @Title: registerReceiver
	 * @Description: 注册广播
	 * @return void
	 */
	private void registerReceiver() {
		mReceiverBroadcast = new ReceiverBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		// Three actions are registered: this class's name (badge refresh), logout and app install.
		// ReceiverBroadcast tells them apart by action.
		intentFilter.addAction(getClass().getName());
		intentFilter.addAction("broadcast_exit_login");
		intentFilter.addAction(AppUpdate.BROADCAST_INSTALLAPP);
		registerReceiver(mReceiverBroadcast, intentFilter);
	}

	/**
	 * type 0 or 1 picks both the preference key holding the last sync time and the type value sent
	 * to the server; message is the progress dialog text.
	 */
	private void getIncreMediMater(final int type, final String message) {
		final RequestHeadObj headObj = new RequestHeadObj(MainActivity.this);
		headObj.command_id = "getHerbsIncreDetailInfo";

		Map<String, String> mapData = new HashMap<String, String>();
		String sql_num = "";
		// With no stored sync time, the request sends the fixed date 2010-04-01, e.g. an empty
		// share_sql_num_zy gives update_time "2010-04-01" with type "0". A type other than 0 or 1
		// leaves sql_num as an empty string.
		if (type == 0) { // 0为中药
			if (Tools.getKMSharePrefer_String(MainActivity.this, "share_sql_num_zy").equals("")) {
				sql_num = "2010-04-01";
			} else {
				sql_num = Tools.getKMSharePrefer_String(MainActivity.this, "share_sql_num_zy");
			}
		} else if (type == 1) { // 西药
			if (Tools.getKMSharePrefer_String(MainActivity.this, "share_sql_num_xy").equals("")) {
				sql_num = "2010-04-01";
			} else {
				sql_num = Tools.getKMSharePrefer_String(MainActivity.this, "share_sql_num_xy");
			}
		}
		mapData.put("update_time", sql_num);
		mapData.put("type", String.valueOf(type)); // 请求数据 0 为中药，1为西药
		ZYFBaseObj<RequestHeadObj, Map<String, String>> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, Map<String, String>>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = mapData;
		String json = gson.toJson(zyfBaseObj);
		NetTool.post(json, new HttpResponseHandler(MainActivity.this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				Type classType = new TypeToken<ResultObj<MedicinaSqlObj>>() {
				}.getType();
				ResultObj<MedicinaSqlObj> resultObj = gson.fromJson(data, classType);
				if (resultObj == null)
					return;
				if (resultObj.head.success) {
					// A missing or empty list starts no thread, so no time is stored and the same
					// update_time is sent next time.
					if (resultObj.data.getJa() != null && !resultObj.data.getJa().isEmpty()) {
						System.out.println("not null.....");
						// Saving runs off the main thread, and the task reports back through
						// handler.
						SaveIncreMedicinalTask saveTask = new SaveIncreMedicinalTask(resultObj.data.getJa(), type);
						new Thread(saveTask).start();
					}
				} else {
					Tools.showKMToast(MainActivity.this, "增量药材数据初始化失败!");
				}
			}

			@Override
			public void onLoadDataStart() {
				ProgressDialog.createDialog(MainActivity.this, message, true).show();
			}

			@Override
			public void onFinish() {
				ProgressDialog.cancelProgressDialog();
			}

			// Network failures of the dictionary sync show nothing.
			@Override
			public void onFailure(Throwable error, String message) {
			}
		}));
	}

	/**
	 * @Title: getConfirmPresSum
	 * @Description: 待确认处方数量
	 * @return void
	 */
	private void getConfirmPresSum() {
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();
		// getConfirmOrderSum request, carrying the user id stored under share_uid.
		mapHead.put("command_id", "getConfirmOrderSum");
		mapData.put("uid", Tools.getKMSharePrefer_String(MainActivity.this, "share_uid"));
		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;

		String json = gson.toJson(zyfBaseObj);
		NetTool.post(json, new HttpResponseHandler(MainActivity.this, new LoadDatahandler() {

			@Override
			public void onSuccess(String data) {
				Type classType = new TypeToken<ResultObj<Map<String, String>>>() {
				}.getType();
				ResultObj<Map<String, String>> resultObj = gson.fromJson(data, classType);
				if (resultObj == null)
					return;
				if (resultObj.head.success) {
					// The badge shows the sum text as received, and a sum of "0" hides it. The
					// reply's data must contain a sum key.
					if (!resultObj.data.get("sum").equals("0")) {
						txtNum.setVisibility(View.VISIBLE);
						txtNum.setText(resultObj.data.get("sum"));
					} else {
						txtNum.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onLoadDataStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error, String message) {
			}
		}));
	}

	/**
	 * @Title: initPushService
	 * @Description: 初始化配置推送服务
	 * @return void
	 */
	private void initPushService() {
		// The service is started on each call to loginSuccessToExecute.
		Intent intentPush = new Intent(MainActivity.this, PushService.class);
		startService(intentPush);
	}

	private void initViews() {
		initTitlebar();

		tvMainPrescriptionPhoto = (TextView) findViewById(R.id.tvMainPrescriptionPhoto);
		tvMainPrescriptionInput = (TextView) findViewById(R.id.tvMainPrescriptionInput);
		tvMainPrescriptionCheck = (TextView) findViewById(R.id.tvMainPrescriptionCheck);
		tvMainSetting = (TextView) findViewById(R.id.tvMainSetting);
		tvMainPrescriptionClassroom = (TextView) findViewById(R.id.tvMainPrescription_classroom);
		tvMainPrescriptionLogistics = (TextView) findViewById(R.id.tvMainPrescription_logistics);
		txtNum = (TextView) findViewById(R.id.txtNum);

		tvMainPrescriptionPhoto.setOnClickListener(this);
		tvMainPrescriptionInput.setOnClickListener(this);
		tvMainPrescriptionCheck.setOnClickListener(this);
		tvMainSetting.setOnClickListener(this);
		tvMainPrescriptionClassroom.setOnClickListener(this);
		tvMainPrescriptionLogistics.setOnClickListener(this);
	}

	/**
	 * @Title: initTitlebar
	 * @Description: 初始化标题栏
	 * @return void
	 */
	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		new KMZYF_Titlebar(titlebar, R.string.kmzyf);
	}

	@Override
	public void onClick(View v) {
		// Photo, check, input and setting need a login. Without one they open LoginActivity for a
		// result and return before the final startActivity. Classroom and logistics open without a
		// login.
		int viewId = v.getId();
		Intent intent = new Intent();
		switch (viewId) {
			case R.id.tvMainPrescriptionPhoto:
				if (!Tools.getKMSharePrefer_Boolean(MainActivity.this, "share_islogin", false)) {
					Tools.showKMToast(MainActivity.this, "请先登录");
					intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_TO_LOGIN);
					return;
				}
				intent.setClass(MainActivity.this, PrescriptionPhotoActivity.class);
				break;
			case R.id.tvMainPrescriptionCheck:
				if (!Tools.getKMSharePrefer_Boolean(MainActivity.this, "share_islogin", false)) {
					Tools.showKMToast(MainActivity.this, "请先登录");
					intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_TO_LOGIN);
					return;
				}
				intent.setClass(MainActivity.this, PrescriptionCheckActivity.class);
				break;
			case R.id.tvMainPrescription_classroom:
				intent.setClass(MainActivity.this, ClassRoomActivity.class);
				break;
			case R.id.tvMainPrescription_logistics:
				intent.setClass(MainActivity.this, LogisticsInfoActivity.class);
				// logisticsQuery set to true makes LogisticsInfoActivity show its search bar
				// instead of querying an order.
				intent.putExtra("logisticsQuery", true);
				break;
			case R.id.tvMainPrescriptionInput:
				if (!Tools.getKMSharePrefer_Boolean(MainActivity.this, "share_islogin", false)) {
					Tools.showKMToast(MainActivity.this, "请先登录");
					intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_TO_LOGIN);
					return;
				}
				// The input case shows a dialog instead of starting an activity. Its two buttons
				// open PrescriptionInputActivity with Medicine set to 0 or 1 and dismiss the
				// dialog; the third button is hidden.
				View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_dialog, null);
				Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
				Button btnChooseMedicine = (Button) view.findViewById(R.id.btn_choose_add_medicine);
				Button btnWesternMedicine = (Button) view.findViewById(R.id.btn_western_medicine);
				Button btnTheNext = (Button) view.findViewById(R.id.btn_the_next);
				btnTheNext.setVisibility(View.GONE);
				dialog.setContentView(view);

				btnChooseMedicine.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("Medicine", 0);
						intent.setClass(MainActivity.this, PrescriptionInputActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});

				btnWesternMedicine.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("Medicine", 1);
						intent.setClass(MainActivity.this, PrescriptionInputActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.tvMainSetting:
				if (!Tools.getKMSharePrefer_Boolean(MainActivity.this, "share_islogin", false)) {
					Tools.showKMToast(MainActivity.this, "请先登录");
					intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_TO_LOGIN);
					return;
				}
				intent.setClass(MainActivity.this, SettingActivity.class);
				break;
			default:
				break;
		}
		// The input case has already shown its dialog, so it is skipped here; any other view
		// starts the intent built above.
		if (v.getId() != R.id.tvMainPrescriptionInput)
			startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiverBroadcast is set only after a login, so a screen that never logged in has
		// nothing to unregister.
		if (mReceiverBroadcast != null)
			unregisterReceiver(mReceiverBroadcast);
		// a dictionary sync still saving keeps the connection until it is done
		synchronized (DB.class) {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. Its starting value of 0 means the
	 * first press always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ret = true;
			long currentTime = System.currentTimeMillis();
			// Two back presses within 2000 ms exit the app. Example: a press at t=10000 shows the
			// toast and sets exitTime to 10000. A press at 11500 is 1500 later and exits, while
			// one at 12500 would be 2500 later and show the toast again. Back returns true, so the
			// default back handling never runs; other keys return false.
			if ((currentTime - exitTime) > 2000) {
				Tools.showKMToast(MainActivity.this, R.string.toast_exitapp);
				exitTime = currentTime;
			} else {
				finish();
				ActivityManager.getAppManager().AppExit(getApplicationContext());
			}
		}
		return ret;
	}

	private class ReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On an install broadcast, a broadcast_installapp_extra that differs from the running
			// version code clears the saved incremental medicine data and closes this screen. A
			// missing extra reads as -1.
			if (intent.getAction().equals("broadcast_installapp")) {
				int versioncode = intent.getIntExtra("broadcast_installapp_extra", -1);
				int currCode = Integer.valueOf(Tools.getVersionCode(context));
				if (versioncode != currCode) {
					db = new DB(MainActivity.this);
					// The clear takes the same DB.class lock as the saves, so it cannot run while
					// a save holds the connection.
					synchronized (DB.class) {
						db.open();
						db.clearIncreMedicinalInfo();
					}
					if (!isFinishing()) {
						finish();
					}
				}
			} else if (intent.getAction().equals(MainActivity.class.getName())) {
				// A broadcast whose action is this class's name reloads the pending-order badge.
				getConfirmPresSum();
			} else if (intent.getAction().equals("broadcast_exit_login")) {
				txtNum.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored.
		switch (requestCode) {
			case REQUEST_CODE_TO_LOGIN: // 从LoginActivity返回本页
				if (resultCode == RESULT_OK) {
					loginSuccessToExecute();
				}
				break;
		}
	}

	/**
	 * Saves one dictionary reply: ja holds the downloaded rows and type names the dictionary they
	 * belong to, which is passed on as arg1.
	 */
	public class SaveIncreMedicinalTask implements Runnable {
		private SqlInfo sqlInfo;
		private List<SqlInfo> ja = new ArrayList<SqlInfo>();
		private int type;

		public SaveIncreMedicinalTask(List<SqlInfo> ja, int type) {
			super();
			this.ja = ja;
			this.type = type;
			// The constructor runs on the main thread and replaces the shared db with a newly
			// opened handle; run then opens it again inside the lock.
			db = new DB(MainActivity.this);
			db.open();
		}

		@Override
		public void run() {
			Message message = new Message();
			int result;
			// Both syncs share DB's one connection, which each save closes: they save in turn,
			// each on a connection opened again.
			synchronized (DB.class) {
				db.open();
				result = db.saveIncreMedicinalInfo(ja);
			}
			// The save result becomes what, which handler maps to storing the sync time or showing
			// a toast.
			message.what = result;
			message.arg1 = type;
			handler.sendMessage(message);
		}
	}
}
