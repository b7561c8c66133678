/*
 * Tests the collect-payment page of the pay screen after a login against the stub gateway. It
 * covers keypad entry and its limit, the note screen, collection by scanning the customer's code,
 * collection by showing a QR code the customer pays, and parsing of a lone fund bill. Started
 * screens are rebuilt by open from the recorded intent, and their results are fed back with
 * receiveResult, because Robolectric does not run started activities itself. keys presses keypad
 * buttons found by tag and reads back the amount field.
 */
package com.ixtezo.pospal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.NotesPageActivity;
import com.ixtezo.pospal.activity.PayResultActivity;
import com.ixtezo.pospal.activity.SettingActivity;
import com.ixtezo.pospal.activity.ShowCodeActivity;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.util.JsonHelper;
import com.ixtezo.pospal.view.MGridView;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CodePayFragmentTest {

	private Intent home;

	@Before
	public void setUp() {
		TestSupport.startGateway();
		home = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	/** Presses the keypad keys named by their tags; returns the amount shown. */
	private static String keys(View page, String... tags) {
		for (String tag : tags) {
			// performClick returns true only when the view has a click listener, so a key without
			// a handler fails here.
			assertTrue(page.findViewWithTag(tag).performClick());
		}
		return ((TextView) page.findViewById(R.id.receive_mone_input)).getText().toString();
	}

	/** The screen the app opened, with the intent it opened it with. */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class first makes a wrong navigation fail with a clear message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void scanCollectionSendsAmountAndNoteAndShowsTheResult() {
		CodePayActivity pay = DetailsFragmentTest.openPay(home);
		View page = pay.getSupportFragmentManager().findFragmentByTag("pay_1").getView();
		View collect = page.findViewById(R.id.receive_btn);
		// The keypad grid is sized to the full display width.
		assertEquals(SysHelp.getDisplaySize(pay.getWindowManager().getDefaultDisplay()).x,
				page.findViewById(R.id.code_pay_grid).getLayoutParams().width);
		// A sixth key would make 100000, so it is refused: the field stays at 10000 and a limit
		// toast is shown.
		assertEquals("10000", keys(page, "1", "0", "0", "0", "0", "0"));
		assertEquals("单笔交易金额不能超过 10000 元！", ShadowToast.getTextOfLatestToast());
		keys(page, "clear", "1", "2", ".");
		// An amount ending in a bare point keeps the collect button disabled until a digit
		// completes it.
		assertFalse(collect.isEnabled());
		assertEquals("12.50", keys(page, "5", "0"));
		assertTrue(collect.isEnabled());

		page.findViewById(R.id.note_title).performClick();
		Intent noteIntent = TestSupport.nextStarted(pay);
		NotesPageActivity notes = open(NotesPageActivity.class, noteIntent);
		((EditText) notes.findViewById(R.id.note_edit)).setText(" 靠窗 3号桌 ");
		shadowOf(notes).clickMenuItem(R.id.action_save);
		shadowOf(pay).receiveResult(noteIntent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
		// The saved note comes back with its leading and trailing spaces trimmed.
		assertEquals("靠窗 3号桌", ((TextView) page.findViewById(R.id.note_text)).getText().toString());

		collect.performClick();
		Intent scan = TestSupport.nextStarted(pay);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(pay).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("codedContent", DetailsFragmentTest.ALIPAY));
		PayResultActivity result = open(PayResultActivity.class, TestSupport.nextStarted(pay));
		assertEquals("12.50", ((TextView) result.findViewById(R.id.pay_sucess_money)).getText().toString());
		ListView bills = (ListView) result.findViewById(R.id.pay_result_listView);
		assertEquals(1, bills.getAdapter().getCount());
		assertEquals("支付宝余额\n12.50 元\n", TestSupport.screenText(bills.getAdapter().getView(0, null, bills)));

		ListView trades = (ListView) DetailsFragmentTest.section(pay, 2).findViewById(R.id.flow_list);
		// The new trade heads the trade list, and the note travels with it as merchantPara.
		assertTrue(DetailsFragmentTest.rows(trades, 1).get(0).endsWith("12.50 (元)\n支付宝钱包\n"));
		assertEquals("靠窗 3号桌", ((ChargeInfo) trades.getAdapter().getItem(0)).getMerchantPara());
	}

	@Test
	public void showCodeCollectionPollsUntilTheCustomerPays() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Flipping the pay switch makes the collect button offer a channel grid instead of
		// starting the scanner.
		settings.findViewById(R.id.pay_switchButton).performClick();
		CodePayActivity pay = DetailsFragmentTest.openPay(home);
		View page = pay.getSupportFragmentManager().findFragmentByTag("pay_1").getView();
		keys(page, "8", ".", "8");
		page.findViewById(R.id.receive_btn).performClick();
		MGridView grid = (MGridView) ShadowDialog.getLatestDialog().findViewById(R.id.applytype_gv);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("支付宝钱包", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("itemText"));
		assertEquals("微信支付", ((Map<?, ?>) grid.getAdapter().getItem(1)).get("itemText"));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

		Intent shown = TestSupport.nextStarted(pay);
		// The money extra is passed as typed; the result screen later shows it as 8.80.
		assertEquals("8.8", shown.getStringExtra("money"));
		ActivityController<ShowCodeActivity> controller = Robolectric.buildActivity(ShowCodeActivity.class, shown).setup();
		final ShowCodeActivity showCode = controller.get();
		Bitmap code = ((BitmapDrawable) ((ImageView) showCode.findViewById(R.id.pay_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The rendered bitmap is decoded back with ZXing, so the test checks that the shown image
		// encodes the qr_code extra.
		String barCode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(shown.getStringExtra("qr_code"), barCode);
		String screen = TestSupport.screenText(showCode.getWindow().getDecorView());
		assertTrue(screen, screen.contains("请使用微信支付扫一扫支付") && screen.contains("￥8.8"));

		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				// The screen logs a pre-order result query under tag ixtezo once polling has
				// started.
				return ShadowLog.getLogsForTag("ixtezo").toString().contains("预下单结果查询");
			}
		});
		assertNull(shadowOf(showCode).getNextStartedActivity());
		// Marks the waiting trade with this code as paid; false means no waiting trade shows that
		// code.
		assertTrue("no waiting trade shows that code", StubGateway.payWaiting(barCode));
		// a reply that arrives after onPause starts no polling; onResume does
		controller.pause();
		// A query reply is injected while paused.
		NetWorkHelper.getInstance(null, null).sendResult(ShowCodeActivity.PREPAID_SMS_RESULT_DATA, "");
		// The main looper is run for three seconds so that any follow-up the reply scheduled would
		// have fired.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(shadowOf(showCode).getNextStartedActivity());
		// Resuming restarts polling; the trade is now paid, so the screen opens the result and
		// finishes.
		controller.resume();
		PayResultActivity result = open(PayResultActivity.class, TestSupport.nextStarted(showCode));
		assertEquals("8.80", ((TextView) result.findViewById(R.id.pay_sucess_money)).getText().toString());
		assertTrue(showCode.isFinishing());
	}

	@Test
	public void aLoneFundBillSentAsAnObjectIsKept() {
		// FUND_BILL_LIST holds a single object rather than an array, and the parser must still
		// yield a one-element list with the channel's name and amount.
		ChargeInfo charge = JsonHelper.getOrderResultResponse("{\"ORDER_RESP\":{\"AMT\":\"1250\","
				+ "\"FUND_BILL_LIST\":{\"TRADEFUNDBILL\":{\"FUND_CHANNEL\":\"10\",\"AMOUNT\":\"12.50\"}}}}");
		assertEquals(1, charge.getTradeFundBills().size());
		assertEquals("支付宝余额", charge.getTradeFundBills().get(0).getFund_channel());
		assertEquals("12.50", charge.getTradeFundBills().get(0).getAmount());
	}
}
