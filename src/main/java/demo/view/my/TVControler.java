/*
 * Compound view that stacks a channel menu (Tvmenufresh), a volume control, a play-info label, a
 * channel-name label and an operation-hint strip, all inflated from one layout and hidden at
 * start. Callers feed the menu data, then use the show/hide methods and the reactKey* methods,
 * which send arrow and back keys to the menu while it is visible and otherwise turn up/down into
 * volume changes. The name label and the hint strip hide themselves through Handler-posted
 * runnables after dems and opdems; the menu keeps its own timer. Each restart removes the pending
 * runnable before posting again, so a timeout is measured from the latest action.
 */
package demo.view.my;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttsupertv.R;

import java.util.List;

public class TVControler extends LinearLayout {
	public static final String TAG="TVControler";
	private Runnable tvoprdelay;
	private Handler tvoprhandler;
	private LinearLayout menuoperhint;
	/**
	 * Public flag that the code shown here never reads or writes.
	 */
	public boolean getData=false;
	private Tvmenufresh tvmenu;
	private VolumeSet volumeset;
	/**
	 * Both values are milliseconds: opdems is the hint-strip timeout, dems the channel-name
	 * timeout.
	 */
	private long opdems=10000,dems=5000;
	private TextView tvname;
	private Handler tvnamehandler;
	private Runnable tvnamedelay;
	private TextView playinf;
	public TVControler(Context context) {
		this(context, null);
	}
	public TVControler(Context context,AttributeSet attrs){
		super(context,attrs);
		// LinearLayout skips its own drawing by default; clearing that flag lets this view draw.
		this.setWillNotDraw(false);
		// attachToRoot is true, so the inflated children belong to this layout and the
		// findViewById calls below resolve inside it.
		LayoutInflater.from(context).inflate(R.layout.tvcontroler, this, true);
		tvmenu=(Tvmenufresh)findViewById(R.id.tvmenucontrol);
		tvmenu.setVisibility(View.INVISIBLE);
		tvmenu.clearFocus();
		volumeset=(VolumeSet)findViewById(R.id.volumesetcontrol);
		volumeset.setVisibility(View.INVISIBLE);
		playinf=(TextView)findViewById(R.id.playerinf);
		playinf.setVisibility(View.INVISIBLE);
		// The background may be null if the layout gives the label none; alpha 200 out of 255
		// makes it slightly see-through.
		if(playinf.getBackground()!=null)
			playinf.getBackground().setAlpha(200);
		else
			Log.v("tttv","getplayinf background error");
		menuoperhint=(LinearLayout)findViewById(R.id.menuoperhint);
		// A Handler made with no argument is bound to the Looper of the constructing thread, so
		// the hide runnables run on that thread.
		tvoprhandler=new Handler();
		tvoprdelay=new Runnable(){
			@Override
			public void run() {
				menuoperhint.setVisibility(View.INVISIBLE);
			}			
		};
		tvname=(TextView)findViewById(R.id.tvname);
		tvname.setVisibility(View.INVISIBLE);
		tvnamehandler=new Handler();
		tvnamedelay=new Runnable(){
			@Override
			public void run() {
				tvname.setVisibility(View.INVISIBLE);
			}
			
		};
		
	}
	
	/**
	 * The same listener goes to both the menu list and the volume control.
	 */
	public void setPlayListener(OnPlayCtlListener pls){
		tvmenu.setListplayctlListener(pls);
		volumeset.setPlayCtlListener(pls);
	}
	/**
	 * The existing params object is changed and set back so the view is laid out again with the
	 * new width.
	 */
	public void setTVNameWidth(int width){
		ViewGroup.LayoutParams testpar = tvname.getLayoutParams();
		testpar.width=width;
		tvname.setLayoutParams(testpar);
	}
	public void SetTVname(String inf){
		tvname.setText(inf);
	}
	/**
	 * Removing before posting means repeated calls extend the display: showing at 0 s and again at
	 * 3 s hides the name at 8 s, not 5 s.
	 */
	public void TVnameShow(){
		tvname.setVisibility(View.VISIBLE);
		TVnameStopPost();
		TVnameStartPost();
	}
	/**
	 * Does nothing unless the name is visible; otherwise cancels its pending hide first.
	 */
	public void TVnameHide(){
		if(tvname.getVisibility()==View.VISIBLE){
			TVnameStopPost();
			tvname.setVisibility(View.INVISIBLE);
		}
	}
	public int getTVnameVisibility(){
		return tvname.getVisibility();
	}
	/**
	 * Every call posts another copy of the hide runnable, so TVnameShow drops the pending one
	 * first.
	 */
	public void TVnameStartPost(){
		tvnamehandler.postDelayed(tvnamedelay, dems);
	}
	public void TVnameStopPost(){
		tvnamehandler.removeCallbacks(tvnamedelay);
	}
	
	public void SetPlayinf(String inf){
		playinf.setText(inf);
	}
	public void PlayinfShow(){
		playinf.setVisibility(View.VISIBLE);
	}
	public void PlayinfHide(){
		playinf.setVisibility(View.INVISIBLE);
	}
	public int getPlayinfVisibility(){
		return playinf.getVisibility();
	}
	
	/**
	 * Posts without removing, so callers call TVoperhintStopPost first to keep a single pending
	 * hide.
	 */
	public void TVoperhintStartPost(){
		tvoprhandler.postDelayed(tvoprdelay, opdems);
	}
	public void TVoperhintStopPost(){
		tvoprhandler.removeCallbacks(tvoprdelay);
	}
	
