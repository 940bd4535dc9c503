package com.pelviza.manviewer;

import com.pelviza.manviewer.core.HtmlFiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ManviewerPlugin extends AbstractUIPlugin implements IStartup
{

	//The shared instance.
	public static ManviewerPlugin plugin;

	//Resources Directory
	public static String RESOURCES_DIR;

	/* File names */
	public final static String LOADING_FILE = "loading.html";
	public final static String WELCOME_FILE = "welcome.html";

	public final static String PLUGIN_ID = "com.pelviza.manviewer";
	/**
	 * Copy buffer of 10 * 1024 = 10240 bytes.
	 */
	private static int BUFFER_SIZE = 10*1024;

	/**
	 * Compute the plugin resources's directorie initial value.
	 */
	static
	{
		// Runs once, when the class loads. RESOURCES_DIR stays null if the bundle has no
		// "resources" entry or the lookup throws. The chmod command in start would then name
		// "null/man2html".
		Bundle bundle = Platform.getBundle(PLUGIN_ID);

		try
		{
			RESOURCES_DIR = getFileDirPath(bundle, "resources");
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * The constructor.
	 */
	public ManviewerPlugin()
	{
		/* Save this object as the plugin singleton */
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception 
	{	
		super.start(context);

		/* Check and change the permission of the man2html Perl module */
		try
		{
			/* Check and change the permission of the man2html Perl module */
			Process p = Runtime.getRuntime().exec(new String[] {"chmod", "755", RESOURCES_DIR + "/man2html"});

			// Waits for chmod to finish, so its exit status is known before start returns.
			try
			{
				int errno = p.waitFor();

				if (errno != 0)
				{
					//open an error dialog to show that the permission couldn't be changed
					getDefault().getWorkbench().getDisplay().syncExec(new Runnable() 
					{
						// syncExec runs the dialog on the UI thread and blocks until the dialog is
						// closed.
						public void run() 
						{
							MessageDialog.openError(new Shell(), "Error","Error, cannot change the permission of the man2html script, manviewer plugin may not work correctly.");
						}
					});
				}
			}
			catch (InterruptedException e)
			{
				//open an error dialog to show that an exception occurred
				getDefault().getWorkbench().getDisplay().syncExec(new Runnable() 
				{
					public void run() 
					{
						MessageDialog.openError(new Shell(), "Error","Error: Process to change the permission of the man2html script interrumped, manviewer plugin may not work correctly.");
					}
				});
			}
		}
		catch (IOException e)
		{
			//open an error dialog to show that an exception occurred
			getDefault().getWorkbench().getDisplay().syncExec(new Runnable() 
			{
				public void run() 
				{
					MessageDialog.openError(new Shell(), "Error","Error: Cannot create process to change the permission of the man2html script, manviewer plugin may not work correctly.");
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception 
	{
		//remove the html temporal files once the user finishes the plug-in
		HtmlFiles.removeHtmlFiles();

		// Cleared only after removeHtmlFiles, because its error dialog reaches the workbench
		// through getDefault().
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ManviewerPlugin getDefault()
	{
		// Null before the plugin is constructed and again after stop.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) 
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}


	/**
	 * Get the file directory path within a Bundle
	 * 
	 * @param bundle The Bundle object
	 * @param filePath The file path that should be specified from the Bundle root.
	 * @return the path of a bundle file.
	 * @throws IOException
	 */
	public static String getFileDirPath(Bundle bundle, String filePath) throws IOException
	{
		Path path = new Path(filePath);
		URL url = Platform.find(bundle, path);

		// Platform.find gives null when the path is not in the bundle, so callers must handle a
		// null result.
		if (url == null)
			return null;

		// Turns the bundle URL into a file URL, so the path can be handed to external commands.
		URL localUrl = Platform.asLocalURL(url);
		return localUrl.getFile();
	}

	/**
	 * Copies the content of the source file to the 
	 * content of the destination file.
	 *
	 * @param source the file to be copied.
	 * @param destination the file where to copy.  
	 */
	public void copyFile(File source, String destination)
	{
		/* Input and output streams */
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		/* Creating the destination file */
		File dest = new File(destination);

		try
		{
			/* Open the input and output streams */
			in = new BufferedInputStream(new FileInputStream(source));
			// Creates or truncates the destination. If the copy fails partway, the file is left
			// partly written, and the error is only printed, not thrown.
			out = new BufferedOutputStream(new FileOutputStream(dest));
			
			/* Create the buffer */
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			
			/* Copy the content: a single byte, then a buffer-full */
			while ((n = in.read()) != -1)
			{
				// Each pass writes the byte from read(), then up to BUFFER_SIZE more. A -1 from
				// the single-byte read ends the loop.
				out.write(n);

				int bytes = in.read(buffer);

				// The single byte is already written at this point, so reaching end of stream here
				// loses nothing.
				if (bytes < 0)
					break;

				out.write(buffer, 0, bytes);
			}

			/* Flush the output stream */
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each stream is closed in its own try, so a failed close of the input still closes
			// the output.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Called by the workbench on early startup.
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup()
	{
		// Save this object as the plugin singleton
		plugin = this;
	}
}
