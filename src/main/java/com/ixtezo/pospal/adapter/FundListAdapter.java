/*
 * Turns each TradeFundBill into a row showing its fund channel and its amount followed by " 元".
 * Rows are recycled through a view holder kept in the row's tag.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.TradeFundBill;

/**
 * 支付结果的资金明细：每行一个资金渠道和它的金额（元，按网关给出的原样显示）
 */
public class FundListAdapter extends KBaseAdapter<TradeFundBill> {

	public FundListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its two TextViews cached only when there is no recycled view. A
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fund_list_item, parent, false);
			holder = new ViewHolder();
			holder.channel = (TextView) convertView.findViewById(R.id.fund_item_channel);
			holder.amount = (TextView) convertView.findViewById(R.id.fund_item_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TradeFundBill bill = itemList.get(position);
		holder.channel.setText(bill.getFund_channel());
		// String concatenation turns a null amount into the text "null 元".
		holder.amount.setText(bill.getAmount() + " 元");
		return convertView;
	}

	static class ViewHolder {
		TextView channel;
		TextView amount;
	}
}
