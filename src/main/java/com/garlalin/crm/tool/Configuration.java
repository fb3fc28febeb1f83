/*
 * Holds a package name, an error page, a path and a clos count. The constructors set the package
 * name and error page; the path can only be set through its setter.
 */
package com.garlalin.crm.tool;

public class Configuration {
	String path;
	String packageName;

	public Configuration(String packageName,String errorPage, int clos) {
		this.packageName = packageName;
		this.clos = clos;
		this.errorPage =errorPage;
	}
	
	public Configuration(String packageName,String errorPage) {
		this.packageName = packageName;
		this.errorPage=errorPage;
	}

	/**
	 * Field initializers run before the constructor body, so the two-argument constructor keeps 3
	 * while the three-argument constructor overwrites it.
	 */
	int clos = 3;

	String errorPage;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getClos() {
		return clos;
	}
	
	

}
