/*
 * Builds the pay navigation menu from a list of string resource ids. Each row's label is the
 * string for its id, and its icon is picked by matching the same id against the six
 * pay_title_section strings. Rows come from item_list_pay_navigation and are recycled through a
 * ViewHolder tag, so the label is rewritten on every bind and the icon whenever the id is one of
 * the six.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtezo.pospal.R;

public class PayNavigationListAdapter extends KBaseAdapter<Integer> {

	public PayNavigationListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed for layout params only; false leaves attaching the row to the
			// list.
			convertView = inflater.inflate(R.layout.item_list_pay_navigation,
					parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_navigation);
			holder.textView = (TextView) convertView
					.findViewById(R.id.text_item_navigation);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unboxing the Integer item throws NullPointerException if the list holds null.
		int resid = itemList.get(position);
		// getString throws Resources.NotFoundException if the item is not a valid string id.
		holder.textView.setText(context.getString(resid));
		// Case labels on R.string fields compile because those ids are constants in an application
		// module's R class. An id outside the six sections reaches default and leaves the
		// ImageView untouched, so the row keeps the image it already had.
		switch (resid) {
		case R.string.pay_title_section1:
			// Resources.getDrawable(int, Theme) exists from API 21 and resolves theme attributes
			// inside the drawable; older devices use the one-argument form, which loads it without
			// a theme. Each section below repeats this split with its own drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_pay,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_pay));
			}
			break;
		case R.string.pay_title_section2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_detail,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_detail));
			}
			break;
		case R.string.pay_title_section3:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_statistics,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_statistics));
			}
			break;
		case R.string.pay_title_section4:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_scan_refund,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_scan_refund));
			}
			break;
		case R.string.pay_title_section5:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_verify,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_verify));
			}
			break;
		case R.string.pay_title_section6:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_verify_record,
								context.getTheme()));
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.navigation_verify_record));
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
