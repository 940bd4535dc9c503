package com.pelviza.manviewer.tests;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.pelviza.manviewer.ui.views.ManView;

/** Drives the workbench's event loop and answers the modal dialogs that the code under test opens. */
class Ui
{
	static final String VIEW_ID = "com.pelviza.manviewer.ui.views.ManView";

	static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the event loop until the condition holds; fails after 20 seconds. */
	static void spinUntil(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " (shown: " + browser().getUrl() + ", stop " + ManView.stop.getEnabled() + ")");
			if (!display().readAndDispatch())
				sleep(10);
		}
	}

	/** Runs the event loop for a while, for what should not happen. */
	static void spin(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display().readAndDispatch())
				sleep(10);
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Opens the Manual Viewer anew and waits for its welcome page. */
	static ManView openFreshView() throws Exception
	{
		ManView old = (ManView) page().findView(VIEW_ID);
		if (old != null)
			page().hideView(old);
		ManView view = (ManView) page().showView(VIEW_ID);
		showPage(view, "welcome.html");
		return view;
	}

	/**
	 * Opens the Manual Viewer anew on an empty history, as a new session would: the tree holds only
	 * Welcome and no manual page is known yet.
	 */
	static ManView freshSession() throws Exception
	{
		ManView view = openFreshView();
		ManView.clear.notifyListeners(SWT.Selection, new Event());
		ManView.manualTable.keySet().retainAll(Collections.singleton("welcome"));
		return view;
	}

	static Browser browser()
	{
		for (Control child : ManView.treeviewer.getTree().getParent().getChildren())
			if (child instanceof Browser)
				return (Browser) child;
		return null;
	}

	/**
	 * Waits until the browser has loaded the page of that file name and the view's
	 * LocationListener has handled it (its "changed" disables Stop again), then lets the tree's
	 * pending events pass, as the time between a user's clicks would.
	 */
	static void showPage(ManView view, String file)
	{
		spinUntil(file, () -> view.getUrl().endsWith("/" + file) && !ManView.stop.getEnabled() && "complete".equals(browser().evaluate("return location.href.endsWith('/" + file + "') ? document.readyState : '';")));
		spin(300);
	}

	static String texts(Composite composite)
	{
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren())
		{
			if (child instanceof Label)
				text.append(((Label) child).getText()).append('\n');
			else if (child instanceof Composite)
				text.append(texts((Composite) child));
		}
		return text.toString();
	}

	/**
	 * Closes every JFace message dialog and SWT message box that opens while it runs, and keeps
	 * their messages.
	 */
	static class Dialogs implements Runnable
	{
		final List<String> messages = new ArrayList<String>();
		private boolean stopped = false;

		Dialogs()
		{
			display().timerExec(50, this);
		}

		public void run()
		{
			if (stopped)
				return;
			for (Shell shell : display().getShells())
			{
				if (shell.getData() instanceof MessageDialog)
				{
					messages.add(texts(shell).trim());
					((MessageDialog) shell.getData()).close();
				}
			}
			try
			{
				Method getModal = Display.class.getDeclaredMethod("getModalDialog");
				getModal.setAccessible(true);
				Object modal = getModal.invoke(display());
				if (modal instanceof MessageBox)
				{
					messages.add(((MessageBox) modal).getMessage());
					// The GTK 3 message box waits in gtk_dialog_run until the dialog emits "response".
					Field handle = MessageBox.class.getDeclaredField("handle");
					handle.setAccessible(true);
					Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS", true, Display.class.getClassLoader());
					os.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class).invoke(null, handle.getLong(modal), os.getField("response").get(null), -5L);
				}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
			display().timerExec(50, this);
		}

		String stop()
		{
			stopped = true;
			return String.join("|", messages);
		}
	}
}
