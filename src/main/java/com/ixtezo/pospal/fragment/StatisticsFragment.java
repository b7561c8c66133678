/*
 * Shows trade totals for a chosen date range in a list and, when a row is tapped, a paged dialog
 * of that day's trades. A tap on a day or month button, or on the footer after a failure, reaches
 * onClick. onClick clears the list and calls sendMsgByDateType, which turns the type into begin
 * and end dates. sendRradeStatisticsRequest then fills dataList, using querySerial to drop replies
 * to older taps. onItemClick opens the dialog, sendQueryTradesRequest fetches pages of pageSize
 * rows into dataForChannelList, and the scroll callbacks ask for the next page once the footer is
 * in view. Each list has its own footer, which switchLoadStatus and switchDialogLoadStatus set to
 * loading, more, no-data or failed.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.adapter.DialogListAdapter;
import com.ixtezo.pospal.adapter.TradeDetailAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.StatisticalChargeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows trade statistics grouped by date range; tapping an entry opens a dialog
 * with the trades of that day. Use the {@link StatisticsFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class StatisticsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * 按日期类别查询列表
     */
    public static final int QUERY_TRADESTATISTICS_DATA = 5000;
    /**
     * 按支付方式类别查询列表
     */
    public static final int QUERY_TRADESTATISTICS_CHANNEL_DATA = 5001;
    /**
     * Points at the list inside the most recently opened dialog; onItemClick inflates a new one
     * for every row tap.
     */
    private ListView dialog_statistical_listview;
    /**
     * 当前日
     */
    private RadioButton statistis_current_day;
    /**
     * 昨日
     */
    private RadioButton statistis_last_day;
    /**
     * 当前周
     */
    private RadioButton statistis_current_weeks;
    /**
     * 上周
     */
    private RadioButton statistis_last_weeks;
    /**
     * 当前月
     */
    private RadioButton statistis_current_month;
    /**
     * 上月
     */
    private RadioButton statistis_last_month;
    /**
     * Main list of per-date statistics rows, backed by dataList through adapter, with loadMoreView
     * as its footer.
     */
    private ListView tradedetail_list_view;

    /**
     * Trade rows shown in the dialog; pages are appended here, and the dialog's exit button clears
     * it so the next dialog starts empty.
     */
    private List<StatisticalChargeInfo> dataForChannelList = new ArrayList<>();
    /**
     * Rows of the main list for the current date range; onClick and initData clear it before each
     * new query, so a reply is appended to an empty list.
     */
    private List<StatisticalChargeInfo> dataList = new ArrayList<>();

    /**
     * dataList的记录项索引
     */
    private int selectPosition = -1;
    /**
     * 查询的日期类别,0表示当前日,1表示昨日,2表示当周,3表示上周,4表示当月,5表示上月
     */
    private int type = 0;
    /**
     * 表示查询的是一级列表还是二级列表查询状态为1表示为一级列表,为0表示为二级列表
     */
    private int state = 1;
    /**
     * Range last computed by sendMsgByDateType, as yyyy-MM-dd strings; both hold the same date for
     * the single-day types.
     */
    private String beginDate;
    private String endDate;
    /**
     * 1-based page for the next dialog query; advanced only after a full page arrives and reset to
     * 1 by the dialog's exit button.
     */
    private int pageNum = 1;
    /**
     * Rows per dialog page; a reply shorter than this is taken as the last page.
     */
    private int pageSize = 15;
    /**
     * Adapter position of the last visible dialog row, set by onScroll; it equals
     * dataForChannelList.size() when the footer, which sits after all data rows, is in view.
     */
    private int lastItem = 0;
    /**
     * 是否加载更多数据标示,确保加载一次
     */
    private boolean loadMoreDataFlag = true;
    /**
     * Numbers each date-type query; only the reply to the latest one is shown.
     */
    private int querySerial;

    private OnFragmentInteractionListener mListener;
    /**
     * Adapter of the main list, bound to dataList for the life of the view.
     */
    private TradeDetailAdapter adapter;
    /**
     * Adapter of the open dialog's list, or null after the exit button; sendQueryTradesRequest
     * compares it by identity to spot replies meant for a closed dialog.
     */
    private DialogListAdapter dialogListAdapter;
    /**
     * Footer of the main list showing the loading, more, no-data or failed state; only
     * switchLoadStatus changes it.
     */
    private View loadMoreView;
    private LinearLayout load_more_data_layout;
    private View load_more_data_solid;
    private ImageView load_more_data_img;
    private TextView load_more_data_content;
    private AnimationDrawable load_more_data_img_an;
    /**
     * A separate footer for the dialog list, since a view can have only one parent; only
     * switchDialogLoadStatus changes it.
     */
    private View dialogLoadMoreView;
    private LinearLayout dialog_load_more_data_layout;
    private View dialog_load_more_data_solid;
    private ImageView dialog_load_more_data_img;
    private TextView dialog_load_more_data_content;
    private AnimationDrawable dialog_load_more_data_img_an;

    /**
     * Sends the statistics and trade queries and reports back through ActionCallbackListener;
     * built in onCreate, so it exists before onCreateView sends the first query.
     */
    private AppAction appAction;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber section number of this fragment.
     * @return A new instance of fragment StatisticsFragment.
     */
    public static StatisticsFragment newInstance(int sectionNumber) {
        StatisticsFragment fragment = new StatisticsFragment();
        // onAttach and onHiddenChanged read this argument, so the fragment must be built here
        // rather than through the bare constructor, or getArguments() returns null there.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public StatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appAction = new AppActionImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistics_new, container, false);
        // initView must run first: the query in initData calls switchLoadStatus, which uses the
        // footer views found there.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        statistis_current_day = (RadioButton) view.findViewById(R.id.statistis_current_day);
        statistis_last_day = (RadioButton) view.findViewById(R.id.statistis_last_day);
        statistis_current_month = (RadioButton) view.findViewById(R.id.statistis_current_month);
        statistis_last_month = (RadioButton) view.findViewById(R.id.statistis_last_month);
        tradedetail_list_view = (ListView) view.findViewById(R.id.statistis_list_view);

        // Inflated with no parent because it is attached later as a list footer.
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        load_more_data_layout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        load_more_data_solid = loadMoreView.findViewById(R.id.load_more_data_solid);
        load_more_data_img = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        load_more_data_content = (TextView) loadMoreView
                .findViewById(R.id.load_more_data_content);

        // A second inflation of the same layout, so the dialog list gets its own footer views.
        dialogLoadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        dialog_load_more_data_layout = (LinearLayout) dialogLoadMoreView.findViewById(R.id.load_more_data_layout);
        dialog_load_more_data_solid = dialogLoadMoreView.findViewById(R.id.load_more_data_solid);
        dialog_load_more_data_img = (ImageView) dialogLoadMoreView.findViewById(R.id.load_more_data_img);
        dialog_load_more_data_content = (TextView) dialogLoadMoreView
                .findViewById(R.id.load_more_data_content);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.flow_rg_amt);
        ViewTreeObserver viewTree = radioGroup.getViewTreeObserver();
        // The listener is never removed, so before every draw it squares the four buttons to the
        // smaller side of statistis_current_day: 120 wide by 150 high sets all four heights to
        // 120, while 200 wide by 120 high sets all four widths to 120.
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 解决点击某一个 RadioButton 另外的横向可能会显示不全
                radioGroup.getMeasuredHeight();
                // 将 RadioButton 的参数保持和实际显示一致，避免产生点击区域不对应的情况
                // 如果高度大于宽度
                if (statistis_current_day.getMeasuredHeight() > statistis_current_day.getMeasuredWidth()) {
                    // 全部以宽度为准
                    statistis_current_day.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_last_day.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_current_month.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_last_month.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                } else {//反之
                    statistis_current_day.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_last_day.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_current_month.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_last_month.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        // Only the day and month buttons get this listener. After a failure, the footer layout
        // also does (see switchLoadStatus), and a tap on it asks for the same date type again.
        statistis_current_day.setOnClickListener(StatisticsFragment.this);
        statistis_last_day.setOnClickListener(StatisticsFragment.this);
        statistis_current_month.setOnClickListener(StatisticsFragment.this);
        statistis_last_month.setOnClickListener(StatisticsFragment.this);

        adapter = new TradeDetailAdapter(getActivity());
        adapter.setItems(dataList);
        // Added as not selectable, so taps on the footer row are not reported to onItemClick and
        // the position there is a dataList index; it is added before setAdapter, which older
        // Android releases require.
        tradedetail_list_view.addFooterView(loadMoreView, null, false);
        tradedetail_list_view.setAdapter(adapter);

        // Row taps open the trade dialog for that row's date.
        tradedetail_list_view.setOnItemClickListener(StatisticsFragment.this);

    }

    /**
     * 初始化数据,默认查询本日数据
     */
    private void initData() {
        // Today (type 0) with the first-level query state is the default range.
        type = 0;
        state = 1;

        // Rows kept in the field from an earlier view are dropped so the new query starts from an
        // empty list.
        if (dataList.size() > 0) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        // The query is sent before the button is checked; setChecked does not call click
        // listeners, so no second query follows.
        sendMsgByDateType(type);
        statistis_current_day.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the failure footer, empties the list first, so the reply
        // fills a fresh list.
        if (dataList != null) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }

        // Removing the footer when present and adding it back keeps exactly one footer, and
        // setting the adapter again rebinds the emptied rows.
        if (tradedetail_list_view.getFooterViewsCount() > 0) {
            tradedetail_list_view.removeFooterView(loadMoreView);
        }
        tradedetail_list_view.addFooterView(loadMoreView, null, false);
        tradedetail_list_view.setAdapter(adapter);

        // Logs the type of the previous query, since the switch below has not yet changed it.
        Log.d("posapp", "StatisticalFragment ==> type: " + type);
        switch (v.getId()) {
            // 当前及昨日
            case R.id.statistis_current_day:
                type = 0;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_last_day:
                type = 1;
                sendMsgByDateType(type);
                break;
            // 本周及上周
            case R.id.statistis_current_weeks:
                type = 2;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_last_weeks:
                type = 3;
                sendMsgByDateType(type);
                break;
            // 本月及上月
            case R.id.statistis_current_month:
                type = 4;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_last_month:
                type = 5;
                sendMsgByDateType(type);
                break;
            // The failure footer's tap: type is left as it was, so the same date range is asked
            // for again.
            case R.id.load_more_data_layout:
                sendMsgByDateType(type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Adapter position of the last visible row: with 5 rows visible from position 11 this is
        // 15, which is the footer's position once 15 rows are loaded.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With the flag off, either a page is in flight or the last page has arrived, and
        // scrolling asks for nothing.
        if (loadMoreDataFlag) {
            Log.d("posapp", "lastItem:" + lastItem +
                    ",adapterCount:" + adapter.getCount() +
                    ",chargeListSize:" + dataForChannelList.size());
            // Loads more only when scrolling stops with the footer as the last visible row, that
            // is when lastItem equals the number of loaded rows.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                    dataForChannelList.size() == lastItem) {
                // selectPosition is set by onItemClick before the dialog, the only list with this
                // scroll listener, can be scrolled, so it is a valid dataList index here. Loading
                // stays off until the reply, so the same page is not asked for twice.
                loadMoreDataFlag = false;
                String bDate = dataList.get(selectPosition).getDtStr();
                // Asks for page pageNum of the same day, which the previous full reply already
                // advanced.
                sendQueryTradesRequest(bDate, bDate, 1, "");
            }

        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CodePayActivity; any other activity makes this cast fail, and the
        // rethrown ClassCastException names the activity.
        try {
            ((CodePayActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide-and-show swap does not attach the fragment again, so the section number is passed
        // on here as onAttach does on first attach.
        if (!hidden) {
            ((CodePayActivity) getActivity()).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept for onScrollStateChanged, which reads this row's date when asking for later pages.
        selectPosition = position;
        //传递详细日期进行支付方式查询
        StatisticalChargeInfo charge = dataList.get(position);
        String bDate = charge.getDtStr();

        // Each tap builds a new dialog with its own inflated list, while dataForChannelList,
        // pageNum and the footer are shared fields that the exit button resets.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_exit_style);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        /* 加载dialog_statistical_list布局 */
        View dView = inflater.inflate(R.layout.dialog_statistical_list, null);
        /* Dialog界面上的ListView */
        dialog_statistical_listview = (ListView) dView.findViewById(R.id.dialog_statistical_listview);
        //退出
        Button dialog_statistical_btn = (Button) dView.findViewById(R.id.dialog_statistical_btn);
        dialog_statistical_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the paging state so the next dialog starts at page 1 with an empty list;
                // nulling dialogListAdapter also makes any reply still pending for this dialog be
                // dropped.
                dialog.dismiss();
                if (dialog_statistical_listview.getFooterViewsCount() > 0) {
                    // The shared footer is taken off this list so the next dialog's list can add
                    // it.
                    dialog_statistical_listview.removeFooterView(dialogLoadMoreView);
                }
                dialog_statistical_listview.setAdapter(null);
                dataForChannelList.clear();
                pageNum = 1;
                lastItem = 0;
                dialogListAdapter = null;
                loadMoreDataFlag = true;
            }
        });

        // A newly inflated list has no footer yet, so this only keeps the shared footer from being
        // added twice.
        if (dialog_statistical_listview.getFooterViewsCount() > 0) {
            dialog_statistical_listview.removeFooterView(dialogLoadMoreView);
        }
        // A fresh adapter per dialog gives sendQueryTradesRequest a new identity to match its
        // replies against.
        dialogListAdapter = new DialogListAdapter(getActivity());
        dialogListAdapter.setItems(dataForChannelList);
        dialog_statistical_listview.addFooterView(dialogLoadMoreView, null, false);
        dialog_statistical_listview.setAdapter(dialogListAdapter);
        // This fragment's scroll callbacks drive paging in the dialog.
        dialog_statistical_listview.setOnScrollListener(this);

        dialog.setContentView(dView);
        dialog.show();
        // Not cancelable, so the back key and outside taps cannot close it; the exit button, which
        // resets the paging state, is the way out.
        dialog.setCancelable(false);

        //获取屏幕的宽度,设置Dialog大小
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Point size = SysHelp.getDisplaySize(display);

        // Sized from the display: on a 1080 by 1920 display the window becomes 972 wide and 1152
        // high, centred.
        layoutParams.height = (int) (size.y * 0.6);
        layoutParams.width = (int) (size.x * 0.9);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        // The first request uses the pageNum field, which starts at 1 and is set back to 1 by the
        // exit button; trade type 1 and an empty channel are passed.
        sendQueryTradesRequest(bDate, bDate, 1, "");
    }

    /**
     * 按当前日期及日期类别查询
     *
     * @param dateType
     */
    private void sendMsgByDateType(int dateType) {
        //加载状态开启
        switchLoadStatus(CommonConstant.LoadType.loading);
        Calendar cdBeg = Calendar.getInstance(Locale.CHINA);
        Calendar cdEnd = Calendar.getInstance(Locale.CHINA);
        // With Monday as first day of the week, setting DAY_OF_WEEK below moves within the
        // Monday-to-Sunday week that contains today.
        cdBeg.setFirstDayOfWeek(Calendar.MONDAY);
        cdEnd.setFirstDayOfWeek(Calendar.MONDAY);
        if (dateType == 0) {
            // Adding zero days leaves today, so begin and end are the same date.
            cdBeg.add(Calendar.DAY_OF_MONTH, 0);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = beginDate;
            Log.d("posapp", "今日开始：" + beginDate + ", 今日结束：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else if (dateType == 1) {
            // One day back; add rolls month and year over, so on the 1st this gives the previous
            // month's last day.
            cdBeg.add(Calendar.DAY_OF_MONTH, -1);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = beginDate;
            Log.d("posapp", "昨日开始：" + beginDate + ", 昨日结束：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else if (dateType == 2) {
            // On a Wednesday the range runs from two days earlier to four days later. On a Sunday
            // it runs from the Monday six days earlier to that same Sunday.
            cdBeg.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            cdEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("posapp", "本周一：" + beginDate + ", 本周日：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else if (dateType == 3) {
            cdBeg.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Both ends of the current week move back seven days, giving the previous
            // Monday-to-Sunday week.
            cdBeg.add(Calendar.WEEK_OF_MONTH, -1);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            cdEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cdEnd.add(Calendar.WEEK_OF_MONTH, -1);
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("posapp", "上周一：" + beginDate + ", 上周日：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else if (dateType == 4) {
            // First and last day of the current month; the maximum depends on the month, e.g. day
            // 1 to day 30 in a 30-day month.
            cdBeg.set(Calendar.DAY_OF_MONTH, cdBeg.getActualMinimum(Calendar.DAY_OF_MONTH));
            cdEnd.set(Calendar.DAY_OF_MONTH, cdEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("posapp", "本月 初：" + beginDate + ", 本月末：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else if (dateType == 5) {
            cdBeg.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            // Stepping back one day from the 1st lands on the previous month's last day, so the
            // next set picks that month's first day; cdEnd does the same and picks its last day,
            // e.g. day 1 to day 31 when the previous month has 31 days.
            cdBeg.add(Calendar.DAY_OF_MONTH, -1);
            cdBeg.set(Calendar.DAY_OF_MONTH, cdBeg.getActualMinimum(Calendar.DAY_OF_MONTH));
            cdEnd.set(Calendar.DAY_OF_MONTH, 1);
            cdEnd.add(Calendar.DAY_OF_MONTH, -1);
            cdEnd.set(Calendar.DAY_OF_MONTH, cdEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("posapp", "上月初：" + beginDate + ", 上月末：" + endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        } else {
            // Any type outside 0 to 5 sends no query, and the footer stays in the loading state
            // set above.
            Toast.makeText(getActivity(), "查询的日期类别错误！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按时间类别查询支付列表交易统计数据
     *
     * @param state     查询状态,1表示一级查询,0表示二级查询
     * @param beginDate
     * @param endDate
     */
    private void sendRradeStatisticsRequest(int state, String beginDate, String endDate) {
        // Each call takes a new serial: tapping today (serial 1) then yesterday (serial 2) makes
        // the reply for serial 1 return early, because querySerial is then 2.
        final int serial = ++querySerial;
        appAction.sendRradeStatisticsRequest(getUser(), state, beginDate, endDate, new ActionCallbackListener<List<StatisticalChargeInfo>>() {
            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                // The reply to a date range that a newer tap replaced is dropped.
                if (serial != querySerial) {
                    return;
                }
                // An empty reply leaves the list empty and shows the no-data footer.
                if (data.size() == 0) {
                    switchLoadStatus(CommonConstant.LoadType.noData);
                } else if (data.size() > 0) {
                    // The whole range arrives in one reply, so the footer goes straight to no-data
                    // instead of offering more.
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();
                    switchLoadStatus(CommonConstant.LoadType.noData);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                if (serial != querySerial) {
                    return;
                }
                switchLoadStatus(CommonConstant.LoadType.fail);
                // Once the screen is left there is no activity to show the toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 查询指定日期范围内的交易明细
     *
     * @param beginDate      开始日期
     * @param endDate        结束日期
     * @param tradeType      交易类型
     * @param paymentChanner 支付渠道
     */
    private void sendQueryTradesRequest(String beginDate, String endDate, int tradeType, String paymentChanner) {
        //加载状态开启
        switchDialogLoadStatus(CommonConstant.LoadType.loading);
        // A reply that comes after its dialog was closed is dropped: dialogListAdapter is then
        // null or another dialog's.
        final DialogListAdapter requestAdapter = dialogListAdapter;

        // Both dates are the same day when called from this fragment; pageNum and pageSize are
        // read as the request is sent, and the callbacks change them for the next page.
        appAction.sendQueryTradesRequest(getUser(), beginDate, endDate, tradeType, paymentChanner, pageNum, pageSize, new ActionCallbackListener<List<StatisticalChargeInfo>>() {
            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                if (requestAdapter != dialogListAdapter) {
                    return;
                }
                // An empty page ends paging: the flag stays off, so further scrolling asks for
                // nothing.
                if (data.size() == 0) {
                    switchDialogLoadStatus(CommonConstant.LoadType.noData);
                    loadMoreDataFlag = false;
                } else if (data.size() > 0 && data.size() < pageSize) {
                    dataForChannelList.addAll(data);
                    //关闭加载提示
                    switchDialogLoadStatus(CommonConstant.LoadType.noData);
                    dialogListAdapter.notifyDataSetChanged();
                    loadMoreDataFlag = false;
                    // Set to the footer's position, which is the row count after the add.
                    lastItem = dataForChannelList.size();
                } else if (data.size() == pageSize) {
                    dataForChannelList.addAll(data);
                    //显示加载更多提示
                    switchDialogLoadStatus(CommonConstant.LoadType.more);
                    dialogListAdapter.notifyDataSetChanged();
                    loadMoreDataFlag = true;
                    // Advanced only after a full page, so a failed reply asks for the same page
                    // again.
                    pageNum++;
                    lastItem = dataForChannelList.size();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                if (requestAdapter != dialogListAdapter) {
                    return;
                }
                switchDialogLoadStatus(CommonConstant.LoadType.fail);
                // Scrolling to the footer again retries the page.
                loadMoreDataFlag = true;
            }
        });
    }

    /**
     * 改变加载状态
     *
     * @param type
     */
    private void switchLoadStatus(CommonConstant.LoadType type) {
        // The load_more_data_solid view is hidden while the list is empty and shown once it has
        // rows.
        if (dataList.size() == 0) {
            load_more_data_solid.setVisibility(View.GONE);
        } else
            load_more_data_solid.setVisibility(View.VISIBLE);

        // Only the failed state makes the footer clickable; the other three states turn that off,
        // so a tap while loading or after data cannot send a second query.
        if (type == CommonConstant.LoadType.fail) {
            load_more_data_layout.setClickable(true);
            load_more_data_layout.setOnClickListener(StatisticsFragment.this);
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_content.setText("查询列表失败");
        }

        if (type == CommonConstant.LoadType.noData) {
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
            // The loading drawable is cast to AnimationDrawable and started; a drawable of any
            // other kind would throw ClassCastException here.
            load_more_data_img_an = (AnimationDrawable) load_more_data_img
                    .getBackground();
            load_more_data_img_an.start();
            load_more_data_img.setVisibility(View.VISIBLE);//显示加载图标
            load_more_data_content.setText("数据加载中...");
        }
    }

    /**
     * 改变对话框中的加载状态
     *
     * @param type
     */
    private void switchDialogLoadStatus(CommonConstant.LoadType type) {
        // Same rule as the main footer, judged by the dialog's rows.
        if (dataForChannelList.size() == 0) {
            dialog_load_more_data_solid.setVisibility(View.GONE);
        } else
            dialog_load_more_data_solid.setVisibility(View.VISIBLE);

        // Unlike the main footer, this one gets no click listener in the failed state.
        if (type == CommonConstant.LoadType.fail) {
            dialog_load_more_data_img.setVisibility(View.VISIBLE);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            dialog_load_more_data_content.setText("查询列表失败");
        }

        if (type == CommonConstant.LoadType.noData) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            dialog_load_more_data_img.setVisibility(View.GONE);
            dialog_load_more_data_content.setText("没有更多的数据可以显示");
        }

        if (type == CommonConstant.LoadType.more) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setVisibility(View.GONE);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.loading);
            dialog_load_more_data_content.setText("加载更多数据");
        }

        if (type == CommonConstant.LoadType.loading) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.loading);
            // Same cast as in switchLoadStatus: the loading drawable must be an AnimationDrawable.
            dialog_load_more_data_img_an = (AnimationDrawable) dialog_load_more_data_img
                    .getBackground();
            dialog_load_more_data_img_an.start();
            dialog_load_more_data_img.setVisibility(View.VISIBLE);//显示加载图标
            dialog_load_more_data_content.setText("数据加载中...");
        }
    }
}
