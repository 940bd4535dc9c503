/*
 * Supplies a JFace tree viewer with a two-level tree of Man objects and their Section children.
 * getElements returns the children of the input, so a Man input shows its sections as the top
 * level. getParent links each Section back to its owner, and only a Man can report children.
 */
package com.pelviza.manviewer.ui;

import com.pelviza.manviewer.core.Man;
import com.pelviza.manviewer.core.Section;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the contect for the Manual Viewer tree
 * 
 */
public class ManContentProvider extends ArrayContentProvider implements ITreeContentProvider {

	public ManContentProvider() {
		super();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Man) {
			Man tmpMan = (Man)parentElement;
			Section[] children = tmpMan.getSections();
			// An empty Man gives null rather than an empty array, and hasChildren returns false
			// for the same Man.
			if (children.length == 0) {
				return null;
			}
			else {
				return children;
			}
		}
		else {
			return null;
		}

	}

	public Object getParent(Object element) {
		if (element instanceof Section) {
			Section tmp = (Section)element;
			return tmp.getParent();
		}
		else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		//section will never have a child
		if (element instanceof Man) {
			Man tmpMan = (Man)element;
			if (tmpMan.getSections().length > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
	public void dispose() {
		//Do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//Do nothing
	}

}
