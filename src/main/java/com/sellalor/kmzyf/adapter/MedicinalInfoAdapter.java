package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 药品名称自动提示的适配器
 * 
 * The name list and the pinyin code list are index-aligned (DB.queryHanZiKey and
 * DB.queryPinYinKey add one code for each name or alias they add). Typed text suggests every
 * name that starts with it or whose code starts with it, ignoring case; the suggestion shown and
 * put into the field is the name.
 */
public class MedicinalInfoAdapter<T> extends BaseAdapter implements Filterable {

	private Context mContext;// 上下文
	private int mResource;// 提示项布局, a TextView
	private List<T> mHanZiInfo;// 药品名称(含别名)
	private List<T> mPinYinInfo;// 拼音码,与名称一一对应
	private List<T> mObjects;// 当前提示的名称
	private MedicinalFilter mFilter;

	public MedicinalInfoAdapter(Context context, int resource,
			List<T> hanZiInfo, List<T> pinYinInfo) {
		super();
		this.mContext = context;
		this.mResource = resource;
		this.mHanZiInfo = hanZiInfo;
		this.mPinYinInfo = pinYinInfo;
		this.mObjects = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = (TextView) LayoutInflater.from(mContext).inflate(
					mResource, parent, false);
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(getItem(position).toString());
		return textView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new MedicinalFilter();
		}
		return mFilter;
	}

	/**
	 * 按名称或拼音码过滤
	 */
	private class MedicinalFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List<T> newValues = new ArrayList<T>();
			if (prefix == null || prefix.length() == 0) {
				newValues.addAll(mHanZiInfo);
			} else {
				String prefixString = prefix.toString().toLowerCase(Locale.ROOT);
				for (int i = 0; i < mHanZiInfo.size(); i++) {
					T name = mHanZiInfo.get(i);
					if (name == null) {
						continue;
					}
					// The code list can be shorter when the two lists were not built alike.
					T code = i < mPinYinInfo.size() ? mPinYinInfo.get(i) : null;
					if (name.toString().toLowerCase(Locale.ROOT)
							.startsWith(prefixString)
							|| (code != null && code.toString()
									.toLowerCase(Locale.ROOT)
									.startsWith(prefixString))) {
						newValues.add(name);
					}
				}
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			mObjects = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
