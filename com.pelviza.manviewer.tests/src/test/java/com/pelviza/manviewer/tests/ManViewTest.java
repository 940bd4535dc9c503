/*
 * Tests the Manual Viewer view by sending SWT events straight to the widgets it keeps in static
 * fields of ManView, then asserting on the tree, the search box, the toolbar and the browser's
 * URL. Each test first calls Ui.freshSession, because those static fields carry over from any
 * earlier view. After each step that loads a page, Ui.showPage waits until the browser has
 * finished loading it. Any test that expects an error message starts a Ui.Dialogs first, so the
 * modal dialog is closed and its text is kept.
 */
package com.pelviza.manviewer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

import com.pelviza.manviewer.core.Man;
import com.pelviza.manviewer.core.Section;
import com.pelviza.manviewer.ui.views.ManView;

/** The Manual Viewer. */
public class ManViewTest
{
	/**
	 * The tree comes through ManView's static treeviewer, so it is the tree of whichever ManView
	 * was created last.
	 */
	private static Tree tree()
	{
		return ManView.treeviewer.getTree();
	}

	private static void press(Widget widget)
	{
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Sets the text and then sends a KeyDown event with SWT.CR, the event a typed Return produces,
	 * while go below presses the Go button instead.
	 */
	private static void enter(String text)
	{
		ManView.textSearch.setText(text);
		Event event = new Event();
		event.keyCode = SWT.CR;
		ManView.textSearch.notifyListeners(SWT.KeyDown, event);
	}

	private static void go(String text)
	{
		ManView.textSearch.setText(text);
		press(ManView.go);
	}

	/**
	 * Selecting an item in code fires no selection event in SWT, so press sends the event that the
	 * view listens for.
	 */
	private static void click(TreeItem item)
	{
		tree().setSelection(item);
		press(tree());
	}

	/**
	 * The Man found in manualTable gives its top-level row through getIndex2, so this holds only
	 * while the tree order matches the stored index.
	 */
	private static TreeItem manualItem(String name)
	{
		return tree().getItem(ManView.manualTable.get(name).getIndex2());
	}

	/**
	 * The element is a Section for a section row and a Man for a manual row such as Welcome.
	 */
	private static Object selected()
	{
		return ((IStructuredSelection) ManView.treeviewer.getSelection()).getFirstElement();
	}

	@Test
	public void opensOnTheWelcomePage() throws Exception
	{
		ManView view = Ui.freshSession();
		assertEquals(1, tree().getItemCount());
		assertEquals("Welcome", tree().getItem(0).getText());
		assertTrue(Ui.texts(ManView.textSearch.getParent()).contains("Search manual:"));
		assertFalse(ManView.back.getEnabled());
		assertFalse(ManView.forward.getEnabled());
		assertTrue(view.getUrl().endsWith("/welcome.html"));
	}

	@Test
	public void searchShowsThePageAndAddsItToTheTreeAndTheDropDown() throws Exception
	{
		ManView view = Ui.freshSession();
		// After a search the test expects the new manual as tree row 1 below Welcome, the word
		// first in the drop-down and the field cleared.
		enter("ls");
		Ui.showPage(view, "ls1.html");
		assertEquals("ls", tree().getItem(1).getText());
		assertEquals("ls", ManView.textSearch.getItem(0));
		assertEquals("", ManView.textSearch.getText());

		go("printf");
		Ui.showPage(view, "printf1.html");
		assertEquals("printf", tree().getItem(2).getText());
		assertEquals("printf", ManView.textSearch.getItem(0));

		// Without Dialogs running, the modal "No manual entry" message would block the test until
		// someone closed it by hand.
		Ui.Dialogs dialogs = new Ui.Dialogs();
		enter("nosuchpage");
		Ui.spin(300);
		// These counts are taken after the miss; the following empty Return and empty Go must
		// change neither of them. dialogs.stop joins all messages with "|", so a single message
		// also shows that empty input opens no dialog.
		int history = ManView.actualIndex;
		int items = ManView.textSearch.getItemCount();
		enter("");
		press(ManView.go);
		Ui.spin(300);
		assertEquals("No manual entry for nosuchpage", dialogs.stop());
		assertEquals(history, ManView.actualIndex);
		assertEquals(items, ManView.textSearch.getItemCount());
		// Three rows: Welcome, ls and printf; the miss added no row.
		assertEquals(3, tree().getItemCount());
		assertTrue(view.getUrl().endsWith("/printf1.html"));
	}

	@Test
	public void historyTreeShowsPagesTogglesManualsAndFollowsTheBrowser() throws Exception
	{
		ManView view = Ui.freshSession();
		go("printf");
		Ui.showPage(view, "printf1.html");
		TreeItem printf = manualItem("printf");
		assertTrue(printf.getExpanded());
		assertTrue(((Section) selected()).getUrl().endsWith("/printf1.html"));

		// Child 1 is the second section of printf, so the browser is expected to show
		// printf3.html.
		click(printf.getItem(1));
		Ui.showPage(view, "printf3.html");

		// Clicking a manual row twice toggles its expansion, first closing it and then opening it
		// again.
		click(printf);
		assertFalse(printf.getExpanded());
		click(printf);
		assertTrue(printf.getExpanded());

		click(tree().getItem(0));
		Ui.showPage(view, "welcome.html");
		assertEquals("Welcome", ((Man) selected()).getName2());

		// Back returns to printf3, and the tree selection is expected to follow the browser there.
		press(ManView.back);
		Ui.showPage(view, "printf3.html");
		assertTrue(((Section) selected()).getUrl().endsWith("/printf3.html"));

		// The same Image object after refresh shows that the icon is reused, and hiding the view
		// is expected to dispose it.
		Image icon = printf.getImage();
		ManView.treeviewer.refresh();
		assertSame(icon, printf.getImage());
		Ui.page().hideView(view);
		assertTrue(icon.isDisposed());
	}

	@Test
	public void toolbarExpandsCollapsesClearsAndNavigates() throws Exception
	{
		ManView view = Ui.freshSession();
		enter("ls");
		Ui.showPage(view, "ls1.html");
		enter("printf");
		Ui.showPage(view, "printf1.html");

		press(ManView.collapse);
		assertFalse(manualItem("ls").getExpanded() || manualItem("printf").getExpanded());
		press(ManView.expand);
		assertTrue(manualItem("ls").getExpanded() && manualItem("printf").getExpanded());
		Ui.spin(300);

		// The history is Welcome, ls1, printf1, so two Backs reach Welcome with Back disabled, and
		// two Forwards return to printf1 with Forward disabled.
		press(ManView.back);
		Ui.showPage(view, "ls1.html");
		assertTrue(ManView.forward.getEnabled());
		press(ManView.back);
		Ui.showPage(view, "welcome.html");
		assertFalse(ManView.back.getEnabled());
		press(ManView.forward);
		Ui.showPage(view, "ls1.html");
		press(ManView.forward);
		Ui.showPage(view, "printf1.html");
		assertFalse(ManView.forward.getEnabled());
		assertTrue(ManView.back.getEnabled());

		Browser browser = Ui.browser();
		// A reload drops all window globals, so the marker turning "undefined" proves the page
		// really loaded again.
		browser.execute("window.marker = 1;");
		press(ManView.refresh);
		Ui.spinUntil("the reload", () -> "undefined".equals(browser.evaluate("return typeof window.marker;")));
		assertTrue(view.getUrl().endsWith("/printf1.html"));

		press(ManView.stop);
		assertFalse(ManView.stop.getEnabled());

		// Home adds Welcome as a new history entry, so Back stays enabled.
		press(ManView.home);
		Ui.showPage(view, "welcome.html");
		assertTrue(ManView.back.getEnabled());

		// After Clear only Welcome is left, so the next search lands at row 1 again.
		press(ManView.clear);
		assertEquals(1, tree().getItemCount());
		assertEquals("Welcome", tree().getItem(0).getText());
		enter("printf");
		Ui.showPage(view, "printf1.html");
		assertEquals(2, tree().getItemCount());
		assertEquals("printf", tree().getItem(1).getText());
	}

	@Test
	public void referenceLinksShowThePageOfThatSection() throws Exception
	{
		ManView view = Ui.freshSession();
		Browser browser = Ui.browser();
		enter("printf");
		Ui.showPage(view, "printf1.html");
		// Clicking a reference link inside the man page is expected to load that section and
		// select its tree row.
		browser.execute("document.querySelector('a[href*=\"printf(3)\"]').click();");
		Ui.showPage(view, "printf3.html");
		assertTrue(((Section) selected()).getUrl().endsWith("/printf3.html"));

		browser.execute("document.querySelector('a[href*=\"locale(5)\"]').click();");
		Ui.showPage(view, "locale5.html");

		Ui.Dialogs dialogs = new Ui.Dialogs();
		// The page is sent to the loading page with a reference to locale section 2. The expected
		// message and the later Back to printf3 show that the miss kept locale5 and added no
		// history entry.
		browser.execute("location.href = 'loading.html?%22locale(2)';");
		Ui.spinUntil("the message", () -> !dialogs.messages.isEmpty());
		assertEquals("No manual entry for locale in section 2", dialogs.stop());
		Ui.showPage(view, "locale5.html");
		press(ManView.back);
		Ui.showPage(view, "printf3.html");
	}

	@Test
	public void copyTextIsDisabledWithoutStatusText() throws Exception
	{
		ManView view = Ui.freshSession();
		Browser browser = Ui.browser();
		// The page script's getSel function is expected on the welcome page and on each man page.
		assertEquals("function", browser.evaluate("return typeof getSel;"));
		enter("ls");
		Ui.showPage(view, "ls1.html");
		assertEquals("function", browser.evaluate("return typeof getSel;"));

		Menu menu = browser.getMenu();
		assertEquals("Copy text", menu.getItem(0).getText());
		// Show is sent with nothing selected in the page, so Copy text should be disabled; Hide
		// closes the pair of events.
		menu.notifyListeners(SWT.Show, new Event());
		assertFalse(menu.getItem(0).getEnabled());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	@Test
	public void showsAnErrorInsteadOfABrowserThatCannotBeCreated() throws Exception
	{
		// The open view is hidden first, so that showView builds a new one while the flag below is
		// false.
		Ui.page().hideView(Ui.openFreshView());
		// Setting WebKitGTK's static LibraryLoaded to false makes creating the Browser fail; the
		// finally block sets it back so later tests get a browser.
		Field loaded = Class.forName("org.eclipse.swt.internal.webkit.WebKitGTK", true, Browser.class.getClassLoader()).getField("LibraryLoaded");
		Ui.Dialogs dialogs = new Ui.Dialogs();
		// The shell count, checked again after the error, shows that the failed view left no extra
		// shell open.
		int shells = Ui.display().getShells().length;
		ManView view;
		loaded.setBoolean(null, false);
		try
		{
			view = (ManView) Ui.page().showView(Ui.VIEW_ID);
		}
		finally
		{
			loaded.setBoolean(null, true);
		}
		assertEquals("There was an error creating the Manual Page Browser, make sure you have the correct version of Mozilla and libstdc++ installed.", dialogs.stop());
		assertEquals(shells, Ui.display().getShells().length);
		assertTrue(Ui.texts(tree().getParent()).contains("Error, the manual page browser couldn't be initialized"));
		// A view without a browser is expected to report an empty URL.
		assertEquals("", view.getUrl());
		Ui.page().hideView(view);
	}
}
