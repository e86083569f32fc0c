package com.lanravel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class Utils
{
    final String TAG = "Utils";
    private Context m_ctx;

    public Utils(Context ctx)
    {
        m_ctx = ctx;
    }

    /**
     * Kills every running process whose name matches keyword, ignoring case. killProcess only acts
     * where the platform allows the caller to kill that process.
     */
    public void Kill(String keyword)
    {
        Log.d("Utils", (new StringBuilder()).append("finding ").append(keyword).toString());
        // "activity" is the ActivityManager service name.
        ActivityManager am = (ActivityManager)m_ctx.getSystemService("activity");
        List processes = am.getRunningAppProcesses();
        java.util.Iterator p = processes.iterator();
        while(p.hasNext())
        {
            android.app.ActivityManager.RunningAppProcessInfo pi = (android.app.ActivityManager.RunningAppProcessInfo)p.next();
            if(pi.processName.equalsIgnoreCase(keyword))
            {
                Log.d("Utils", (new StringBuilder()).append("kill ").append(keyword).toString());
                android.os.Process.killProcess(pi.pid);
            }
        }
    }

}
