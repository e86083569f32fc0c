/*
 * Wraps an Android MediaPlayer for streams served on localhost by PPService. Init stores the
 * credentials, restarts the service with them as extras and starts a thread that polls
 * localhost:12345/welcome each second until it answers, then reports OnPrepared. Open builds a
 * localhost URL with GetLink, recreates the player and prepares it asynchronously. MediaPlayer
 * callbacks update m_bPreparing and forward to the registered OnEventHandler.
 */
package com.lanravel;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanravel.protocol.Http;
import com.lanravel.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TT_Player
	implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener
{
	private Context m_ctx=null;
	private SurfaceHolder m_sh=null;
	private MediaPlayer m_mediaPlayer=null;
	private AudioManager m_audioManager=null;
	private Intent m_ppService=null;
	/**
	 * Below this API level the surface holder is set to push-buffer type before it is attached.
	 */
	private int ANDROID3_0 = Build.VERSION_CODES.HONEYCOMB;
	private final String TAG="TT_Player";
	
	private String m_strGid=null;
	private String m_strPid=null;
	private String m_strAuth=null;
	private String m_strDnsParam=null;
	
	/**
	 * True from a prepareAsync call that did not throw until onPrepared or onError; Close reads
	 * it.
	 */
	private boolean m_bPreparing=false;
	/**
	 * Holds the src last passed to Open; Close checks it for a "pplive" prefix.
	 */
	private String m_playlinkType="";
	private OnEventHandler m_eventHandler=null;
	
	/**
	 * Maximum music-stream volume, read once in the constructor and scaled by SetVolume.
	 */
	private int m_nMaxVol=0;

