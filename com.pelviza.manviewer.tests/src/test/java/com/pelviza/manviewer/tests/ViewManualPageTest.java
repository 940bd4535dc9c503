/*
 * Tests the "View manual page" action of the Text Editor's context menu, and the word cleanup it
 * uses. The main test opens a text file holding "Printf(); nosuchpage", selects first "Printf();"
 * and then "nosuchpage", and picks the menu item through chooseViewManualPage. It checks that the
 * Manual Viewer opens on printf with two sections, and that a missing page gives the same message
 * both times. The second time the same cached Man is expected back.
 */
package com.pelviza.manviewer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import com.pelviza.manviewer.core.Man;
import com.pelviza.manviewer.ui.actions.OpenManviewer;
import com.pelviza.manviewer.ui.views.ManView;

/** "View manual page" on a word selected in the Text Editor. */
public class ViewManualPageTest
{
	/**
	 * Set by the test before each call to chooseViewManualPage, which selects text in it.
	 */
	private ITextEditor editor;

	@Test
	public void viewManualPageFromTheTextEditorContextMenu() throws Exception
	{
		// A fresh session is opened and then hidden, so the action itself must open the view
		// again.
		Ui.page().hideView(Ui.freshSession());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("words");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("words.txt");
		// The file is created only when absent, so reruns reuse it. Offsets 0 to 9 cover
		// "Printf();", and "nosuchpage" starts at offset 10 and is 10 characters long.
		if (!file.exists())
			file.create(new ByteArrayInputStream("Printf(); nosuchpage".getBytes()), true, null);
		editor = (ITextEditor) IDE.openEditor(Ui.page(), file, "org.eclipse.ui.DefaultTextEditor");

		chooseViewManualPage(0, 9);
		ManView view = (ManView) Ui.page().findView(Ui.VIEW_ID);
		assertNotNull("the Manual Viewer opens", view);
		Ui.showPage(view, "printf1.html");
		Man printf = ManView.manualTable.get("printf");
		// Pages lists each section followed by "*", here 1 and 3, which matches the two child rows
		// checked below.
		assertEquals("1*3*", printf.getPages());
		TreeItem item = ManView.treeviewer.getTree().getItem(printf.getIndex2());
		assertEquals("printf", item.getText());
		// The row is expanded and the viewer refreshed before its children are counted from the
		// widget.
		item.setExpanded(true);
		ManView.treeviewer.refresh();
		assertEquals(2, item.getItemCount());
		assertEquals("printf section 1", item.getItem(0).getText());
		assertEquals("printf section 3", item.getItem(1).getText());

		Ui.Dialogs dialogs = new Ui.Dialogs();
		chooseViewManualPage(10, 10);
		assertEquals("No manual entry for nosuchpage", dialogs.stop());
		// A miss is still stored in manualTable, with getExist false.
		Man missing = ManView.manualTable.get("nosuchpage");
		assertTrue(!missing.getExist());

		dialogs = new Ui.Dialogs();
		chooseViewManualPage(10, 10);
		assertEquals("No manual entry for nosuchpage", dialogs.stop());
		// The same object shows that the stored miss is reused instead of being looked up and
		// replaced.
		assertSame("man is not run again for a known miss", missing, ManView.manualTable.get("nosuchpage"));
		assertTrue(view.getUrl().endsWith("/printf1.html"));
		Ui.page().closeEditor(editor, false);
	}

	/** Selects a range in the editor, opens its context menu and chooses "View manual page". */
	private void chooseViewManualPage(int offset, int length)
	{
		// The editor is activated before its text widget's menu is used. Sending Show fills the
		// context menu with its items, and Hide is sent after the search.
		Ui.page().activate(editor);
		editor.selectAndReveal(offset, length);
		Menu menu = ((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem viewManualPage = null;
		for (MenuItem item : menu.getItems())
			if (item.getText().equals("View manual page"))
				viewManualPage = item;
		menu.notifyListeners(SWT.Hide, new Event());
		assertNotNull("the context menu holds View manual page", viewManualPage);
		viewManualPage.notifyListeners(SWT.Selection, new Event());
		// The short spin lets the action's events and its dialog run before the caller checks the
		// results.
		Ui.spin(200);
	}

	@Test
	public void sanatizeStripsMarksAtBothEndsKeepsInnerOnesAndRemovesSpaces()
	{
		// These cases strip punctuation at both ends, keep an inner dot, remove spaces and leave
		// empty input empty.
		assertEquals("printf", OpenManviewer.sanatize("printf();"));
		assertEquals("ls", OpenManviewer.sanatize("¿(ls),¡"));
		assertEquals("a.b", OpenManviewer.sanatize("a.b"));
		assertEquals("manpage", OpenManviewer.sanatize(" man page "));
		assertEquals("", OpenManviewer.sanatize(""));
	}
}
