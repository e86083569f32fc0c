package com.lanravel.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One thread fills the buffer from m_in through flush() while writeTo() sends the bytes already
 * buffered. The writer polls for more data instead of blocking.
 */
public class BufferedContentProducer implements ContentProducer
{
    private ByteArrayBuffer m_byteBuffer;
    private boolean m_closed;
    private boolean m_finished;
    private InputStream m_in;

    public BufferedContentProducer(InputStream in, int capacity)
    {
        m_in = in;
        m_byteBuffer = new ByteArrayBuffer(capacity);
        m_finished = false;
        m_closed = false;
    }

    /**
     * Sends bytes by index and sleeps 1 ms whenever it has caught up with the buffer. It returns
     * once the source has ended and every byte is sent; otherwise it leaves by throwing, either
     * from a write or as an IOException made from an interrupt.
     */
    public void writeTo(OutputStream outstream)
        throws IOException
    {
        int i = 0;
        do
            try {
                int r;
                synchronized(m_byteBuffer) {
                    // byteAt does not check the length, only the capacity
                    if(i >= m_byteBuffer.length())
                        throw new IndexOutOfBoundsException();
                    r = m_byteBuffer.byteAt(i);
                }
                outstream.write(r);
                i++;
            }
            catch(IndexOutOfBoundsException e) {
                if(isFinished()) {
                    outstream.flush();
                    // the end is marked after the last byte is in, so this length is final
                    if(i >= size())
                        return;
                }
                else
                try {
                    Thread.sleep(1L);
                }
                catch(InterruptedException ie) {
                    throw new IOException();
                }
            }
        while(true);
    }

    /**
     * Reads to end of stream while holding this object's lock. A later call after end of stream
     * does nothing.
     */
    public synchronized void flush()
        throws IOException
    {
        if(!isFinished())
        {
            do {
                int r = m_in.read();
                if(r != -1)
                    synchronized(m_byteBuffer) {
                        m_byteBuffer.append(r);
                    }
                else {
                    Finished();
                    break;
                }
            } while(true);
        }
    }

    public synchronized int size()
    {
        return m_byteBuffer.length();
    }

    /**
     * m_finished is guarded by m_in's monitor, and m_closed and the buffer's bytes by
     * m_byteBuffer's. This lets isFinished() and writeTo() run without waiting for flush(), which
     * holds this object's lock.
     */
    private void Finished()
    {
        synchronized(m_in) {
            m_finished = true;
        }
    }

    public boolean isFinished()
    {
        boolean result;
        synchronized(m_in) {
            result = m_finished;
        }
        return result;
    }

    public void Close()
    {
        synchronized(m_byteBuffer) {
            m_closed = true;
        }
    }

    public boolean isClosed()
    {
        boolean result;
        synchronized(m_byteBuffer) {
            result = m_closed;
        }
        return result;
    }
}
