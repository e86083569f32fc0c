/*
 * Builds a DefaultHttpServer that serves one WelcomePage, binds it to a port, and runs its accept
 * loop either on the server's thread pool or on the calling thread. Init must run before Start;
 * Stop closes the socket and cancels or interrupts whichever handle Start recorded.
 */
package com.lanravel.server;

import com.lanravel.utils.DefaultHttpServer;
import com.lanravel.utils.Page;

import java.util.concurrent.Future;

public class HttpServer
{
    final String TAG = "HttpServer";
    private DefaultHttpServer m_httpServer;
    private Future<?> m_serverFuture;
    private Thread m_serverThread;

    public HttpServer() {
    }

    public boolean Init(int port) {
        m_httpServer = new DefaultHttpServer();
        Page pages[] = new Page[1];
        pages[0] = new WelcomePage();
        m_httpServer.bindPages(pages);
        return m_httpServer.bindPort(port);
    }

    public void Fini()
    {
    }

    public void Start(boolean daemon)
    {
        // Both handles are cleared first, so Stop acts only on the mode chosen by this Start.
        m_serverFuture = null;
        m_serverThread = null;
        if(daemon)
            m_serverFuture = m_httpServer.Daemon();
        else {
            // In blocking mode the caller's thread is kept so Stop, called from another thread,
            // can interrupt it; run() returns once the socket is closed.
            m_serverThread = Thread.currentThread();
            m_httpServer.run();
        }
    }

    /**
     * Closes the server's socket, which ends its accept loop, and clears both handles, so calling
     * Stop again does nothing.
     */
    public void Stop() {
        if(m_serverFuture != null){
            m_httpServer.close();
            m_serverFuture.cancel(true);
            m_serverFuture = null;
        }
        if(m_serverThread != null){
            m_httpServer.close();
            m_serverThread.interrupt();
            m_serverThread = null;
        }
    }
}
