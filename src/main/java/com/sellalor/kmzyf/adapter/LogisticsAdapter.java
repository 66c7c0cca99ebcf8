/*
 * Feeds a list view from a LogisticsObj, one row per trace entry showing its time and its
 * place/text. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.LogisticsObj;

/**
 * 物流跟踪记录列表: one row per trace entry, with its time and its place/text.
 */
public class LogisticsAdapter extends BaseAdapter {

	private Context context;// 上下文
	private LogisticsObj logisticsObj;// 适配器数据源

	public LogisticsAdapter(Context context, LogisticsObj logisticsObj) {
		super();
		this.context = context;
		this.logisticsObj = logisticsObj;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so a reply without trace entries shows an empty list.
		return logisticsObj.getList() == null ? 0 : logisticsObj.getList()
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers only ask for positions below getCount, which is zero for a null list.
		return logisticsObj.getList().get(position);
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
			// Inflated with a null parent, so the layout params on the row's root in the XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_logistics, null);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txt_current_lo_time);// 时间
			viewHolder.txtAddrInfo = (TextView) convertView
					.findViewById(R.id.txt_addr_info);// 地点和跟踪信息
			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps its holder, and both texts are overwritten below.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtTime.setText(logisticsObj.getList().get(position).getTime());
		viewHolder.txtAddrInfo.setText(logisticsObj.getList().get(position)
				.getAddr_info());

		return convertView;
	}

	private class ViewHolder {
		private TextView txtTime;
		private TextView txtAddrInfo;
	}
}
