package com.pelviza.manviewer.ui;

import com.pelviza.manviewer.ManviewerPlugin;
import com.pelviza.manviewer.core.Man;
import com.pelviza.manviewer.core.Section;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels for elements in the Manual Viewer tree
 * 
 */
public class ManLabelProvider extends LabelProvider implements IBaseLabelProvider {

	public ManLabelProvider() {
		super();
	}

	/**
	 * A new Image is created from the descriptor on every call. Man and Section get different
	 * icons; any other element gets none.
	 */
	public Image getImage(Object element) {
		if (element instanceof Man) {
			ImageDescriptor descriptor = ManviewerPlugin.getImageDescriptor("icons/manual.png");
			Image icon = descriptor.createImage();
			return icon;
		}
		else if (element instanceof Section) {
			ImageDescriptor descriptor = ManviewerPlugin.getImageDescriptor("icons/section.png");
			Image icon = descriptor.createImage();
			return icon;
		}
		else
		return null;
	}

	/**
	 * The label is the element's own name for a Man or Section, and null for anything else.
	 */
	public String getText(Object element) {
		if (element instanceof Man) {
			Man tmpMan = (Man)element;
			return tmpMan.getName();
		}
		else if (element instanceof Section) {
			Section tmp = (Section)element;
			return tmp.getName();
		}
		else {
			return null;
		}
	}
}
