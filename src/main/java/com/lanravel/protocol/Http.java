package com.lanravel.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Http
{
    private final String TAG = "Http";
    /**
     * Empty until the first redirect, so a relative url opened before then becomes "/" followed by
     * the url.
     */
    private String m_defaultHost = "";
    /**
     * Set by open() and read by GetContent, GetContentStream, writeTo and close().
     */
    private HttpEntity m_entity;
    private DefaultHttpClient m_httpClient;
    private HttpGet m_request;

    /**
     * Returns null when parsing or a non-interrupt read fails; timeouts and interrupts reach the
     * caller.
     */
    public String GetContent() throws InterruptedIOException {
        String result = null;
        try {
            // UTF-8 is only the fallback charset, used when the entity's Content-Type names none.
            result = EntityUtils.toString(m_entity, "UTF-8");
        }
        catch(ParseException e) {
            Log.d(TAG, "GetContent EntityUtils.toString ParseException");
        }
        catch(InterruptedIOException e) {
            // This catch must sit before the IOException catch, since InterruptedIOException is
            // its subclass and would otherwise be unreachable.
            Log.d(TAG, "GetContent InterruptedIOException");
            throw e;
        }
        catch(IOException e) {
            Log.d(TAG, "GetContent EntityUtils.toString NotInterruptedIOException.");
        }
        return result;
    }

    /**
     * Returns null if getContent throws IllegalStateException, which a one-shot entity does once
     * its content has been taken, or on a non-interrupt I/O error.
     */
    public InputStream GetContentStream() throws InterruptedIOException {
        InputStream in = null;
        try {
            in = m_entity.getContent();
        }
        catch(IllegalStateException e) {
            Log.d(TAG, "GetContentStream. IllegalStateException.");
        }
        catch(InterruptedIOException e) {
          throw e;
        }
        catch(IOException e) {
            Log.d(TAG, "GetContentStream,other IOException.");
        }
        return in;
    }

    public void close()
    {
        if(m_request != null) {
            // Aborting releases the connection held by an unfinished request before the entity is
            // drained.
            m_request.abort();
            m_request = null;
        }
        EntityUtils.consumeQuietly(m_entity);
    }

    public boolean open(String url) throws InterruptedIOException
    {
        // Built before the url is rewritten, so these log lines show the url as the caller passed
        // it.
        String logPrefix = "open(" + url + "):";
        // relative urls are resolved against the host of the last redirect
        if(!url.startsWith("http://"))
            url = m_defaultHost + "/" + url;
        Log.d(TAG, url);
        try {
            // HttpGet throws IllegalArgumentException when the url cannot be parsed as a URI.
            m_request = new HttpGet(url);
            HttpResponse response = m_httpClient.execute(m_request);
            m_entity = response.getEntity();
        }
        catch(IllegalArgumentException e)
        {
            Log.d(TAG, "IllegalArgumentException:" + url);
        }
        catch(ClientProtocolException e) {
            Log.d(TAG, logPrefix + "ClientProtocolException.");
        }
        catch(InterruptedIOException e) {
            Log.d(TAG, "InterruptedIOException when http open.");
            throw e;
        }
        catch(IOException e) {
            Log.d(TAG, logPrefix + "not a InterruptedIOException");
        }
        finally {
            // With no entity there is nothing to read, so the request is aborted to free its
            // connection and cleared so close() skips it.
            if(m_entity == null) {
                Log.d(TAG, "NO Entity.");
                if(m_request != null)
                    m_request.abort();
                m_request = null;
            }
        }
        return m_entity != null;
    }

    /**
     * Copies the whole entity body to out; returns false after a non-interrupt I/O error.
     */
    public boolean writeTo(OutputStream out) throws InterruptedIOException
    {
        boolean result = true;
        try {
            m_entity.writeTo(out);
        }
        catch(InterruptedIOException e) {
            throw e;
        }
        catch(IOException e) {
            Log.d(TAG, "writeTo(outputStream) fail.");
            result = false;
        }
        return result;
    }

    public Http()
    {
        m_httpClient = new DefaultHttpClient();
        m_httpClient.setRedirectHandler(new DefaultRedirectHandler() {
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                boolean rc = super.isRedirectRequested(response, context);
                if(rc)
                    try {
                        URI location = getLocationURI(response, context);
                        String scheme = location.getScheme();
                        // A missing part becomes an empty string rather than the text "null".
                        if(scheme == null)
                            scheme = "";
                        String host = location.getHost();
                        if(host == null)
                            host = "";
                        m_defaultHost = scheme + "://" + host;
                        Log.d(TAG, "defaultHost:" + m_defaultHost);
                    }
                    catch(ProtocolException e)
                    {
                        Log.d(TAG, "getLocationURI fail,ProtocolException.");
                    }
                return rc;
            }

        });
        HttpClientParams.setCookiePolicy(m_httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        // Lets a redirect chain that returns to a URL it already visited be followed instead of
        // failing with a circular redirect error.
        m_httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, Boolean.TRUE);
        m_request = null;
        m_entity = null;
    }
}
