package com.pelviza.manviewer.core;

import java.util.ArrayList;

public class Man extends Section 
{
	/**
	 * List of children under this section
	 */
	private ArrayList sections;
	private String name2;
	/**
	 * False for names that had no manual page in any section.
	 */
	private boolean exist = false;
	private String pages = "";
	private String url2 = null;
	private int index2;
	private boolean isintree = false;

	/**
	 * Construct a man section root with a name
	 * @param name
	 */
	public Man(String name)
	{
		super(name);
		name2 = name;
		sections = new ArrayList();
	}

	public Man(String name, boolean exist)
	{
		super(name);
		this.name2 = name;
		this.exist = exist;
		sections = new ArrayList();
	}

	public Man(String name, boolean exist, String url2, boolean intree)
	{
		super(name);
		this.isintree = intree;
		this.name2 = name;
		this.url2 = url2;
		this.exist = exist;
		sections = new ArrayList();
	}

	//sets the url of the html temporal file of this man page
	public void setUrl2(String url2)
	{
		this.url2 = url2;
	}

	//gets the url of the html temporal file of this man page
	public String getUrl2()
	{
		return url2;	  
	}

	public void setExist(boolean exist)
	{
		this.exist = exist;
	}

	/**
	 * Adds a child to this section
	 * @param child
	 */
	public void addSection(Section child)
	{
		sections.add(child);
		child.setParent(this);
	}

	/**
	 * Removes a child from this section
	 * @param child
	 */
	public void removeSection(Section child)
	{
		// Clears the parent even if the child was not in the list. Unlike the indexed add, no
		// index2 values are renumbered.
		sections.remove(child);
		child.setParent(null);
	}

	//Adds a child to this section in an specific order
	public void addSection(Section child, int index)
	{
		sections.add(index, child);

		// Children after the insertion point have index2 raised by one. They must all be Man
		// objects, or the cast throws ClassCastException.
		for (int i = index + 1; i < sections.size(); i++)
			((Man)sections.get(i)).setIndex2(((Man)sections.get(i)).getIndex2() + 1);

		child.setParent(this);
	}

	/**
	 * Get the children of this section.
	 * @return Section[] The children of this section.
	 */
	public Section[] getSections()
	{
		// Returns a new array on each call, so changing it does not change the children.
		return (Section[]) sections.toArray(new Section[sections.size()]);
	}

	/**
	 * A shortcut method to detect if there are any valid child sections under this one
	 * @return boolean True if valid children are found
	 */
	public boolean hasSections()
	{
		if (sections.size() > 0)
			return true;
		else
			return false;
	}

	//Sets the 1-lined set of pages of the same man (each string identifies a section for the man),
	//each one followed by an * as the separator.
	//Example: 2*3*8* (in that particular set there are 3 different man sections to this page).
	public void setPages(String s)
	{
		// Stored as given. HtmlFiles builds it from the sections found, such as "1*3*".
		pages = s;
	}

	public Section getFirstEntry()
	{
		// Throws IndexOutOfBoundsException when there are no sections.
		return (Section)sections.get(0);
	}

	public boolean getExist()
	{
		return exist;
	}

	public String getName2()
	{
		return name2;
	}

	public String getPages()
	{
		return pages;
	}

	public int getIndex2()
	{
		return index2;
	}

	//provides info about the relative position of this man in the root
	public void setIndex2(int i)
	{
		index2 = i;
	}

	public void setInTree(boolean b)
	{
		isintree = b;
	}

	public boolean getInTree()
	{
		return isintree;
	}
}
