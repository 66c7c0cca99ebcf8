/*
 * Shows a list of prescriptions as expandable groups, each with exactly one child holding the
 * patient, invoice, decoction and doctor details plus an embedded drug list. Group rows show the
 * prescription id, the money with a payment label, and a checkbox; clicking the header expands or
 * collapses that group through the ExpandableListView passed in. Checkbox state is kept per group
 * in checks and mirrored as prescription ids in checkedPrescriIds, both starting with every group
 * checked; callers read the ids through getPrescriId or the public field. Each child bind builds a
 * new OrderPrescriptionListAdapter for the drug list and then sizes the inner ListView.
 */
package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.activity.PrescriptionCheckDetailsActivity;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.object.PrescriptionDetailsObj;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Value 1 always hides the group checkbox, and 0 shows it only while the activity status is
	 * "10". Any other value leaves the box as the inflated or recycled view already has it.
	 */
	private int mark = 0;//处理不同列表的标志
	/**
	 * The caller's list reference is kept as is, and group positions index straight into it.
	 */
	private List<PrescriptionDetailsObj> detailsObj;//用于显示
	/**
	 * One entry per group, indexed by group position. It holds each checkbox's state across view
	 * recycling, because the CheckBox itself is reused for other groups.
	 */
	private boolean[] checks;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getGroupView call, so it only refers to the row being bound at that
	 * moment. The listeners below use groupPosition, not this field.
	 */
	private GroupHolder groupHolder = null;
	/**
	 * Needed only by the header click listener, which expands or collapses groups on it directly.
	 */
	private ExpandableListView expandableListView;

	/**
	 * Callers get this same live list, so later checkbox changes show up in it without being
	 * fetched again.
	 */
	public List<String> checkedPrescriIds = new ArrayList<String>();

	public OrderDetailExpandableListAdapter(Context context, int mark,
			List<PrescriptionDetailsObj> detailsObj,
			ExpandableListView expandableListView) {
		this.mContext = context;
		this.mark = mark;
		this.detailsObj = detailsObj;
		this.expandableListView = expandableListView;
		// Both checks and checkedPrescriIds are filled from detailsObj only here. Later notifications do not
		// resize them, so checks[groupPosition] assumes the group count has not grown.
		this.checks = new boolean[detailsObj.size()];
		for (int i = 0; i < checks.length; i++) {
			checks[i] = true;
			checkedPrescriIds.add(detailsObj.get(i).getPrescri_id());
		}
		this.inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Returns the live list itself, not a snapshot.
	 */
	public List<String> getPrescriId(){
		return checkedPrescriIds;
	}

	/**
	 * 方法5：isChildSelectable() 用来设置Child View的索引为childPosition，组的索引为groupPosition是否可以被选择
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 方法1：获得某个父项的某个子项 ExpandableListView
	 * adapter中有很多方法如getChild(),getChildrenCount(
	 * ),getChildId(),getChildView(),getChildType
	 * (),getChildTypeCount(),getChildrenIds(),getChildrenVies()等，所以大家在重写adpater的时候
	 * ，不需要每个都重写。
	 */
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored: the child is the same object as its group. This works because
		// every group has exactly one child.
		return detailsObj.get(groupPosition);
	}

	/**
	 * 方法2：获得到某一父项的所有子项个数
	 */
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, which holds the full detail block of that prescription.
		return 1;
	}

	/**
	 * 方法3：得到某一个父项
	 */
	public Object getGroup(int groupPosition) {
		return detailsObj.get(groupPosition);
	}

	/**
	 * 方法4：得到父项的数量
	 */
	public int getGroupCount() {
		return detailsObj.size();
	}

	/**
	 * 方法6：获得某个父项的id
	 */
	public long getGroupId(int groupPosition) {
		// The group id is its position, and the child id is the child's position, which is always
		// 0 here.
		return groupPosition;
	}
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 方法8：获得一个父项的视图
	 * 
	 * isExpanded 参数：表示这个组是展开还是关闭的
	 */
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_order_details_parent,
					null);
			groupHolder.txt_prescri_id = (TextView) convertView
					.findViewById(R.id.txt_prescri_id);
			groupHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.groupExpand);
			groupHolder.checked = (CheckBox) convertView
					.findViewById(R.id.groupBox);
			groupHolder.txt_prescription_money_status = (TextView) convertView
					.findViewById(R.id.txt_prescription_money_status);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		if (mark == 1) {// 其他不需要改变
			groupHolder.checked.setVisibility(View.GONE);
		} else if (mark == 0) {
			// Reads a static field of the activity as a string, so it must already be set, and
			// non-null, before the list draws while mark is 0.
			if (PrescriptionCheckDetailsActivity.status.equals("10")) {
				groupHolder.checked.setVisibility(View.VISIBLE);
			} else {
				groupHolder.checked.setVisibility(View.GONE);
			}
		}

		// Shows the prescription id followed by the 处方 suffix.
		groupHolder.txt_prescri_id.setText(((PrescriptionDetailsObj) getGroup(groupPosition)).getPrescri_id() + "处方");
		
		String status;
		// Status 0 maps to 未付款 and 1 to 已付款; any other value maps to 货到付款. Each label starts with
		// a space so that it stands apart from the formatted amount, giving for example "金额:" +
		// formatted money + " 已付款".
		if (((PrescriptionDetailsObj) getGroup(groupPosition)).getStatus() == 0) {
			status = " 未付款";
		} else if (((PrescriptionDetailsObj) getGroup(groupPosition)).getStatus() == 1) {
			status = " 已付款";
		} else {
			status = " 货到付款";
		}

		groupHolder.txt_prescription_money_status.setText("金额:"
				+ Tools.formatMoney(String.valueOf(((PrescriptionDetailsObj) getGroup(groupPosition)).getMoney()))
						+ status);

		// The listener is set again on every bind and captures that bind's isExpanded value, so a
		// click toggles from the state the row was drawn in.
		groupHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpanded) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					expandableListView.expandGroup(groupPosition);
				}
			}
		});

		// The new listener must be set before setChecked below. Otherwise a recycled box would
		// still carry the previous group's listener, and setChecked would write into that other
		// group's checks entry and id.
		groupHolder.checked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// checkedPrescriIds gets no duplicate when checked. When unchecked, remove(Object)
						// drops one matching id, so two groups sharing an id share one entry.
						checks[groupPosition] = isChecked;
						if(isChecked){
							if(!checkedPrescriIds.contains(((PrescriptionDetailsObj) getGroup(groupPosition)).getPrescri_id())){
								checkedPrescriIds.add(((PrescriptionDetailsObj) getGroup(groupPosition)).getPrescri_id());
							}
						}else{
							checkedPrescriIds.remove(((PrescriptionDetailsObj) getGroup(groupPosition)).getPrescri_id());
						}
					}
				});
		// If the recycled box's state differs, this fires the new listener, which stores the same
		// value and keeps checkedPrescriIds in step.
		groupHolder.checked.setChecked(checks[groupPosition]);
		return convertView;
	}

	/**
	 * 方法9：得到一个父项的某个子项的视图群组
	 */
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder childHolder;
		// The holder caches the view lookups once per inflated child view; recycled views reuse it
		// from the tag.
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_order_details_child,
					null);
			// 填充数据
			childHolder.txtOrderPersonName = (TextView) convertView
					.findViewById(R.id.txtOrderPersonName);
			childHolder.txtOrderAge = (TextView) convertView
					.findViewById(R.id.txtOrderAge);
			childHolder.txtOrderSex = (TextView) convertView
					.findViewById(R.id.txtOrderSex);
			childHolder.txtOrderIsPregnant = (TextView) convertView
					.findViewById(R.id.txtOrderIsPregnant);
			childHolder.txtOrderPhone = (TextView) convertView
					.findViewById(R.id.txtOrderPhone);
			childHolder.txtIsWithin = (TextView) convertView
					.findViewById(R.id.txt_is_within);
			childHolder.txtOrderNeedinvoice = (TextView) convertView
					.findViewById(R.id.txtOrderNeedinvoice);
			childHolder.txtOrderInvoiceText = (TextView) convertView
					.findViewById(R.id.txtOrderInvoiceText);// 发票发头
			childHolder.tab_fp = (TableRow) convertView.findViewById(R.id.tab_fp);
			childHolder.tab_needdecoction_num = (TableRow) convertView
					.findViewById(R.id.tab_needdecoction_num);
			childHolder.txtOrderDoctorName = (TextView) convertView// 医生姓名
					.findViewById(R.id.etOrderDoctorName);
			childHolder.txtOrderDoctorPhone = (TextView) convertView// 医生电话
					.findViewById(R.id.etOrderDoctorPhone);
			childHolder.txtOrderDoctorUnit = (TextView) convertView// 单位科室
					.findViewById(R.id.etOrderDoctorUnit);
			childHolder.txtOrderPreCount = (TextView) convertView// 处方数量
					.findViewById(R.id.txtOrderPreCount);
			childHolder.lltprecount = (LinearLayout) convertView// 处方数量布局
					                                            // 西药不显示此项
					.findViewById(R.id.llayoutPrecount);
			childHolder.txtIsNeeddecoction = (TextView) convertView// 是否是代煎
					.findViewById(R.id.txtIsNeeddecoction);
			childHolder.IsNeeddecoctiontxt = (TextView) convertView
					.findViewById(R.id.IsNeeddecoctiontxt);
			childHolder.txtNeeddecoctionNum = (TextView) convertView// 代煎数量
					.findViewById(R.id.txtNeeddecoction_num);
			childHolder.lvOrderList = (ListView) convertView// 药品清单
					.findViewById(R.id.lvOrderList);
			childHolder.txtdose = (TextView) convertView.findViewById(R.id.textdose);
			childHolder.txtuseage = (TextView) convertView.findViewById(R.id.textuseage);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		childHolder.txtOrderPersonName.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getUsername());// 名字
		childHolder.txtOrderAge.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getAge());// 年龄
		// Gender 1 shows 男, 0 shows 女, and any other value shows 无.
		if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getGender() == 1) {
			childHolder.txtOrderSex.setText("男");// 性别
		} else if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getGender() == 0) {
			childHolder.txtOrderSex.setText("女");// 性别
		} else {
			childHolder.txtOrderSex.setText("无");// 性别
		}

		// Only the value 1 counts as yes for pregnancy and for within-area; every other value
		// shows 否.
		if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getIs_pregnant() == 1) {
			childHolder.txtOrderIsPregnant.setText("是");// 是否孕妇
		} else {
			childHolder.txtOrderIsPregnant.setText("否");// 是否孕妇
		}
		
		//是否本地区
		if(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getIs_within()==1){
			childHolder.txtIsWithin.setText("是");
		}else{
			childHolder.txtIsWithin.setText("否");
		}
		childHolder.txtOrderPhone.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getTel());
		// With invoice 1, the invoice row is shown and filled from look_up. Otherwise the row is
		// only hidden, and its old text stays in the hidden view.
		if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getIs_invoice() == 1) {
			childHolder.txtOrderNeedinvoice.setText("是");// 是否需要发票
			childHolder.tab_fp.setVisibility(View.VISIBLE);
			childHolder.txtOrderInvoiceText.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getLook_up()); // 发票信息
		} else {
			childHolder.txtOrderNeedinvoice.setText("否");// 是否需要发票
			childHolder.tab_fp.setVisibility(View.GONE);
		}

		// is_suffering 1 takes priority whatever the type, showing the label and the count row.
		// Failing that, type 1 hides both and does not set txtIsNeeddecoction's text. All other
		// cases show 否 with the count row hidden.
		if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getIs_suffering() == 1) {
			childHolder.txtIsNeeddecoction.setText("是");// 是否是代煎
			childHolder.IsNeeddecoctiontxt.setVisibility(View.VISIBLE);
			childHolder.tab_needdecoction_num.setVisibility(View.VISIBLE);
			childHolder.txtNeeddecoctionNum.setText(String
					.valueOf(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getSuffering_num()));// 代煎数量

		} else if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getType() == 1) {
			childHolder.IsNeeddecoctiontxt.setVisibility(View.GONE);
			childHolder.tab_needdecoction_num.setVisibility(View.GONE);
		} else {
			childHolder.txtIsNeeddecoction.setText("否");// 是否是代煎
			childHolder.IsNeeddecoctiontxt.setVisibility(View.VISIBLE);
			childHolder.tab_needdecoction_num.setVisibility(View.GONE);
		}

		childHolder.txtOrderDoctorName.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getDoctor());// 医生姓名
		childHolder.txtOrderDoctorPhone.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getDoctor_tel());// 电话
		childHolder.txtOrderDoctorUnit.setText(((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getDoctor_sub_units());// 单位科室
		// The prescription count is padded with one space on each side.
		childHolder.txtOrderPreCount.setText(" " + ((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getAmount() + " ");// 处方数量

		// Type 1 hides the prescription count and renames the drug-list headers to dose/spec and
		// usage/remark, matching what OrderPrescriptionListAdapter prints for type 1. Other types
		// get the layout's headers back, since a recycled view may still carry type 1's.
		if (((PrescriptionDetailsObj) getChild(groupPosition, childPosition)).getType() == 1) {
			childHolder.lltprecount.setVisibility(View.GONE);
			childHolder.txtuseage.setText("用法 / 备注");
			childHolder.txtdose.setText("剂量 / 规格");
		} else {
			childHolder.lltprecount.setVisibility(View.VISIBLE);
			childHolder.txtuseage.setText(R.string.ethicals_use_);
			childHolder.txtdose.setText(R.string.ethicals_count_);
		}
		
		// 药品清单
		OrderPrescriptionListAdapter adapter = new OrderPrescriptionListAdapter(
				mContext, ((PrescriptionDetailsObj) getChild(groupPosition,
						childPosition)).getMedici_key(),
				((PrescriptionDetailsObj) getChild(groupPosition,
						childPosition)).getType());

		childHolder.lvOrderList.setAdapter(adapter);
		
		// Runs after setAdapter so that it works on this bind's rows.
		Tools.setListViewHeightBasedOnChildren(childHolder.lvOrderList);

		return convertView;
	}

	/**
	 * Only redraws. checks and checkedPrescriIds keep the sizes set in the constructor.
	 */
	public void notifyData() {
		notifyDataSetChanged();

	}

	// 创建几个数据封装类
	// 用于封装GroupView中的数据
	static class GroupHolder {
		TextView txt_prescri_id, txt_prescription_money_status;
		LinearLayout layout;
		CheckBox checked;
	}

	// 用于封装ChildView中的数据
	static class ChildHolder {
		ListView lvOrderList;// 药品清单
		TextView txtOrderPersonName, txtOrderAge, txtOrderSex,
				txtOrderIsPregnant, txtIsWithin, 
				txtOrderNeedinvoice, txtOrderInvoiceText;// 是否需要发票 发票信息
		TableRow tab_fp, tab_needdecoction_num;
		TextView txtOrderPhone;// 电话
		TextView txtOrderDoctorName, txtOrderDoctorPhone, txtOrderDoctorUnit;
		TextView txtOrderPreCount;// 处方数量
		LinearLayout lltprecount;// 处方数量布局
		TextView txtIsNeeddecoction;// 是否代煎
		TextView IsNeeddecoctiontxt;
		TextView txtNeeddecoctionNum;// 代煎数量
		TextView txtdose;  //剂量/规格
		TextView txtuseage;   //用法/备注
	}
}
