/*
 * A Page registered under the pattern "welcome", served at "/welcome", that writes the plain text
 * "welcome" as the response body.
 */
package com.lanravel.server;

import com.lanravel.utils.Page;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class WelcomePage extends Page
{
    static final String PATTERN = "welcome";

    public WelcomePage()
    {
        super(PATTERN);
    }

    public void DoHandle(final HttpRequest request, OutputStream respbody, HttpContext context)
        throws IOException
    {
        String content = "welcome";
        // getBytes() uses the platform's default charset; for this ASCII text the common charsets
        // give the same bytes.
        respbody.write(content.getBytes());
        respbody.flush();
    }
}
