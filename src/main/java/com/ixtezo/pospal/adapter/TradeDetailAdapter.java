/*
 * Lists StatisticalChargeInfo summaries in statistis_list_item rows, each with a date string, a
 * count and an amount. getView inflates a row and caches its three TextViews in a ViewHolder tag
 * when no recycled view is passed, otherwise reuses the holder, and then fills all three from the
 * item at the position.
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

public class TradeDetailAdapter extends KBaseAdapter<StatisticalChargeInfo> {

	public TradeDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.statistis_list_item, null);

			// 初始化控件
			viewHolder.dtStr = (TextView) convertView
					.findViewById(R.id.statistical_item_dtStr);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.statistical_item_num);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.statistical_item_amount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 将对象赋值问题要注意
			// 不要为对象创建对象导致为null
		}

		viewHolder.dtStr.setText(itemList.get(position).getDtStr());
		viewHolder.num.setText(itemList.get(position).getNum());
		// The amount is formatted by SysHelp.strToAMT and gets the yuan label appended.
		viewHolder.amount.setText(SysHelp.strToAMT(itemList.get(position)
				.getAmount()) + " (元)");
		return convertView;
	}

	/**
	 * This holder is a non-static inner class, so each instance keeps a reference to the adapter
	 * that created it.
	 */
	class ViewHolder {
		TextView dtStr;
		TextView num;
		TextView amount;
	}
}
