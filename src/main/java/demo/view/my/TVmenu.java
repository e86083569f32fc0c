/*
 * Tabbed channel menu built on a TabHost: setListTab creates one ProgramListView per category, and
 * the TabHost fetches each one through createTabContent. curtab follows the shown tab and is set
 * both there and in the tab-change listener, so other methods index list[curtab]. Key calls and
 * horizontal flings move the selection or change tabs, and each one restarts a hide runnable that
 * makes the menu invisible after dems. list stays null until setListTab runs, so it has to come
 * before any call that uses a list.
 */
package demo.view.my;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.example.ttsupertv.R;

import java.util.ArrayList;
import java.util.List;

public class TVmenu extends LinearLayout implements TabHost.TabContentFactory{
	private TabHost tabHost;
	private int tabcount;
	private ProgramListView list[];
	private String tabname[];
	private String tag="tttv";
	private int curtab=0;
	List<String> data=new ArrayList<String>();
	/**
	 * Hide delay in milliseconds.
	 */
	private long dems=10000;
	private Handler menuhandler;
	private Runnable menudelay;
	private GestureDetector tabhostGestureDetector;
	private Context curcontext;
	public TVmenu(Context context) {
		this(context, null);
	}
	
	public TVmenu(Context context, AttributeSet attrs){
		super(context,attrs);
		curcontext=context;
		this.setWillNotDraw(false);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tvmenu,this);
		tabHost=(TabHost)findViewById(R.id.tabHost);
		tabHost.setClickable(true);
		tabHost.setFocusable(true);
		tabHost.setup();
		// The detector gets events both from the touch listener and from dispatchTouchEvent.
		tabhostGestureDetector=new GestureDetector(context,new tabhostListenter(context));
		this.setLongClickable(true);
		this.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tabhostGestureDetector.onTouchEvent(event);
			}
			
		});
		menuhandler=new Handler();
		menudelay=new Runnable(){
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
			}
			
		};
	}
	public void setTabHostFocus(){
		tabHost.requestFocus();
	}
	public void setListTab(String[] cataname){
		tabcount=cataname.length;
		list=new ProgramListView[tabcount];
		tabname=new String[tabcount];
		// Each tab's tag and indicator is its category name; lookups take the first equal name, so
		// duplicate names all map to the first index.
		for(int i=0;i<tabcount;i++){
			list[i]=new ProgramListView(curcontext);
			tabname[i]=cataname[i];
			TabHost.TabSpec mspec=tabHost.newTabSpec(tabname[i]);
			// Content set to this makes the TabHost call createTabContent with the tab's tag.
			mspec.setContent(this);
			mspec.setIndicator(tabname[i]);
			tabHost.addTab(mspec);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				for(int i=0;i<tabcount;i++){
					if(tabId.equals(tabname[i])){
						curtab=i;
						Log.v(tag,"OnTabChanged:curtab:"+curtab);
						updateTabBackgroud();
						// The newly shown list goes back to its default selection.
						list[curtab].setDefaultItem();
						break;
					}
				}
			}
	    });
	}
	/**
	 * An index at or beyond tabcount is ignored; a negative one throws.
	 */
	public void setListData(int i,List<String> menudata){
		if(i<tabcount)
			list[i].setListData(menudata);
	}
	public int getCurtab(){
		return curtab;
	}
	public int getCurItem(){
		return list[curtab].getCurSelectID();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return this.onKeyDown(event.getAction(), event);
	}
	public void setListplayctlListener(OnPlayCtlListener pls){
		for(int i=0;i<tabcount;i++)
			list[i].setPlayCtlListener(pls);
	}
	public void setDefaultTab(){
		tabHost.setCurrentTab(0);
		updateTabBackgroud();
	}
	public void setTabwidgetWidth(int width){
		TabWidget tabWidget  = tabHost.getTabWidget();  
	      
	    // Changes the width inside each indicator's existing params.
	    int tabc=tabWidget.getChildCount();  
	    if(tabc>0){
	    	for(int i=0;i<tabc;i++){
	    	 tabWidget.getChildAt(i).getLayoutParams().width=width;  
	    	}
	    }
	}
	/**
	 * Colors the current tab with selectcolor and every other tab with menu_background.
	 */
	private void updateTabBackgroud(){
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
			View vvv=tabHost.getTabWidget().getChildAt(i);
			if(tabHost.getCurrentTab()==i)
				vvv.setBackgroundColor(this.getResources().getColor(R.color.selectcolor));
			else
				vvv.setBackgroundColor(this.getResources().getColor(R.color.menu_background));
		}
	}
	@Override
	public View createTabContent(String tt) {
		for(int i=0;i<tabcount;i++){
			if(tt.equals(tabname[i])){
				curtab=i;
				return list[i];
			}
		}
		return null;
	}
	public void updatemenuinf(int tabid,int itemid) {
		Log.v(tag,"tvmenu_curtab:"+curtab+"asktab:"+tabid+"playitem"+itemid);
		if(curtab!=tabid){
			Log.v(tag,"tvmenu_change tab");
			// setCurrentTab fires onTabChanged, which updates curtab, so the item below is
			// selected in the newly shown tab.
			tabHost.setCurrentTab(tabid);
		}
		list[curtab].setSelectItem(itemid);
		Log.v(tag,"tvmenu_updatemenuinf end");
	}
	/**
	 * Stops at the last item: with 5 entries and id 4 selected, nothing moves, but the timer still
	 * restarts.
	 */
	public void menuDown(){
		this.stopPost();
		int curitemid=list[curtab].getCurSelectID();
		if(curitemid<(list[curtab].getListCount()-1))
			list[curtab].setSelectItem(curitemid+1);
		this.startPost();
	}
	public void menuUp(){
		this.stopPost();
		int curitemid=list[curtab].getCurSelectID();
		if(curitemid>0)
			list[curtab].setSelectItem(curitemid-1);
		this.startPost();
	}
	/**
	 * setCurrentTab fires onTabChanged, which moves curtab; at the last tab nothing changes.
	 */
	public void tabRight(){
		this.stopPost();
		if(curtab<tabcount-1){
			tabHost.setCurrentTab(curtab+1);
		}
		this.startPost();
	}
	public void tabLeft(){
		this.stopPost();
		if(curtab>0){
			tabHost.setCurrentTab(curtab-1);
		}
		this.startPost();
	}
	public void setCurItem(int id){
		list[curtab].setSelectItem(id);
	}
	public void stopPost(){
		menuhandler.removeCallbacks(menudelay);
	}
	public void startPost(){
		menuhandler.postDelayed(menudelay, dems);
	}
	public void startPost(long delayms){
		menuhandler.postDelayed(menudelay, delayms);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	     if (tabhostGestureDetector.onTouchEvent(ev))  
	         ev.setAction(MotionEvent.ACTION_CANCEL);  
	     return super.dispatchTouchEvent(ev);  
	}  
	public class tabhostListenter extends GestureDetector.SimpleOnGestureListener{

		tabhostListenter(Context context) {  
	        mContext = context;  
	    } 

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	            float velocityY) {  
	    	float xdis,ydis;
	    	// xdis is start minus end, so a swipe from x=300 to x=100 gives 200 and calls
	    	// tabRight; a mainly vertical fling only restarts the hide timer.
	    	xdis=e1.getX()-e2.getX();
	    	ydis=e1.getY()-e2.getY();
	    	if(Math.abs(xdis)>=Math.abs(ydis)){
	    		//left-right
	    		if(xdis>0){//right
	    			tabRight();
	    		}else{//left
	    			tabLeft();
	    		}
	    	}else{
	    		stopPost();
	    		startPost();
	    	}
	        return true;  
	    }

	    	private Context mContext;  
	}
}
