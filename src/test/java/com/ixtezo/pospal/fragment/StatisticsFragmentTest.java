/*
 * Checks the statistics page, drawer section 3 of CodePayActivity, using the helpers of
 * DetailsFragmentTest with a stub gateway per test. It covers the day totals, the last-day and
 * current-month switches, and the per-channel dialog opened by tapping a day. The test also checks
 * that a dialog closed before its query replies does not get that late reply added to the next
 * dialog.
 */
package com.ixtezo.pospal.fragment;

import static com.ixtezo.pospal.fragment.DetailsFragmentTest.ALIPAY;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.WECHAT;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.openPay;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.pay;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.rows;
import static com.ixtezo.pospal.fragment.DetailsFragmentTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;

import gateway.StubGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

	@Before
	public void setUp() {
		TestSupport.startGateway();
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	@Test
	public void dayTotalsAndTheTappedDayPerChannel() {
		Intent home = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		pay("12.50", ALIPAY);
		pay("3.00", WECHAT);
		View page = section(openPay(home), 3);
		final ListView list = (ListView) page.findViewById(R.id.statistis_list_view);
		LocalDate today = LocalDate.now();
		// A day row shows the date, the trade count and the sum: 12.50 + 3.00 = 15.50 over 2
		// trades.
		String todayRow = today + "\n2\n15.50 (元)\n";
		assertEquals(Arrays.asList(todayRow), rows(list, 1));

		TestSupport.click(page.findViewById(R.id.statistis_last_day));
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				// Waiting for the no-more-data footer is needed because rows(list, 0) would pass
				// at once on an empty adapter while the last-day query was still pending.
				return "没有更多的数据可以显示".equals(DetailsFragmentTest.footer(list));
			}
		});
		assertEquals(0, rows(list, 0).size());

		TestSupport.click(page.findViewById(R.id.statistis_current_month));
		// The seeded trade adds a second row only if its day still falls in this month. For
		// example, if SEED_TRADE_DAYS_AGO were 5, on the 3rd it lands in last month and one row is
		// expected.
		boolean seedThisMonth = today.minusDays(StubGateway.SEED_TRADE_DAYS_AGO).getMonth() == today.getMonth();
		assertEquals(todayRow, rows(list, seedThisMonth ? 2 : 1).get(0));

		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView channels = (ListView) dialog.findViewById(R.id.dialog_statistical_listview);
		// The dialog shows one row per channel for the tapped day, each with the date, channel
		// label, count and amount, and these split today's 15.50 into 12.50 and 3.00.
		List<String> perChannel = Arrays.asList(today + "\n支付宝钱包\n1\n12.50 (元)\n",
				today + "\n微信支付\n1\n3.00 (元)\n");
		assertEquals(perChannel, rows(channels, 2));
		TestSupport.click(dialog.findViewById(R.id.dialog_statistical_btn));
		assertFalse(dialog.isShowing());

		// closed before its reply: the late reply is dropped, not shown in the next dialog
		int replies = TestSupport.logged("QueryTrades:");
		list.performItemClick(null, 0, 0);
		// The dialog is closed straight after opening, before its query has been answered, and the
		// next wait lets that reply arrive.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_statistical_btn).performClick();
		TestSupport.waitLogged("QueryTrades:", replies + 1);
		list.performItemClick(null, 0, 0);
		channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_statistical_listview);
		// Once the second dialog's own reply has come in, its list must hold just two rows. Four
		// rows would mean the dropped reply had been appended.
		TestSupport.waitLogged("QueryTrades:", replies + 2);
		assertEquals(perChannel, rows(channels, 2));
	}
}
