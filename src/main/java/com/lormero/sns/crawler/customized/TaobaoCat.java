/*
 * Plain data holder for a category: its ID, its parent's ID and a name, with getters and setters
 * only.
 */
package com.lormero.sns.crawler.customized;

public class TaobaoCat {
	private String cID;
	private String parentCID;
	private String name;
	public String getcID() {
		return cID;
	}
	public void setcID(String cID) {
		this.cID = cID;
	}
	public String getParentCID() {
		return parentCID;
	}
	public void setParentCID(String parentCID) {
		this.parentCID = parentCID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
