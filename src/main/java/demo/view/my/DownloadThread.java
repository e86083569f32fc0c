/*
 * Fetches a URL with an HTTP GET on a background thread and returns the whole response body as a
 * String, or null when the request fails. Failures go to the Handler given at construction as
 * messages with arg1 100 for a malformed URL and 110 for any other I/O error. The isFinish flag is
 * shared by doInBackground, readJsonStream and onCancelled. It is false while a download runs, and
 * setting it true stops the read loop at the next chunk.
 */
package demo.view.my;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends AsyncTask<String, Integer, String> {

	private Handler mHandler = null;
	private InputStream is = null;
	private HttpURLConnection httpCon;
	private String thread_result = null;
	private Boolean isFinish = true;
	private int timeOut = 5* 1000;

	public DownloadThread (Handler handler) {
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used, so execute must pass at least one URL.
		String mUrl = params[0];
		Log.v("AuthNet", "DownloadThread mUrl = " + mUrl);

		try {
			isFinish = false;
			// Cleared first, so any exception below leaves the returned result null.
			thread_result = null;
			
			if(httpCon != null) 
				httpCon = null;
			
			httpCon = (HttpURLConnection) new URL(mUrl).openConnection();	

			httpCon.setRequestMethod("GET");
			httpCon.setRequestProperty("Charset", "UTF-8");
			httpCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Bounds only the connect phase, at 5000 ms.
			httpCon.setConnectTimeout(timeOut);
			is = httpCon.getInputStream();
			
			byte[] mData = readJsonStream(is);
			// readJsonStream answers null when the read fails midway
			if(mData == null)
				throw new IOException("read fail");
			// Decoded with the platform default charset.
			thread_result = new String(mData);

			isFinish = true;

		}
		catch (MalformedURLException e) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 100;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 110;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			// also closes the stream when the read failed
			if(httpCon != null)
				httpCon.disconnect();
		}
		
		return thread_result;


	}

	@Override
	protected void onCancelled() {
		// Ending the read loop through isFinish lets a cancelled task stop reading after the
		// current chunk.
		isFinish = true;

		super.onCancelled();
	}

	public byte[] readJsonStream(InputStream inputStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// Runs only while a download is in progress, reading 1024 bytes at a time until end of
			// stream or until isFinish turns true.
			while (!isFinish) {
				if ((len = inputStream.read(buffer)) == -1) {
					break;
				}
				bout.write(buffer, 0, len);
			}
			bout.close();
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bout.toByteArray();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		super.onProgressUpdate(values);
	}

}
