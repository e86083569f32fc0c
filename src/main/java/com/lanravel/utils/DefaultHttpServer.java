/*
 * A small blocking HTTP server built on Apache HttpCore: run() accepts sockets and gives each to a
 * Client task on a cached thread pool, which handles one request through the shared HttpService
 * and then closes the connection. bindPages and bindPort must both be called before run() or
 * Daemon(). Each connection's context has a per-connection child of the top context as its parent,
 * and the top context stores itself under TOP_CONTEXT. close() makes accept() fail, after which
 * run() shuts the pool down.
 */
package com.lanravel.utils;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public final class DefaultHttpServer implements Runnable
{
    /**
     * Binds an accepted socket as an HTTP server connection; run() handles a single request and
     * always closes the connection, swallowing every exception so that errors stay inside this
     * task.
     */
    private final class Client
        implements Runnable
    {
        private DefaultHttpServerConnection conn;
        private HttpContext parentContext;

        public void run()
        {
            try {
                // A fresh child context per request keeps attributes a handler sets from reaching
                // other connections, while lookups still fall through to the parent.
                HttpContext context = new BasicHttpContext(parentContext);
                m_httpService.handleRequest(conn, context);
            }
            catch(Exception exception) { }
            finally {
                try {
                    conn.close();
                }
                catch(Exception exception) { }
            }
        }

        public Client(Socket s, HttpContext context)
            throws IOException
        {
            parentContext = context;
            conn = new DefaultHttpServerConnection();
            conn.bind(s, new BasicHttpParams());
        }
    }


    private final String TAG = "DefaultHttpServer";
    private BasicHttpContext m_httpContext;
    private HttpService m_httpService;
    private ServerSocket m_serverSocket;
    private ExecutorService m_threadPool;
    public static final String TOP_CONTEXT = "TOP_CONTEXT";

    public DefaultHttpServer()
    {
        m_threadPool = Executors.newCachedThreadPool();
        m_httpContext = new BasicHttpContext();
        m_httpService = new HttpService(new BasicHttpProcessor(), new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        // The top context refers to itself, so any descendant context can fetch it by this name.
        m_httpContext.setAttribute(TOP_CONTEXT, m_httpContext);
    }

    public void bindPages(Page pages[])
    {
        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        for(Page page : pages)
        {
            // Example: a page with pattern "welcome" answers requests for "/welcome".
            registry.register("/" + page.getPattern(), page);
        }

        m_httpService.setHandlerResolver(registry);
    }

    public boolean bindPort(int port)
    {
        boolean result = true;
        try {
            // Rebinding closes the previous socket first, so only one port is listened on at a
            // time.
            if(m_serverSocket != null)
                m_serverSocket.close();
            m_serverSocket = new ServerSocket(port);
        }
        catch(IOException e) {
            Log.d(TAG, "bind ServerSocket at " + port + "fail.");
            result = false;
        }
        return result;
    }

    public Future<?> Daemon()
    {
        // The accept loop takes one thread of the same pool, and the shutdownNow in run()
        // interrupts it along with every client task.
        return m_threadPool.submit(this);
    }

    /**
     * accept() ignores interrupts: closing the socket is what makes it fail and ends run().
     */
    public void close()
    {
        try {
            m_serverSocket.close();
        }
        catch(IOException e) { }
    }

    public void run()
    {
        Log.d(TAG, "run");
        do {
            Socket s = null;
            try {
                s = m_serverSocket.accept();
                Client c = new Client(s, new BasicHttpContext(m_httpContext));
                m_threadPool.submit(c);
            }
            catch(IOException e){
                // a failed client setup drops only that socket; a failed accept ends the server
                if(s != null)
                    try {
                        s.close();
                    }
                    catch(IOException ee) { }
                else {
                    // shutdownNow interrupts client tasks still running, and the pool accepts no
                    // further tasks after this.
                    m_threadPool.shutdownNow();
                    return;
                }
            }
        } while(true);
    }


}
