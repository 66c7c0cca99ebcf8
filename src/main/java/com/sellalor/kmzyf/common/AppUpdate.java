/*
 * Checks a server for a newer app version, then offers, downloads and installs the update.
 * checkUpdate posts a queryVersion request through NetTool, and the parsed reply comes back to
 * mHandler as a CHECK_VERSION message. The handler then shows a "latest" toast, an optional-update
 * dialog or a non-cancelable forced-update dialog. Both dialogs lead to showUpdateProgressBar,
 * which starts downloadApkThread; that thread streams the APK into mSavePath and reports progress,
 * completion or failure to mHandler as messages, so the dialog and install steps run in the
 * handler. installAPK opens the installer only for an archive whose package name and signatures
 * match this app.
 */
package com.sellalor.kmzyf.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.VersionObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppUpdate {	
	
	/**
	 * Action and extra key of the broadcast that installAPK sends when isCoerce is 1; the extra
	 * holds the new version code.
	 */
	public static final String BROADCAST_INSTALLAPP			=	"broadcast_installapp";							// 安装app广播
	public static final String BROADCAST_INSTALLAPP_EXTRA	=	"broadcast_installapp_extra";					// 安装app
	
	/**
	 * Set by showUpdateProgressBar; while it is null, DOWNLOAD messages change nothing.
	 */
	private ProgressBar mProgress;
	private	String		fileName;
	/**
	 * fileName and apkFile are written by the download thread before it posts DOWN_OVER, and the
	 * handler then installs apkFile.
	 */
	private	File		apkFile;
	/**
	 * Message codes for mHandler: DOWN_UPDATE starts the download thread, DOWNLOAD repaints the
	 * bar, DOWN_OVER installs, DOWN_FAIL reports failure and CHECK_VERSION carries the parsed
	 * server reply.
	 */
	private static final int	DOWN_UPDATE	=	2;
	private static final int	DOWN_OVER 	=	3;
	private static final int	DOWNLOAD		=	4;
	private static final int	CHECK_VERSION	=	1;
	private static final int	DOWN_FAIL	=	5;

	private Activity			context;
	/**
	 * Download directory on external storage; both update paths look here for a cached
	 * "KmZYF<version>.apk" before downloading.
	 */
	private String 				mSavePath = Environment.getExternalStorageDirectory()+"/kmzyf";
	/**
	 * Percentage written by the download thread and read by the handler on each DOWNLOAD message.
	 */
	private int 				progress;
	/**
	 * Only the value 1 shows and hides the "checking version" spinner around the request; any
	 * other value checks without it.
	 */
	private int					checkMode;
	
	public AppUpdate(Activity context, int checkMode) {
		this.context = context;
		this.checkMode = checkMode;
	}

	/**
	 * 请求网络，检车新版本
	 */
	public void checkUpdate(){
		
		Map<String, String> mapHead = new HashMap<String, String>();
		Map<String, String> mapData = new HashMap<String, String>();

		// Gson serializes the head/data pair as the request body; the data sends the installed
		// version name and code.
		mapHead.put("command_id", "queryVersion");
		mapData.put("version", Tools.getVersionName(this.context));
		mapData.put("versionCode", String.valueOf(Tools.getVersionCode(this.context)));
		mapData.put("app_type", "0");
		mapData.put("device_type", "0");

		ZYFBaseObj<Map<String, String>, Map<String, String>> zyfBaseObj = new ZYFBaseObj<Map<String, String>, Map<String, String>>();
		zyfBaseObj.head = mapHead;
		zyfBaseObj.data = mapData;
		String sendJson = gson.toJson(zyfBaseObj);
		NetTool.post(sendJson, new HttpResponseHandler(context, new LoadDatahandler() {

			@Override
			public void onSuccess(String responseJsonString) {
				Type jsonType = new TypeToken<ResultObj<VersionObj>>() {}.getType();
				// The reply is not acted on here; it is posted to mHandler as CHECK_VERSION and
				// handled there.
				ResultObj<VersionObj> resultObj = gson.fromJson(responseJsonString, jsonType);
				Message msg = new Message();
				msg.what = CHECK_VERSION;
				msg.obj = resultObj;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onLoadDataStart() {
				// 显示转圈程序等待框
				if (checkMode == 1) {
					ProgressDialog.createDialog(context, "正在检测版本...", true).show();					
				}
			}

			@Override
			public void onFinish() {
				// 隐藏转圈程序等待框
				if (checkMode == 1) {
					ProgressDialog.cancelProgressDialog();
				}
			}

			// A failed request shows nothing to the user.
			@Override
			public void onFailure(Throwable error, String content) {
			}
		}));
	}

	private Gson gson	= new Gson();

	/**
	 * Replaced by each CHECK_VERSION reply that has a download address; the dialogs, the download
	 * thread and installAPK all read it from here.
	 */
	public VersionObj versionObj = new VersionObj();
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates it, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
			
				// The download runs on its own thread and reports back only through DOWNLOAD,
				// DOWN_OVER or DOWN_FAIL.
				new downloadApkThread().start();
				
				break;
			case DOWN_OVER:
				ProgressDialog.cancelProgressDialog();
				installAPK(apkFile);
				break;
			case DOWNLOAD:
				if (mProgress != null) {
					mProgress.setProgress(progress);
				}
				break;
			case DOWN_FAIL:
				// 下载或校验失败:关闭进度框,强制升级时再次要求更新
				ProgressDialog.cancelProgressDialog();
				Tools.showKMToast(context, "更新失败!");
				// Any isCoerce other than 2 counts as forced here, so the non-cancelable dialog
				// comes back and the user can only retry.
				if (versionObj.getIsCoerce() != 2) {
					showMustUpdateDialog(versionObj.getVersion());
				}
				break;
			case CHECK_VERSION:
				if (msg.obj != null) {
					ResultObj<VersionObj>	resultObj	=	(ResultObj<VersionObj>) msg.obj;
					// Example: a successful reply with a download address, isLatestEdition 2 and
					// isCoerce 2 opens the optional dialog. With isCoerce 1 and KmZYF<version>.apk
					// already in mSavePath, it installs at once. A missing address, a failed
					// request or isLatestEdition other than 2 all end in showIsLatestTip.
					if (resultObj.head.success) {	// 请求成功
						if (resultObj.data.getDownLoad()==null) {	// 获取下载地址为空
							showIsLatestTip();
						} else {
							versionObj = resultObj.data;
							if (resultObj.data.getIsLatestEdition()==2) {	// 有新版本
								if (resultObj.data.getIsCoerce()==2) {	// 不是强制升级
									showUpdateDialog(resultObj.data.getVersion());															
								} else {	// 强制升级
									// The cached name is built from the version, but
									// downloadApkThread names its file after the last URL segment,
									// so a cached download is found here only when the two agree.
									String fileName = "KmZYF" + resultObj.data.getVersion() + ".apk";
									File apkFile = new File(mSavePath, fileName);
									if (apkFile.exists()) {
										installAPK(apkFile);
									} else {
										showMustUpdateDialog(resultObj.data.getVersion());
									}
								}
							} else {
								// 已是最新版本
								showIsLatestTip();
							}
						}
					} else {	//请求不成功
						showIsLatestTip();
					}
				}	
				break;
			}
		}
	};


	/**
	 * 显示是否最新版本提醒
	 */
	private void showIsLatestTip() {
		// Checks started from MainActivity stay quiet when no update is offered; other screens get
		// the toast.
		if (!(this.context instanceof MainActivity)) {
			Tools.showKMToast(context, "已是最新版本!");			
		}
	}

	/**
	 * 弹出可选择更新的对话框
	 * @param version
	 */
	private void showUpdateDialog(String version){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		// The message shows versionObj's version, not the parameter.
		builder.setMessage("发现新版本 V"+versionObj.getVersion()+"，是否更新!");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				String fileName = "KmZYF" + versionObj.getVersion() + ".apk";
				File apkFile = new File(mSavePath, fileName);
				if (apkFile.exists()) { // 如果手机已有该版本安装包，则直接安装app
					installAPK(apkFile);
				} else {
					showUpdateProgressBar();
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showUpdateProgressBar(){
		View view = LayoutInflater.from(context).inflate(R.layout.progress_hor, null);
		mProgress = (ProgressBar) view.findViewById(R.id.pbDownloading);
		ProgressDialog.createDialog(context, view).show();
		// The dialog is shown before DOWN_UPDATE is queued, so mProgress is set by the time any
		// DOWNLOAD message arrives.
		mHandler.sendEmptyMessage(DOWN_UPDATE);
	}

	private void showMustUpdateDialog(String version){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		builder.setMessage("有新的版本，请更新版本!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				showUpdateProgressBar();
			}
		});

		// The back key cannot dismiss this dialog, which leaves only the button that starts the
		// download.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void installAPK(File apkFile) {
    	if (apkFile != null) {
			// 只安装与本应用同包名、同签名的安装包;其他的删除,按下载失败处理
			if (!isSignedAsThisApp(apkFile)) {
				apkFile.delete();
				mHandler.sendEmptyMessage(DOWN_FAIL);
				return;
			}
			// 安装新的app
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(apkFile);
			intent.setDataAndType(uri,"application/vnd.android.package-archive");
			this.context.startActivity(intent);	
			
			// Only isCoerce 1 sends the broadcast, after the installer has been started.
			if (versionObj.getIsCoerce() == 1) {	// 判断是否是强制升级，true为强制升级
				Intent intent1 = new Intent();
				intent1.setAction(AppUpdate.BROADCAST_INSTALLAPP);
				intent1.putExtra(AppUpdate.BROADCAST_INSTALLAPP_EXTRA, this.versionObj.getVersionCode());
				this.context.sendBroadcast(intent1);
			}
		}
    }

	/**
	 * 安装包与本应用包名相同且签名相同
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse, which makes the result
		// false.
		PackageInfo apk = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		try {
			Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares the arrays element by element in order, so the archive must
			// carry exactly the installed app's signatures; an empty own array never passes.
			return apk != null && context.getPackageName().equals(apk.packageName)
					&& own != null && own.length > 0 && Arrays.equals(own, apk.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class downloadApkThread extends Thread{
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && versionObj.getDownLoad()!=null) {	
					// The path from the reply is appended to a fixed base address.
					URL url = new URL("http://download.example:8182/zyf" + versionObj.getDownLoad());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();	// 获取文件大小
					InputStream ins = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir(); // 判断文件目录是否存在
					}
					// Example: a path "/apk/KmZYF.apk" gives pos 4 and fileName "KmZYF.apk".
					int pos = versionObj.getDownLoad().lastIndexOf("/");	//	找到最后"/"字符的位置
					fileName = versionObj.getDownLoad().substring(pos+1);
					apkFile = new File(mSavePath, fileName);				
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte[] buf = new byte[1024];

					// Each read posts DOWNLOAD. Example: count 51200 of length 102400 gives
					// progress 50. A read of -1 at end of stream posts DOWN_OVER and leaves the
					// loop, and the streams are closed after that.
					while (true) {
						int numread = ins.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					}
					fos.close();
					ins.close();
				} else {
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	}
}
