/*
 * Serializable pair of an episode name and its play link, set and read through plain accessors.
 */
package demo.view.my;

import java.io.Serializable;

public class TViteminfData implements Serializable {
	private String episodename;
	private String playlink;
	public void setName(String nn){
		episodename=nn;
	}
	public String getName(){
		return episodename;
	}
	public void setPlaylink(String nn){
		playlink=nn;
	}
	public String getPlaylink(){
		return playlink;
	}
}
