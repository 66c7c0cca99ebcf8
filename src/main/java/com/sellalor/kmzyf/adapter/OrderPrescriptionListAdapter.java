/*
 * Fills the drug list inside one prescription's detail view, with one row per MediciKey showing
 * its name, dose with unit, and usage. Type 1 also appends the specification to the dose and the
 * remark to the usage, each after a " / " separator. The list and the type are fixed at
 * construction, and the detail adapter creates a fresh instance on each bind.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.PrescriptionDetailsObj;

import java.util.List;

//处方详情中的 药品清单界面
public class OrderPrescriptionListAdapter extends BaseAdapter {

	private Context context;// 上下文
	/**
	 * May be null: getCount then reports 0, so getView is never asked for a row.
	 */
	private List<PrescriptionDetailsObj.MediciKey> RECORDS;// 适配器数据源

	/**
	 * Type 1 selects the slash-joined format in getView; every other value uses the plain one.
	 */
	private int type;



	/**
	 * Leaves RECORDS null, so the adapter shows no rows.
	 */
	public OrderPrescriptionListAdapter() {
		super();
	}

	public OrderPrescriptionListAdapter(Context context,
			List<PrescriptionDetailsObj.MediciKey> list,int type) {
		super();
		this.RECORDS = list;
		this.context = context;
		this.type = type;
	}

	public void notifyData() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return RECORDS == null ? 0 : RECORDS.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers that need an item must read the list they passed in.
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
					R.layout.item_addmedi_order, null);
			viewHolder.txtOrderEthicalsName = (TextView) convertView
					.findViewById(R.id.txtOrderEthicalsName);// 商品名称
			viewHolder.txtOrderEthicalsNumber = (TextView) convertView
					.findViewById(R.id.txtOrderEthicalsNumber);// 商品数量及单位及规格
			viewHolder.txtOrderEthicalsUse = (TextView) convertView
					.findViewById(R.id.txtOrderEthicalsUse);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView
					.getTag();
		}
		viewHolder.txtOrderEthicalsName.setText(RECORDS.get(position)
				.getMedicines());// 名称
		
		// For example, dose 3, unit g and norms 10g produce "3 g / 10g". Because these are joined
		// with string concatenation, a null field prints as "null".
		if(type == 1){
			viewHolder.txtOrderEthicalsNumber.setText(RECORDS.get(position).getDose()+" "+RECORDS.get(position).getUnit()+" / "+RECORDS.get(position).getGoods_norms());//剂量/规格
			viewHolder.txtOrderEthicalsUse.setText(RECORDS.get(position).getM_usage()+" / "+RECORDS.get(position).getRemark());
		}else{
			viewHolder.txtOrderEthicalsNumber.setText(RECORDS.get(position)
					.getDose()+" "+RECORDS.get(position).getUnit());// 商品数量
			viewHolder.txtOrderEthicalsUse.setText(RECORDS.get(position)
					.getM_usage());
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView txtOrderEthicalsName;// 商品名称
		private TextView txtOrderEthicalsNumber;// 商品数量及单位
		private TextView txtOrderEthicalsUse;
	}
}