    public TT_Player(Context ctx) {
		m_audioManager=(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	    m_nMaxVol=m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    
		m_ctx=ctx;
		m_sh=null;
		InitPlayer();
		
		Log.d(TAG, "MaxVol:"+m_nMaxVol);
    }
    
    private void InitPlayer(){
    	    m_mediaPlayer=new MediaPlayer();   
    	    m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	    m_mediaPlayer.setScreenOnWhilePlaying(true);  
    	   
    	    m_mediaPlayer.setOnBufferingUpdateListener(this);
    	    m_mediaPlayer.setOnCompletionListener(this);
    	    m_mediaPlayer.setOnErrorListener(this);
    	    m_mediaPlayer.setOnInfoListener(this);    	    
    	    m_mediaPlayer.setOnPreparedListener(this);
    	    m_mediaPlayer.setOnSeekCompleteListener(this);
    	    m_mediaPlayer.setOnVideoSizeChangedListener(this);
    	    	   
    	    // m_sh is null on the call from the constructor; when SetDisplay ran earlier, each
    	    // later Open reattaches the stored holder to the new player here.
    	    if (null!=m_sh){
           if (Build.VERSION.SDK_INT < ANDROID3_0) { 
           		m_sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            m_mediaPlayer.setDisplay(m_sh);
    	    }
    }
    
    private void FiniPlayer(){
    	  	if (null!=m_mediaPlayer){
    	  	
    	  		  m_mediaPlayer.release();
    	  		  m_mediaPlayer=null;
    	  	}
    }
    
    private void ResetPlayer(){
    		m_mediaPlayer.reset();
    }
    
    /**
     * A running PPService never returns from onHandleIntent, so a new start intent would only
     * queue behind it; ResetSDK passes the service's class name to Utils.Kill before the new
     * start.
     */
    private boolean InitSDK(){
    		ResetSDK();
    		
    		m_ppService=new Intent(m_ctx, PPService.class);
    		m_ppService.putExtra("GID",m_strGid);
    		m_ppService.putExtra("PID",m_strPid);
    		m_ppService.putExtra("AUTH",m_strAuth);
    		m_ppService.putExtra("DNS",m_strDnsParam);
    		m_ctx.startService(m_ppService);
    		
    		StartSDKMonitor();
    		
    		return(true);
    }
    
    // polls the local SDK server until it answers, then reports OnPrepared
    private void StartSDKMonitor(){
    		// Runs on its own thread because the poll blocks; OnPrepared comes from the finally
    		// block, so it is also sent if an exception ends the loop, and it arrives on this
    		// thread, not the UI thread.
    		new Thread(new Runnable() {
    			@Override
    			public void run(){
    				Http http=new Http();
    				try{
    					while(true){
    						String url="http://localhost:12345/welcome";
    						if(http.open(url)){
    							break;
    						}
    						Log.d(TAG,"wait for SDK Init success.");
    						Thread.sleep(1000);        						
    					}        					
    				}catch(Exception e){       					
    				}finally{
    					http.close();
       				if(m_eventHandler!=null){
       					Log.d(TAG,"SDK prepared.");
       					m_eventHandler.OnPrepared();
   					}
    				}
    			}
    		}).start();
    }
    
    private void FiniSDK(){
      	Utils u=new Utils(m_ctx);
      	u.Kill("com.lanravel.PPService");
    }
    
    private void ResetSDK(){       	
	    Utils u=new Utils(m_ctx);
	    u.Kill("com.lanravel.PPService");
    }
    
	public String GetLink(String uri,String playlink){
		return GetLink(uri,playlink,"m3u8");
	}
	
	public String GetLink(String uri,String playlink,String protocol){
		String strPlaylink="";
	    StringBuffer sb=new StringBuffer();
		try {    
			// With a null or empty uri no prefix is built and the raw, unencoded playlink is
			// returned.
			if (null!=uri && uri.length()!=0) {
				playlink=URLEncoder.encode(playlink, "UTF-8");
				if (protocol.equals("m3u8")) {
					sb.append("http://localhost:9006/record.m3u8?type=");
				} else if (protocol.equals("rtsp_ts")) {
					sb.append("rtsp://localhost:5054/play.ts?type=");
				} else if (protocol.equals("rtsp_es")) {
					sb.append("rtsp://localhost:5054/play.es?type=");
				} else {
					// Thrown only to reach the catch below, which leaves strPlaylink empty, so an
					// unknown protocol yields an empty string.
					throw new UnsupportedOperationException();
				}
				sb.append(uri).append("&playlink=");
			}
			sb.append(playlink);
			strPlaylink=sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.v(TAG, "URLEncode playlink fail");
		} catch (UnsupportedOperationException e) {
			Log.d(TAG, "unsupported protocol:" + protocol);
		}
		return strPlaylink;
	}
	
	public void SetDisplay(SurfaceHolder sh){
		m_sh=sh;
		// Before any player exists the holder is only stored; InitPlayer attaches it later.
		if (null!=m_mediaPlayer){
			if (Build.VERSION.SDK_INT < ANDROID3_0) { 
           		m_sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);            		
           	}
           	m_mediaPlayer.setDisplay(m_sh);
		}
	}
	
	public void SetOnEventListener(OnEventHandler handler){
			m_eventHandler=handler;
	}
    	
	public boolean Init(String gid,String pid,String auth,String dnsParam){
		Log.d(TAG, "Init");

		m_strGid=gid;
		m_strPid=pid;
		m_strAuth=auth;
		m_strDnsParam=dnsParam;		
		
		return InitSDK();
	}
	
	public void Fini(){		
	}
	
	/**
	 * After Release m_mediaPlayer is null until Open builds a new one.
	 */
	public void Release(){
		Close();	
		
		FiniSDK();
		FiniPlayer();
	}
	
	public boolean Open(String src,String playlink){
		return Open(src,playlink,"m3u8");
	}
	
	public boolean Open(String src,String playlink,String protocol){
		boolean bPlay=false;
		// Each Open discards the previous MediaPlayer and builds a fresh one, which also
		// reattaches listeners and display.
		FiniPlayer();
		InitPlayer();
		try {
			String strLink=GetLink(src, playlink, protocol);		
			m_mediaPlayer.setDataSource(strLink);
			m_playlinkType=src;
			// bPlay is true once the data source is set, even if prepareAsync then throws; in that
			// case only m_bPreparing is cleared.
			bPlay=true;
			m_bPreparing=true;
			Log.d(TAG, "prepareAsync");
			try{
				m_mediaPlayer.prepareAsync();
			}catch(IllegalStateException e){
				m_bPreparing=false;
			}
		} catch (IllegalArgumentException e) {
		  e.printStackTrace();
		  Log.d(TAG, "IllegalArgumentException"+e.toString());
		} catch (SecurityException e) {
		  e.printStackTrace();
		  Log.d(TAG, "SecurityException"+e.toString());
		} catch (IllegalStateException e) {
		  e.printStackTrace();
		  Log.d(TAG, "IllegalStateException"+e.toString());
		} catch (IOException e) {
		  e.printStackTrace();
		  Log.d(TAG, "IOException"+e.toString());
		}
		
		return bPlay;
	}
	
	public void SeekTo(int ms){
	  m_mediaPlayer.seekTo(ms) ;
	}
	
	public int GetCurPos(){ 
	  return m_mediaPlayer.getCurrentPosition() ;
	}
	
	public void SetVolume(float v){
		// The fraction is scaled and truncated: with a maximum of 15, v=0.5 gives 7. Flags 0 sets
		// the volume without showing system UI.
		int vol=(int)(m_nMaxVol*v);
		
		Log.d(TAG, "SetVol:"+vol);
		m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}                           
	                   
	public void Pause(){
		m_mediaPlayer.pause();
	}
	
	public void Resume(){
	  	m_mediaPlayer.start();
	}
	
	public boolean Close(){
		boolean bRet=true;
		
		// Returns false only while a source starting with "pplive" is still preparing; in every
		// other case it returns true.
		if (m_bPreparing){
			if (m_playlinkType.startsWith("pplive")){
				Log.d(TAG, "should restart ppservice");
				m_bPreparing=true;
				bRet=false;
			}		
		}	

		return bRet;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

  	@Override
	public void onPrepared(MediaPlayer mp) {
  		Log.d(TAG,"PlaybackStart");
  		m_bPreparing=false;

  		if(m_eventHandler!=null){
  			m_eventHandler.OnPlaybackStart();
  		}
  	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
	         return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "OpenFailed:what=" + what + ",extra=" + extra);
			m_bPreparing=false;
			if (m_eventHandler!=null){
				m_eventHandler.OnOpenFailed();
			}
			// Returning true marks the error handled, so MediaPlayer does not go on to call
			// onCompletion.
			return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "PlaybackEnd");
			if (m_eventHandler!=null){
				m_eventHandler.OnPlaybackEnd();
			}
	}
	
	public interface OnEventHandler{
		public void OnPrepared();
		public void OnOpenFailed();
		public void OnPlaybackStart();
		public void OnPlaybackEnd();
		public void OnBufferingPercent(int percent);
		public void OnBufferingStart();
		public void OnBufferingEnd();
	}
}
