/*
 * Holds the optional post-name filter bound from the list page's request.
 */
package com.garlalin.crm.position;

public class PositionCondition {

	String postName ;

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}
	
	
	
}
