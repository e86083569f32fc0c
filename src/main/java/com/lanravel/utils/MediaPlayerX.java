/*
 * A MediaPlayer that keeps its own count of playing time from the elapsedRealtime clock: start()
 * records a base time, pause() adds the time since that base into m_nCurPos and clears the base,
 * and stop() resets both to zero.
 */
package com.lanravel.utils;

import android.media.MediaPlayer;
import android.os.SystemClock;

public class MediaPlayerX extends MediaPlayer
{
    private long m_nCurPos;
    private long m_nTmBase;

    private long GetCurrentTime()
    {
        return SystemClock.elapsedRealtime();
    }

    public void pause() throws IllegalStateException{
        super.pause();
        m_nCurPos = GetPlayedTime();
        // A zero base means the player is not running, so GetPlayedTime returns the stored
        // position alone.
        m_nTmBase = 0L;
    }

    public void start() throws IllegalStateException{
        super.start();
        m_nTmBase = GetCurrentTime();
    }

    public void stop() throws IllegalStateException{
        super.stop();
        m_nCurPos = 0L;
        m_nTmBase = 0L;
    }

    public long GetPlayedTime()
    {
        // Example: 3000 ms stored by an earlier pause, started again at 10000 ms, now 12500 ms,
        // gives 3000 + 2500 = 5500 ms.
        return m_nTmBase != 0L ? m_nCurPos + (GetCurrentTime() - m_nTmBase) : m_nCurPos;
    }

    public MediaPlayerX(){
        m_nCurPos = 0L;
        m_nTmBase = 0L;
    }

}