	/**
	 * The width comes from the caller and the height from this controller; Tvmenufresh then
	 * applies the width to its list and category label.
	 */
	public void setMenuWidth(int width){
		LayoutParams para=new LayoutParams(width,this.getLayoutParams().height);
		tvmenu.setLayoutParams(para);
		tvmenu.setTabwidgetWidth(width);
	}
	public void setOperhintHeight(int height){
		ViewGroup.LayoutParams para = menuoperhint.getLayoutParams();
		para.height=height;
		menuoperhint.setLayoutParams(para);
	}
	/**
	 * Parallel arrays: prcount[i] is how many entries of the flat setTVMenuData list belong to
	 * category cata[i], and it must have at least cata.length entries.
	 */
	public void setTVMenuCatagory(String[] cata,int[] prcount){
		tvmenu.setListTab(cata,prcount);
	}
	/**
	 * Tvmenufresh appends these names to what it already holds, so a second call adds entries
	 * after the first set instead of replacing them.
	 */
	public void setTVMenuData(List<String> tvname){
		tvmenu.setListData(tvname);
	}
	/**
	 * Remembers pos as the selection to restore when category tab is shown again.
	 */
	public void RecordPlay(int tab,int pos){
		tvmenu.setRecord_item(tab, pos);
	}
	/**
	 * Starts both timeouts afresh. The menu and the hint each hide on their own handler: the menu
	 * after its own delay, the hint after opdems.
	 */
	public void TVMenuShow(){
		tvmenu.setVisibility(View.VISIBLE);
		menuoperhint.setVisibility(View.VISIBLE);
		// Removing before posting leaves one pending hide per handler, so an older post cannot
		// hide the menu early.
		tvmenu.stopPost();
		this.TVoperhintStopPost();
		tvmenu.startPost();
		this.TVoperhintStartPost();
	}
	public void addListFocusFromTouch(){
		tvmenu.addListFocusFromTouch();
	}
	/**
	 * Pending hide runnables stay queued and later just set INVISIBLE again.
	 */
	public void TVMenuHide(){
		menuoperhint.setVisibility(View.INVISIBLE);
		tvmenu.setVisibility(View.INVISIBLE);
	}
	public int getMenuVisibility(){
		return tvmenu.getVisibility();
	}
	public int getMenuCurCatagory(){
		return tvmenu.getCurtab();
	}
	public int getMenuCurID(){
		return tvmenu.getCurItem();
	}
	/**
	 * Nothing is removed here, so an earlier pending hide may still fire before delayms elapses.
	 */
	public void TVMenuPostHide(long delayms){
		tvmenu.startPost(delayms);
		tvoprhandler.postDelayed(tvoprdelay,delayms);
	}
	/**
	 * Reads category 0 from the data given earlier, so setTVMenuCatagory and setTVMenuData must
	 * come first.
	 */
	public void setDefaultList(){
		tvmenu.setDefaultTab();
	}
	public void updateMenuInf(int tabid,int playid){
		tvmenu.updatemenuinf(tabid, playid);
	}
	
	public void TVVolumeShow(){
		volumeset.setVisibility(View.VISIBLE);
		volumeset.startPost();
	}
	public void TVVolumeHide(){
		volumeset.setVisibility(View.INVISIBLE);
	}
	public  int getVolumeVisibility(){
		return volumeset.getVisibility();
	}
	public void setVolume(int vol){
		volumeset.setVolume(vol);
	}
	
	/**
	 * With the menu open the selection moves one item down and the hint timer restarts; otherwise
	 * the volume control is shown and lowered. It returns true in both cases, so the key is always
	 * consumed.
	 */
	public Boolean reactKeyDown(int keyCode,KeyEvent event){
		if(tvmenu.getVisibility()==View.VISIBLE){
			this.TVoperhintStopPost();
			tvmenu.menuDown(keyCode,event);
			this.TVoperhintStartPost();
		}else{
			if(volumeset.getVisibility()==View.INVISIBLE)
				volumeset.setVisibility(View.VISIBLE);
			volumeset.decreaseVolume();
			volumeset.startPost();
		}
		return true;
	}
	/**
	 * Mirror of reactKeyDown: moves the menu selection up, or raises the volume when the menu is
	 * hidden.
	 */
	public Boolean reactKeyUp(int keyCode,KeyEvent event){
		if(tvmenu.getVisibility()==View.VISIBLE){
			this.TVoperhintStopPost();
			tvmenu.menuUp(keyCode,event);
			this.TVoperhintStartPost();
		}else{
			if(volumeset.getVisibility()==View.INVISIBLE)
				volumeset.setVisibility(View.VISIBLE);
			volumeset.addVolume();
			volumeset.startPost();
		}
		return true;
	}
	/**
	 * Returns false while the menu is hidden so the caller can handle the key itself.
	 */
	public Boolean reactKeyRight(){
		Boolean ret=false;
		if(tvmenu.getVisibility()==View.VISIBLE){
			this.TVoperhintStopPost();
			tvmenu.tabRight();
			this.TVoperhintStartPost();
			ret=true;
		}
		return ret;
	}
	public Boolean reactKeyLeft(){
		Boolean ret=false;
		if(tvmenu.getVisibility()==View.VISIBLE){
			this.TVoperhintStopPost();
			tvmenu.tabLeft();
			this.TVoperhintStartPost();
			ret=true;
		}
		return ret;
	}
	/**
	 * Back closes the menu first, then the volume control; false means neither was showing.
	 */
	public Boolean reactKeyBack(){
		Boolean ret=false;
		if(tvmenu.getVisibility()==View.VISIBLE){
			this.TVoperhintStopPost();
			tvmenu.stopPost();
			this.TVMenuHide();
			ret=true;
		}else if(volumeset.getVisibility()==View.VISIBLE){
			volumeset.stopPost();
			volumeset.setVisibility(View.INVISIBLE);
			ret=true;
		}
		return ret;
	}
}
