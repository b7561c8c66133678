/*
 * Shows Notice items as item_list_notice rows holding a title and a link text, and a non-empty
 * link opens through an ACTION_VIEW intent when tapped. getView reuses the cached ViewHolder of a
 * recycled row and sets the link's click listener on every bind, so a tap acts on the notice
 * currently shown.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.Notice;

public class NoticeListAdapter extends KBaseAdapter<Notice> {

	public NoticeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false gives the row layout params from the parent but leaves
			// attaching it to the ListView.
			convertView = inflater.inflate(R.layout.item_list_notice, parent,
					false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.text_item_title);
			holder.href = (TextView) convertView
					.findViewById(R.id.text_item_href);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// notice is final so the anonymous listener can capture the item bound at this position.
		final Notice notice = itemList.get(position);
		holder.titleText.setText(notice.getTitle());
		holder.href.setText(notice.getHref());
		// A click listener is attached when the notice has an href; a recycled row loses the
		// listener of the notice it showed before.
		if (!TextUtils.isEmpty(notice.getHref())) {
			holder.href.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(notice.getHref());

					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		} else {
			holder.href.setOnClickListener(null);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleText;
		TextView href;
	}
}
