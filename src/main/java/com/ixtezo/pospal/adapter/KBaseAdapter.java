/*
 * Base class for typed list adapters. It holds the item list and a LayoutInflater built from the
 * context, and subclasses write getView that reads itemList directly.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表和布局填充器
 */
public abstract class KBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected List<T> itemList = new ArrayList<T>();

	public KBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference instead of copying it, then tells the attached views to
	 * redraw.
	 */
	public void setItems(List<T> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow the list order.
		return position;
	}
}
