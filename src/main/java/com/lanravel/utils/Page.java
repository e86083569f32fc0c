/*
 * An abstract request handler where the subclass supplies a URL pattern and DoHandle, which writes
 * the response body. handle() records the page as the latest for its pattern in a static map,
 * interrupts the page recorded before it for that pattern and waits until its thread clears, then
 * sets a streaming entity whose writeTo runs DoHandle while the response is being sent.
 */
package com.lanravel.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public abstract class Page
    implements HttpRequestHandler
{
    private static final String TAG = "Page";
    /**
     * Shared by every Page and keyed by pattern; guarded by the map's own monitor.
     */
    private static HashMap<String, Page> s_pageList = new HashMap<String, Page>();
    private String m_pattern;
    /**
     * The thread now writing this page's body, or null; read and written only under this page's
     * lock.
     */
    private Thread m_thread;

    public Page(String pattern)
    {
        m_pattern = pattern;
    }

    private synchronized void SetThread(Thread t)
    {
        m_thread = t;
    }

    // returns true once no thread is handling this page any more
    private synchronized boolean Interrupt()
    {
        if(m_thread != null) {
            m_thread.interrupt();
            return false;
        }
        return true;
    }

    public abstract void DoHandle(HttpRequest httpRequest, OutputStream outputStream, HttpContext httpContext)
     throws IOException;

    public String getPattern()
    {
        return m_pattern;
    }

    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
        throws HttpException, IOException
    {
        Page oldPage;
        synchronized(s_pageList) {
            oldPage = s_pageList.put(m_pattern, this);
        }
        if(oldPage != null) {
            // interrupt the page last registered for this pattern and wait until it has stopped
            while(!oldPage.Interrupt()) {
                Log.d(TAG, "wait for page stoped.");
                try {
                    Thread.sleep(1L);
                }
                catch(InterruptedException e) {
                    // If interrupted while waiting, the request gives up without setting an
                    // entity.
                    Log.d(TAG, "got interrupt when waiting page stoped.");
                    SetThread(null);
                    return;
                }
            }
        }
        // Recorded before the entity is set, so a later request for the same pattern can interrupt
        // this thread while the body is being written.
        SetThread(Thread.currentThread());
        response.setEntity(new EntityTemplate(new ContentProducer() {
            public void writeTo(OutputStream outstream) throws IOException {
                try {
                    DoHandle(request, outstream, context);
                }
                finally{
                    // Cleared in finally, so requests waiting in handle() can go on even when
                    // DoHandle throws.
                    SetThread(null);
                }

            }
        }));
     }
}
