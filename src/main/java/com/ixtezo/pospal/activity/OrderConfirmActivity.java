/*
 * Shows an order taken from the "verifyOrder" serializable extra and asks for confirmation.
 * Confirm passes the current user, the "verifyCode" and "deviceCode" extras and a fixed "0" to
 * AppAction.sendVerfiyRequest. Success opens VerifyResultActivity and closes this screen. Failure
 * toasts the returned message and keeps the screen open, so the user can confirm again. Cancel
 * just closes the screen.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.VerifyOrder;

public class OrderConfirmActivity extends BaseActivity {
	private TextView order_name_text;// 商品名称
	private TextView order_amount_text;// 交易金额
	private TextView order_count_text;// 交易数量
	private TextView order_spec_text;// 商品规格
	private TextView order_desc_text;// 商品描述

	private ImageView order_confirm;// 确认按钮
	private ImageView order_cancel;// 取消按钮

	private AppAction appAction;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		initView();
		// Set after initView, but the confirm listener reads appAction only when clicked, after
		// onCreate has finished.
		appAction = new AppActionImpl(this);

	}

	/**
	 *向页面传送订单详情数据
	 */
	public void initView() {
		Intent intent = this.getIntent();
		// The getters below are called on it directly, so the launching intent must supply this
		// extra.
		final VerifyOrder order = (VerifyOrder) intent
				.getSerializableExtra("verifyOrder");
		// Final so the click listener and its callback can capture them.
		final String verifyCode = intent.getStringExtra("verifyCode");
		final String deviceCode = intent.getStringExtra("deviceCode");

		order_name_text = (TextView) findViewById(R.id.order_name_text);
		order_amount_text = (TextView) findViewById(R.id.order_amount_text);
		order_count_text = (TextView) findViewById(R.id.order_count_text);
		order_spec_text = (TextView) findViewById(R.id.order_spec_text);
		order_desc_text = (TextView) findViewById(R.id.order_desc_text);

		order_confirm = (ImageView) findViewById(R.id.order_confirm);
		order_cancel = (ImageView) findViewById(R.id.order_cancel);

		order_name_text.setText(order.getGoodsName());
		order_amount_text.setText(order.getAmount());
		order_count_text.setText(order.getGoodsCount());
		order_spec_text.setText(order.getGoodsSpec());
		order_desc_text.setText(order.getRemarks());

		order_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current user is read at click time, not when the screen opens.
				appAction.sendVerfiyRequest(getCurrentUser(), verifyCode,
						deviceCode, "0", new ActionCallbackListener<VerifyOrder>() {

							@Override
							public void onSuccess(VerifyOrder data) {
								// The result screen is started without extras.
								Intent intent = new Intent(
										OrderConfirmActivity.this,
										VerifyResultActivity.class);

								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								Toast.makeText(OrderConfirmActivity.this, message,
										Toast.LENGTH_LONG).show();

							}
						});

			}
		});

		order_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
