/*
 * Tests the plug-in's bundle lifecycle: stopping it deletes the html pages made in its state
 * folder except the welcome and loading files, and starting it makes the man2html script in
 * RESOURCES_DIR executable. RESOURCES_DIR is a mutable static, so the tests swap it and restore it
 * in finally blocks so later tests see the real folder.
 */
package com.pelviza.manviewer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.pelviza.manviewer.ManviewerPlugin;

/** The plug-in's start and stop. */
public class ManviewerPluginTest
{
	private final Bundle bundle = Platform.getBundle(ManviewerPlugin.PLUGIN_ID);

	@Test
	public void startMakesMan2htmlExecutableAndStopRemovesTheMadePages() throws Exception
	{
		assertNotNull(ManviewerPlugin.RESOURCES_DIR);
		File script = new File(ManviewerPlugin.RESOURCES_DIR, "man2html");
		// Generated pages live in the ".html" folder under the plug-in's state location.
		File pages = ManviewerPlugin.getDefault().getStateLocation().append(".html").toFile();
		pages.mkdirs();
		File page = new File(pages, "ls1.html");
		page.createNewFile();
		// The welcome and loading files are copied in when absent, so the test can check that stop
		// keeps them.
		for (String kept : new String[] {ManviewerPlugin.WELCOME_FILE, ManviewerPlugin.LOADING_FILE})
			if (!new File(pages, kept).exists())
				Files.copy(new File(ManviewerPlugin.RESOURCES_DIR, kept).toPath(), new File(pages, kept).toPath());
		// The execute bits are removed, so only start can have set OWNER_EXECUTE again.
		Files.setPosixFilePermissions(script.toPath(), PosixFilePermissions.fromString("rw-r--r--"));

		bundle.stop();
		assertFalse(page.exists());
		assertTrue(new File(pages, ManviewerPlugin.WELCOME_FILE).exists());
		assertTrue(new File(pages, ManviewerPlugin.LOADING_FILE).exists());

		bundle.start();
		assertTrue(Files.getPosixFilePermissions(script.toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
	}

	@Test
	public void startMakesMan2htmlExecutableUnderAFolderWhoseNameHasASpace() throws Exception
	{
		String resources = ManviewerPlugin.RESOURCES_DIR;
		// The temporary folder name holds a space, to check that start handles such a path. The
		// script is created without execute permission.
		File script = new File(Files.createTempDirectory("manviewer resources").toFile(), "man2html");
		Files.createFile(script.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-r--r--")));
		Ui.Dialogs dialogs = new Ui.Dialogs();
		try
		{
			ManviewerPlugin.RESOURCES_DIR = script.getParent();
			bundle.stop();
			bundle.start();
		}
		finally
		{
			ManviewerPlugin.RESOURCES_DIR = resources;
		}
		// An empty result means no dialog opened during stop and start.
		assertEquals("", dialogs.stop());
		assertTrue(Files.getPosixFilePermissions(script.toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
	}

	@Test
	public void startShowsAnErrorWhenMan2htmlCannotBeMadeExecutable() throws Exception
	{
		String resources = ManviewerPlugin.RESOURCES_DIR;
		Ui.Dialogs dialogs = new Ui.Dialogs();
		try
		{
			// The script cannot exist under this path, so start is expected to show exactly one
			// permission error.
			ManviewerPlugin.RESOURCES_DIR = "/nonexistent";
			bundle.stop();
			bundle.start();
		}
		finally
		{
			ManviewerPlugin.RESOURCES_DIR = resources;
		}
		assertEquals("Error, cannot change the permission of the man2html script, manviewer plugin may not work correctly.", dialogs.stop());
	}
}
