/*
 * Finds, through ActivityManager, every running app process whose name equals keyword, ignoring
 * case, and kills each one.
 */
package com.lanravel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class Utils
{
    final String TAG = "Utils";
    private Context m_ctx;

    public Utils(Context ctx)
    {
        m_ctx = ctx;
    }

    public void Kill(String keyword)
    {
        Log.d(TAG, "finding " + keyword);
        ActivityManager am = (ActivityManager)m_ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses())
        {
            if(pi.processName.equalsIgnoreCase(keyword))
            {
                Log.d(TAG, "kill " + keyword);
                // Android lets an app kill only processes it is allowed to, such as those sharing
                // its user ID; for other processes this call has no effect.
                android.os.Process.killProcess(pi.pid);
            }
        }
    }

}
