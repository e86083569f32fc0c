/*
 * Wraps a ListView of text items for remote-control use, keeps the focused row in curpos and
 * paints one row with highlight colors. setListData must run first, because it creates the adapter
 * that getListCount and the listeners rely on. Selection and click events both clear the old
 * highlight, record the new position and repaint that row. A click also forwards the position to
 * the OnPlayCtlListener. Highlighted views are remembered in setcolor, so clearFocusItem can reset
 * their colors without redrawing the list.
 */
package demo.view.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.ttsupertv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramListView extends LinearLayout implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	private Context curcontext;
	private SimpleAdapter sadpter = null;
	/**
	 * Rows for the SimpleAdapter, one map per string under the key text, rebuilt by getData.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<String> datas = new ArrayList<String>();
	private ListView menuListView; 
	private OnPlayCtlListener playctlls;
	/**
	 * Views currently painted with the highlight colors; clearFocusItem resets them and empties
	 * the list.
	 */
	private List<TextView> setcolor = new ArrayList<TextView>();
	private int curpos = -1;//当前的焦点
	private String tag = "tttv";
	/**
	 * Row position that getView paints highlighted; set on both click and selection.
	 */
	private int clickitem = 0;
	
	public ProgramListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		curcontext = context;
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.programlist, this);
		menuListView = (ListView) findViewById(R.id.lvcommonlistview);
		menuListView.setOnItemClickListener(this);
		menuListView.setOnItemSelectedListener(this);
		menuListView.setClickable(true);
		
		this.setLongClickable(true);
	}

	public ProgramListView(Context context) {
		super(context);
		curcontext = context;
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.programlist, this);
		menuListView = (ListView) findViewById(R.id.lvcommonlistview);
		menuListView.setOnItemClickListener(this);
		menuListView.setOnItemSelectedListener(this);
		menuListView.setClickable(true);
		this.setLongClickable(true);
	}

	
	/**
	 * Clears and refills the same list object from datas and returns it, so every adapter gets
	 * that one instance.
	 */
	private List<Map<String, Object>> getData() {
		Map<String, Object> map;
		list.clear();
		for(int i=0;i<datas.size();i++){
			map = new HashMap<String, Object>();
			map.put("text", datas.get(i));
			list.add(map);
		}
		return list;
	}
	
	public void setListData(List<String> newdata){
		datas.clear();
		datas.addAll(newdata);
		if(sadpter != null)
			sadpter = null;
		// Builds a new adapter on every call; its getView reads the text straight from datas, not
		// from the row maps.
		sadpter = new SimpleAdapter(curcontext, getData(), R.layout.listitem, new String[] {  
	                "text" }, new int[] { R.id.itemtext1  }) {
	            @SuppressLint("ResourceAsColor") 
				@Override  
	            public View getView(int position, View convertView, ViewGroup parent){  
	                LayoutInflater layoutInflater = (LayoutInflater)curcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                
	                TextView vv;
	                // Reuses convertView when one is given, otherwise inflates listitem, whose
	                // root must be a TextView for the cast to hold.
	                if (convertView == null)
	                    vv = (TextView)layoutInflater.inflate(R.layout.listitem, null);  
	                else  
	                    vv = (TextView)convertView;  
	                vv.setText(datas.get(position));
	                // A highlighted row is added to setcolor each time it is drawn, so setcolor
	                // can hold duplicates until clearFocusItem empties it.
	                if(clickitem==position&&vv!=null){
	                	setcolor.add(vv);
	                	vv.setBackgroundColor(getResources().getColor(R.color.selectcolor));
	                	vv.setTextColor(getResources().getColor(R.color.blackcolor));
	                }else{
	                	vv.setBackgroundColor(0);
	                	vv.setTextColor(getResources().getColor(R.color.normalcolor));
	                }
	                return vv;  
	            }  
	        };  
        menuListView.setAdapter(sadpter);  
	}
	
	public void setDefaultItem(){
		// clearFocusItem resets curpos, so the position to restore is taken first
		int pos = curpos;
		clearFocusItem();
		// With no row focused, the first row is chosen. For example, curpos 3 gives pos 3, is
		// cleared to -1, and setSelectItem(3) then passes its id != curpos check.
		if(pos==-1){
			setSelectItem(0);
			curpos = 0;
		}else{
			setSelectItem(pos);
		}
	}
	
	/**
	 * Resets every remembered highlighted view to normal colors and marks that no row is focused
	 * with -1.
	 */
	public void clearFocusItem(){
		if(setcolor.size()>0){
			for(int i=0;i<setcolor.size();i++){
				TextView vv = setcolor.get(i);
				vv.setBackgroundColor(0);
				vv.setTextColor(getResources().getColor(R.color.normalcolor));
			}
			setcolor.clear();
		}
		curpos = -1;
		menuListView.clearFocus();
	}
	
	public int getCurSelectID(){
		return curpos;
	}
	
	public void addFocusFromTouch(){
		menuListView.requestFocusFromTouch();
	}
	
	/**
	 * Ignores ids at or beyond the item count and the id that already has focus. Otherwise it
	 * clears highlights, focuses the list and moves the selection.
	 */
	public void setSelectItem(int id){
		if(id<getListCount()&&id!=curpos){
			Log.v(tag,"listview setselectitem:"+id);
			clearFocusItem();
			menuListView.requestFocus();
			menuListView.setSelection(id);	
			curpos = id; 
		}
	}
	
	/**
	 * Requires setListData to have run first, since sadpter starts as null.
	 */
	public int getListCount(){
		return sadpter.getCount();
	}
	
	/**
	 * Passes a key straight to the inner ListView so the owner can drive it from the remote.
	 */
	public void ListActKeyEvenet(int keyCode, KeyEvent event){
		menuListView.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v(tag,"listitemclick "+position+" item");
		clearFocusItem();
		curpos = position;
		clickitem = position;
		// Calls getView with the clicked view as convertView, so the row is repainted highlighted
		// at once without waiting for a list redraw.
		sadpter.getView(position, view, parent);
		AskPlay(position);
	}

	/**
	 * Same highlight update as a click, but with no play request.
	 */
	@SuppressLint("ResourceAsColor") @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v(tag,"********listitem select "+position+" item");		
		clearFocusItem();
		clickitem = position;
		curpos = position;
		sadpter.getView(position, view, parent);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	public void setPlayCtlListener(OnPlayCtlListener pls){
		playctlls = pls;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	void AskPlay(int pos){
		if(playctlls!=null){
			playctlls.AskPlay(pos);
		}
	}
	
	void VolumeChange(int volume){
	
	}
}
