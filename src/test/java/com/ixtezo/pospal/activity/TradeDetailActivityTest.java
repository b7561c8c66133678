/*
 * Tests the trade detail screen's cancel and refund flows against the stub gateway, using
 * DetailsFragmentTest's helpers to make payments and open the pay screen. trades queries the
 * gateway directly through AppActionImpl and waits for its callback, so each test checks the state
 * a trade reached on the gateway, not only what the screen shows. detail opens the screen for one
 * ChargeInfo passed as the charge extra. authorise fills and confirms the refund dialog. outcome
 * waits for the result dialog and returns its message.
 */
package com.ixtezo.pospal.activity;

import static com.ixtezo.pospal.fragment.DetailsFragmentTest.ALIPAY;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.WECHAT;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.openPay;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.pay;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.rows;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.ChargeInfo;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.startGateway();
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	/** The merchant's trades in a state from some days back to today, all channels. */
	private static List<ChargeInfo> trades(int daysBack, int state) {
		// A one-element array lets the anonymous callback hand back its result. It stays null
		// until the reply arrives, which is what waitFor polls.
		final Object[] got = new Object[1];
		// Dates go out as LocalDate.toString gives them, in yyyy-MM-dd form, from daysBack days
		// ago to today.
		new AppActionImpl(TestSupport.app()).sendQueryTradesRequest(TestSupport.app().getCurrentUser(),
				LocalDate.now().minusDays(daysBack).toString(), LocalDate.now().toString(), state, 1, 5, "", "0",
				new ActionCallbackListener<List<ChargeInfo>>() {
					public void onSuccess(List<ChargeInfo> data) {
						got[0] = data;
					}

					public void onFailure(String errorEvent, String message) {
						// A failure reply becomes an AssertionError carrying the gateway's
						// message.
						throw new AssertionError(message);
					}
				});
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				return got[0] != null;
			}
		});
		return (List<ChargeInfo>) got[0];
	}

	private static TradeDetailActivity detail(ChargeInfo charge) {
		Intent intent = new Intent(TestSupport.app(), TradeDetailActivity.class);
		intent.putExtra("charge", charge);
		return Robolectric.buildActivity(TradeDetailActivity.class, intent).setup().get();
	}

	private static TextView view(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	/** The refund dialog filled in and confirmed. */
	private static void authorise(Dialog dialog, String amount, String name) {
		view(dialog, R.id.dialog_tradedetail_content).setText(amount);
		view(dialog, R.id.dialog_tradedetail_name).setText(name);
		view(dialog, R.id.dialog_tradedetail_pass).setText(StubGateway.AUTH_PASSWORD);
		TestSupport.click(dialog.findViewById(R.id.dialog_tradedetail_button));
	}

	/** The result dialog's message once the gateway has answered. */
	private static String outcome() {
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				// Earlier dialogs lack this view, so its presence marks the result dialog as the
				// latest.
				return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_trade_content) != null;
			}
		});
		return view(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_trade_content).getText().toString();
	}

	@Test
	public void withoutRefundAtSceneTheCancelApplicationSucceedsAndTheTradeLeavesTheList() {
		// With refund at scene off on the stub gateway, the refund button only files a cancel
		// application for back-office handling.
		StubGateway.setRefundAtScene(0);
		Intent home = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		pay("12.50", ALIPAY);
		pay("3.00", WECHAT);
		CodePayActivity pay = openPay(home);
		ListView list = (ListView) section(pay, 2).findViewById(R.id.flow_list);
		// The list shows the newest trade first. Row 0 is the 3.00 payment that gets cancelled,
		// and row 1 is the 12.50 one kept for the final check.
		String second = rows(list, 2).get(1);
		list.performItemClick(null, 0, 0);
		Intent started = TestSupport.nextStarted(pay);
		TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, started).setup().get();
		assertEquals("3.00 (元)", ((TextView) detail.findViewById(R.id.tradedetail_money)).getText().toString());

		TestSupport.click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您的申请撤单需要后台处理，是否确认？", view(prompt, R.id.dialog_prompt_content).getText().toString());
		TestSupport.click(prompt.findViewById(R.id.dialog_prompt_exit));
		assertEquals("申请撤单成功", outcome());
		// The gateway must now hold the cancelled trade in state 3.
		assertEquals("3", trades(0, 3).get(0).getSTATE());

		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_apply));
		assertTrue(detail.isFinishing());
		// Feeding the detail screen's result back makes the pay screen reload. The cancelled trade
		// is gone, so the former second row becomes the only row.
		shadowOf(pay).receiveResult(started, shadowOf(detail).getResultCode(), null);
		assertEquals(second, rows(list, 1).get(0));
	}

	@Test
	public void authorisedCancelOfASameDayTrade() {
		TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		pay("12.50", ALIPAY);
		TradeDetailActivity detail = detail(trades(0, 1).get(0));
		TestSupport.click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// For a same-day trade the amount field is disabled, so only the full amount can be
		// cancelled.
		assertFalse(view(dialog, R.id.dialog_tradedetail_content).isEnabled());
		authorise(dialog, "12.50", StubGateway.AUTH_NAME);

		assertEquals("撤单退款成功！", outcome());
		assertEquals("2", trades(0, 7).get(0).getSTATE());
		TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_apply));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void olderTradeRefusesTooLargeZeroOrUnauthorisedAmountsThenRefundsPart() {
		TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		// The gateway's seeded 88.00 trade lies SEED_TRADE_DAYS_AGO days back, so its amount field
		// is editable.
		TradeDetailActivity detail = detail(trades(StubGateway.SEED_TRADE_DAYS_AGO, 1).get(0));
		TestSupport.click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("88.00", view(dialog, R.id.dialog_tradedetail_content).getText().toString());
		assertTrue(view(dialog, R.id.dialog_tradedetail_content).isEnabled());

		// Each case gives amount, authorising name and the expected toast: one cent over 88.00,
		// zero, and a missing name.
		String[][] refused = {
			{"88.01", StubGateway.AUTH_NAME, "退款金额不能为零且超过交易金额！"},
			{"0", StubGateway.AUTH_NAME, "退款金额不能为零且超过交易金额！"},
			{"20.00", "", "授权账户名和密码不能为空！"},
		};
		for (String[] c : refused) {
			authorise(dialog, c[0], c[1]);
			// The amount is the assertion message, so a failure names its case.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
			// A refused entry keeps the dialog open for correction.
			assertTrue(dialog.isShowing());
		}
		// The seeded trade is still in state 1, so none of the refused entries reached the
		// gateway.
		assertEquals(1, trades(StubGateway.SEED_TRADE_DAYS_AGO, 1).size());

		authorise(dialog, "20.00", StubGateway.AUTH_NAME);
		assertEquals("撤单退款成功！", outcome());
		ChargeInfo refunded = trades(StubGateway.SEED_TRADE_DAYS_AGO, 7).get(0);
		// A partial refund leaves the trade in a different state than the full same-day cancel
		// above.
		assertEquals("5", refunded.getSTATE());
	}

	@Test
	public void scanRefundOpensTheScannedTradesRefundDialogAndAnUnknownNumberToasts() {
		Intent home = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		ChargeInfo paid = pay("12.50", ALIPAY);
		CodePayActivity pay = openPay(home);
		// Selecting section 4 starts the scanner.
		section(pay, 4);
		Intent scan = shadowOf(pay).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// A scanned number the gateway doesn't know must give a toast and open no detail screen.
		shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "20990101000000000099"));
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("未找到该订单的当天交易", ShadowToast.getTextOfLatestToast());

		shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", paid.getOut_trade_no()));
		Intent next = TestSupport.nextStarted(pay);
		// A known number opens the detail screen with refund set, which shows the refund dialog at
		// once, filled with the trade's amount.
		assertTrue(next.getBooleanExtra("refund", false));
		TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, next).setup().get();
		assertEquals(paid.getOut_trade_no(), ((TextView) detail.findViewById(R.id.tradedetail_order_id)).getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("12.50", view(dialog, R.id.dialog_tradedetail_content).getText().toString());
	}
}
