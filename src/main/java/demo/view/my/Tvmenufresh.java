/*
 * Channel menu with a single ProgramListView and a category label. Every channel of every category
 * sits in one flat programdata list in category order, and programcount gives how many belong to
 * each category, so showing a category means copying its slice into the list. record_item keeps
 * the last selected index per category and restores it on switching back. Key calls and flings
 * move the selection or the category and restart a hide runnable; call setListTab, then
 * setListData, then setDefaultTab.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttsupertv.R;

import java.util.ArrayList;
import java.util.List;

public class Tvmenufresh extends LinearLayout{
	private ProgramListView list;
	private TextView tabcatagory;
	private int tabcount;
	private String tabname[];
	private int programcount[];
	/**
	 * Last selected index for each category, restored by tabChange.
	 */
	private int record_item[];
	private String tag="tttv";
	private int curtab=0;
	/**
	 * Flat list of every category's channels, one after another.
	 */
	List<String> programdata=new ArrayList<String>();
	private long dems=10000;
	private Handler menuhandler;
	private Runnable menudelay;
	private GestureDetector tabGestureDetector;
	private Context curcontext;
	public Tvmenufresh(Context context) {
		this(context, null);
	}
	
	public Tvmenufresh(Context context, AttributeSet attrs){
		super(context,attrs);
		curcontext=context;
		this.setWillNotDraw(false);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.livemenu,this);
		tabcatagory=(TextView)findViewById(R.id.catagory);
		list=(ProgramListView)findViewById(R.id.menulist);
		tabGestureDetector=new GestureDetector(context,new tabhostListenter(context));
		this.setLongClickable(true);
		this.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tabGestureDetector.onTouchEvent(event);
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
	
	public void addListFocusFromTouch(){
		list.addFocusFromTouch();
	}
	/**
	 * itemcount needs at least cataname.length entries; all remembered selections reset to 0.
	 */
	public void setListTab(String[] cataname,int[] itemcount){
		tabcount=cataname.length;
		tabname=new String[tabcount];
		programcount=new int[tabcount];
		record_item=new int[tabcount];
		for(int i=0;i<tabcount;i++){
			tabname[i]=cataname[i];
			programcount[i]=itemcount[i];
			record_item[i]=0;
		}
	}
	/**
	 * Appends, so repeated calls add more entries after the existing ones.
	 */
	public void setListData(List<String> menudata){
		programdata.addAll(menudata);
	}
	public int getCurtab(){
		return curtab;
	}
	public int getCurItem(){
		return list.getCurSelectID();
	}
	/**
	 * A tab outside the arrays set by setListTab throws.
	 */
	public void setRecord_item(int tab,int pos){
		record_item[tab]=pos;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return this.onKeyDown(event.getAction(), event);
	}
	public void setListplayctlListener(OnPlayCtlListener pls){
		list.setPlayCtlListener(pls);
	}
	public void setTabwidgetWidth(int width){
		ViewGroup.LayoutParams para = list.getLayoutParams();
		para.width=width;
		list.setLayoutParams(para);
		
		ViewGroup.LayoutParams lv=tabcatagory.getLayoutParams();
		lv.width=width;
		tabcatagory.setLayoutParams(lv);
	}
	/**
	 * Switches the category if needed, then records and selects itemid within it.
	 */
	public void updatemenuinf(int tabid,int itemid) {
		Log.v(tag,"tvmenu_curtab:"+curtab+"asktab:"+tabid+"playitem"+itemid);
		if(curtab!=tabid){
			tabChange(tabid);
		}
		record_item[curtab]=itemid;
		list.setSelectItem(itemid);
	}
	/**
	 * The key goes to the list, and the new index is taken to be one below; at the last item
	 * nothing is forwarded or recorded.
	 */
	public void menuDown(int keyCode,KeyEvent event){
		Log.v(tag,">>>>>>menuDown onkeyEvent");
		this.stopPost();
		int curitemid=list.getCurSelectID();
		if(curitemid<(list.getListCount()-1)){
			list.ListActKeyEvenet(keyCode,event);
			record_item[curtab]=curitemid+1;
		}
		this.startPost();
	}
	public void menuUp(int keyCode, KeyEvent event){
		Log.v(tag,">>>>>>menu_Up onKeyUP");
		this.stopPost();
		int curitemid=list.getCurSelectID();
		if(curitemid>0){
			list.ListActKeyEvenet(keyCode,event);
			record_item[curtab]=curitemid-1;
		}
		this.startPost();
	}
	public void tabRight(){
		this.stopPost();
		if(curtab<tabcount-1){
			tabChange(curtab+1);
		}
		this.startPost();
	}
	public void tabLeft(){
		this.stopPost();
		if(curtab>0){
			tabChange(curtab-1);
		}
		this.startPost();
	}
	public void setCurItem(int id){
		list.setSelectItem(id);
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
	/**
	 * Shows the first programcount[0] entries of programdata and selects item 0.
	 */
	public void setDefaultTab(){
		curtab=0;
		tabcatagory.setText(tabname[0]);
		int start=0;
		int end=programcount[0];
		List<String> tvname=new ArrayList<String>();
		for(int i=start;i<end;i++){
			tvname.add(programdata.get(i));
		}
		list.setListData(tvname);
		list.setSelectItem(0);
		record_item[0]=0;
	}
	// Shows the slice of programdata that belongs to the requested category
	private void tabChange(int asktab){
		// With programcount {3,5,2} and asktab 2, start is 3+5=8 and end 10, so entries 8 and 9
		// are shown; asking for the current tab does nothing.
		if(curtab!=asktab){
			tabcatagory.setText(tabname[asktab]);
			int start=0;
			for(int i=0;i<asktab;i++)
				start+=programcount[i];
			int end=start+programcount[asktab];
			List<String> tvname=new ArrayList<String>();
			for(int i=start;i<end;i++){
				tvname.add(programdata.get(i));
			}
			list.setListData(tvname);
			// Restores the selection remembered for that category.
			list.setSelectItem(record_item[asktab]);
			curtab=asktab;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	     // Same cancel step as in TVmenu, so a fling changes the category without also acting on
	     // the list.
	     if (tabGestureDetector.onTouchEvent(ev))  
	         ev.setAction(MotionEvent.ACTION_CANCEL);  
	     return super.dispatchTouchEvent(ev);  
	}  
	public class tabhostListenter extends GestureDetector.SimpleOnGestureListener{
		private Context mContext;

		tabhostListenter(Context context) {  
	        mContext = context;  
	    } 

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	            float velocityY) {  
	    	float xdis,ydis;
	    	// A swipe toward the left gives a positive xdis and moves one category to the right.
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

	    	
	}
}
