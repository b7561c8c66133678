/*
 * Checks receipt printing from PayResultActivity after a 12.50 collection, either through
 * GpPrintService, bound in-process through the Robolectric application shadow, or on the built-in
 * Printer for one login. setUp clears the jobs both printer classes record and registers the
 * service's binder for the app's bindService. It also keeps the service interface so tests can
 * open a port first. Each test logs in, pays with the helper from DetailsFragmentTest, builds the
 * result screen, taps print, and then inspects the recorded job text, barcodes and toasts.
 */
package com.ixtezo.pospal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.activity.PayResultActivity;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.fragment.DetailsFragmentTest;
import com.ixtezo.pospal.model.ChargeInfo;
import com.landicorp.android.eptapi.device.Printer;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {

	private GpService service;

	@Before
	public void setUp() {
		TestSupport.startGateway();
		// Both printer classes record jobs in static state, so they are reset for each test.
		GpPrintService.reset();
		Printer.reset();
		KApplication app = TestSupport.app();
		IBinder binder = Robolectric.setupService(GpPrintService.class).onBind(null);
		// A bindService call from the app to GpPrintService then receives this same binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class), binder);
		// asInterface returns the binder's local GpService, so calls on service reach the bound
		// service directly.
		service = GpService.Stub.asInterface(binder);
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	/** A scan collection of 12.50 as CodePayFragment makes it, then its result screen. */
	private PayResultActivity collect(String user, String password) {
		TestSupport.login(user, password);
		ChargeInfo paid = DetailsFragmentTest.pay("12.50", DetailsFragmentTest.ALIPAY);
		Intent intent = new Intent(TestSupport.app(), PayResultActivity.class);
		intent.putExtra("chargeInfo", paid);
		// The screen gets the paid ChargeInfo and the channel name derived from its payment term
		// as extras.
		intent.putExtra("bank", SysHelp.toChannelNameByType(paid.getPAYMENT_TERM()));
		return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
	}

	private static String orderNo(PayResultActivity screen) {
		return ((ChargeInfo) screen.getIntent().getSerializableExtra("chargeInfo")).getOut_trade_no();
	}

	private static void assertReceiptLines(String text, String orderNo) {
		assertTrue(text, text.contains("商户名称：" + StubGateway.MERCHANT_NAME + "\n"));
		assertTrue(text, text.contains("订单号：" + orderNo + "\n"));
		// The 12.50 collection is printed as "RMB 12.5", without a trailing zero.
		assertTrue(text, text.contains("RMB 12.5\n"));
	}

	@Test
	public void connectedPortGetsTheReceiptWithItsOrderBarcode() throws Exception {
		// Opens printer 0 on port type 4, which GpService documents as Bluetooth with the given
		// address; without an open port, printing fails as the next test shows.
		service.openPort(0, 4, "00:11:22:33:44:55", 0);
		PayResultActivity screen = collect(TestSupport.USER, TestSupport.PASSWORD);
		TestSupport.click(screen.findViewById(R.id.pay_print_receipt));

		String orderNo = orderNo(screen);
		assertReceiptLines(GpPrintService.lastJobText(0), orderNo);
		// The expected barcode is the ESC/POS GS k command with type 73, a length byte, then "{C"
		// and the order number packed two digits per byte. For a 20-digit number, the length byte
		// is 2 + 10 = 12.
		StringBuilder code = new StringBuilder("\u001dk\u0049").append((char) (2 + orderNo.length() / 2)).append("{C");
		for (int i = 0; i < orderNo.length(); i += 2) {
			code.append((char) Integer.parseInt(orderNo.substring(i, i + 2)));
		}
		assertTrue(GpPrintService.lastJobText(0).contains(code));
		// A successful print on this port shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void portNotConnectedToastsTheErrorAndPrintsNothing() {
		PayResultActivity screen = collect(TestSupport.USER, TestSupport.PASSWORD);
		TestSupport.click(screen.findViewById(R.id.pay_print_receipt));

		assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
		// With no port open, nothing is recorded for printer 0.
		assertNull(GpPrintService.lastJob(0));
	}

	@Test
	public void terminalType5PrintsOnTheBuiltInPrinter() throws Exception {
		service.openPort(0, 4, "00:11:22:33:44:55", 0);
		// With this login the receipt goes to Printer, while the opened Gp port is left without a
		// job.
		PayResultActivity screen = collect(StubGateway.LANDI_LOGIN_NAME, StubGateway.LANDI_PASSWORD);
		TestSupport.click(screen.findViewById(R.id.pay_print_receipt));

		assertReceiptLines(Printer.getPrintedText(), orderNo(screen));
		// The built-in printer records the order number as the only barcode.
		assertEquals(Collections.singletonList(orderNo(screen)), Printer.getPrintedBarCodes());
		assertEquals("PRINT SUCCESS END ", ShadowToast.getTextOfLatestToast());
		assertNull(GpPrintService.lastJob(0));
	}
}
