/*
 * Shows a navigation drawer whose list of sections depends on the host activity and reports the
 * chosen zero-based position to that host. The lifecycle sets things up in order: onAttach takes
 * the host as the callback, onCreate restores the saved position, onCreateView builds the list and
 * highlights that position, and onActivityCreated reports it, so the host always gets a first
 * selection. The host must call setUp with its DrawerLayout and Toolbar. Until then the drawer is
 * never closed by a selection and isDrawerOpen returns false. The current position is kept across
 * recreation through the saved-state Bundle.
 */
package com.ixtezo.pospal.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.adapter.PayNavigationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航抽屉：CodePayActivity 显示收银、流水、统计、扫码退款，VerifyActivity 显示验证、验证记录。
 * 选中的位置（从0开始）交给宿主 Activity 的 NavigationDrawerCallbacks。
 */
public class VerifyNavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key for the selected position; onSaveInstanceState writes it and onCreate reads it
	 * back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Set in onAttach and cleared in onDetach, so selectItem only notifies while the fragment is
	 * attached.
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Created only in setUp, which is why onConfigurationChanged checks it for null.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Filled by setUp; until then both stay null and drawer open/close calls are skipped.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	/**
	 * Zero-based index into the sections built in onCreateView; 0 selects the first one on a fresh
	 * start.
	 */
	private int mCurrentSelectedPosition = 0;

	public VerifyNavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Bundle is null on first creation, so the default of 0 stands.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	/**
	 * 宿主 onCreate 完成后再选中首个（或恢复的）栏目
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has built the list, so the highlight and the callback both
		// happen here; on a fresh start the host receives position 0.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be a ListView or this cast fails. attachToRoot is false because the
		// fragment manager adds the returned view itself.
		mDrawerListView = (ListView) inflater.inflate(
				R.layout.fragment_verify_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// List order defines the positions: a CodePayActivity host gets four sections (0 to 3),
		// and any other host gets two (0 and 1).
		List<Integer> sections = new ArrayList<Integer>();
		if (getActivity() instanceof CodePayActivity) {
			sections.add(R.string.pay_title_section1);
			sections.add(R.string.pay_title_section2);
			sections.add(R.string.pay_title_section3);
			sections.add(R.string.pay_title_section4);
		} else {
			sections.add(R.string.pay_title_section5);
			sections.add(R.string.pay_title_section6);
		}
		PayNavigationListAdapter adapter = new PayNavigationListAdapter(getActivity());
		adapter.setItems(sections);
		mDrawerListView.setAdapter(adapter);
		// Highlights the restored position once the adapter is set, so a rebuilt view shows the
		// same choice.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	/**
	 * Returns false until setUp has supplied the layout and the container view.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mFragmentContainerView != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * 把抽屉和标题栏左侧的开关按钮绑定
	 *
	 * @param fragmentId   本 Fragment 在布局中的 id
	 * @param toolbar      标题栏
	 * @param drawerLayout 包含本抽屉的 DrawerLayout
	 */
	public void setUp(int fragmentId, Toolbar toolbar, DrawerLayout drawerLayout) {
		// Needs the host's content view already set, since the fragment's container is looked up
		// in the activity by id.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer events can arrive after the fragment is removed, when getActivity would
				// be null.
				if (isAdded()) {
					// Lets the host rebuild its options menu to match the drawer's open or closed
					// state.
					getActivity().supportInvalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (isAdded()) {
					getActivity().supportInvalidateOptionsMenu();
				}
			}
		};

		// Registers the toggle so its icon follows the drawer as it slides.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// syncState is posted so it runs after the current pass, once the DrawerLayout holds its
		// restored open or closed state and the indicator can match it.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	/**
	 * The position is stored first, so it is saved even when there is no view yet. Each later step
	 * is null-guarded because this runs from onActivityCreated, possibly before setUp.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null && mFragmentContainerView != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the host, so a host missing NavigationDrawerCallbacks
			// fails at attach time.
			throw new ClassCastException(activity.toString()
					+ " must implement NavigationDrawerCallbacks");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards rotation and similar changes to the toggle, which exists only after setUp.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * 宿主 Activity 必须实现，接收抽屉中选中的栏目
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Receives the zero-based index into the sections built for this host.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
