/*
 * Shows VerifyOrder records in verify_list_item rows with verify code, verify date and goods name,
 * logging at debug level as each getView starts and ends. A row is inflated and its three
 * TextViews cached in a ViewHolder tag only when the list passes no recycled view. The three
 * strings are then written from the item at the position straight into the cells, with no
 * conversion.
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
import com.ixtezo.pospal.model.VerifyOrder;

public class VerifyListAdapter extends KBaseAdapter<VerifyOrder> {

	public VerifyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(CommonConstant.TAG, "VerifyListAdapter getView");
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null root the row's root layout_* attributes are not resolved against the
			// list's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.verify_list_item, null);

			// 初始化控件
			viewHolder.verifyCode = (TextView) convertView
					.findViewById(R.id.verifyCode);
			viewHolder.verifyDate = (TextView) convertView
					.findViewById(R.id.verifyDate);
			viewHolder.goodsName= (TextView) convertView
					.findViewById(R.id.goodsName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 将对象赋值问题要注意
															// 不要为对象创建对象导致为null
		}

		viewHolder.verifyCode.setText(itemList.get(position).getVerifyCode());
		viewHolder.verifyDate.setText(itemList.get(position).getVerifyDate());
		viewHolder.goodsName.setText(itemList.get(position).getGoodsName());

		Log.d(CommonConstant.TAG, "VerifyListAdapter getView end ");
		return convertView;
	}

	static class ViewHolder {
		TextView verifyCode;
		TextView verifyDate;
		TextView goodsName;
	}

}
