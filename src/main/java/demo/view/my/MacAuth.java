/*
 * Runs an activation flow. A hint dialog watches remote-control arrow keys, and four up presses
 * within four seconds open a serial-number dialog. Submitting a 16-character code sends it with
 * the stored MAC string through DownloadXMLThread, whose onPostExecute parses the XML reply.
 * Network errors and the parsed status both reach the user as Handler messages keyed by arg1, and
 * success saves the code to the config file and asks for a restart. setAboutAuth must be called
 * before any button or back key is used, since those paths call aAuth.
 */
package demo.view.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ttsupertv.R;
import com.example.ttsupertv.UpdateTest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MacAuth {

	private Dialog mDialog = null;
	private Button mButton = null;
	private Button mCancel = null;
	private Window mWin = null;
	private Context mContext = null;
	private EditText mSerialNumber = null;
	private CountDownTimer cTimer = null;
	private String macStr = null;
	/**
	 * True while cTimer is counting; it stops the timer being started twice and gates the down,
	 * left and right presses.
	 */
	private boolean timerStat = false;
	private DownloadXMLThread mThread = null;

	/**
	 * Arrow-key codes collected since the window opened, compared position by position against
	 * defKey.
	 */
	private List<Integer> inputKey = null;
	/**
	 * The unlock sequence is four entries of 19, the code AuthDialog records for an up press.
	 */
	private List<Integer> defKey = null;

	private Handler mHandler = null;
	private ProgressDialog pDialog = null;
	private AboutAuth aAuth = null;
	private TextView mTitle = null;
	private String filePath = "";

	private String serialno = "";
	private String activeUrl = "http://auth.example/user/newFirstOpen.php?UserName=";
	AuthDialog dialog = null;

	public MacAuth(Context con) {
		mContext = con;
		// Config file in the app's files directory; mac= is read from it and uid= is written to it
		// on success.
		filePath = mContext.getFilesDir() + "/app.conf";		
		aAuth = null;
		timerStat = false;
		mThread = null;
		inputKey = new ArrayList<Integer>();
		defKey = new ArrayList<Integer>();
		pDialog = null;

		inputKey.clear();
		defKey.clear();
		defKey.add(19);
		defKey.add(19);
		defKey.add(19);
		defKey.add(19);

		// arg1 100 and 110 come from DownloadXMLThread; the other cases carry the status mapped by
		// parseActiveXml.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 100:					
					Toast.makeText(mContext, "网络地址错误！", Toast.LENGTH_LONG).show();
					break;
				case 110:
					Toast.makeText(mContext, "访问服务器超时", Toast.LENGTH_LONG).show();
					break;

				// Status 1 means success. The code dialog is closed and released, the serial is
				// saved as uid=, and confirming the alert calls aAuth.exitAPK.
				case 1:{
					mDialog.hide();
					mDialog.dismiss();
					mDialog = null;
					UpdateTest.writeConfigFileFlag(filePath, "uid=", serialno);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("激活成功！请重启应用！")
					.setNegativeButton("确  定",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							aAuth.exitAPK();
						}
					}).show();
					break;
				}		

				case 2:{
					Toast.makeText(mContext, "授权码错误！请输入正确的授权码！", Toast.LENGTH_LONG).show();	

					break;
				}
				case 3:{
					Toast.makeText(mContext, "Mac地址错误！", Toast.LENGTH_LONG).show();	
					break;
				}	
				case 7:{
					Toast.makeText(mContext, "该授权码已经用于激活其他设备！", Toast.LENGTH_LONG).show();			
					break;
				}					
				// Any status other than 1, 2, 3 or 7 lands here, with the same toast the click
				// handler shows for a code of the wrong length.
				case 4:{
					Toast mToast = Toast.makeText(mContext, "授权码无效! 请重新输入!", Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.BOTTOM, 0, 0);
					mToast.show();
					break;
				}
				default:
					break;				
				}

				super.handleMessage(msg);
			}
		};

		// Read once at construction and appended to every activation URL.
		macStr = UpdateTest.readConfigFile(filePath, "mac=");  

		// Built hidden and not cancelable, so only its two buttons close it; checkInputKey is what
		// shows it.
		mDialog = new Dialog(mContext);
		mDialog.setCancelable(false);
		mDialog.hide();
		mDialog.setTitle("请输入测试授权码");
		mWin = mDialog.getWindow();
		mWin.setContentView(R.layout.auth_layout);
		mSerialNumber = (EditText) mWin.findViewById(R.id.auth_serialno);
		mButton = (Button) mWin.findViewById(R.id.authbutton);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serialno = "";
				// Lower-cased before the length check, so case never matters; a 15-character entry
				// gets the invalid-code toast and sends no request.
				serialno = mSerialNumber.getText().toString().toLowerCase();
				if(serialno.length() != 16){
					Toast mToast = Toast.makeText(mContext, "授权码无效! 请重新输入!", Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.BOTTOM, 0, 0);
					mToast.show();
				}
				else{
					mThread = null;			
					// A new task on every click, since an AsyncTask can execute only once. Its
					// onPostExecute parses on the main thread and then closes the progress dialog.
					mThread = new DownloadXMLThread(mHandler) {
						@Override
						protected void onPostExecute(InputStream result) {
							parseActiveXml(result);

							if(pDialog != null){
								pDialog.hide();
								pDialog.dismiss();
								pDialog = null;
							}
							
							super.onPostExecute(result);
						}

					};

					// The progress dialog is created after execute and is still in time, because
					// onPostExecute is posted to the main thread and cannot run before this click
					// handler returns.
					mThread.execute(activeUrl+serialno+"&MacString="+macStr);
					Log.v("AuthNet", "ActiveUrl = "+activeUrl+serialno+"&MacString="+macStr);
					
					// Drops any progress dialog left from an earlier click, so pDialog tracks only
					// one.
					if(pDialog != null){
						pDialog.dismiss();
						pDialog = null;
					}
					pDialog = showStringHint(mContext, "正在验证授权码！请稍后...");  
				}
			}
		});

		mCancel = (Button) mWin.findViewById(R.id.authcancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the code dialog and returns to the menu through aAuth.
				mDialog.dismiss();
				aAuth.showMenu();
			}
		});

		// Four-second window, opened by the first up press, for finishing the key sequence; ticks
		// do nothing.
		cTimer = new CountDownTimer(4000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {			
			}

			@Override
			public void onFinish() {
				Log.v("AuthKey", " onFinish ");
				// Input that reaches full length is checked; any shorter input is thrown away when
				// the window closes.
				if(inputKey.size() == defKey.size()){
					checkInputKey();
				}

				inputKey.clear();
				timerStat = false;
			}
		};
	}

	/**
	 * Hint dialog that watches arrow keys for the unlock sequence while it is shown.
	 */
	class AuthDialog extends AlertDialog{
		Context nContext = null;
		protected AuthDialog(Context context) {
			super(context);
			nContext = context;
		}

		@Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
			switch(keyCode) {
			// Only up opens the window. Down, left and right are counted only once it is running
			// and are otherwise ignored.
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				if(!getTimerStat())
					startTimer();	

				inputKey.add(19);
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(getTimerStat()){
					inputKey.add(20);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(getTimerStat()){
					inputKey.add(21);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(getTimerStat()){
					inputKey.add(22);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;

			// Back stops the window, returns to the menu and returns true without calling the
			// default handling.
			case KeyEvent.KEYCODE_BACK:
				stopTimer();
				aAuth.showMenu();
				return true;

			default:
				break;
			}

			// Checks as soon as four keys are in. For example, up, left, up, up fails at index 1
			// and is discarded, while four ups open the code dialog.
			if(inputKey.size() == defKey.size()){
				stopTimer();
				checkInputKey();
				inputKey.clear();
				timerStat = false;
			}
			return super.onKeyDown(keyCode, event);  
		}  
	}

	/**
	 * Stops at the first mismatch, so i reaches defKey.size() only when all four match. Needs
	 * dialog from showHint to exist.
	 */
	private void checkInputKey(){
		int i;
		for(i=0; i<defKey.size(); i++){
			if(inputKey.get(i) != defKey.get(i)){
				break;
			}			
		}

		if(i == defKey.size()){
			dialog.dismiss();
			mDialog.show();
		}
	}

	private void parseActiveXml(InputStream is){
		// network errors are already reported through mHandler
		if(is == null)
			return;

		String xmlValue = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the server response
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db;
		// Obtained up front but sent only after a StatusCode is read; parser and I/O failures are
		// only logged, so the user sees no toast for them.
		Message msg = mHandler.obtainMessage();

		try {
			db = dbf.newDocumentBuilder();
			Document document = db.parse(is);
			Element videoList =document.getDocumentElement();
			// Takes the text of the first StatusCode element anywhere under the root.
			xmlValue = videoList.getElementsByTagName("StatusCode").item(0).getFirstChild().getNodeValue();

			Log.v("AuthNet"," xmlValue = "+xmlValue+" parseInt = "+Integer.parseInt(xmlValue));
			// Codes 1, 2, 3 and 7 pass through unchanged as arg1; any other number becomes 4.
			switch(Integer.parseInt(xmlValue)){
			case 1:
				msg.arg1=1;
				break;
			case 2:
				msg.arg1=2;
				break;
			case 3:
				msg.arg1=3;
				break;
			case 7:
				msg.arg1=7;
				break;
			default:
				msg.arg1=4;
				break;
			}

			mHandler.sendMessage(msg);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a non-cancelable progress dialog at once and returns it so the caller can dismiss it
	 * later.
	 */
	public ProgressDialog showStringHint(Context tContext, String message){
		ProgressDialog tDialog = new ProgressDialog(tContext);
		tDialog.setCancelable(false);
		tDialog.setTitle("提示");
		tDialog.setMessage(message);
		tDialog.show();
		return tDialog;
	}

	public void setAboutAuth(AboutAuth tAuth){
		aAuth = tAuth;
	}

	/**
	 * Creates a new hint dialog on each call and keeps it in dialog, which checkInputKey later
	 * dismisses.
	 */
	public void showHint(){
		dialog = new AuthDialog(mContext);
		Log.v("AuthKey",  " MacAuth showHint");
		dialog.setMessage("未通过测试授权！请申请授权后观看！");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.v("AuthKey"," MacAuth onClick");
				aAuth.showMenu();
			}
		});
		dialog.show();
	}

	public void hide(){
	}

	private boolean getTimerStat(){
		return timerStat;
	}

	/**
	 * Starts the countdown only if it is not already running, so repeated up presses do not extend
	 * the window.
	 */
	private void startTimer(){
		if(!timerStat)
			cTimer.start(); 
		timerStat = true;
	}

	private void stopTimer(){
		if(timerStat)
			cTimer.cancel(); 
		timerStat = false;
	}

	private void restartTimer(){
		if(timerStat)
			cTimer.cancel(); 
		timerStat = true;
		cTimer.start(); 
	}

	/**
	 * Sets the code dialog width to 60% of the given width, e.g. 1280 gives 768; the height is not
	 * touched.
	 */
	public void setAuthScreenSize(int tw, int th) {	
		mWin.getAttributes().width =  (int)(0.6 * tw);

	}
}
