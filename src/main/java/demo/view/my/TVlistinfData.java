/*
 * Named category holding an ordered list of TViteminfData entries.
 */
package demo.view.my;

import java.util.ArrayList;
import java.util.List;

public class TVlistinfData{
	private String catagoryname;
	List<TViteminfData> datas=new ArrayList<TViteminfData>();
	public void setCatagoryName(String nn){
		catagoryname=nn;
	}
	public String getCatagoryName(){
		return catagoryname;
	}
	/**
	 * Copies into the owned list; passing the list returned by getDatas clears it first and leaves
	 * it empty.
	 */
	public void setDatas(List<TViteminfData> indatas){
		datas.clear();
		datas.addAll(indatas);
	}
	public void addData(TViteminfData data){
		datas.add(data);
	}
	public List<TViteminfData> getDatas(){
		return datas;
	}
	/**
	 * Gives null for an index past the end, while a negative index makes ArrayList.get throw.
	 */
	public TViteminfData getData(int index){
		return index<datas.size()?datas.get(index):null;
	}
}
