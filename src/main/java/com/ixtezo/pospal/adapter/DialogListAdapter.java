/*
 * Renders StatisticalChargeInfo items as dialog_statistical_item rows, each showing a date string,
 * payment channel, count and amount. getView inflates a row and caches its four TextViews in a
 * DialogHolder tag only when no recycled view is passed, and otherwise takes the holder from the
 * tag. It then rewrites all four cells from the item at the position, so no cell keeps text from
 * an earlier item.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.StatisticalChargeInfo;

public class DialogListAdapter extends KBaseAdapter<StatisticalChargeInfo> {

	public DialogListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialogHolder dialogHolder = null;

		if (convertView == null) {
			dialogHolder = new DialogHolder();
			// A null root means the layout's own layout_* values on its root element are not
			// applied here.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_statistical_item, null);

			// 初始化控件
			dialogHolder.beginDate = (TextView) convertView
					.findViewById(R.id.dialog_statistical_item_date);
			dialogHolder.channel = (TextView) convertView
					.findViewById(R.id.dialog_statistical_item_channel);
			dialogHolder.num = (TextView) convertView
					.findViewById(R.id.dialog_statistical_item_num);
			dialogHolder.amt = (TextView) convertView
					.findViewById(R.id.dialog_statistical_item_amt);
			convertView.setTag(dialogHolder);
		} else {
			dialogHolder = (DialogHolder) convertView.getTag(); // 将对象赋值问题要注意
																// 不要为对象创建对象导致为null
		}

		String channelType = itemList.get(position).getPaymentTerm();

		dialogHolder.beginDate.setText(itemList.get(position).getDtStr());
		// The payment term code is turned into a display name by SysHelp.toChannelNameByType
		// before it reaches the channel cell.
		dialogHolder.channel.setText(SysHelp.toChannelNameByType(channelType));
		dialogHolder.num.setText(itemList.get(position).getNum());
		// The amount is formatted by SysHelp.strToAMT and suffixed with the yuan label, as in the
		// charge list.
		dialogHolder.amt.setText(SysHelp.strToAMT(itemList.get(position)
				.getAmount()) + " (元)");

		return convertView;
	}

	private static class DialogHolder {
		TextView beginDate;
		TextView channel;
		TextView num;
		TextView amt;
	}

}
