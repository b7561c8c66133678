/*
 * Stand-in for com.landicorp.android.eptapi.DeviceService of the Landi (联迪) terminal SDK: the
 * login to the terminal's device service, which device requests (printing) need. Only the login
 * state is kept.
 */
package com.landicorp.android.eptapi;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.eptapi.exception.RequestException;

public class DeviceService {

    private static volatile boolean login = false;

    public static void login(Context context) throws RequestException {
        if (context == null) {
            throw new RequestException("no context");
        }
        login = true;
        Log.d("ixtezo", "DeviceService: login");
    }

    public static void logout() {
        login = false;
        Log.d("ixtezo", "DeviceService: logout");
    }

    /** Whether the device service is logged in (also a test hook). */
    public static boolean isLogin() {
        return login;
    }
}
