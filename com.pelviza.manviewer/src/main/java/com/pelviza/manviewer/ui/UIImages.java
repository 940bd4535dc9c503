/*
 * Defines the relative paths of toolbar icons as string constants, each built from a shared
 * prefix, a state folder and a file name. Every icon appears twice with the same file name, once
 * under the disabled folder and once under the enabled one. For example, "icons/full/" plus
 * "elcl16/" plus "nav_home.gif" gives "icons/full/elcl16/nav_home.gif". Nothing here loads an
 * image; the strings only name files.
 */
package com.pelviza.manviewer.ui;

/**
 * Holds the icons used during the plug-in UI creation.
 * 
 */
public class UIImages {
	
	/**
	 * All three parts are compile-time constants, so each concatenated path below is also a
	 * constant string.
	 */
	private static final String pathPreffix = "icons/full/";
	private static final String DLCL = "dlcl16/";		// refers to a Disable toolbar image
														// location
	private static final String ELCL = "elcl16/";		// refers to an Enable toolbar image
														// location
	
	/* Disable toolbar images */
	public static final String DLCL_COLLAPSEALL = pathPreffix + DLCL + "collapseall.gif";
	
	public static final String DLCL_EXPANDALL = pathPreffix + DLCL + "expandall.gif";
	
	public static final String DLCL_DELETE = pathPreffix + DLCL + "delete_co.gif";
	
	public static final String DLCL_GO = pathPreffix + DLCL + "nav_go.gif";
	
	public static final String DLCL_HOME = pathPreffix + DLCL + "nav_home.gif";
	
	public static final String DLCL_STOP = pathPreffix + DLCL + "nav_stop.gif";
	
	public static final String DLCL_REFRESH = pathPreffix + DLCL + "nav_refresh.gif";
	/*************************************************************************************/
	
	
	/* Enable toolbar images */
	public static final String ELCL_COLLAPSEALL = pathPreffix + ELCL + "collapseall.gif";
	
	public static final String ELCL_EXPANDALL = pathPreffix + ELCL + "expandall.gif";
	
	public static final String ELCL_DELETE = pathPreffix + ELCL + "delete_co.gif";
	
	public static final String ELCL_GO = pathPreffix + ELCL + "nav_go.gif";
	
	public static final String ELCL_HOME = pathPreffix + ELCL + "nav_home.gif";
	
	public static final String ELCL_STOP = pathPreffix + ELCL + "nav_stop.gif";
	
	public static final String ELCL_REFRESH = pathPreffix + ELCL + "nav_refresh.gif";
	/*************************************************************************************/

}
