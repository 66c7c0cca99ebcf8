/*
 * Shows a read-only list of prescribed items, one row per AddEthicalsItemObj, with the medicine
 * name, dose, unit and usage. Rows can't be selected or clicked: isEnabled returns false for every
 * position and each row view is disabled as well. updateDataSet swaps in a new list reference and
 * triggers a redraw.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.AddEthicalsItemObj;

import java.util.List;

public class DisplayEthicalsAdapter extends BaseAdapter {

	private Context context;
	private List<AddEthicalsItemObj> addEthicalsItems;

	public DisplayEthicalsAdapter(Context context,
			List<AddEthicalsItemObj> addEthicalsItems) {
		super();
		this.context = context;
		this.addEthicalsItems = addEthicalsItems;
	}
	
	public void updateDataSet(List<AddEthicalsItemObj> addEthicalsItems) {
		this.addEthicalsItems = addEthicalsItems;
		notifyDataSetChanged();
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// With no list, an empty item is returned instead of null.
		return this.addEthicalsItems == null ? new AddEthicalsItemObj()
				: this.addEthicalsItems.get(position);
	}

	@Override
	public int getCount() {
		return this.addEthicalsItems == null ? 0
				: this.addEthicalsItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no row views are
		// reused.
		View v = LayoutInflater.from(this.context).inflate(R.layout.item_displayethicals, null);
		
		TextView tvEthicalsName = (TextView) v.findViewById(R.id.tvEthicalsName);
		TextView tvEthicalsCount = (TextView) v.findViewById(R.id.tvEthicalsCount);
		TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
		TextView tvUseType = (TextView) v.findViewById(R.id.tvUseType);
		
		AddEthicalsItemObj addEthicalsItemObj = this.addEthicalsItems.get(position);
		// A null element leaves the row's text views at their layout defaults.
		if(addEthicalsItemObj != null) {
			tvEthicalsName.setText(addEthicalsItemObj.medicines);
			tvEthicalsCount.setText(addEthicalsItemObj.dose);
			tvUnit.setText(addEthicalsItemObj.unit);
			tvUseType.setText(addEthicalsItemObj.m_usage);
		}
		
		v.setEnabled(false);

		return v;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
