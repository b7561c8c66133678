/*
 * Shows a paged list of verification orders for one chosen day and lets the user filter by order
 * number, pick a date, and open a row in a detail screen. Each query reads the date and order
 * fields, builds a one-day range, and asks AppAction for page pageNum of pageSize rows. Replies
 * are appended to verifyList, the list the adapter also holds. The reply's size decides whether
 * scrolling to the footer fetches the next page. querySerial makes only the newest query's reply
 * count. A row confirmed on the detail screen is removed, and isItemResume keeps the list and
 * paging state when the view is rebuilt afterwards.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.activity.VerifyDetailActivity;
import com.ixtezo.pospal.adapter.VerifyListAdapter;
import com.ixtezo.pospal.common.CommonConstant.LoadType;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.VerifyOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own listener for the date and search controls, for the footer's retry tap,
 * for row taps and for scrolling.
 */
public class VerifyRecordFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private Handler mHandler;
	private OnFragmentInteractionListener mListener;
	private AppAction appAction;

	/**
	 * The adapter holds this same instance, so clear, addAll and remove here, followed by
	 * notifyDataSetChanged, are what change the shown rows; the field is never reassigned.
	 */
	private List<VerifyOrder> verifyList = new ArrayList<VerifyOrder>();
	private VerifyListAdapter adapter;

	private View view;
	// 刷新恢复标记
	private boolean isClean = false;
	// 列表刷新标记
	private int radioType = 1;
	// 手势滑动标记
	private int lastItem = 0;
	private int padding;
	// 分页的值
	private int pageNum = 1;
	/**
	 * A reply of exactly this many rows means another page may exist; fewer ends paging.
	 */
	private int pageSize = 5;

	// 分页加载机制
	private boolean loadMoreDataFlag = true;
	/** Numbers each query; only the reply to the latest one is used. */
	private int querySerial;
	// 标志位
	private int selectChannelIndex = 0;
	private String payment = "0";
	// 选中Item
	private int selItemIndex = -1;
	/**
	 * Set by onActivityResult so that the next initData keeps the current rows and paging state
	 * instead of resetting and querying again.
	 */
	private boolean isItemResume = false;

	private ArrayList<PayChannel> bankList = new ArrayList<PayChannel>();

	private static int defaultLogoNum = 6;
	private static final int OPEN_TRADE_ACTIVITY = 1;
	public static final int QUERY_TRADES_SMS_DATA = 3000;
	public static final int QUERY_TRADES_SMS_DATA_BY_TYPE = 3001;

	private TextView flow_date;
	private TextView flow_order_id;
	private ImageView flow_order_search;
	private ListView flow_list;
	private View loadMoreView;
	private AnimationDrawable load_more_data_img_an;
	private LinearLayout load_more_data_layout;
	private View load_more_data_solid;
	private ImageView load_more_data_img;
	private TextView load_more_data_content;
	/**
	 * Rewritten by each sendPreCheckData; endDate is always the day after beginDate.
	 */
	private String beginDate;
	private String endDate;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static VerifyRecordFragment newInstance(int sectionNumber) {
		// The section number is kept in the arguments, where onAttach and onHiddenChanged read it
		// to report the section to VerifyActivity.
		VerifyRecordFragment fragment = new VerifyRecordFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public VerifyRecordFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView, because initData sends a query at once.
		appAction = new AppActionImpl(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_record, container, false);
		// initView must run first, since initData reads and writes the views it looks up.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		flow_date = (TextView) view.findViewById(R.id.flow_date);
		flow_order_id = (TextView) view.findViewById(R.id.verification_number_id);
		flow_order_search = (ImageView) view
				.findViewById(R.id.flow_order_search);
		flow_list = (ListView) view.findViewById(R.id.record_list);
		// The footer shows the load state below the rows; it is added as not selectable, so row
		// taps never report its position.
		loadMoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);

		load_more_data_layout = (LinearLayout) loadMoreView
				.findViewById(R.id.load_more_data_layout);
		load_more_data_solid = loadMoreView
				.findViewById(R.id.load_more_data_solid);
		load_more_data_img = (ImageView) loadMoreView
				.findViewById(R.id.load_more_data_img);
		load_more_data_content = (TextView) loadMoreView
				.findViewById(R.id.load_more_data_content);
		flow_date.setOnClickListener(this);
		flow_order_search.setOnClickListener(this);
		adapter = new VerifyListAdapter(getActivity());
		adapter.setItems(verifyList);
		// Added before setAdapter, so the list wraps the adapter with the footer from the start.
		flow_list.addFooterView(loadMoreView, null, false);
		flow_list.setAdapter(adapter);
		flow_list.setOnItemClickListener(this);
		flow_list.setOnScrollListener(this);
	}

	private void initData() {
		// After the detail screen returns, the flag is consumed and nothing else changes;
		// otherwise the list, paging flags and order field are reset, the date is set to today,
		// and page 1 is queried.
		if (isItemResume) {
			isItemResume = false;
		} else {
			if (verifyList.size() > 0) {
				// Removing and re-adding the footer, then setting the adapter again, restores the
				// footer for the fresh list.
				if (flow_list.getFooterViewsCount() > 0) {
					flow_list.removeFooterView(loadMoreView);
					flow_list.addFooterView(loadMoreView, null, false);
					flow_list.setAdapter(adapter);
				}
				verifyList.clear();
				adapter.notifyDataSetChanged();
			}
			selectChannelIndex = 0;
			selItemIndex = -1;
			radioType = 1;
			loadMoreDataFlag = true;
			flow_date.setText(DateFormat.format("yyyy-MM-dd",
					System.currentTimeMillis()));
			flow_order_id.setText("");
			pageNum = 1;
			isClean = false;
			sendPreCheckData(flow_order_id.getText().toString());
		}
		Log.d("demoapp", "selectChannelIndex:" + selectChannelIndex
				+ ",radioType:" + radioType + ",loadMoreDataFlag:"
				+ loadMoreDataFlag + ",pageNum:" + pageNum);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a VerifyActivity; any other host fails the cast and a new
		// ClassCastException naming the host is thrown.
		try {
			((VerifyActivity) activity).onSectionAttached(getArguments()
					.getInt(ARG_SECTION_NUMBER));
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hide and show do not run onAttach again, so the section is reported again when the
		// fragment is shown.
		if (!hidden) {
			((VerifyActivity) getActivity()).onSectionAttached(getArguments()
					.getInt(ARG_SECTION_NUMBER));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flow_date:
			int y;
			int m;
			int d;
			// The field holds "year-month-day" with a month from 1; Calendar and the picker count
			// months from 0, so a text month of 3 becomes 2.
			String defaultDate = flow_date.getText().toString().trim();
			if (TextUtils.isEmpty(defaultDate)) {
				Calendar cd = Calendar.getInstance();
				y = cd.get(Calendar.YEAR);// 获取年月日
				m = cd.get(Calendar.MONTH);
				d = cd.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] dateArr = defaultDate.split("-");
				y = Integer.parseInt(dateArr[0]);// 获取年月日
				m = Integer.parseInt(dateArr[1]) - 1;
				d = Integer.parseInt(dateArr[2]);
			}

			DatePickerDialog datePicker = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				// Each odd-numbered onDateSet call applies the date and each even-numbered one
				// only resets the flag, so two calls in a row produce one query.
				boolean isSet = false;
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if(isSet){
								isSet = false;
							}else{
								isSet = true;
								StringBuffer sb = new StringBuffer();
								// The month is shifted back to start at 1 and nothing is
								// zero-padded, so the text may read like "Y-3-7"; sendPreCheckData
								// splits on '-' and parses either form.
								sb.append(year).append("-")
										.append((monthOfYear + 1)).append("-")
										.append(dayOfMonth);
								flow_date.setText(sb.toString());
								sendDataForUIChange(flow_order_id.getText().toString().trim());
							}
							
						}
					}, y, m, d);
			datePicker.show();
			break;
		case R.id.flow_order_search:
			sendDataForUIChange(flow_order_id.getText().toString().trim());
			break;
		// The footer gets this listener only in the failure state; the tap retries the same page
		// without clearing the list.
		case R.id.load_more_data_layout:
			sendPreCheckData(flow_order_id.getText().toString().trim());
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {

		// The footer is last and not selectable, so position is always an index into verifyList;
		// it is kept for onActivityResult.
		selItemIndex = position;
		VerifyOrder verifyOrder = verifyList.get(position);
		Intent intent = new Intent();
		intent.putExtra("verifyOrder", verifyOrder);
		intent.setClass(getActivity(),VerifyDetailActivity.class);
		startActivityForResult(intent, OPEN_TRADE_ACTIVITY);

	}

	/**
	 * 返回刷新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On OK, the row that was opened is dropped from the list. Both results keep the list when
		// the view is recreated.
		if (resultCode == Activity.RESULT_OK) {
			isItemResume = true;
			if (selItemIndex != -1) {
				verifyList.remove(selItemIndex);
				adapter.notifyDataSetChanged();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			isItemResume = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row. With 5 rows and the footer, first visible 2 and 4
		// visible gives 2 + 4 - 1 = 5, which equals verifyList.size(), meaning the footer is on
		// screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (loadMoreDataFlag) {
			Log.d("demoapp", "lastItem:" + lastItem + ",adapterCount:"
					+ adapter.getCount() + ",verifyList:" + verifyList.size());
			// The next page is requested only when scrolling stops with the footer visible and the
			// previous reply allowed more pages.
			if (scrollState == SCROLL_STATE_IDLE
					&& verifyList.size() == lastItem) {
				// Loading stays off until the reply, so the same page is not asked for twice.
				loadMoreDataFlag = false;
				isClean = false;
				sendPreCheckData(flow_order_id.getText().toString().trim());
			}
		}
	}

	private void sendDataForUIChange(String order_id) {
		// Starts a new search: the footer is restored, the list is cleared, and paging restarts at
		// page 1 before the query.
		if (flow_list.getFooterViewsCount() > 0) {
			flow_list.removeFooterView(loadMoreView);
		}
		flow_list.addFooterView(loadMoreView, null, false);
		flow_list.setAdapter(adapter);
		isClean = true;
		if (isClean) {
			verifyList.clear();
			pageNum = 1;
		}
		sendPreCheckData(flow_order_id.getText().toString().trim());
	}

	private void sendPreCheckData(String order_id) {
		// 获取当前日期值
		beginDate = flow_date.getText().toString();
		// An empty date field falls back to today.
		if (TextUtils.isEmpty(beginDate)) {
			beginDate = DateFormat.format("yyyy-MM-dd",
					System.currentTimeMillis()).toString();
		}
		endDate = beginDate;
		Calendar c = Calendar.getInstance();
		// The range ends the day after the shown date ("y-M-d" or "yyyy-MM-dd").
		String[] dateArr = beginDate.split("-");
		// The month goes back to starting at 0; adding one day rolls over month and year ends, so
		// the range is the shown day to the next day.
		c.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1,
				Integer.parseInt(dateArr[2]));

		c.add(Calendar.DAY_OF_MONTH, 1);
		endDate = DateFormat.format("yyyy-MM-dd", c.getTimeInMillis())
				.toString();

		// Each query takes a new number, and the callback keeps its own copy to compare with the
		// newest one.
		final int serial = ++querySerial;
		appAction.queryVerfiyRequest(getUser(), order_id, beginDate, endDate,
				null, pageNum, pageSize,
				new ActionCallbackListener<List<VerifyOrder>>() {

					@Override
					public void onSuccess(List<VerifyOrder> data) {
						// The reply to a query that a newer one replaced is dropped.
						if (serial != querySerial) {
							return;
						}
						// With pageSize 5, a reply of 0 rows shows "no more" and stops loading; 3
						// rows are appended and loading stops; 5 rows are appended, pageNum moves
						// to 2 and loading stays on. A reply larger than pageSize matches no
						// branch, so nothing is appended and the flag keeps its value.
						if (data.size() == 0) {
							switchLoadStatus(LoadType.noData);
							loadMoreDataFlag = false;
						} else if (data.size() > 0 && data.size() < pageSize) {
							switchLoadStatus(LoadType.noData);
							verifyList.addAll(data);
							adapter.notifyDataSetChanged();
							loadMoreDataFlag = false;
							// Matches the list size so the scroll check stays consistent until the
							// next onScroll.
							lastItem = verifyList.size();
						} else if (data.size() == pageSize) {
							Log.d("demoapp", " newUpdateList.size() "
									+ data.size());
							switchLoadStatus(LoadType.more);
							verifyList.addAll(data);
							adapter.notifyDataSetChanged();
							loadMoreDataFlag = true;
							pageNum++;
							lastItem = verifyList.size();
						}

					}

					@Override
					public void onFailure(String errorEvent, String message) {
						if (serial != querySerial) {
							return;
						}
						// pageNum and loadMoreDataFlag are left unchanged, so a failed scroll load
						// is retried only by tapping the footer, which asks for the same page.
						switchLoadStatus(LoadType.fail);
						// Once the screen is left there is no activity to show the toast.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
									.show();
						}

					}
				});

	}

	/**
	 * load状态转换逻辑
	 * 
	 * @param type
	 */
	private void switchLoadStatus(LoadType type) {
		// The separator above the footer text is shown only when rows are present.
		if (verifyList.size() == 0) {
			load_more_data_solid.setVisibility(View.GONE);
		} else {
			load_more_data_solid.setVisibility(View.VISIBLE);
		}

		// Only the failure state makes the footer tappable, which routes to the
		// load_more_data_layout case in onClick.
		if (type == LoadType.fail) {
			load_more_data_layout.setClickable(true);
			load_more_data_layout.setOnClickListener(this);
			load_more_data_img.setVisibility(View.VISIBLE);
			load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
			load_more_data_content.setText("查询列表失败");
		}
		if (type == LoadType.noData) {

			load_more_data_layout.setClickable(false);
			load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
			load_more_data_img.setVisibility(View.GONE);
			load_more_data_content.setText("没有更多的数据可以显示");
		}
		if (type == LoadType.more) {
			load_more_data_layout.setClickable(false);
			load_more_data_img.setVisibility(View.GONE);
			load_more_data_img.setBackgroundResource(R.drawable.loading);
			load_more_data_content.setText("加载更多数据");
		}
		if (type == LoadType.loading) {
			load_more_data_layout.setClickable(false);
			load_more_data_img.setBackgroundResource(R.drawable.loading);
			load_more_data_img_an = (AnimationDrawable) load_more_data_img
					.getBackground();
			load_more_data_img_an.start();
			load_more_data_img.setVisibility(View.VISIBLE);
			load_more_data_content.setText("数据加载中...");
		}
	}

	/**
	 * Callback for interactions from this fragment.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * onButtonPressed forwards to this method only while a listener is set; onDetach clears
		 * it.
		 */
		public void onFragmentInteraction(Uri uri);
	}

}
