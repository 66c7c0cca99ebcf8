/*
 * Lists orders, with each row showing the order id and a status label for its numeric status code.
 * Rows with status 10 (用户确认) are drawn in fake bold, and the other listed codes reset both texts
 * to normal weight. The list is held by reference and handed back through getPrescriptionObjs, and
 * notifyData redraws after the caller changes it.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.PrescriptionResultObj;

import java.util.List;

//用于显示处方的列表
public class PrescriptionCheckAdapter extends BaseAdapter {

	private Context context;// 上下文
	/**
	 * May be null, which shows as an empty list.
	 */
	private List<PrescriptionResultObj.PrescriptionObj> RECORDS;// 适配器数据源

	/**
	 * Leaves RECORDS null, so the adapter shows no rows.
	 */
	public PrescriptionCheckAdapter() {
		super();
	}

	public PrescriptionCheckAdapter(Context context,
			List<PrescriptionResultObj.PrescriptionObj> list) {
		super();
		this.RECORDS = list;
		this.context = context;
	}

	public void notifyData() {
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter draws from; changes to it appear after notifyData.
	 */
	public List<PrescriptionResultObj.PrescriptionObj> getPrescriptionObjs(){
		return RECORDS;
	}

	@Override
	public int getCount() {
		return RECORDS == null ? 0 : RECORDS.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers use getPrescriptionObjs to reach the data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_prescripyion, null);
			viewHolder.txtPrescrNo = (TextView) convertView
					.findViewById(R.id.txt_prescr_no);// 处方编号
			viewHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.txt_status);// 状态

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The order id is shown with the 订单 suffix.
		viewHolder.txtPrescrNo
				.setText(RECORDS.get(position).getOrder_id() + "订单");

		// The status is converted to an int before the switch; if getStatus returns a string, a
		// non-numeric value throws NumberFormatException. Codes with no case, for example 7, set
		// nothing, so the row keeps whatever label and weight its recycled view last had.
		switch (Integer.valueOf(RECORDS.get(position).getStatus())) {
		case 0:
			viewHolder.txtStatus.setText("录入 ");
			// Each case sets both bold flags, because a recycled row may come from a status-10 row
			// that was drawn bold.
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 5:
			viewHolder.txtStatus.setText("审核中");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 10:
			viewHolder.txtStatus.setText("用户确认");
			// Only status 10 turns bold on, for both the status label and the order id.
			viewHolder.txtStatus.getPaint().setFakeBoldText(true);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(true);
			break;
		case 15:
			viewHolder.txtStatus.setText("调剂中");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 20:
			viewHolder.txtStatus.setText("配送中");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 25:
			viewHolder.txtStatus.setText("交易完成");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 98:
			viewHolder.txtStatus.setText("审核未通过");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		case 99:
			viewHolder.txtStatus.setText("放弃 ");
			viewHolder.txtStatus.getPaint().setFakeBoldText(false);
			viewHolder.txtPrescrNo.getPaint().setFakeBoldText(false);
			break;
		}

		return convertView;
	}

	/**
	 * Holds the two looked-up TextViews, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		private TextView txtPrescrNo;
		private TextView txtStatus;
	}
}
