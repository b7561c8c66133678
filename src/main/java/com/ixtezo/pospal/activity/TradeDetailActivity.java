/*
 * Shows one payment record passed in the launching Intent, lets the operator print a receipt, and
 * drives the cancel or refund flow for that record. onCreate fills the views from the ChargeInfo
 * and sets the refund and print buttons from the trade state and the Bluetooth setting. It also
 * binds the GP print service, whose proxy the print button uses. A refund starts from the refund
 * button, or at once when the Intent carries refund=true, and the user's refund-at-scene setting
 * picks between a confirm dialog that files a back-office cancel request and a credential dialog.
 * Once the server accepts the credentials, a same-day trade whose payment term is not "2" is
 * cancelled outright and any other is refunded by the typed amount. A final alert finishes the
 * screen with RESULT_OK on success.
 */
package com.ixtezo.pospal.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.TradeFundBill;
import com.ixtezo.pospal.util.LiandiPrintReceipt;
import com.ixtezo.pospal.util.PrintReceipt;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 交易详细
 */
public class TradeDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/** 撤单退款 */
	public static final int REFUND_DATA = 4000;
	/** 获取授权账号信息 */
	public static final int GET_ACCOUNT = 4001;
	/**取消交易或者撤单申请*/
	public static final int CANCELTRADE_DATA = 4002;

	/**
	 * Filled once in initView from the ChargeInfo; they are not refreshed after a cancel or
	 * refund, because a successful result finishes the screen instead.
	 */
	private TextView tradedetail_order_id;
	private TextView tradedetail_trade_id;
	private TextView tradedetail_order_date;
	private TextView tradedetail_money;
	private TextView tradedetail_money_detail;
	private TextView tradedetail_trade_status;
	private ImageView pay_status_image;
	private TextView tradedetail_bank_type;
	private TextView tradedetail_busi_id;
	private TextView tradedetail_busi_name;
	private TextView tradedetail_account_name;
	private TextView tradedetail_receive_name;
    private TextView tradedetail_memo;
	private TextView tradedetail_comple_date;

	private Button tradedetail_refund_btn;
	/**
	 * Reassigned each time showVerifyDialog inflates a new refund dialog, and read only by that
	 * dialog's confirm button.
	 */
	private EditText dName, dPass;
	private Button detail_print_receipt;
	
	/**
	 * Holds whichever dialog was built last, since showCanclDialog, showVerifyDialog and showAlert
	 * each replace it; their button handlers dismiss through this field rather than a local, so
	 * they act on the dialog created most recently.
	 */
	private Dialog dialog;
	private AppAction appAction;
	/**
	 * The trade shown, read from the "charge" extra; initView dereferences it straight away, so
	 * the Intent must carry it.
	 */
	private ChargeInfo charge;
	
	/*是否支持现场退款*/
	private boolean isRefundAtScene=false;
	/**
	 * Starts as the formatted total from SysHelp.strToAMT and is overwritten with the amount typed
	 * in the verify dialog before the account request; the refund path in sendGetAccountRequest
	 * sends this value.
	 */
	private String refundAmt;
	
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; it is handed as is
     * to PrintReceipt on each print.
     */
    protected GpService    mGpService = null;  
	protected PrinterServiceConnection conn = null;  
	private  boolean flag;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_details);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		initView();
		// appAction is created after initView, which may already open a dialog when refund=true;
		// the dialogs reach appAction only from button handlers, which run after onCreate returns.
		appAction = new AppActionImpl(this);
		connection(); 
		
	}
	
	
	protected void connection() {  
		conn = new PrinterServiceConnection();
	    Intent intent = new Intent();
		// The action names the GP print service, and setPackage limits resolution to a service in
		// this app's own package.
		intent.setAction("com.gprinter.aidl.GpPrintService");
		intent.setPackage(getPackageName());
	    // The return value of bindService is kept in flag so onDestroy knows whether there is a
	    // binding to release.
	    flag = bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService    
	}  
	@Override
	public void restoreActionBar() {
		// Called from onCreateOptionsMenu; the title goes in the custom toolbar TextView because
		// the action bar's own title is hidden.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("交易明细");
		toolbarTitle.setText("交易明细");
	}

	private void initView() {
		Intent intent = getIntent();
		charge = (ChargeInfo) intent.getSerializableExtra("charge");
		// When true, the cancel or refund dialog opens as soon as the screen is built, without a
		// tap on the refund button.
		boolean refund=intent.getBooleanExtra("refund", false);
		

		tradedetail_order_id = (TextView) findViewById(R.id.tradedetail_order_id);
		tradedetail_trade_id = (TextView) findViewById(R.id.tradedetail_trade_id);
		tradedetail_order_date = (TextView) findViewById(R.id.tradedetail_order_date);
		tradedetail_money = (TextView) findViewById(R.id.tradedetail_money);
		tradedetail_money_detail = (TextView) findViewById(R.id.tradedetail_money_detail);
		tradedetail_trade_status = (TextView) findViewById(R.id.tradedetail_trade_status);
		pay_status_image=(ImageView)findViewById(R.id.pay_status_image);
		tradedetail_bank_type = (TextView) findViewById(R.id.tradedetail_bank_type);
		tradedetail_busi_id = (TextView) findViewById(R.id.tradedetail_busi_id);
		tradedetail_busi_name = (TextView) findViewById(R.id.tradedetail_busi_name);

		tradedetail_refund_btn = (Button) findViewById(R.id.tradedetail_refund_btn);
		tradedetail_memo = (TextView) findViewById(R.id.tradedetail_memo);
		detail_print_receipt=(Button)findViewById(R.id.detail_print_receipt);

		tradedetail_order_id.setText(charge.getOut_trade_no());
		tradedetail_trade_id.setText(charge.getTrade_no());
		tradedetail_order_date.setText(charge.getBEGIN_TIME_STR());
		// The formatted total is both shown here and kept in refundAmt as the default refund
		// amount.
		refundAmt=SysHelp.strToAMT(charge.getTotal_fee());
		tradedetail_money.setText(refundAmt + " (元)");
		
		//显示多渠道金额
		List<TradeFundBill> bills=charge.getTradeFundBills();
		// Builds one HTML fragment per fund channel, so two bills give "A:<amount> 元  B:<amount> 元
		// " with each amount coloured; when the list is null the detail view keeps its layout
		// text.
		if(bills!=null){
			StringBuffer text=new StringBuffer();
			for(int i=0;i<bills.size();i++){
				text.append(bills.get(i).getFund_channel());
				text.append(":<font color='#226ddd'>");
				text.append(new BigDecimal(bills.get(i).getAmount()).toString());
				text.append("</font> 元");
				text.append("  ");
			}
			tradedetail_money_detail.setText(Html.fromHtml(text.toString()));
		}
		
		// The label parseState returns is not used; that method sets button visibility and the
		// status icon, while the status text comes from SysHelp.getPayStatus.
		parseState(charge.getSTATE());
		tradedetail_trade_status.setText(SysHelp.getPayStatus(charge.getSTATE()));	
		
		tradedetail_bank_type.setText(SysHelp.toChannelNameByType(charge.getPAYMENT_TERM()));
		tradedetail_busi_id.setText(charge.getBUSI_ID());
		// The business name comes from the logged-in user, not from the trade record.
		tradedetail_busi_name.setText(getCurrentUser().getBusiName());
		tradedetail_trade_id.setText(charge.getTrade_no());
		switchByPaymentTerm(charge.getPAYMENT_TERM());
		tradedetail_memo.setText(charge.getMerchantPara());
		tradedetail_refund_btn.setOnClickListener(this);
		//蓝牙打印按钮
		String isBluethoothAble=getCurrentUser().getBluetooth();
		// This runs after parseState, so the Bluetooth setting decides the print button's
		// visibility whatever the trade state. Only BLUETOOTH_PRINT_OPEN shows it.
		if(CommonConstant.BLUETOOTH_PRINT_OPEN.equals(isBluethoothAble)){
			detail_print_receipt.setVisibility(View.VISIBLE);
		}else{
			detail_print_receipt.setVisibility(View.GONE);
		}
		detail_print_receipt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The terminal type decides the printer: the Liandi path builds its own printer
				// from the charge, and every other type prints through the GP proxy, which is
				// still null if the binding has not connected.
				if(CommonConstant.TE_TYPE_LIANDI==getCurrentUser().getTeType()){	
					LiandiPrintReceipt printReceipt=new LiandiPrintReceipt(TradeDetailActivity.this,charge);
					printReceipt.startPrint();
				}else{
					PrintReceipt printReceipt=new PrintReceipt(TradeDetailActivity.this,mGpService);
					printReceipt.sendReceipt(charge);
				}
			}
		});
		// Makes the same choice as the refund button in onClick: a refund-at-scene value of 0
		// sends the cancel to the back office, and any other value asks for credentials and
		// refunds here.
		if (refund) {
			if (getCurrentUser().getRefundAtScene() == 0) {
				isRefundAtScene = false;
				showCanclDialog("您的申请撤单需要后台处理，是否确认？", "1");
			} else {
				isRefundAtScene = true;
				showVerifyDialog("撤单退款",tradedetail_money.getText().toString());
			}
			
		}
	}

	/**
	 * Operation codes for sendCancelTradeRequest: CANCEL_ORDER cancels a same-day trade after the
	 * credential check, and APPLY_CANCEL_ORDER only files a cancel request for the back office.
	 */
	public static final String CANCEL_ORDER="CO";
	public static final String APPLY_CANCEL_ORDER="ACO";

	@Override
	public void onClick(View v) {
		// Only the refund button is routed here; the print button has its own listener set in
		// initView.
		switch (v.getId()) {
		case R.id.tradedetail_refund_btn:
			if (getCurrentUser().getRefundAtScene() == 0) {
				isRefundAtScene = false;
				showCanclDialog("您的申请撤单需要后台处理，是否确认？", "1");
			} else {
				isRefundAtScene = true;
				showVerifyDialog("撤单退款",tradedetail_money.getText().toString());
			}
			
			break;

		default:
			break;
		}

	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// flag becomes true once bindService accepts the binding, so it is unbound even if
    	// onServiceConnected has not fired yet.
    	if(flag){
    		unbindService(conn); // unBindService
    	}
    	
    }

	 protected void onPause() {
			super.onPause();
			// For Liandi terminals the device service is held only while the screen is in the
			// foreground: it is released on pause and bound again in onResume.
			if(CommonConstant.TE_TYPE_LIANDI==getCurrentUser().getTeType()){	
				unbindDeviceService();
		     }	    
		}
		protected void onResume() {
		 super.onResume(); 	
			if(CommonConstant.TE_TYPE_LIANDI==getCurrentUser().getTeType()){	
				bindDeviceService();
		     } 	
		}
 /**
  * This tracks the binding to the GP print service. It sets mGpService, and again the flag that
  * onDestroy checks before unbinding.
  */
 class PrinterServiceConnection implements ServiceConnection {  
    	  
         @Override  
         public void onServiceDisconnected(ComponentName name) { 
        	 Log.i("ServiceConnection","onServiceDisconnected() called");  
        	 mGpService = null;  
        	 
         }  
   
         @Override  
         public void onServiceConnected(ComponentName name, IBinder service) { 
        	 // asInterface turns the raw binder into the GpService proxy used for printing.
        	 mGpService = GpService.Stub.asInterface(service);  
        	 flag = true;
         }  
     }  
 
	private void switchByPaymentTerm(String payment_term) {
	}

	/**
	 * 显示提示框
	 */
	private void showCanclDialog(String msg,final String opType) {
		// A non-cancelable confirm dialog that only its two buttons can close; confirming always
		// sends APPLY_CANCEL_ORDER for the charge code and business id.
		dialog = new Dialog(TradeDetailActivity.this,
				R.style.dialog_exit_style);
		LayoutInflater inflater = LayoutInflater.from(TradeDetailActivity.this);
		View view = inflater.inflate(R.layout.dialog_prompt, null);
		TextView tv = (TextView) view
				.findViewById(R.id.dialog_prompt_content);
		Button no = (Button) view.findViewById(R.id.dialog_prompt_back);
		Button yes = (Button) view.findViewById(R.id.dialog_prompt_exit);

		tv.setText(msg);

		no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt is dismissed before the request goes out, so it cannot be confirmed
				// twice while the server answers.
				dialog.dismiss();
				sendCancelTradeRequest(charge.getChargeCode(),charge.getBUSI_ID(),APPLY_CANCEL_ORDER);//后台撤单
			}
		});
		
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		// Size is applied after show(); on a 1080x1920 display the dialog becomes 864 wide and 576
		// high, centred on both axes.
		WindowManager m = TradeDetailActivity.this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		Point size = SysHelp.getDisplaySize(d);
		p.height = (int) (size.y * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		dialog.getWindow().setAttributes(p); // 设置生效

	}
	/**
	 * 显示验证框
	 */
	private void showVerifyDialog(String msg,String money) {
		// Asks for an authorising account name, password and refund amount; confirming checks the
		// amount, then the credentials, and only then sends the account request.
		dialog = new Dialog(TradeDetailActivity.this,
				R.style.dialog_exit_style);
		LayoutInflater inflater = LayoutInflater.from(TradeDetailActivity.this);
		View view = inflater.inflate(R.layout.refund_dialog, null);
		TextView tv_title = (TextView) view
				.findViewById(R.id.dialog_tradedetail_title);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_tradedetail_content);
		dName=(EditText) view.findViewById(R.id.dialog_tradedetail_name);
		dPass=(EditText) view.findViewById(R.id.dialog_tradedetail_pass);
		

		Button no = (Button) view.findViewById(R.id.activity_exit_back);
		Button yes = (Button) view.findViewById(R.id.dialog_tradedetail_button);

		tv_title.setText(getCurrentUser().getBusiName());
		// The amount field starts at the formatted total; whether it can be edited depends on the
		// same-day check below.
		tv_content.setText(SysHelp.strToAMT(charge.getTotal_fee()));
		dName.requestFocus();
		
		//当天的非POS交易走撤单，金额不允许修改
		Calendar today=Calendar.getInstance();
		// BEGIN_TIME is parsed in local time and compared by year, month and day. A trade from
		// today whose payment term is not "2" is cancelled whole, so its amount is locked, while
		// any other trade is refunded and its amount can change. If BEGIN_TIME fails to parse, the
		// field keeps its layout default.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		Date tradeDate;
		try {
			tradeDate = sdf.parse(charge.getBEGIN_TIME());
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(tradeDate);
			if(today.get(Calendar.YEAR)==calendar.get(Calendar.YEAR)&&today.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)
					&&today.get(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH) && !"2".equals(charge.getPAYMENT_TERM())){
				tv_content.setEnabled(false);
			}else{
				tv_content.setEnabled(true);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=dName.getText().toString();
				String pass=dPass.getText().toString();
				refundAmt=tv_content.getText().toString();
				
				try{
					BigDecimal amount = new BigDecimal(refundAmt);
					// The trade total is the stored fee divided by CommonConstant.UNIT and rounded
					// half-up to two decimals, and it is the ceiling for the typed amount.
					BigDecimal total = new BigDecimal(charge.getTotal_fee()).divide(CommonConstant.UNIT, 2 , BigDecimal.ROUND_HALF_UP);
					// A zero or negative refund is rejected and so is any amount above the trade
					// total. An amount equal to the total passes. Any input BigDecimal cannot parse
					// falls to the catch below and keeps the dialog open.
					if (amount.compareTo(BigDecimal.ZERO) <= 0 || total.compareTo(amount) < 0) {
						Toast.makeText(TradeDetailActivity.this, "退款金额不能为零且超过交易金额！", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TradeDetailActivity.this, "退款金额无效，请输入有效金额！", Toast.LENGTH_LONG)
					.show();
					return;
				}
				// Credentials are checked only after the amount passes; on any failure the dialog
				// stays open for another try.
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)){
					Toast.makeText(TradeDetailActivity.this, "授权账户名和密码不能为空！", Toast.LENGTH_LONG)
					.show();
				}else{
					// Dismissed before the request so the confirm button cannot send a second
					// account check.
					dialog.dismiss();
					StringBuffer sb =new StringBuffer();
					// The server request takes these parameters as a single name=value string
					// joined by "&", each value form-encoded.
					sb.append("username=").append(Uri.encode(name));
					sb.append("&password=").append(Uri.encode(pass));
					// busiCode is taken from the logged-in user, not from the trade.
					sb.append("&busiCode=").append(getCurrentUser().getCode());
					// Only the user name is written to the log; the password is not.
					Log.d("ixtezo", "get account for refunding:username=" + name);

					// The account check runs first, and the actual cancel or refund is chosen in
					// its success callback.
					sendGetAccountRequest(sb.toString());
				}
			}
		});
		
		dialog.setContentView(view);
		// Unlike the other dialogs only the width is set, so the height follows the refund layout.
		dialog.show();
		dialog.setCancelable(false);
		Display d = this.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (SysHelp.getDisplaySize(d).x * 0.8); // 宽度设置为屏幕的0.8
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		dialog.getWindow().setAttributes(p); // 设置生效

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// toolbar is assigned in onCreate, so the menu and the custom title are normally set up on
		// this branch.
		if (toolbar != null) {
			getMenuInflater().inflate(R.menu.code_pay, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Leaving this way finishes without a result, unlike a successful cancel or refund, which
		// sets RESULT_OK.
		if (item.getItemId() == R.id.action_return) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* 更新交易状态图标及按钮
	 * 0 待付款
	 * 1 已付款
	 * 2 已撤单
	 * 3 申请退款
	 * 5 已退款
	 */
	private String parseState(String state) {
		// Each known state sets the visibility of the refund and print buttons and the status
		// icon, and only "1" shows the refund button. State "3" and unknown states leave the icon
		// as laid out, and unknown states hide both buttons and return an empty label.
		String res = "";
		
		if("0".equals(state)){
			res = "待付款";
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);
			// The theme-aware getDrawable overload exists from Lollipop on; older releases use the
			// one-argument form.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_waiting,context.getTheme()));
			}else{
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_waiting));
			}
		}else if("1".equals(state)){
			res = "已付款";
			tradedetail_refund_btn.setVisibility(View.VISIBLE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok,context.getTheme()));
			}else{
			pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok));
			}
		}else if("2".equals(state)){
			res = "已撤单";
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund,context.getTheme()));
			}else{
			pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund));
			}
		}else if("3".equals(state)){
			res = "申请退款";
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);
		}else if("5".equals(state)){
			res = "已退款";
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund,context.getTheme()));
			}else{
			    pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund));
			}
			
		}else{
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);

		}
		return res;
	}
	
	/**
	 * 根据用户名密码获取授权账号
	 * 请求服务器
	 * @param params
	 */
	private void sendGetAccountRequest(String params) {
		// The success data is not read, because acceptance of the credentials is all this step
		// needs.
		appAction.sendGetAccountRequest(getCurrentUser(), params,
				new ActionCallbackListener<String>() {

					@Override
					public void onSuccess(String data) {
						//撤单还是退款
						Calendar today=Calendar.getInstance();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
						Date tradeDate;
						try {
							tradeDate = sdf.parse(charge.getBEGIN_TIME());
							Calendar calendar=Calendar.getInstance();
							calendar.setTime(tradeDate);
							if(today.get(Calendar.YEAR)==calendar.get(Calendar.YEAR)&&today.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)
									&&today.get(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH)
									&& !"2".equals(charge.getPAYMENT_TERM())){
								sendCancelTradeRequest(charge.getChargeCode(),charge.getBUSI_ID(),CANCEL_ORDER);
							}else{
								sendRefundRequest(charge.getChargeCode(), refundAmt, charge.getBUSI_ID(),charge.getPAYMENT_TERM());//撤单退款
							}
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						Toast.makeText(TradeDetailActivity.this, message, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * 撤单退款
	 * @param out_trade_no
	 * @param amt
	 * @param busiId
	 * @param payment
	 */
	private void sendRefundRequest(String out_trade_no,String amt,String busiId,String payment) {
		// The charge code goes in the trade-number position together with the typed amount and
		// payment term; either outcome ends in showAlert.
		appAction.sendRefundRequest(getCurrentUser(), out_trade_no,amt,payment,
				new ActionCallbackListener<String>() {

					@Override
					public void onSuccess(String data) {
						showAlert("撤单退款成功！",true);
						
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						showAlert("撤单退款失败:" + message,false);
						
					}
				});
	}

	/**
	 * 服务器单停交易（未支付交易）或者申请撤单
	 * @param out_trade_no
	 * @param busiCode
	 * @param opType
	 */
	private void sendCancelTradeRequest(String out_trade_no,String busiCode,final String opType) {
		appAction.sendCancelTradeRequest(getCurrentUser(), out_trade_no,opType,
				new ActionCallbackListener<String>() {

					@Override
					public void onSuccess(String data) {
						// The text depends on the path: isRefundAtScene is true when the
						// credential dialog led here with CANCEL_ORDER, and false for a
						// back-office APPLY_CANCEL_ORDER request.
						showAlert(isRefundAtScene?"撤单退款成功！":"申请撤单成功",true);
						
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						showAlert("撤单退款失败:" + message,false);
						
					}
				});
	}
	/**
	 * 显示提示框
	 */
	private void showAlert(String msg,final boolean isEnd) {
		// A result dialog with its close button hidden, so confirm is the only way out.
		dialog = new Dialog(TradeDetailActivity.this, R.style.dialog_exit_style);
		LayoutInflater inflater = LayoutInflater.from(TradeDetailActivity.this);
		View view = inflater.inflate(R.layout.dialog_confirm, null);
		TextView tv = (TextView) view
				.findViewById(R.id.dialog_confirm_trade_content);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.dialog_confirm_image);
		final Button close = (Button) view.findViewById(R.id.activity_exit_back);
		Button confirm = (Button) view.findViewById(R.id.dialog_confirm_apply);
		close.setVisibility(View.GONE);
		
		if (isEnd) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_success,context.getTheme()));
			}else{
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_success));
			}
		} else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_failed,context.getTheme()));
			}else{
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_failed));
			}
		}
		tv.setText(msg);

		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// On success the caller gets RESULT_OK and the screen finishes; on failure only
				// the dialog closes and the trade stays on screen for another try.
				if(isEnd){
					setResult(RESULT_OK);
					TradeDetailActivity.this.finish();
				}
			}
		});

		close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		// Sized and centred the same way as the confirm dialog in showCanclDialog.
		WindowManager m = TradeDetailActivity.this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		Point size = SysHelp.getDisplaySize(d);
		p.height = (int) (size.y * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		dialog.getWindow().setAttributes(p); // 设置生效
	}

}
