/*
 * Binds a list of ChargeInfo records to flow_list_item rows, each showing order number, begin
 * time, payment channel and amount. getView inflates a row only when the list passes no recycled
 * view, keeps its four TextViews in a ViewHolder stored as the row's tag, and on reuse reads them
 * back from the tag; every call then refills all four cells from the item at the position.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;

public class ChargeListAdapter extends KBaseAdapter<ChargeInfo> {

	public ChargeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(CommonConstant.TAG, "ChargeListAdapter getView");
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null root the row's own layout_* attributes are not resolved against the
			// list's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_list_item, null);

			// 初始化控件
			viewHolder.orderId = (TextView) convertView
					.findViewById(R.id.orderId);
			viewHolder.beginDate = (TextView) convertView
					.findViewById(R.id.beginDate);
			viewHolder.channel = (TextView) convertView
					.findViewById(R.id.channel);
			viewHolder.amt = (TextView) convertView.findViewById(R.id.amt);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 将对象赋值问题要注意
															// 不要为对象创建对象导致为null
		}

		String date = itemList.get(position).getBEGIN_TIME_STR();
		String channel = itemList.get(position).getPAYMENT_TERM();

		viewHolder.orderId.setText(itemList.get(position).getOut_trade_no());

		viewHolder.beginDate.setText(date);
		// The channel cell shows what SysHelp.toChannelNameByType returns for the stored
		// PAYMENT_TERM code, not the raw code.
		viewHolder.channel.setText(SysHelp.toChannelNameByType(channel));
		// total_fee goes through SysHelp.strToAMT and gets the yuan label appended.
		viewHolder.amt.setText(SysHelp.strToAMT(itemList.get(position)
				.getTotal_fee()) + " (元)");
		Log.d(CommonConstant.TAG, "ChargeListAdapter getView end ");
		return convertView;
	}

	static class ViewHolder {
		TextView orderId;
		TextView beginDate;
		TextView channel;
		TextView amt;
	}

}
