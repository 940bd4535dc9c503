package com.pelviza.manviewer.core;

/**
 * A node of the Manual Viewer history tree: one section page of a manual, such as
 * "printf section 3". Man, the manual that holds the sections, extends it.
 */
public class Section
{
	private String name;
	/**
	 * Path of the html temporal file of this section.
	 */
	private String url = null;
	private Section parent = null;
	/**
	 * Position among the sections of its manual.
	 */
	private int index;

	public Section(String name)
	{
		this.name = name;
	}

	public Section(String name, String url, Section parent)
	{
		this.name = name;
		this.url = url;
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public Section getParent()
	{
		return parent;
	}

	public void setParent(Section parent)
	{
		this.parent = parent;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
