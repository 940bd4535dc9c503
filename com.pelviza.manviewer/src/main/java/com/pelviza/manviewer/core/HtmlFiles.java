package com.pelviza.manviewer.core;

import com.pelviza.manviewer.ManviewerPlugin;
import com.pelviza.manviewer.ui.views.ManView;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class HtmlFiles
{

	/**
	 * Evaluated when this class first loads, so the plugin instance must already exist. If
	 * getDefault() returns null here, class initialization fails.
	 */
	private static IPath path = ManviewerPlugin.getDefault().getStateLocation().append(".html");
	/**
	 * Result of the last createHtmlPage: 0 when found, 1 when a command failed, 2 when no section
	 * had an entry.
	 */
	private static int errornumber = 0;

	/**
	Function called when a new entry is given by the user with the intention of viewing the man page.
	<p>
	CreateHtmlPage() will try to "man" the specific manual entry through all possible sections, transforms it into html format, and save it in temporal directory.
	<p>
	If the error output of "man" reports no entry for a section, the temporal html file of that section is deleted. If no section produced a page,
	an information dialog is shown that says "No manual entry for <name of the manual>".
	*/
	public static int createHtmlPage(final String manuel)
	{
		/* Clear the error code */
		errornumber = 0;
		
		/* Display a busy indicator while generating the HTML page */
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{
			// showWhile runs this synchronously, so errornumber is settled before createHtmlPage
			// returns it.
			public void run()
			{		
				boolean error = false;
				boolean manNotFound = false;
				boolean anyPageGenerated = false;
				String numPages = "";

				// Tries man sections 1 through 9.
				for (int i = 1; i < 10; i++)
				{
					try
					{
						/* HTML page folder */
						File dir = new File(path.toString());

						/* Create the HTML page folder if it does not exist */
						if (!dir.exists())
							dir.mkdirs();

						/* The HTML page must be written inside the HTML page folder */
						File pageFile = new File(path.toString() + "/" + manuel + i + ".html");

						// The canonical-path check stops a name holding "../" or a separator from
						// writing outside the folder. Such a section is skipped silently.
						if (!isInsideDir(dir, pageFile))
							continue;
						
						/* Build the command to execute; the values are passed as positional parameters, not parsed by the shell */
						String cmd[] = new String[]{"sh", "-c", "man \"$1\" \"$2\" | \"$3\"/man2html -title \"Man page of $2 section $1\" > \"$4\"", "sh", String.valueOf(i), String.valueOf(manuel), String.valueOf(ManviewerPlugin.RESOURCES_DIR), path.toString() + "/" + manuel + i + ".html"};
						
						/* Execute manpages */
						Process proc1 = Runtime.getRuntime().exec(cmd);
						
						/* Launch error stream handler thread */
						execOuts outputError = new execOuts(proc1.getErrorStream(),"ERROR","entry");
						// Started before waitFor, so the error stream is read while man runs.
						outputError.start();

						try
						{
							// In sh a pipeline's status is that of its last command, man2html. A
							// missing entry therefore usually still exits 0 and is detected from
							// the error stream instead.
							int exitVal = proc1.waitFor();
							// The reader may still be reading man's error stream; its error flag is
							// final only once it has ended.
							outputError.join();
							proc1.getInputStream().close();
							proc1.getOutputStream().close();
							proc1.getErrorStream().close();

							if (exitVal != 0)
								error = true;
							else
							{
								manNotFound = outputError.error;

								if (manNotFound == false)
								{
									//the manual entry has been found
									anyPageGenerated = true;
									// Found sections accumulate as "n*". For example, sections 1
									// and 3 give "1*3*".
									numPages = numPages.concat(i + "*");
								}
								else
								{
									//Deletes temporal files
									File del = new File(path.toString() + "/" + manuel + i + ".html");

									// The shell redirect creates the file even when man prints
									// nothing, so it has to be removed.
									if (del.exists())
									{
										boolean success = del.delete();

										if (!success)
											System.out.println("Couldn't delete temp page " + path.toString() + "/" + manuel + i + ".html");
									}
								}
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				/* Register the man page and its sections */
				if (!error && anyPageGenerated)
				{
					// Any failed command blocks registration, even if other sections produced
					// pages.
					final Man temp;
					StringTokenizer st;
					int numtokens;

					errornumber = 0;
					/* there is a manual entry for it, Create a new Man */
					temp = new Man(manuel, true);
					temp.setPages(numPages);
					temp.setIndex2(ManView.manualindex);
					ManView.manualindex = ManView.manualindex + 1;

					/* Create sections */
					st = new StringTokenizer(numPages, "*");
					// The trailing "*" yields no empty token, so "1*3*" counts 2.
					numtokens = st.countTokens();

					for (int i = 0; i < numtokens; i++)
					{
						String number = st.nextToken();
						Section sect = new Section(manuel + " section " + number, path.toString() + "/" + manuel + number + ".html", temp);
						// The index is the position among found sections, not the section number.
						// "1*3*" gives 0 and 1.
						sect.setIndex(i);
						temp.addSection(sect);
					}

					/* Mark the man page as added to tree */
					temp.setInTree(true);
					// Replaces any earlier entry with the same name.
					ManView.manualTable.put(manuel,temp);
					ManView.invisibleRoot.addSection(temp);
				}
				else
				{
					if (error)
					{
						//error report
						MessageDialog.openError(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Error: Either Perl is not installed in your system or it is not in /user/bin/perl.");
						errornumber = 1;
					}
					else
					{
						//open an Information dialog to show that the manual entry couldn't be found
						MessageDialog.openInformation(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Information", "No manual entry for " + manuel);
						errornumber = 2;
						//if no manual entry for this man page, add it on the table
						Man temp = new Man(manuel, false);
						ManView.manualTable.put(manuel, temp);
					}
				}
			}
		});

		return errornumber;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// The trailing separator stops a sibling such as ".html2" from matching by prefix.
		// Canonical paths resolve ".." and symbolic links.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * The function removeHtmlFiles() will be called only once, at the end of the plug-in execution, before closing it.
	 * RemoveHtmlFile() will then delete all the temporal files created while using the plug-in.
	 */
	public static void removeHtmlFiles()
	{
		File dir = new File(path.toString());
		// listFiles gives null when the folder does not exist or is not a directory.
		File[] children = dir.listFiles();

		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				// endsWith tests the whole path, so any file whose name ends in loading.html or
				// welcome.html is kept.
				if (!(children[i].toString().endsWith(ManviewerPlugin.LOADING_FILE) || children[i].toString().endsWith(ManviewerPlugin.WELCOME_FILE)))
				{
					boolean success = children[i].delete();

					if (!success)
						MessageDialog.openError(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Error: Couldn't delete temp file " + children[i].toString());
				}
			}
		}
	}
}
