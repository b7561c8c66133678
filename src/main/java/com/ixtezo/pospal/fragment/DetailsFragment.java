/*
 * Shows a paged list of the user's trades, filtered by a start and end date, a trade state, a pay
 * channel and an order id, with a footer row that reports the load status. initView builds the
 * widgets and one icon per pay channel, and initData resets every filter and asks for the first
 * page. Each filter change goes through sendDataForUIChange, which empties the list and goes back
 * to page 1, while scrolling to the footer asks for the next page through sendPreCheckData. The
 * reply callback appends rows to chargeList, advances pageNum and loadMoreDataFlag, and sets the
 * footer through switchLoadStatus. Tapping a row opens TradeDetailActivity, and isItemResume keeps
 * the list when the view is rebuilt after that screen closes.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.TradeDetailActivity;
import com.ixtezo.pospal.adapter.ChargeListAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.util.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment holding the trade list. It handles the filter clicks, row taps and list scrolling
 * itself, so one onClick switch serves every button.
 */
public class DetailsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    public static final int QUERY_TRADES_SMS_DATA = 3000;
    public static final int QUERY_TRADES_SMS_DATA_BY_TYPE = 3001;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code used when a trade row is opened. onActivityResult acts on resultCode alone.
     */
    private static final int OPEN_TRADE_ACTIVITY = 1;
    private static int defaultLogoNum = 6;
    private View view;
    private TextView flow_date, flow_end_date;
    private TextView flow_order_id;
    private ImageView flow_order_search;
    private ImageView flow_channel_img;
    private RadioButton flow_receive_amt, flow_agency_amt, flow_apply_refund_amt, flow_refund_amt;
    private Button flow_channel_btn;
    private ListView flow_list;
    private ChargeListAdapter adapter;
    /**
     * Rows shown so far, over every page loaded. It is handed to the adapter in initView, and each
     * change to it is followed by notifyDataSetChanged.
     */
    private List<ChargeInfo> chargeList = new ArrayList<ChargeInfo>();
    private HorizontalScrollView channel_ScrollView;
    private LinearLayout channels_layout;
    private LinearLayout load_more_data_layout;
    private GridLayout gridLayout;
    private TextView load_more_data_content;
    private Handler mHandler;
    private View loadMoreView, load_more_data_solid;
    private ImageView load_more_data_img;
    private AnimationDrawable load_more_data_img_an;
    private boolean isClean = false;
    /**
     * radioType is the trade state sent with every query. pageNum is the 1-based page the next
     * query asks for. pageSize is both the rows per page and the test for a full page. lastItem is
     * set in onScroll and compared to chargeList.size() to detect the footer.
     */
    private int radioType = CommonConstant.PAIED, lastItem = 0, pageNum = 1, pageSize = 5, padding;
    /**
     * True while another page may exist. It is cleared as a load starts and when a short or empty
     * page arrives, and it is set again only by a full page.
     */
    private boolean loadMoreDataFlag = true;
    /** Numbers each query; only the reply to the latest one is used. */
    private int querySerial;
    private Dialog dialog;// 对话框
    private View dView;// 对话框布局显示View
    private DatePickerDialog datePickerDialog;
    private int selectChannelIndex = 0;
    /**
     * Channel filter sent with the query. It holds the tapped channel's PAYMENT_TYPE, or "0" once
     * the channel reset icon clears the selection.
     */
    private String payment = "0";
    private String beginDate, endDate;
    private AppAction appAction;
    private ArrayList<PayChannel> bankList = new ArrayList<>();
    /**
     * Position of the row last opened, so onActivityResult can remove it. -1 means no row was
     * opened since the last reset.
     */
    private int selItemIndex = -1;
    /**
     * Set when the detail screen returns, so the next initData keeps the current list and filters
     * instead of resetting them.
     */
    private boolean isItemResume = false;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber the section number of this fragment.
     * @return A new instance of fragment DetailsFragment.
     */
    public static DetailsFragment newInstance(int sectionNumber) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initData, called from onCreateView, queries through it.
        appAction = new AppActionImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_firehose, container, false);
        // initView must run first: initData writes to the views that it looks up.
        this.initView(view);
        this.initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Looks up the filter widgets, wires every click to this fragment, attaches the footer and
     * adapter, and builds the channel icon row from the user's channels.
     */
    private void initView(View view) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        flow_date = (TextView) view.findViewById(R.id.flow_date);
        flow_end_date = (TextView) view.findViewById(R.id.flow_end_date);
        flow_order_id = (TextView) view.findViewById(R.id.flow_order_id);
        flow_order_search = (ImageView) view.findViewById(R.id.flow_order_search);
        flow_channel_img = (ImageView) view.findViewById(R.id.flow_channel_img);
        flow_receive_amt = (RadioButton) view.findViewById(R.id.flow_receive_amt);
        flow_agency_amt = (RadioButton) view.findViewById(R.id.flow_agency_amt);
        flow_apply_refund_amt = (RadioButton) view.findViewById(R.id.flow_apply_refund_amt);
        flow_refund_amt = (RadioButton) view.findViewById(R.id.flow_refund_amt);
        flow_list = (ListView) view.findViewById(R.id.flow_list);
        channel_ScrollView = (HorizontalScrollView) view.findViewById(R.id.channel_ScrollView);
        channels_layout = (LinearLayout) view.findViewById(R.id.channels_layout);
        // Inflated with no parent, because it is attached later as a list footer rather than into
        // a layout.
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        load_more_data_layout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        load_more_data_solid = loadMoreView.findViewById(R.id.load_more_data_solid);
        load_more_data_img = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        load_more_data_content = (TextView) loadMoreView.findViewById(R.id.load_more_data_content);
        flow_receive_amt.setOnClickListener(this);
        flow_agency_amt.setOnClickListener(this);
        flow_apply_refund_amt.setOnClickListener(this);
        flow_refund_amt.setOnClickListener(this);
        flow_date.setOnClickListener(this);
        flow_end_date.setOnClickListener(this);
        flow_order_search.setOnClickListener(this);
        flow_channel_img.setOnClickListener(this);
        adapter = new ChargeListAdapter(getActivity());
        adapter.setItems(chargeList);

        // The footer goes after the data rows and is not selectable, so a row's position equals
        // its index in chargeList and taps on the footer reach no onItemClick.
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        flow_list.setOnItemClickListener(this);
        flow_list.setOnScrollListener(this);


        // A channel whose type has no icon (id -1) gets no view at all. The type string is parsed
        // with Integer.valueOf, so a non-numeric PAYMENT_TYPE throws NumberFormatException here.
        for (final PayChannel channel : getUser().getChannels()) {
            View v = mInflater.inflate(R.layout.channel_item, channels_layout, false);
            ImageView img = (ImageView) v.findViewById(R.id.imageView_ItemImage);
            int id = CommonUtil.getIconByChannelType(Integer.valueOf(channel.getPAYMENT_TYPE()));
            if (id != -1) {
                img.setImageResource(id);
                TextView type = (TextView) v.findViewById(R.id.textView_ItemType);
                // The tag carries the payment type, which the click handlers read back to restore
                // each icon and to set the filter.
                v.setTag(channel.getPAYMENT_TYPE());
                type.setText(channel.getPAYMENT_TYPE());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every icon goes back to its normal image first, then the tapped one gets
                        // its pressed image, so only one channel looks selected.
                        payment = v.getTag().toString();
                        ImageView img = (ImageView) v.findViewById(R.id.imageView_ItemImage);
                        int childCount = channels_layout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View temp = channels_layout.getChildAt(i);
                            ImageView temp_img = (ImageView) temp.findViewById(R.id.imageView_ItemImage);
                            String temp_paymen = temp.getTag().toString();
                            temp_img.setImageResource(CommonUtil.getIconByChannelType(Integer.valueOf(temp_paymen)));
                        }
                        img.setImageResource(CommonUtil.getIconPressedByChannelType(Integer.valueOf(payment)));
                        // Changing the channel starts a fresh query from page 1.
                        sendDataForUIChange(flow_order_id.getText().toString().trim());
                    }
                });
                channels_layout.addView(v);
            }
        }
    }

    /**
     * After the detail screen closes, the list, filters and page stay as they were and only the
     * flag is cleared. Otherwise every filter returns to its default (today for both dates, paid
     * state, empty order id, no channel index, page 1) and the first page is requested.
     */
    private void initData() {
        if (isItemResume) {
            isItemResume = false;
        } else {
            if (chargeList.size() > 0) {
                // Removing and re-adding the footer and attaching the adapter again rebuilds the
                // list's footer before the rows are cleared.
                if (flow_list.getFooterViewsCount() > 0) {
                    flow_list.removeFooterView(loadMoreView);
                    flow_list.addFooterView(loadMoreView, null, false);
                    flow_list.setAdapter(adapter);
                }
                chargeList.clear();
                adapter.notifyDataSetChanged();
            }
            selectChannelIndex = 0;
            selItemIndex = -1;
            radioType = CommonConstant.PAIED;
            loadMoreDataFlag = true;
            // Both dates start as today, in the same year-month-day form that the pickers parse
            // back.
            flow_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            flow_end_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            flow_receive_amt.setChecked(true);
            flow_order_id.setText("");
            pageNum = 1;
            isClean = false;
            sendPreCheckData(flow_order_id.getText().toString());
        }
        Log.d("ixtezo", "selectChannelIndex:" + selectChannelIndex + ",radioType:" + radioType + ",loadMoreDataFlag:" + loadMoreDataFlag + ",pageNum:" + pageNum);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Tells the host activity which section is attached. The cast fails with
        // ClassCastException when the host is not CodePayActivity.
        try {
            ((CodePayActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the host is told the section once more, as in
        // onAttach.
        if (!hidden) {
            //如果为show状态
            ((CodePayActivity) getActivity()).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Date fields open a picker, the order search, channel reset and state buttons start a
        // fresh query, and the footer click retries the last page.
        switch (v.getId()) {
            case R.id.flow_date:
                String defaultDate = flow_date.getText().toString().trim();
                int y, m, d;
                if (TextUtils.isEmpty(defaultDate)) {
                    Calendar cd = Calendar.getInstance();
                    y = cd.get(Calendar.YEAR);
                    m = cd.get(Calendar.MONTH);
                    d = cd.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The field holds year-month-day, with or without zero padding; parseInt reads
                    // "03" and "3" alike. The month is made zero-based for DatePickerDialog, so
                    // "-3-" becomes 2.
                    String[] dateArr = defaultDate.split("-");
                    y = Integer.parseInt(dateArr[0]);
                    m = Integer.parseInt(dateArr[1]) - 1;
                    d = Integer.parseInt(dateArr[2]);
                }
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    // The listener acts only on alternate calls: the first call applies the date,
                    // the next is skipped, the third applies again.
                    boolean isSet = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        if (isSet) {
                            isSet = false;
                        } else {
                            isSet = true;
                            // The month is turned back to 1-based with no zero padding, so month
                            // index 2 and day 5 are written as "-3-5".
                            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            flow_date.setText(date);
                            sendDataForUIChange(flow_order_id.getText().toString().trim());
                        }
                    }
                }, y, m, d);
                datePicker.show();
                break;
            case R.id.flow_order_search:
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_channel_img:
                // Clears the channel filter to "0" and puts every icon back to its normal image,
                // then queries again.
                payment = "0";
                int childCount = channels_layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View temp = channels_layout.getChildAt(i);
                    ImageView temp_img = (ImageView) temp.findViewById(R.id.imageView_ItemImage);
                    String temp_paymen = temp.getTag().toString();
                    temp_img.setImageResource(CommonUtil.getIconByChannelType(Integer.valueOf(temp_paymen)));
                }
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_receive_amt:
                // Each radio button passes its trade state to the query. radioType is PAIED after
                // initData, matching the checked flow_receive_amt.
                radioType = CommonConstant.PAIED;
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_agency_amt:
                radioType = CommonConstant.WAIT_PAY;
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_apply_refund_amt:
                radioType = CommonConstant.APPLY_REFUND;
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_refund_amt:
                radioType = CommonConstant.CANCELED_REFUND;
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.flow_end_date:
                String endDateStr = flow_end_date.getText().toString().trim();
                int yy, mm, dd;
                if (TextUtils.isEmpty(endDateStr)) {
                    Calendar cd = Calendar.getInstance();
                    yy = cd.get(Calendar.YEAR);
                    mm = cd.get(Calendar.MONTH);
                    dd = cd.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] dateArr = endDateStr.split("-");
                    yy = Integer.parseInt(dateArr[0]);
                    mm = Integer.parseInt(dateArr[1]) - 1;
                    dd = Integer.parseInt(dateArr[2]);
                }
                // Same flow as the start date picker, but it writes flow_end_date.
                DatePickerDialog endDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    boolean isSet = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        if (isSet) {
                            isSet = false;
                        } else {
                            isSet = true;
                            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            flow_end_date.setText(date);
                            sendDataForUIChange(flow_order_id.getText().toString().trim());
                        }
                    }
                }, yy, mm, dd);
                endDatePicker.show();
                break;
            case R.id.load_more_data_layout:
                // This click listener is registered only by switchLoadStatus on failure. Because
                // pageNum was not advanced, the same page is asked for again.
                sendPreCheckData(flow_order_id.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // The row position is kept so that a RESULT_OK from the detail screen removes this row.
        selItemIndex = position;
        ChargeInfo charge = chargeList.get(position);
        Intent intent = new Intent();
        intent.putExtra("charge", charge);
        intent.setClass(getActivity(), TradeDetailActivity.class);
        startActivityForResult(intent, OPEN_TRADE_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK removes the opened row from the list. Both OK and CANCELED set isItemResume,
        // so the next initData keeps the list.
        if (resultCode == Activity.RESULT_OK) {
            isItemResume = true;
            if (selItemIndex != -1) {
                chargeList.remove(selItemIndex);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            isItemResume = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With the footer visible this equals the footer's position, which is chargeList.size().
        // For example, 5 rows and the footer all on screen give 0 + 6 - 1 = 5.
        lastItem = firstVisibleItem + visibleItemCount - 1;//减1为了去掉底部的loadmoreview
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 如果需要加载更多数据
        if (loadMoreDataFlag) {
            Log.d("ixtezo", "lastItem:" + lastItem + ",adapterCount:" + adapter.getCount() + ",chargeListSize:" + chargeList.size());
            // The next page is fetched only after scrolling stops with the footer as the last
            // visible row. pageNum was already advanced by the previous full page. Loading stays
            // off until the reply, so the same page is not asked for twice.
            if (scrollState == SCROLL_STATE_IDLE && chargeList.size() == lastItem) {
                loadMoreDataFlag = false;
                isClean = false;
                sendPreCheckData(flow_order_id.getText().toString().trim());
            }
        }
    }

    /**
     * Rebuilds the footer, empties the list and goes back to page 1 before querying, so a filter
     * change replaces the rows rather than appending to them. The query takes the order id from
     * the text field.
     */
    private void sendDataForUIChange(String order_id) {
        if (flow_list.getFooterViewsCount() > 0) {
            flow_list.removeFooterView(loadMoreView);
        }
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        isClean = true;
        if (isClean) {
            chargeList.clear();
            pageNum = 1;
        }
        sendPreCheckData(flow_order_id.getText().toString().trim());
    }

    /**
     * Reads both dates from their fields and uses today for an empty one, then sends every current
     * filter with pageNum and pageSize. The reply is applied to chargeList and the footer.
     */
    private void sendPreCheckData(String order_id) {
        beginDate = flow_date.getText().toString();
        endDate = flow_end_date.getText().toString();
        if (TextUtils.isEmpty(beginDate)) {
            beginDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        if (TextUtils.isEmpty(endDate)) {
            endDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }

        // Numbers each query; only the reply to the latest one is used.
        final int serial = ++querySerial;
        appAction.sendQueryTradesRequest(getUser(),beginDate, endDate, radioType, pageNum, pageSize, order_id, payment, new ActionCallbackListener<List<ChargeInfo>>() {
            @Override
            public void onSuccess(List<ChargeInfo> data) {
                // The reply to a query that a newer one replaced is dropped.
                if (serial != querySerial) {
                    return;
                }
                // With pageSize 5: an empty reply shows "no more data" and stops loading. A reply
                // of 1 to 4 rows appends them and also stops loading. A reply of exactly 5 rows
                // appends them, keeps loading on and moves pageNum to the next page.
                if (data.size() == 0) {
                    switchLoadStatus(CommonConstant.LoadType.noData);
                    loadMoreDataFlag = false;
                } else if (data.size() > 0 && data.size() < pageSize) {//如果取过来的数据不足一页，那么不允许再下拉加载
                    switchLoadStatus(CommonConstant.LoadType.noData);
                    chargeList.addAll(data);
                    adapter.notifyDataSetChanged();
                    loadMoreDataFlag = false;
                    // Resetting lastItem to the row count puts it at the footer's position,
                    // matching what onScroll computes when the footer is visible.
                    lastItem = chargeList.size();
                } else if (data.size() == pageSize) {//如果取过来的数据等于一页，那么允许再下拉加载
                    Log.d("ixtezo", " newUpdateList.size() " + data.size());
                    switchLoadStatus(CommonConstant.LoadType.more);
                    chargeList.addAll(data);
                    adapter.notifyDataSetChanged();
                    loadMoreDataFlag = true;
                    pageNum++;
                    lastItem = chargeList.size();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // pageNum is not advanced on failure. The footer becomes clickable, and a click
                // asks for the same page again through the load_more_data_layout case in onClick.
                // Once the screen is left there is no activity to show the toast.
                if (serial != querySerial) {
                    return;
                }
                switchLoadStatus(CommonConstant.LoadType.fail);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets the footer's text, image and clickability for one of four load states. The divider line
     * shows only when at least one row is listed.
     */
    private void switchLoadStatus(CommonConstant.LoadType type) {
        if (chargeList.size() == 0) {
            load_more_data_solid.setVisibility(View.GONE);
        } else {
            load_more_data_solid.setVisibility(View.VISIBLE);
        }

        if (type == CommonConstant.LoadType.fail) {
            // Only the fail state makes the footer clickable, so only a failed load can be retried
            // by tapping it.
            load_more_data_layout.setClickable(true);
            load_more_data_layout.setOnClickListener(this);
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_content.setText("查询列表失败");
        }
        if (type == CommonConstant.LoadType.noData) {
            // With no more data the footer is neither clickable nor shows an image, and only its
            // text remains.
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_content.setText("没有更多的数据可以显示");
        }
        if (type == CommonConstant.LoadType.more) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            load_more_data_content.setText("加载更多数据");
        }
        if (type == CommonConstant.LoadType.loading) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            // The loading background must be an AnimationDrawable for this cast to succeed and the
            // animation to start.
            load_more_data_img_an = (AnimationDrawable) load_more_data_img.getBackground();
            load_more_data_img_an.start();
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_content.setText("数据加载中...");
        }
    }

    /**
     * Callback for passing a Uri to the host. onButtonPressed forwards to it only when mListener
     * is not null.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
