package com.sellalor.kmzyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.object.MessageObj;
import com.sellalor.kmzyf.object.MessageResultObj;

import java.util.List;

/**
 * 【我的消息】列表: each row shows an icon and a title by the msgtype in its msg_content, and
 * the message's time.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;// 上下文
	private List<MessageResultObj> RECORDS;// 适配器数据源
	private Gson gson = new Gson();

	public MessageAdapter(Context context, List<MessageResultObj> list) {
		super();
		this.context = context;
		this.RECORDS = list;
	}

	/**
	 * Returns the displayed list itself.
	 */
	public List<MessageResultObj> getMessageResultObj() {
		return RECORDS;
	}

	@Override
	public int getCount() {
		return RECORDS == null ? 0 : RECORDS.size();
	}

	@Override
	public Object getItem(int position) {
		return RECORDS.get(position);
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
					R.layout.item_message, null);
			viewHolder.ivMessage = (ImageView) convertView
					.findViewById(R.id.iv_message);// 图标
			viewHolder.txtMessageTitle = (TextView) convertView
					.findViewById(R.id.txt_message_title);// 标题
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txt_prescr_date_time);// 时间
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// msg_content is a JSON string of its own, as MessageActivity parses it on a click.
		MessageObj.MsgObj msgObj = gson.fromJson(RECORDS.get(position)
				.getMsg_content(), MessageObj.MsgObj.class);
		// 1 待确认, 3 配送中, 2 审核未通过
		if ("1".equals(msgObj.getMsgtype())) {
			viewHolder.ivMessage.setImageResource(R.drawable.message_confirmation);
		} else if ("3".equals(msgObj.getMsgtype())) {
			viewHolder.ivMessage.setImageResource(R.drawable.message_delivery);
		} else if ("2".equals(msgObj.getMsgtype())) {
			viewHolder.ivMessage.setImageResource(R.drawable.message_failure);
		} else {
			// Another type gets no icon, so a recycled row keeps nothing of its earlier message.
			viewHolder.ivMessage.setImageDrawable(null);
		}
		viewHolder.txtMessageTitle.setText(getTitle(msgObj));
		viewHolder.txtTime.setText(RECORDS.get(position).getTime());

		return convertView;
	}

	/**
	 * 消息标题: 订单号及其状态(1 待确认, 3 配送中, 2 审核未通过), 推送通知也用它
	 */
	public static String getTitle(MessageObj.MsgObj msgObj) {
		if ("1".equals(msgObj.getMsgtype())) {
			return "订单" + msgObj.getBusiid() + "已审核,等待您确认";
		} else if ("3".equals(msgObj.getMsgtype())) {
			return "订单" + msgObj.getBusiid() + "正在配送中";
		} else if ("2".equals(msgObj.getMsgtype())) {
			return "订单" + msgObj.getBusiid() + "审核未通过";
		}
		return "订单" + msgObj.getBusiid();
	}

	private class ViewHolder {
		private ImageView ivMessage;
		private TextView txtMessageTitle;
		private TextView txtTime;
	}
}
