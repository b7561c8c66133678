/*
 * Shows a QR code for a pending payment and polls the payment server until the payment or a cancel
 * is confirmed. initData reads the bank, amount and codes from the launching intent, and a
 * one-shot pre-draw listener sizes the circle and draws the QR code into it. While the screen is
 * resumed, a single-thread scheduler queries the trade with charge_code every five seconds.
 * HttpUtil is given mHandler, and MyHandler handles each reply: it makes sure the timer exists,
 * then opens PayResultActivity on a confirmed payment or shows a dialog on a successful cancel.
 * createNewTimer and shutDownTimer share scheduledExecutorService and task.
 */
package com.ixtezo.pospal.activity;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.CancelTradeAlipay;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.ServiceResult;
import com.ixtezo.pospal.util.FontUtil;
import com.ixtezo.pospal.util.HttpUtil;
import com.ixtezo.pospal.util.ImageUtil;
import com.ixtezo.pospal.util.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShowCodeActivity extends BaseActivity {

    /**
     * Used as msg.what for HttpUtil replies, so MyHandler can tell a query reply from a cancel
     * reply.
     */
    public final static int PREPAID_SMS_RESULT_DATA = 10001;
    public final static int PREPAID_SMS_FOREACH_DATA = 10002;
    /**
     * Both sendCancelTrade and sendRefundTrade reply under this code, so the handler treats a
     * refund reply exactly as a cancel reply.
     */
    public final static int CANCELTRADE_SMS_DATA = 100003;
    private TextView pay_money;
    private TextView pay_text;
    private View pay_code_layout;
    private View pay_code_oval;
    private ImageView pay_code;
    /**
     * Owned by this activity: onPreDraw creates it and onDestroy recycles it.
     */
    private Bitmap bitmap;
    private String bank;
    private String money;
    private String operator_id;
    private String out_trade_no;
    /**
     * The polling task queries with this value, not with out_trade_no.
     */
    private String charge_code;
    private String qr_code;
    private String memo;
    private Dialog dialog;
    private Button continue_trade_commit_btn;
    /**
     * Both fields are null while no polling runs; createNewTimer sets them together and
     * shutDownTimer clears them together.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private Runnable task;
    /**
     * This field hides the toolbarTitle inherited from BaseActivity, which the other activities
     * assign; initView and restoreActionBar here use this one.
     */
    TextView toolbarTitle;
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code);
        // initView finds the views and then calls initData, so the views exist before the intent
        // data is written into them.
        initView();
    }

    private void initView() {
        pay_text = (TextView) findViewById(R.id.pay_text);
        pay_code = (ImageView) findViewById(R.id.pay_code);
        pay_money = (TextView) findViewById(R.id.pay_money);
        pay_code_layout = findViewById(R.id.pay_code_layout);
        pay_code_oval = findViewById(R.id.pay_code_oval);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        initData();
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("收银");
        toolbarTitle.setText("收银");
    }

    private void initData() {
        getUser();
        Intent intent = getIntent();
        // A missing extra leaves its field null, and the string concatenation below turns it into
        // the text "null".
        bank = intent.getStringExtra("bank");
        money = intent.getStringExtra("money");
        operator_id = intent.getStringExtra("operator_id");
        out_trade_no = intent.getStringExtra("out_trade_no");
        charge_code = intent.getStringExtra("charge_code");
        qr_code = intent.getStringExtra("qr_code");
        memo = intent.getStringExtra("memo");
        // bank and money go into the HTML markup as they are, so any tags in them are parsed by
        // Html.fromHtml rather than shown.
        pay_text.setText(Html.fromHtml("请使用<font color='#333333'>" + bank + "</font>扫一扫支付"));
        pay_money.setText(Html.fromHtml("<font color='#000000'>￥" + money + "</font> "));

        ViewTreeObserver viewTreeObserver = pay_code_layout.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Runs once, before the first draw pass: setLayoutParams below asks for a new
                // layout, so a listener left in place would lay out and draw without end. The
                // oval is made a square as tall as the layout's measured height.
                pay_code_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = pay_code_layout.getMeasuredHeight();
                ViewGroup.LayoutParams params = pay_code_oval.getLayoutParams();
                params.width = height;
                params.height = height;
                pay_code_oval.setLayoutParams(params);

                // the square QR code is sized to fit inside the circle
                Double width = height * Math.sqrt(0.5);
                bitmap = ImageUtil.Create2DCode(qr_code, width.intValue(), width.intValue(), 0xfff4871d);
                pay_code.setImageBitmap(bitmap);
                // Returning true lets the current draw pass go on.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before its first draw, when onPreDraw has not
        // yet made the bitmap; setting it to null keeps a second pass from recycling it again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        Log.d("ixtezo", "TradeActivity : onDestroy");
        shutDownTimer();
    }

    /**
     * The handler is created in a field initializer on the main thread. Replies are therefore
     * handled on the main thread, where views and dialogs may be touched. It holds the activity
     * only weakly, so a reply for a collected activity is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<ShowCodeActivity> mActivity;

        public MyHandler(ShowCodeActivity mActivity) {
            this.mActivity = new WeakReference<ShowCodeActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ShowCodeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            String result = msg.getData().getString("NetWorkHelperResult");
            // Every reply while resumed first makes sure a poll timer exists; this is a no-op if
            // one is running. A reply after onPause or onDestroy starts none: polling runs only
            // between onResume and onPause. Any shutDownTimer further down runs after this, so a
            // finished payment or cancel leaves polling stopped.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                activity.createNewTimer();
            }
            // An empty reply, or one that arrives while the activity is finishing, is dropped
            // after the timer check above.
            if (!TextUtils.isEmpty(result) && !activity.isFinishing()) {
                Log.d("ixtezo", result);
                ServiceResult serviceResult = JsonHelper.getServiceResponse(result);
                switch (msg.what) {
                    case PREPAID_SMS_RESULT_DATA:
                        Log.d("ixtezo", "预下单结果查询：" + result);
                        // A failed query shows its error as a toast and polling goes on, so a
                        // server that keeps failing shows a toast every five seconds.
                        if (serviceResult.getIsSucc()) {
                            ChargeInfo chargeInfo = JsonHelper.getPrepaidResultResponse(result);
                            // A success without parsable charge info does nothing here, and the
                            // next poll asks again.
                            if (chargeInfo != null) {
                                Log.d("ixtezo", "chargeinfo:total_fee:" + chargeInfo.getTotal_fee() + ":coupon_fee:" + chargeInfo.getCoupon_fee());
                                activity.shutDownTimer();
                                Intent intent = new Intent();
                                intent.putExtra("chargeInfo", chargeInfo);
                                intent.putExtra("bank", activity.bank);
                                intent.setClass(activity, PayResultActivity.class);
                                activity.startActivity(intent);
                                // Polling stops before the result screen opens and finish closes
                                // this screen, so onPause and onDestroy find the timer already
                                // gone.
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case CANCELTRADE_SMS_DATA:
                        Log.d("ixtezo", "test");
                        if (serviceResult.getIsSucc()) {
                            CancelTradeAlipay cancelTradeAlipay = JsonHelper.getCancelTradeAlipayResponse(result);
                            if (cancelTradeAlipay != null) {
                                // Only result code SUCCESS opens the dialog, and any other code
                                // leaves the screen as it is with polling still running; an
                                // unparsable cancel response shows a failure toast instead.
                                if ("SUCCESS".equals(cancelTradeAlipay.getCancelTradeResponse().getResult_code())) {
                                    activity.shutDownTimer();
                                    activity.dialog = new Dialog(activity, R.style.dialog_exit_style);
                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
                                    TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_confirm_trade_content);
                                    Button backBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_trade_back);
                                    FontUtil.changeFontsMSYH(contentView, activity);
                                    FontUtil.changeFontsMSYH(backBtn, activity);
                                    contentView.setText("取消订单成功！");
                                    backBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.dialog.dismiss();
                                            activity.finish();
                                        }
                                    });
                                    activity.dialog.setContentView(dialogView);
                                    // The dialog cannot be closed with the back key or an outside
                                    // touch, so its back button, which dismisses it and finishes
                                    // the activity, is the only way out.
                                    activity.dialog.setCancelable(false);
                                    activity.dialog.show();
                                    //根据需要设置窗口的大小

                                    WindowManager m = activity.getWindowManager();
                                    Display dis = m.getDefaultDisplay();

                                    WindowManager.LayoutParams p = activity.dialog.getWindow().getAttributes();
                                    Point point = SysHelp.getDisplaySize(dis);
                                    // Example: a 1080 × 1920 display size from
                                    // SysHelp.getDisplaySize gives a dialog 864 px wide and 576 px
                                    // high.
                                    p.height = (int) (point.y * 0.3);
                                    p.width = (int) (point.x * 0.8);
                                    p.gravity = Gravity.CENTER;  //窗口的位置  这里设置为在屏幕的中间
                                    activity.dialog.getWindow().setAttributes(p);
                                }
                            } else {
                                Toast.makeText(activity, "取消订单失败！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs on the scheduler's thread, not the main thread, and its reply reaches MyHandler as
     * PREPAID_SMS_RESULT_DATA. The URL path carries the trade number passed in and the user's
     * code, and once the activity is finishing no request is sent.
     */
    private void sendPrepaidResultRequest(String out_trade_no) {
        if (!isFinishing()) {
            HttpUtil.getInstance(mHandler, ShowCodeActivity.this).getDataFromServer(("https://pay.example:7000/openGateway/openService/query/" + out_trade_no + "/" + getUser().getCode() + "?_type=json"), null, "JSON", NetWorkHelper.HTTP_GET, PREPAID_SMS_RESULT_DATA, false);
        }
    }

    /**
     * Sent once for each call and not repeated by the timer.
     */
    private void sendCancelTrade(String out_trade_no, String amt) {
        HttpUtil.getInstance(mHandler, this).getDataFromServer(("https://pay.example:7000/openGateway/openService/busiService/cancelTrade/" + out_trade_no + "?_type=json"), null, "JSON",
                NetWorkHelper.HTTP_GET, CANCELTRADE_SMS_DATA, true);
    }

    private void sendRefundTrade(String out_trade_no, String amt) {
        HttpUtil.getInstance(mHandler, this).getDataFromServer(("https://pay.example:7000/openGateway/openService/busiService/refundTrade/" + out_trade_no + "?_type=json"), null, "JSON",
                NetWorkHelper.HTTP_GET, CANCELTRADE_SMS_DATA, true);
    }

    /**
     * shutdownNow interrupts a query task that is running, and the fields are cleared so
     * createNewTimer builds a new scheduler next time. A second call finds null and does nothing.
     */
    private void shutDownTimer() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
            task = null;
        }
    }

    private void createNewTimer() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            task = new Runnable() {
                public void run() {
                    sendPrepaidResultRequest(charge_code);
                }
            };
            // The first query runs two seconds after creation, then one starts every five seconds:
            // a timer created at 0 s queries at 2, 7 and 12 s. With a single thread, a run that
            // takes longer delays the next one rather than overlapping it.
            scheduledExecutorService.scheduleAtFixedRate(task, 2, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        Log.d("ixtezo", "TradeActivity : onResume");
        // Polling starts on every resume and stops on every pause, so a screen in the background
        // sends no queries.
        createNewTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("ixtezo", "TradeActivity : onPause");
        shutDownTimer();
        super.onPause();
    }
}
