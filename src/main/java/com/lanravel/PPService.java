/*
 * Runs the P2P media engine and a local HTTP server in a background service started with GID, PID,
 * AUTH and DNS extras. The worker thread sets MediaSDK's paths, starts the engine with the extras,
 * then starts an HttpServer on 12345, the port TT_Player polls at /welcome. It then sleeps so the
 * thread never finishes.
 */
package com.lanravel;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pplive.sdk.MediaSDK;
import com.lanravel.server.HttpServer;

public class PPService  extends IntentService {

	final String TAG="PPService";
	
	/**
	 * Android creates services through a public no-argument constructor; the string names the
	 * worker thread.
	 */
	public PPService() {
		super("PPService");
	}

    public PPService(String name) {
        super(name);
    }
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        return super.onStartCommand(intent, flags, startId);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		String gid=intent.getStringExtra("GID");
		String pid=intent.getStringExtra("PID");
		String auth=intent.getStringExtra("AUTH");
		String dns=intent.getStringExtra("DNS");
		
		Log.d(TAG,"gid="+gid);
		Log.d(TAG,"pid="+pid);
		Log.d(TAG,"dns="+dns);
				
		InitPPSDK();
		StopPPSDK();
		StartPPSDK(gid,pid,auth,dns);
		BootCompleted();
		
		// keep the service alive while the SDK and local server run
		try {
			// IntentService stops itself once onHandleIntent returns, so this loop holds the
			// service open; only an interrupt ends it.
			while(true){
				Thread.sleep(10*1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private boolean StartPPSDK(String gid,String pid,String auth,String dns){
		boolean bRet=false;
		
		Log.d(TAG,"to startP2PEngineEx");
		long retCode = MediaSDK.startP2PEngineEx(gid, pid, auth, dns);
		// Only a zero return code counts as success.
		if (0L != retCode) {
				Log.e(TAG,"startP2PEngineEx fail");
		}else{
				bRet=true;
				Log.d(TAG,"startP2PEngineEx ok .");
		}
		
		return bRet;
	}
		
	private void StopPPSDK(){
	}
	
	private void InitPPSDK(){
		MediaSDK.logPath = this.getCacheDir().getAbsolutePath();
		// With a cache dir of /data/data/pkg/cache this gives /data/data/pkg/lib, the sibling of
		// the cache folder.
		MediaSDK.libPath = this.getCacheDir().getParentFile().getAbsolutePath() + "/lib";
		MediaSDK.logOn = true;
		MediaSDK.logLevel = 6;	
		
		Log.d(TAG,"libpath="+MediaSDK.libPath);
	}
	
    private  void BootCompleted(){
    		HttpServer httpServer = new HttpServer();
    		httpServer.Init(12345);
    		httpServer.Start(false);    		
    }
}
