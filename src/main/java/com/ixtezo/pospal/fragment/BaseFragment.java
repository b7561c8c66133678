/*
 * Base fragment that caches the host's KApplication and gives subclasses an AppActionImpl on
 * creation. It resolves the current user first from the application, then from the database, and
 * sends the user to LoginActivity when neither has one.
 */
package com.ixtezo.pospal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbHelper;

public class BaseFragment extends Fragment{

	private KApplication application;
	
	public AppAction appAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate must run before checkLogin, getUser or getDbHelper, since they dereference this
		// field.
		application = (KApplication) getActivity().getApplication();
		appAction = new AppActionImpl(getActivity());
	}

	
	public void checkLogin(){
		User curUser = application.getCurrentUser();
		if(curUser==null){
			// A user restored from the database gets its pay channels attached and is cached in
			// the application, so later calls skip the database.
			curUser = application.getDbHelper().getUser();
			if(curUser==null){
				Intent intent=new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Finishing the host activity keeps the user from navigating back to it without
				// logging in.
				getActivity().finish();
			}else{
				curUser.setChannels(application.getDbHelper().getPayChannels());
				application.setUser(curUser);
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	public User getUser(){
		// May return null when checkLogin has just redirected to the login screen.
		checkLogin();
		return application.getCurrentUser();
	}
	
	public DbHelper getDbHelper() {
		return application.getDbHelper();
	}
}
