/*
 * Checks the verification record list, drawer section 2 of VerifyActivity, against a stub gateway,
 * creating verifications through the helpers of VerifyFragmentTest. Gateway replies are counted
 * through the log, and each test waits for both a reply count and a row count before it reads
 * rows. It also lays out the list so its visible children can be read. The tests cover today's
 * list, search by code, the detail screen, picking an earlier date, a failure after the screen is
 * left, and a signature failure that is retried from the footer.
 */
package com.ixtezo.pospal.fragment;

import static com.ixtezo.pospal.fragment.VerifyFragmentTest.FIRST;
import static com.ixtezo.pospal.fragment.VerifyFragmentTest.SECOND;
import static com.ixtezo.pospal.fragment.VerifyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.activity.VerifyDetailActivity;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class VerifyRecordFragmentTest {

	@Before
	public void setUp() {
		TestSupport.startGateway();
		// Only the login's side effect on the current user is needed, because every VerifyActivity
		// here is built with an empty intent.
		TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	private static void waitRows(final ListView list, final int rows) {
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
		// The list is measured and laid out at 480 by 800 so that it creates child views, which
		// row reads through getChildAt.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	/** Taps section 2 in the drawer and returns its list. */
	private static ListView records(VerifyActivity va) {
		ListView drawer = (ListView) va.findViewById(R.id.verify_navigation_drawer);
		// Position 1 is the drawer's second entry.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) va.findViewById(R.id.record_list);
	}

	/** Waits until the gateway has answered n record queries in all (each reply is logged). */
	private static void waitReplies(int n) {
		// The count is cumulative over the whole test, so each call names the total number of
		// replies expected so far.
		TestSupport.waitLogged("\"total\"", n);
	}

	private static String row(ListView list, int position, int id) {
		// position indexes the visible children from the top, which match adapter positions only
		// while the list is unscrolled.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void sectionTwoListsTodaysVerificationsSearchesByCodeAndOpensTheDetail() {
		VerifyActivity va = VerifyFragmentTest.open();
		TestSupport.nextStarted(VerifyFragmentTest.verify(va, FIRST[0]));
		TestSupport.nextStarted(VerifyFragmentTest.verify(va, SECOND[0]));

		ListView list = records(va);
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		assertEquals(today, text(va, R.id.flow_date));
		// The later verification is listed first, so SECOND is in row 0 and FIRST in row 1.
		waitRows(list, 2);
		assertEquals(SECOND[0], row(list, 0, R.id.verifyCode));
		assertEquals(FIRST[0], row(list, 1, R.id.verifyCode));
		assertEquals(FIRST[1], row(list, 1, R.id.goodsName));

		// a search sent while the one before is unanswered: only the newer reply is listed
		va.findViewById(R.id.flow_order_search).performClick();
		((TextView) va.findViewById(R.id.verification_number_id)).setText(FIRST[0]);
		va.findViewById(R.id.flow_order_search).performClick();
		// Three replies means the initial load plus the two searches; the first search goes out
		// with an empty code field.
		waitReplies(3);
		waitRows(list, 1);
		// Only the newer, code-filtered reply may be shown, so the list holds just FIRST.
		assertEquals(FIRST[0], row(list, 0, R.id.verifyCode));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(va).getNextStartedActivityForResult().intent;
		Activity shown = Robolectric.buildActivity(VerifyDetailActivity.class, detail).setup().get();
		// The serial is a V followed by 18 digits.
		assertTrue(text(shown, R.id.verifySerial).matches("V\\d{18}"));
		assertEquals(FIRST[0], text(shown, R.id.verifyCode));
		assertEquals(StubGateway.MERCHANT_CODE, text(shown, R.id.busi_id));
		assertEquals(FIRST[1], text(shown, R.id.goodsName));
		assertEquals(FIRST[2], text(shown, R.id.goodsCount));
		assertEquals(FIRST[4], text(shown, R.id.amount));
		assertTrue(text(shown, R.id.verifyDate).startsWith(today + " "));

		// an earlier day lists that day alone
		TestSupport.click(va.findViewById(R.id.flow_date));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date change is the fourth reply, and no verification exists for yesterday, so zero
		// rows are expected.
		waitReplies(4);
		waitRows(list, 0);
	}

	@Test
	public void aQueryFailingAfterTheScreenIsLeftShowsNoToast() {
		ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class, new Intent()).setup();
		records(controller.get());
		// The first load must have answered before the gateway stops, so the search clicked next
		// is the only request that fails.
		waitReplies(1);
		final TextView footer = (TextView) controller.get().findViewById(R.id.load_more_data_content);
		StubGateway.stop();
		controller.get().findViewById(R.id.flow_order_search).performClick();
		// The screen is destroyed while that search is pending. The failure still sets the footer
		// text, but no toast may appear.
		controller.pause().stop().destroy();
		TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean met() {
				return "查询列表失败".equals(footer.getText().toString());
			}
		});
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void badSignToastsTheGatewayMessageAndTheFooterRetries() {
		VerifyActivity va = VerifyFragmentTest.open();
		TestSupport.nextStarted(VerifyFragmentTest.verify(va, FIRST[0]));
		// With the wrong key the gateway rejects the query's signature, the list stays empty and
		// the gateway message is toasted.
		TestSupport.app().getCurrentUser().setVerifyKey("wrong-key");
		ListView list = records(va);
		waitRows(list, 0);
		assertEquals("签名错误", VerifyFragmentTest.toastAfter(0));
		assertEquals("查询列表失败", text(va, R.id.load_more_data_content));

		TestSupport.app().getCurrentUser().setVerifyKey(StubGateway.VERIFY_KEY);
		// After the key is restored, tapping the failed footer sends the query again and the
		// single verification appears.
		TestSupport.click(va.findViewById(R.id.load_more_data_layout));
		waitRows(list, 1);
		assertEquals(FIRST[0], row(list, 0, R.id.verifyCode));
	}
}
