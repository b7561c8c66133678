/*
 * Drives the trade-flow page, drawer section 2 of CodePayActivity, under Robolectric against a
 * stub gateway that is started before each test and stopped after it. The static helpers here are
 * also used by the other fragment tests. pay posts a scan collection through AppActionImpl and
 * waits for its callback. openPay walks from the home screen to CodePayActivity. section picks a
 * drawer entry and idles the main looper, while rows and footer read the list through its adapter.
 * Each test seeds trades with pay, then opens the page and checks the list as filters, paging and
 * the activity lifecycle change.
 */
package com.ixtezo.pospal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.TestSupport;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.model.ChargeInfo;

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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

	/**
	 * These are customer codes passed to pay; the tests expect rows paid with ALIPAY to carry the
	 * 支付宝钱包 label and rows paid with WECHAT the 微信支付 label.
	 */
	public static final String ALIPAY = "280012345678";
	public static final String WECHAT = "130012345678";

	private Intent home;

	@Before
	public void setUp() {
		TestSupport.startGateway();
		// login returns the intent MainActivity is built with, and openPay reuses it so the home
		// screen starts as the logged-in user's.
		home = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
	}

	@After
	public void tearDown() {
		StubGateway.stop();
	}

	/** A scan collection as CodePayFragment makes it, for the logged-in user. */
	public static ChargeInfo pay(String yuan, String customerCode) {
		// A one-element array lets the anonymous callback hand its result back, since a captured
		// local variable cannot be reassigned.
		final ChargeInfo[] paid = new ChargeInfo[1];
		new AppActionImpl(TestSupport.app()).sendPaidRequest(TestSupport.app().getCurrentUser(), yuan, customerCode, "",
				new ActionCallbackListener<ChargeInfo>() {
					public void onSuccess(ChargeInfo data) {
						paid[0] = data;
					}

					public void onFailure(String errorEvent, String message) {
						throw new AssertionError(message);
					}
				});
		// The reply may arrive off the calling thread, so pay blocks here until onSuccess has
		// stored the ChargeInfo.
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				return paid[0] != null;
			}
		});
		return paid[0];
	}

	/** Home's collect entry -> CodePayActivity. */
	public static CodePayActivity openPay(Intent home) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		TestSupport.click(main.findViewById(R.id.main_pay_btn));
		// nextStarted(main) is the intent the collect button just started, so CodePayActivity is
		// built with exactly what MainActivity sent it.
		return Robolectric.buildActivity(CodePayActivity.class, TestSupport.nextStarted(main)).setup().get();
	}

	/** Chooses the drawer's section (1-based); returns its page, if it has one. */
	public static View section(CodePayActivity pay, int n) {
		ListView drawer = (ListView) pay.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Drawer positions are 0-based while n is 1-based, so section(pay, 2) clicks position 1.
		drawer.performItemClick(null, n - 1, n - 1);
		// Idling runs the fragment transaction the click posted; without it findFragmentByTag
		// would still see the old page.
		shadowOf(Looper.getMainLooper()).idle();
		// Pages are tagged "pay_" plus the 1-based section, e.g. "pay_2". An entry that has no
		// such fragment yields null.
		Fragment page = pay.getSupportFragmentManager().findFragmentByTag("pay_" + n);
		return page == null ? null : page.getView();
	}

	/** Waits until the list shows n rows (footer not counted); the text of each. */
	public static List<String> rows(final ListView list, final int n) {
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				// The adapter count includes footer views, so two trades plus the loading footer
				// give a count of 3, and 3 - 1 == 2 meets n = 2.
				return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Passing a null convertView builds a fresh row for each position, so the text does
			// not depend on which rows are laid out on screen.
			texts.add(TestSupport.screenText(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The list footer's loading text. */
	public static String footer(ListView list) {
		// The footer is taken as the last adapter item, which holds while the list has one footer
		// after its rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.load_more_data_content)).getText().toString();
	}

	@Test
	public void listsTodaysTradesInYuanNarrowsByOrderAndChannelAndWidensByDate() {
		pay("12.50", ALIPAY);
		pay("3.00", WECHAT);
		View page = section(openPay(home), 2);
		ListView list = (ListView) page.findViewById(R.id.flow_list);
		List<String> today = rows(list, 2);
		// Today's rows come newest first: the 3.00 WeChat trade is paid second, so it is listed
		// above the 12.50 Alipay one.
		assertTrue(today.get(0), today.get(0).endsWith("3.00 (元)\n微信支付\n"));
		assertTrue(today.get(1), today.get(1).endsWith("12.50 (元)\n支付宝钱包\n"));

		TextView orderId = (TextView) page.findViewById(R.id.flow_order_id);
		// The first line of a row's text serves as its order id, so searching by it should leave
		// only that row.
		orderId.setText(today.get(1).split("\n")[0]);
		TestSupport.click(page.findViewById(R.id.flow_order_search));
		assertEquals(today.get(1), rows(list, 1).get(0));
		orderId.setText("");

		// Channel buttons are found by their tag; tag "2" leaves only the WeChat row, and tapping
		// the channel image after it brings both rows back.
		TestSupport.click(page.findViewById(R.id.channels_layout).findViewWithTag("2"));
		assertEquals(today.get(0), rows(list, 1).get(0));
		TestSupport.click(page.findViewById(R.id.flow_channel_img));
		assertEquals(today, rows(list, 2));

		TestSupport.click(page.findViewById(R.id.flow_date));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A start date one day before the gateway's seeded trade widens the range enough to take
		// in that 88.00 trade dated SEED_TRADE_DAYS_AGO at 10:30, which is listed after today's
		// two.
		LocalDate from = LocalDate.now().minusDays(StubGateway.SEED_TRADE_DAYS_AGO + 1);
		picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String> wide = rows(list, 3);
		assertEquals(today, wide.subList(0, 2));
		assertTrue(wide.get(2), wide.get(2).contains(LocalDate.now().minusDays(StubGateway.SEED_TRADE_DAYS_AGO)
				+ " 10:30") && wide.get(2).endsWith("88.00 (元)\n支付宝钱包\n"));
	}

	@Test
	public void fivePerPageAndTheNextPageLoadsWhenScrolledToTheFooter() {
		for (int i = 1; i <= 6; i++) {
			pay(i + ".00", ALIPAY);
		}
		CodePayActivity pay = openPay(home);
		ListView list = (ListView) section(pay, 2).findViewById(R.id.flow_list);
		assertTrue(rows(list, 5).get(0).contains("6.00 (元)"));
		assertEquals("加载更多数据", footer(list));

		DetailsFragment page = (DetailsFragment) pay.getSupportFragmentManager().findFragmentByTag("pay_2");
		// This feeds the scroll listener first 1, visible 5, total 6, so 1 + 5 reaches the sixth
		// item, the footer. The idle state that follows then asks for the next page.
		page.onScroll(list, 1, 5, 6);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Six payments of 1.00 to 6.00 fill a first page of five, newest first, so the second page
		// adds only 1.00 as row six and the footer switches to the no-more-data text.
		assertTrue(rows(list, 6).get(5).contains("1.00 (元)"));
		assertEquals("没有更多的数据可以显示", footer(list));
	}

	@Test
	public void aQueryFailingAfterTheScreenIsLeftShowsNoToast() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		TestSupport.click(main.findViewById(R.id.main_pay_btn));
		ActivityController<CodePayActivity> pay = Robolectric.buildActivity(CodePayActivity.class,
				TestSupport.nextStarted(main)).setup();
		View page = section(pay.get(), 2);
		final ListView list = (ListView) page.findViewById(R.id.flow_list);
		// The first query must finish before the gateway stops, so that the search clicked next is
		// the only request that fails.
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				return "没有更多的数据可以显示".equals(footer(list));
			}
		});
		StubGateway.stop();
		page.findViewById(R.id.flow_order_search).performClick();
		// The activity is destroyed while that search is still pending. The failure then updates
		// the footer text, but the test requires that no toast appears.
		pay.pause().stop().destroy();
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean met() {
				return "查询列表失败".equals(footer(list));
			}
		});
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
