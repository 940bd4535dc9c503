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

	/** The icons, made on first use and disposed with the provider. */
	private Image manIcon;
	private Image sectionIcon;

	/**
	 * Man and Section get different icons; any other element gets none.
	 */
	public Image getImage(Object element) {
		if (element instanceof Man) {
			if (manIcon == null) {
				ImageDescriptor descriptor = ManviewerPlugin.getImageDescriptor("icons/manual.png");
				manIcon = descriptor.createImage();
			}
			return manIcon;
		}
		else if (element instanceof Section) {
			if (sectionIcon == null) {
				ImageDescriptor descriptor = ManviewerPlugin.getImageDescriptor("icons/section.png");
				sectionIcon = descriptor.createImage();
			}
			return sectionIcon;
		}
		else
		return null;
	}

	public void dispose() {
		if (manIcon != null)
			manIcon.dispose();
		if (sectionIcon != null)
			sectionIcon.dispose();
		super.dispose();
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
