/*
 * Keeps an MQTT connection to ZYFConfig.MQTT_HOST and subscribes to the logged-in user's uid as
 * the topic. Each onStartCommand connects if needed, or switches the subscription if the stored
 * uid changed. connectComplete subscribes to the topic after every connect and reconnect. Each
 * arriving message is parsed into a MsgObj and handed to the main thread, which posts a
 * notification that opens the order details and broadcasts to MainActivity. onDestroy drops
 * pending posts and disconnects.
 */
package com.sellalor.kmzyf.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.PrescriptionCheckDetailsActivity;
import com.sellalor.kmzyf.adapter.MessageAdapter;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.common.ZYFConfig;
import com.sellalor.kmzyf.object.MessageObj;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * @ClassName: PushService
 * @Description: 推送服务，与MQTT服务器保持长连接，订阅当前用户uid的消息
 */
public class PushService extends Service {

	/**
	 * On Android 8 and later every notification goes to this one channel. Creating it again with
	 * the same id on each message does not add a second channel.
	 */
	private static final String CHANNEL_ID = "kmzyf_push";

	private MqttAsyncClient mqttClient;
	// 当前订阅的主题(用户uid)
	private String topic;
	// 通知栏和广播都在主线程处理
	private Handler handler = new Handler(Looper.getMainLooper());
	private Gson gson = new Gson();
	/**
	 * Incremented before each notification, so the first one gets 1. Each notification gets its
	 * own notification id and PendingIntent request code, so a new message neither replaces an
	 * older notification nor overwrites its extras.
	 */
	private int notifyId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The uid is read on every start command, so starting the service again after another user
		// logs in moves the subscription to that user.
		String uid = Tools.getKMSharePrefer_String(this, ZYFConfig.SHARE_UID);
		try {
			if (mqttClient == null) {
				// Built once per service instance, with a random client id and in-memory
				// persistence, so nothing is kept across a process restart.
				mqttClient = new MqttAsyncClient("tcp://" + ZYFConfig.MQTT_HOST + ":" + ZYFConfig.MQTT_BROKER_PORT_NUM,
						MqttAsyncClient.generateClientId(), new MemoryPersistence());
				mqttClient.setCallback(new PushCallback());
			}
			if (!mqttClient.isConnected()) {
				// 连接在MQTT自己的线程中进行，连上后在connectComplete中订阅
				topic = uid;
				MqttConnectOptions options = new MqttConnectOptions();
				// With a clean session the broker keeps no subscription between connections, which
				// is why connectComplete subscribes every time.
				options.setCleanSession(true);
				options.setAutomaticReconnect(true);
				options.setKeepAliveInterval(60);
				mqttClient.connect(options);
			} else if (!uid.equals(topic)) {
				// 换了登录用户：改订阅新用户的uid
				mqttClient.unsubscribe(topic);
				topic = uid;
				// QoS 1 is at-least-once delivery, so one message can arrive twice and post two
				// notifications.
				mqttClient.subscribe(topic, 1);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to restart the service after it is killed. The restart
		// calls this method again with a null intent, which the method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops notification posts still queued, so none runs after the service is gone.
		handler.removeCallbacksAndMessages(null);
		if (mqttClient != null) {
			try {
				// MqttAsyncClient.disconnect runs asynchronously, so this returns before the
				// connection is fully closed.
				mqttClient.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	private class PushCallback implements MqttCallbackExtended {

		@Override
		public void connectComplete(boolean reconnect, String serverURI) {
			// 首次连接和自动重连后(cleanSession)都要重新订阅
			try {
				mqttClient.subscribe(topic, 1);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			// 消息内容与消息列表中msg_content相同：{"busiid":...,"msgtype":...}
			final MessageObj.MsgObj msgObj = gson.fromJson(new String(message.getPayload(), "UTF-8"), MessageObj.MsgObj.class);
			// The notification and the broadcast both run on the main looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showNotification(msgObj);
					// 通知首页刷新待确认订单数
					sendBroadcast(new Intent(MainActivity.class.getName()));
				}
			});
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}

	/**
	 * @Description: 在通知栏显示推送消息，点击打开订单详情
	 */
	private void showNotification(MessageObj.MsgObj msgObj) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		// 与消息列表相同：msgtype 1待确认，3配送中，2审核未通过；状态与MessageActivity相同
		Intent intent = new Intent(this, PrescriptionCheckDetailsActivity.class);
		// NEW_TASK is needed because a Service, not an Activity, starts the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("order_id", msgObj.getBusiid());
		// Maps msgtype to the order status the details screen expects: 1 becomes 10 and 3 becomes
		// 20. Type 2 becomes 98, and any other type adds no status, so either way the details
		// screen hides its buttons.
		if ("1".equals(msgObj.getMsgtype())) {
			intent.putExtra("status", "10");
		} else if ("3".equals(msgObj.getMsgtype())) {
			intent.putExtra("status", "20");
		} else if ("2".equals(msgObj.getMsgtype())) {
			intent.putExtra("status", "98");
		}
		// The title text comes from MessageAdapter.getTitle, so a notification and its row in the
		// message list read the same.
		String content = MessageAdapter.getTitle(msgObj);

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
		remoteViews.setImageViewResource(R.id.custom_icon, R.drawable.ic_launcher);
		remoteViews.setTextViewText(R.id.tv_custom_title, getString(R.string.app_name));
		remoteViews.setTextViewText(R.id.tv_custom_content, content);

		notifyId++;
		// FLAG_IMMUTABLE is required from Android 12. UPDATE_CURRENT only matters when a request
		// code repeats, which notifyId avoids until the int wraps.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// With auto cancel, tapping the notification also removes it.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setCustomContentView(remoteViews)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		notificationManager.notify(notifyId, builder.build());
	}
}
