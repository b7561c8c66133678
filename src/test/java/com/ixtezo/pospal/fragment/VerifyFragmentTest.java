/*
 * Exercises coupon verification: the VerifyActivity keypad and scan modes, then
 * OrderConfirmActivity and VerifyResultActivity, against a stub gateway whose coupons are listed
 * in StubGateway.COUPONS. The helpers type digits on the keypad, clear the input and press verify,
 * build the confirm screen from the intent just started, and wait for a new toast.
 * VerifyRecordFragmentTest reuses them to create verifications before reading the record list.
 */
package com.ixtezo.pospal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.OrderConfirmActivity;
import com.ixtezo.pospal.activity.SettingActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.activity.VerifyResultActivity;
import com.ixtezo.pospal.common.SysHelp;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyFragmentTest {

	/**
	 * KEYS is indexed by digit value: index 0 is receive_btn11 and 1 to 9 are receive_btn1 to
	 * receive_btn9.
	 */
	private static final int[] KEYS = {R.id.receive_btn11, R.id.receive_btn1, R.id.receive_btn2,
			R.id.receive_btn3, R.id.receive_btn4, R.id.receive_btn5, R.id.receive_btn6,
			R.id.receive_btn7, R.id.receive_btn8, R.id.receive_btn9};
	/**
	 * The assertions read each coupon row as [0] code, [1] goods name, [2] count, [3] spec, [4]
	 * amount and [5] description.
	 */
	static final String[] FIRST = StubGateway.COUPONS[0];
	static final String[] SECOND = StubGateway.COUPONS[1];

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

	/** VerifyActivity started as MainActivity starts it (no extras). */
	static VerifyActivity open() {
		return Robolectric.buildActivity(VerifyActivity.class, new Intent()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			// Subtracting '0' turns a digit character into its index, e.g. '7' - '0' = 7 selects
			// receive_btn7. Only digits give an index within the array.
			a.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** Clears the keypad, types the code and presses the verify button. */
	static void press(VerifyActivity va, String code) {
		// receive_btn13 empties the input, as keypadKeepsSixteenDigitsRollsBackAndClears shows, so
		// digits left from an earlier code cannot prefix this one.
		va.findViewById(R.id.receive_btn13).performClick();
		type(va, code);
		TestSupport.click(va.findViewById(R.id.receive_btn));
	}

	static OrderConfirmActivity confirmScreen(Activity from) {
		return Robolectric.buildActivity(OrderConfirmActivity.class, TestSupport.nextStarted(from)).setup().get();
	}

	/** Verifies a code all the way: keypad, confirm screen, confirm; returns the confirm screen. */
	static OrderConfirmActivity verify(VerifyActivity va, String code) {
		press(va, code);
		OrderConfirmActivity confirm = confirmScreen(va);
		TestSupport.click(confirm.findViewById(R.id.order_confirm));
		return confirm;
	}

	/**
	 * shown is the number of toasts already seen; this waits until one more appears and returns
	 * the latest text. For example, toastAfter(1) waits for the second toast.
	 */
	static String toastAfter(final int shown) {
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void typedCodeFromHomeShowsGoodsThenConfirmShowsResult() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		TestSupport.click(main.findViewById(R.id.main_verify_btn));
		VerifyActivity va = Robolectric.buildActivity(VerifyActivity.class, TestSupport.nextStarted(main)).setup().get();
		assertEquals("验证", text(va, R.id.toolbar_title));
		assertEquals(View.VISIBLE, va.findViewById(R.id.code_verify_layout).getVisibility());
		// The keypad grid is sized to the full display width.
		assertEquals(SysHelp.getDisplaySize(va.getWindowManager().getDefaultDisplay()).x,
				va.findViewById(R.id.code_pay_grid).getLayoutParams().width);

		press(va, FIRST[0]);
		OrderConfirmActivity confirm = confirmScreen(va);
		assertEquals(FIRST[1], text(confirm, R.id.order_name_text));
		assertEquals(FIRST[2], text(confirm, R.id.order_count_text));
		assertEquals(FIRST[3], text(confirm, R.id.order_spec_text));
		assertEquals(FIRST[4], text(confirm, R.id.order_amount_text));
		assertEquals(FIRST[5], text(confirm, R.id.order_desc_text));

		TestSupport.click(confirm.findViewById(R.id.order_confirm));
		// Confirming starts VerifyResultActivity and finishes the confirm screen.
		Intent result = TestSupport.nextStarted(confirm);
		assertEquals(VerifyResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(confirm.isFinishing());
		Activity shown = Robolectric.buildActivity(VerifyResultActivity.class, result).setup().get();
		assertEquals("订单确认", text(shown, R.id.toolbar_title));
	}

	@Test
	public void keypadKeepsSixteenDigitsRollsBackAndClears() {
		VerifyActivity va = open();
		// Seventeen digits are typed but only sixteen are kept. The seventeenth, 7, replaces the
		// sixteenth, 6, rather than being dropped.
		type(va, "12345678901234567");
		assertEquals("1234567890123457", text(va, R.id.receive_mone_input));
		// receive_btn12 removes the last digit, taking the sixteen digits back to fifteen.
		va.findViewById(R.id.receive_btn12).performClick();
		assertEquals("123456789012345", text(va, R.id.receive_mone_input));
		va.findViewById(R.id.receive_btn13).performClick();
		assertEquals("", text(va, R.id.receive_mone_input));
	}

	@Test
	public void usedOrUnknownCodeToastsTheGatewayMessageAndStays() {
		VerifyActivity va = open();
		// The first verification uses up FIRST. Draining its result intent means the null check at
		// the end sees only activities started afterwards.
		TestSupport.nextStarted(verify(va, FIRST[0]));

		press(va, FIRST[0]);
		String used = toastAfter(0);
		// The used-code message carries the verification time between this prefix and suffix, so
		// only its ends are compared.
		assertTrue(used, used.startsWith("该券码已于 ") && used.endsWith(" 验证使用"));
		press(va, "999");
		assertEquals("券码不存在：999", toastAfter(1));
		// A rejected code stays in the input and starts no screen.
		assertEquals("999", text(va, R.id.receive_mone_input));
		assertNull(shadowOf(va).getNextStartedActivity());
	}

	@Test
	public void scanWayScansAnotherCouponToTheConfirmScreen() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The switch in settings puts VerifyActivity into scan mode, so VerifyActivity is opened
		// only after the switch is tapped.
		settings.findViewById(R.id.verify_switchButton).performClick();
		VerifyActivity va = open();
		assertEquals(View.GONE, va.findViewById(R.id.code_verify_layout).getVisibility());
		assertEquals(View.VISIBLE, va.findViewById(R.id.scan_verify_layout).getVisibility());

		TestSupport.click(va.findViewById(R.id.start_verify_btn));
		Intent scan = shadowOf(va).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The for-result start also sits in the plain started list, and it is drained here so that
		// later checks see only newer starts.
		assertEquals(scan, shadowOf(va).getNextStartedActivity());
		// The scan result comes back as RESULT_OK with the scanned coupon code under
		// "codedContent".
		shadowOf(va).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", SECOND[0]));

		OrderConfirmActivity confirm = confirmScreen(va);
		assertEquals(SECOND[1], text(confirm, R.id.order_name_text));
		assertEquals(SECOND[4], text(confirm, R.id.order_amount_text));
	}
}
