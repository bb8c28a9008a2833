/*
 * Wraps a Context for a connectivity check and offers a static clock check that needs no Context.
 */
package com.velvatro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

public class Method {
    Context context;

    public Method(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo() returns null when no network is active, so the null test must
        // come before isConnected().
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    // True on weekdays (not Saturday or Sunday) between 09:00 and 16:59.
    public static Boolean isWeekdayWorkingHours()
    {
        boolean flag=false;
        // Calendar.getInstance() uses the device's default time zone, so the window follows local
        // clock time.
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour=c.get(Calendar.HOUR_OF_DAY);

        if(day!=Calendar.SATURDAY && day!=Calendar.SUNDAY) {
            if(hour>8 && hour<17)
            {
                flag=true;
            }
        }

        return flag;
    }
}
