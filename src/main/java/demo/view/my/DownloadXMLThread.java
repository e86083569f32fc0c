/*
 * Opens an HTTP GET connection on a background thread and hands the open response stream to
 * onPostExecute for the caller to parse. The stream is null when the connection fails. Errors go
 * to the constructor's Handler as messages with arg1 100 for a malformed URL and 110 for other I/O
 * errors. The connection is not disconnected here, so the returned stream is still readable after
 * doInBackground ends.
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

public class DownloadXMLThread extends AsyncTask<String, Integer, InputStream> {

	private Handler mHandler = null;
	private InputStream is = null;
	private HttpURLConnection httpCon;
	private Boolean isFinish = true;
	private int timeOut = 5* 1000;

	public DownloadXMLThread (Handler handler) {
		mHandler = handler;
	}

	@Override
	protected InputStream doInBackground(String... params) {
		// Only the first parameter is used; execute must pass at least one URL.
		String mUrl = params[0];
		Log.v("AuthNet", "DownloadThread mUrl = " + mUrl);

		try {
			isFinish = false;

			if(httpCon != null) 
				httpCon = null;

			httpCon = (HttpURLConnection) new URL(mUrl).openConnection();
			httpCon.setRequestMethod("GET");
			httpCon.setRequestProperty("Charset", "UTF-8");
			httpCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			httpCon.setConnectTimeout(timeOut);
			is = httpCon.getInputStream();

			isFinish = true;

		}catch (MalformedURLException e) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 100;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 110;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}

		// Null whenever an exception was caught above, since is is assigned only after a
		// successful connect.
		return is;
	}

	@Override
	protected void onCancelled() {
		isFinish = true;

		super.onCancelled();
	}

	/**
	 * Copies the stream into a byte array in 1024-byte chunks while isFinish is false, and returns
	 * null if reading throws.
	 */
	public byte[] isToByte(InputStream inputStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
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

}
