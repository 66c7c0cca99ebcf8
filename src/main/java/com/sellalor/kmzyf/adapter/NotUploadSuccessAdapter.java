/*
 * Lists prescriptions that were saved locally but not yet uploaded, showing each one's date and
 * time next to an upload button. Pressing the button reads the full prescription from the local
 * database by its not_id and the user id kept in shared preferences. It is then wrapped with the
 * insertManualOrder command and posted as JSON. On a successful reply the local record and the row
 * are removed; otherwise the server's description is shown in a toast. The database is opened once
 * in the constructor and shared by every row.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.db.DB;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.DbInfo;
import com.sellalor.kmzyf.object.PrescriptionInputObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.lang.reflect.Type;
import java.util.List;

public class NotUploadSuccessAdapter extends BaseAdapter {
	private Context context;
	private List<DbInfo> list;
	private DB db;
	private Gson gson = new Gson();

	/**
	 * Sets no context, list or database.
	 */
	public NotUploadSuccessAdapter() {
		super();
	}

	/**
	 * The list is kept by reference: getPrescriptionObjs returns the same object, and successful
	 * uploads remove entries from it.
	 */
	public NotUploadSuccessAdapter(Context context,
			List<DbInfo> PRESCRIPTIONS) {
		super();
		this.list = PRESCRIPTIONS;
		this.context = context;
		this.db = new DB(this.context);
		db.open();
	}

	public List<DbInfo> getPrescriptionObjs() {
		return this.list;
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; row data is reached through getPrescriptionObjs.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_not_up_load_success, null);
			viewHolder.txtDateTime = (TextView) convertView
					.findViewById(R.id.txt_prescr_date_time);
			viewHolder.btnUpload = (Button) convertView
					.findViewById(R.id.btn_upload);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtDateTime.setText(list.get(position)
				.getData_time());

		viewHolder.btnUpload
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The lookup needs both the row's not_id and the stored uid. When it finds
						// nothing and returns null, no request is sent.
						PrescriptionInputObj inputObj = db
								.queryNotUpLoadData(
										list.get(position)
												.getNot_id(),
										Tools.getKMSharePrefer_String(
												context,
												"share_uid"));
						
						if (inputObj != null) {
							uploadData(list.get(position)
									.getNot_id(), position, inputObj);
						}
					}
				});

		return convertView;
	}

	private void uploadData(final String not_id,
			final int position, PrescriptionInputObj inputObj) {

		RequestHeadObj requestHeadObj = new RequestHeadObj();
		requestHeadObj.command_id = "insertManualOrder";

		// The request's head carries only the command id, and its data is the stored prescription,
		// serialized with the adapter's Gson instance.
		ZYFBaseObj<RequestHeadObj, PrescriptionInputObj> request = new ZYFBaseObj<RequestHeadObj, PrescriptionInputObj>();
		request.head = requestHeadObj;
		request.data = inputObj;

		String sendJson = gson.toJson(request);
		
		NetTool.post(sendJson, new HttpResponseHandler(context,
				new LoadDatahandler() {

					@Override
					public void onSuccess(String data) {
						
						// The reply is parsed as a ResultObj with an untyped body, and only
						// head.success and head.desc are read. If parsing yields null, nothing is
						// shown.
						Type type = new TypeToken<ResultObj<Object>>(){}.getType();
						ResultObj<Object> obj = gson.fromJson(data, type);
						if(obj != null) {
							if(obj.head.success) {
								Tools.showKMToast(context, "处方上传成功!");
								// The local record is deleted before the row is removed, so an
								// accepted prescription is not offered again. The row is found by
								// its not_id, since rows before it may have gone meanwhile.
								db.deleteNotUpLoadData(not_id);
								for (int i = 0; i < list.size(); i++) {
									if (not_id.equals(list.get(i).getNot_id())) {
										list.remove(i);
										break;
									}
								}
								notifyDataSetChanged();
							} else {
								Tools.showKMToast(context, obj.head.desc);
							}
						}
					}

					@Override
					public void onLoadDataStart() {
						// This progress dialog is closed in onFinish through
						// ProgressDialog.cancelProgressDialog.
						ProgressDialog.createDialog(context, "正在提交处方...", true).show();;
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

	private class ViewHolder {
		private TextView txtDateTime;

		private Button btnUpload;
	}
}
