/*
 * Backs a list of saved addresses. Each row shows a name, a phone number and one joined address
 * line, and one row is marked as selected with its own background. The selected index lives in
 * mSelect, and changeSelected and updateData call notifyDataSetChanged so the list redraws with
 * the new highlight. Each row's modify button opens NewAddressActivity with that address's fields
 * as extras, then dismisses the optional dialog given to the constructor.
 */
package com.sellalor.kmzyf.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.activity.NewAddressActivity;
import com.sellalor.kmzyf.object.AddressObj;

import java.util.List;

public class AddressChooseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private Context mContext = null;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * changeSelected picks another, and updateData resets it to 0.
	 */
	private int mSelect = 0;
	private List<AddressObj> addressObjs;
	/**
	 * May be null. When set, it is dismissed after a row's modify button has started the edit
	 * screen.
	 */
	private Dialog dialog;

	private String id;

	public AddressChooseAdapter(Context mContext,
			List<AddressObj> addressObjs, String id, Dialog dialog) {
		super();
		this.mContext = mContext;
		this.addressObjs = addressObjs;
		this.id = id;
		this.dialog = dialog;
		this.inflater = LayoutInflater.from(mContext);
	}

	public List<AddressObj> getListAddress() {
		return this.addressObjs;
	}

	/**
	 * Redraws only when the index actually changes, so passing the current selection does nothing.
	 * No range check is made: an index past the end just leaves no row highlighted, because
	 * getView compares it with each drawn position.
	 */
	public void changeSelected(int position) {
		if (position != mSelect) {
			mSelect = position;
			notifyDataSetChanged();
		}
	}

	public int getSelected() {
		return mSelect;
	}

	/**
	 * Keeps the given list reference and moves the highlight back to the first row, since the old
	 * index may not match the new data.
	 */
	public void updateData(List<AddressObj> addressObjs) {
		mSelect = 0;
		this.addressObjs = addressObjs;
		notifyDataSetChanged();
	}

	@Override
	public AddressObj getItem(int position) {
		// With no list, a fresh empty AddressObj is returned instead of null.
		return this.addressObjs == null ? new AddressObj()
				: this.addressObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return this.addressObjs == null ? 0 : this.addressObjs.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
		// stored as the view's tag, and a reused row gets its holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_addresschoose, null);
			holder.tv_item_addresschoose_name = (TextView) convertView
					.findViewById(R.id.tv_item_addresschoose_name);
			holder.tv_item_addresschoose_phone = (TextView) convertView
					.findViewById(R.id.tv_item_addresschoose_phone);
			holder.tv_item_addresschoose_address = (TextView) convertView
					.findViewById(R.id.tv_item_addresschoose_address);
			holder.btnModify = (Button) convertView
					.findViewById(R.id.btn_item_modify_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a background because a recycled view may still carry the highlight
		// from the row it showed before.
		if (mSelect == position) {
			convertView
					.setBackgroundResource(R.drawable.bg_item_addresschoose_default_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.bg_item_addresschoose_selector);
		}

		holder.tv_item_addresschoose_name.setText(this.addressObjs.get(position).name.toString());
		holder.tv_item_addresschoose_phone.setText(this.addressObjs.get(position).tel.toString());
		// The four parts are joined with no separator; for example, provinces "A", city "B", zone
		// "C" and detailed "D" give "ABCD".
		holder.tv_item_addresschoose_address.setText(this.addressObjs.get(position).provinces.toString()
				+ this.addressObjs.get(position).city.toString()
				+ this.addressObjs.get(position).zone.toString()
				+ this.addressObjs.get(position).detailed_addr.toString()
		);

		// A new listener is set on every bind so that a recycled button acts on the current
		// position, which is captured as final.
		holder.btnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, NewAddressActivity.class);
				Bundle bundle = new Bundle();
				// The extras carry the modify flag and every address field, including the
				// province, city and zone ids and the record id.
				bundle.putInt(NewAddressActivity.FLAG_ADDRESS_TYPE, NewAddressActivity.FLAG_MODIFY_ADDRESS);
				bundle.putString("name",
						AddressChooseAdapter.this.addressObjs.get(position).name.toString());
				bundle.putString("tel",
						AddressChooseAdapter.this.addressObjs.get(position).tel.toString());
				bundle.putString("provinces",
						AddressChooseAdapter.this.addressObjs.get(position).provinces.toString());
				bundle.putString("provinces_id",
						AddressChooseAdapter.this.addressObjs.get(position).provinces_id.toString());
				bundle.putString("city",
						AddressChooseAdapter.this.addressObjs.get(position).city.toString());
				bundle.putString("city_id",
						AddressChooseAdapter.this.addressObjs.get(position).city_id.toString());
				bundle.putString("zone",
						AddressChooseAdapter.this.addressObjs.get(position).zone.toString());
				bundle.putString("zone_id",
						AddressChooseAdapter.this.addressObjs.get(position).zone_id.toString());
				bundle.putString("zip_code",
						AddressChooseAdapter.this.addressObjs.get(position).zip_code.toString());

				bundle.putString("id",
						AddressChooseAdapter.this.addressObjs.get(position).id);
				bundle.putString("detailed_addr",
						AddressChooseAdapter.this.addressObjs.get(position).detailed_addr);

				intent.putExtras(bundle);
				mContext.startActivity(intent);

				// The dialog is dismissed only after startActivity has been called.
				if(dialog != null) {
					dialog.dismiss();
				}

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView tv_item_addresschoose_name;
		public TextView tv_item_addresschoose_phone;
		public TextView tv_item_addresschoose_address;
		public Button btnModify;

	}

}
