/*
 * Handles an editor menu action that takes the text selected in the active editor, normalises it
 * into a manual page name and shows that page in the manual view. run lowercases, trims and
 * sanatizes the selection, then checks the shared static ManView.manualTable. A known entry marked
 * as not existing gets an information dialog, and a known existing entry is opened. An unknown
 * name is first passed to HtmlFiles.createHtmlPage and is opened only if that returns zero.
 * openView finds or opens the view, adds the entry to the tree once and loads or reloads its first
 * page.
 */
package com.pelviza.manviewer.ui.actions;

import com.pelviza.manviewer.ManviewerPlugin;
import com.pelviza.manviewer.core.HtmlFiles;
import com.pelviza.manviewer.ui.views.ManView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Class that handles "View manual page" menu.
 * 
 */
public class OpenManviewer implements IEditorActionDelegate {

	public int pageindex = 0;
	
	public OpenManviewer() {
		super();
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	}

	public void run(IAction action) {
		ISelection selection = ManviewerPlugin.getDefault ().getWorkbench ().getActiveWorkbenchWindow ()
        .getActivePage().getActiveEditor().getEditorSite ().getSelectionProvider ().getSelection();
		
		// The cast requires the active editor's selection to be a TextSelection.
		String selectedText = ((TextSelection) selection).getText();
		int reterror = -1;
		selectedText = selectedText.toLowerCase().trim();
		selectedText = sanatize(selectedText);
		
		if (ManView.manualTable.containsKey(selectedText)) {
			if (! ManView.manualTable.get(selectedText).getExist()) {
				MessageDialog.openInformation (ManviewerPlugin.
						getDefault ().getWorkbench ().getActiveWorkbenchWindow ().getShell (), "Information",
			    "No manual entry for "+selectedText);
			}
			else {
				openView(selectedText);
			} 
		}
		else { //selectedText not yet in the hashtable
			// Only a return of zero counts as success; any other value opens nothing and shows no
			// message here.
			reterror = HtmlFiles.createHtmlPage(selectedText);
			if (reterror == 0) {
				openView(selectedText);
				
			}
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Opens a View. If there is none, a new one will be created.
	 * @param tmp - The word to look for.
	 */
	public void openView(String tmp) {
		IViewPart view;
		String viewID = "com.pelviza.manviewer.ui.views.ManView";
		try {
			/* check if view is already open */
			view = ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().
				getActivePage().findView(viewID);
			// findView gives null when the view is not open in the active page, and showView then
			// creates it.
			if (view == null) {
				view = ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().
					getActivePage().showView(viewID);
			} 
			ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().
				bringToTop(view);
			// tmp must already be a key of manualTable, because every step below reads its entry.
			String firstPage = ManView.manualTable.get(tmp).getFirstEntry().getUrl();
			// The inTree flag is set right after the add, so an entry joins the tree only once.
			// setIndex2 receives manualindex before it is incremented, so the entry added next
			// gets a value one higher.
			if (ManView.manualTable.get(tmp).getInTree() == false) {
				ManView.invisibleRoot.addSection(ManView.manualTable.get(tmp));
				ManView.manualTable.get(tmp).setInTree(true);
				ManView.manualTable.get(tmp).setIndex2(ManView.manualindex++);
				/* Refresh the Viewer only, not the whole View,in order to update table content*/
				ManView.treeviewer.refresh();
			}
			String current = ((ManView)view).getUrl();
			if (!(current.equals("file://"+firstPage) )) {
				((ManView)view).setUrl(firstPage);
			}
			else { //the same url will be refreshed
				((ManView)view).refresh();
			}
			
		} catch (PartInitException e) {
			// A failure to open the view is only printed, and run gets no signal of it.
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips the word of special characters.
	 * @param tmpString - String to be sanatized
	 * @return String without special characters
	 */
	public static String sanatize(String tmpString) {
		String tmpSString = tmpString;
		
		// Strips trailing punctuation one character at a time until the last character is not in
		// the list. For example, "ls(1)." loses "." and then ")" and becomes "ls(1", because a
		// digit ends the loop. An empty string, or one that has become empty, stops the loop.
		while(tmpSString.endsWith(":") || tmpSString.endsWith(";") || tmpSString.endsWith(",")
				|| tmpSString.endsWith(".") || tmpSString.endsWith("-") || tmpSString.endsWith("?")
				|| tmpSString.endsWith("&") || tmpSString.endsWith("|") || tmpSString.endsWith("!")
				|| tmpSString.endsWith("=") || tmpSString.endsWith("_") || tmpSString.endsWith("<")
				|| tmpSString.endsWith(">") || tmpSString.endsWith("/") || tmpSString.endsWith("\\")
				|| tmpSString.endsWith("(") || tmpSString.endsWith(")") || tmpSString.endsWith("+")
				|| tmpSString.endsWith("{") || tmpSString.endsWith("}") || tmpSString.endsWith("[")
				|| tmpSString.endsWith("]") || tmpSString.endsWith("$") || tmpSString.endsWith("%")
				|| tmpSString.endsWith("@") || tmpSString.endsWith("'") || tmpSString.endsWith("*")
				|| tmpSString.endsWith("¿") || tmpSString.endsWith("¡")) { 
			tmpSString = tmpSString.substring(0, (tmpSString.length()-1));
		}
		
		// Leading punctuation is removed the same way, so "(printf" becomes "printf".
		while(tmpSString.startsWith(":") || tmpSString.startsWith(";") || tmpSString.startsWith(",")
				|| tmpSString.startsWith(".") || tmpSString.startsWith("-") || tmpSString.startsWith("?")
				|| tmpSString.startsWith("&") || tmpSString.startsWith("|") || tmpSString.startsWith("!")
				|| tmpSString.startsWith("=") || tmpSString.startsWith("_") || tmpSString.startsWith("<")
				|| tmpSString.startsWith(">") || tmpSString.startsWith("/") || tmpSString.startsWith("\\")
				|| tmpSString.startsWith("(") || tmpSString.startsWith(")") || tmpSString.startsWith("+")
				|| tmpSString.startsWith("{") || tmpSString.startsWith("}") || tmpSString.startsWith("[")
				|| tmpSString.startsWith("]") || tmpSString.startsWith("$") || tmpSString.startsWith("%")
				|| tmpSString.startsWith("@") || tmpSString.startsWith("'") || tmpSString.startsWith("*")
				|| tmpSString.startsWith("¡") || tmpSString.startsWith("¿")) {
			tmpSString = tmpSString.substring(1, (tmpSString.length()));
		}
		/* also trim the string */
		tmpSString = tmpSString.trim();		
		
		/* now remove white spaces */
		String tmp2String = null;
		// Each pass cuts out the first space and joins the two halves, so "man page" becomes
		// "manpage". Only the space character is removed, not tabs.
		while (tmpSString.contains(" ")) {
			tmp2String = tmpSString;
			tmpSString = tmp2String.substring(0, tmp2String.indexOf(" "));
			tmpSString = tmpSString.concat(tmp2String.substring(tmp2String.indexOf(" ")+1, tmp2String.length()));
		}
		return tmpSString;
	}
	
	
	
	
}
