package com.pelviza.manviewer.ui.views;

import com.pelviza.manviewer.ManviewerPlugin;
import com.pelviza.manviewer.core.HtmlFiles;
import com.pelviza.manviewer.core.Man;
import com.pelviza.manviewer.core.Section;
import com.pelviza.manviewer.ui.ManContentProvider;
import com.pelviza.manviewer.ui.ManLabelProvider;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The ManView class implements the Manual Viewer.
 * It contains the main GUI of the Eclipse plug-in with the Browser Composite and
 * the History tree.
 */
public class ManView extends ViewPart {

	/** Continu is set to false if the Mozilla libraries were not loaded correctly*/
	boolean continu = true;

	/** Root of the History tree */
	public static Man invisibleRoot = new Man("");
	/** TreeViewer of the History tree */
	public static TreeViewer treeviewer;
	/** Browser Composite */
	private static Browser browser;
	/** Variable to keep last visited urls */
	static String[] urls;
	/** Variable to keep last visited titles */
	static String[] titles;
	/** Index of the INTERNAL URL to manage the navigation */
	static int index;
	/** Display that it's being used */
	static Display display;
	/** Shell that it's being used */
	static Shell shell;
	static boolean browserFocus = false;
	/** Keep the last visited manual entry */
	private static String manreference = null;
	/** Store the last text status of the Mozilla browser */
	private static String lastStatusText = "";

	/** Create the table path since it is used if the user wants to search a manual page*/
	private static IPath path = ManviewerPlugin.getDefault().getStateLocation().append(".html"); 

	/**
	 * Fixed history capacity: actualIndex must stay below 9999, or the next push throws
	 * ArrayIndexOutOfBoundsException. Slot 0 always holds the welcome page, which Home relies on.
	 */
	static public String[] manuals = new String[9999];
	static public int actualIndex = 0;
	static public int manNumbers = 0;
	
	/**
	 * History lives in manuals[0..manNumbers-1], with actualIndex marking the current page. A new
	 * page goes right after the current one and drops any forward entries. For example, at index 2
	 * of 5 entries, the new URL lands at index 3 and manNumbers becomes 4, so forward is disabled.
	 */
	public void setUrl(String url){
		 if (continu) {
			browser.setUrl(url);
			actualIndex++;
			manuals[actualIndex] = url;
			manNumbers = actualIndex + 1;
			back.setEnabled(true);
			forward.setEnabled(false);
		 }
	}

	/** Combo with the search text */
	public static Combo textSearch;
	/** Ok Button to go to a manpage */
	static public ToolItem go, clear, collapse, expand, stop, refresh;
	static public ToolItem back, forward, home;
	static public Hashtable<String, Man> manualTable = new Hashtable<String, Man>();

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 * PartControl method that is called to create the user interface components.
	 */
	public void createPartControl(Composite parent) {
		// Mouse listener to check the selected text in the browser
		parent.addMouseListener(new MouseAdapter() {
            // Runs the page's getSel() script after each mouse release so the status text, and
            // with it lastStatusText, follows the current selection.
            public void mouseUp(MouseEvent e) {
        		browser.execute("getSel();");
        		super.mouseUp(e);
            }
		});
		
		Composite global = new Composite(parent,SWT.FLAT);
		SashForm comp;

		GridData data = new GridData (GridData.FILL_BOTH);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		global.setLayoutData(data);
		global.setLayout(gridLayout);

		// Create the toolbar and the location bar
		Composite toolbarComp= new Composite(global,SWT.NONE);
		toolbarComp.setLayout(new ToolbarLayout());
		toolbarComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		createToolbar(toolbarComp);
		createLocationBar(toolbarComp);

		comp = new SashForm(global, SWT.HORIZONTAL);
		data = new GridData (GridData.FILL_BOTH);
		comp.setLayoutData(data);

		// Create TreeViewer
		treeviewer = new TreeViewer(comp);
		
		treeviewer.getTree().setLayoutData(new GridData (SWT.LEFT, SWT.FILL, false, true, 1, 1));

		treeviewer.setContentProvider(new ManContentProvider());
		treeviewer.setLabelProvider(new ManLabelProvider());
		treeviewer.setInput(getInitialInput());
		
		treeviewer.getTree().addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if ((continu)&&(treeviewer.getTree().getSelection().length!=0)){
					ISelection selection = treeviewer.getSelection();
					Object obj = ((IStructuredSelection)selection).getFirstElement();
					if (obj instanceof Man) {
						Man tmp = (Man) obj;
						if (tmp.getName2().equals("Welcome")) {
							if (!browser.getUrl().equals("file://" + tmp.getUrl2())) {
								setUrl(tmp.getUrl2());
							}
						}else{
							// Check if it is expanded or collapsed
							if (treeviewer.getTree().getItem(tmp.getIndex2()).getExpanded()) {
								treeviewer.getTree().getSelection()[0].setExpanded(false);
								treeviewer.refresh();
							}else{
								treeviewer.getTree().getSelection()[0].setExpanded(true);
								treeviewer.refresh();
							}
						}
					}else if (obj instanceof Section) {
						Section temp = (Section) obj;
						if (!browser.getUrl().equals("file://" + temp.getUrl())){
							setUrl(temp.getUrl());
						}
					}
				}
			}
		});

		// create Browser and its layout
		try {
			browser = new Browser(comp, SWT.BORDER | SWT.FILL);
			data =  new GridData(GridData.FILL_BOTH); 
			browser.setBounds(0, 0, 620, 450);
			browser.setLayoutData(data);
			browser.setEnabled(true);
			browser.setCapture(true);
		} catch (SWTError e) {
			MessageBox messageBox = new MessageBox (parent.getShell (), SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage ("There was an error creating the Manual Page Browser, make sure you have the correct version of Mozilla and libstdc++ installed.");
			messageBox.setText ("Error Creating Manual Page Browser");
			messageBox.open ();
			
			// Put a label telling the user the error
			continu = false;
			Composite errorComp;
			errorComp = new Composite(comp,SWT.BORDER);
			errorComp.setLayout(new GridLayout(2,false));
			data =  new GridData(GridData.FILL_BOTH);
			errorComp.setLayoutData(data);
			Label error = new Label(errorComp,SWT.NONE);
			error.setImage(ManviewerPlugin.getImageDescriptor("icons/stop.png").createImage());
			error.addDisposeListener(disposeImages);
			data = new GridData(SWT.FILL,SWT.TOP,false,false,1,2);
			error.setLayoutData(data);
			Label errorText = new Label(errorComp, SWT.WRAP);
			errorText.setText("Error, the manual page browser couldn't be initialized, make sure you have the correct version of Mozilla and libstdc++ installed.");
			data = new GridData(SWT.FILL,SWT.FILL,true,true,1,2);
			errorText.setLayoutData(data);
		}

		// relative widths of text viewer and tree viewer
		comp.setWeights(new int[] {1, 3});

		if (continu) {
			// Location Listener
			LocationListener locationListener;
			locationListener = new LocationListener() {
				public void changed(LocationEvent event) {
					Browser browser = (Browser) event.widget;
					stop.setEnabled(false);

					// Check if it is the initial page, just initialize the values of manuals and update the back and forward status
					String text = event.location;
					// Pages typed into the location bar arrive as a load of loading.html, and the
					// manual name is read back out of the location. After the cut, "printf(3)"
					// gives manreference "printf" and section "3", while "ls" gives "ls" and the
					// default section "1".
					if (text.contains("loading")){ //loading.html is loaded
						text = text.substring(text.indexOf("22")+2);
						String section = "1";
						if(text.contains("(") && text.contains(")")){ //text is something like folder(num). If ( exists we have more pages for this manpage
							section = text.substring(text.indexOf("(")+1, text.indexOf(")"));
						}
						manreference = text.contains("(") ? text.substring(0, text.indexOf("(")) : text; //the manual name
						manreference = manreference.toLowerCase();
						//Searching into manual table
						if (manualTable.containsKey(manreference)) { 
							if (manualTable.get(manreference).getExist()){ //check the file existance
								if (!manualTable.get(manreference).getInTree()){
									//Add the item to the tree and update the TreeItems, updating indexes and booleans
									invisibleRoot.addSection(manualTable.get(manreference));
									manualTable.get(manreference).setInTree(true);
									// index2 must equal the Man's position among the top-level
									// tree items, because getTree().getItem(index2) is used to
									// find it. Entries are appended, so the running manualindex
									// gives that position.
									manualTable.get(manreference).setIndex2(manualindex);
									manualindex++;
									treeviewer.refresh();
								}
								//create the path of the html manpage
								File check = new File (path.toString()+"/"+manreference+section+".html");
								if(!check.exists()){
					 				MessageDialog.openInformation(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Information", "No manual entry for "+manreference+" in section "+section);
					 				// loading.html is never recorded in history, so reloading
					 				// manuals[actualIndex] returns to the page shown before the
					 				// lookup, and the indexes stay untouched.
					 				browser.setUrl(manuals[actualIndex]);
								}else if(!(manreference+section).equals(manuals[actualIndex].substring(manuals[actualIndex].lastIndexOf("/") +1, manuals[actualIndex].lastIndexOf(".")))){
									//update buttons, indexes, array of strings
									browser.setUrl(path.toString()+"/"+manreference+section+".html");
									actualIndex++;
									manuals[actualIndex] = path.toString()+"/"+manreference+section+".html";
									manNumbers = actualIndex+1;
									back.setEnabled(true);
									forward.setEnabled(false);
								}else browser.setUrl(path.toString()+"/"+manreference+section+".html"); 
							}else { // we want to see a page that we cannot see
								MessageDialog.openInformation(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Information", "No manual entry for "+manreference);
								browser.setUrl(manuals[actualIndex]);
							}
						}else {
							//generate the manual pages, on error 2 keep the actual position
							int error = HtmlFiles.createHtmlPage(manreference); 
							if(error == 0) {
								// the pages are made: loading the reference again shows its section above
								browser.setUrl(event.location);
							}
							else if (error == 2){
								browser.setUrl(manuals[actualIndex]);
							}
						}
					}else{
						selectTreeItem(event.location);
					}				
				}
				public void changing(LocationEvent event) {
					stop.setEnabled(true);
				}
			};

			browser.addLocationListener(locationListener);

			actualIndex = 0;
			manNumbers = 1;
			// Seeds the history with the welcome page as the only entry, matching the first page
			// loaded below.
			manuals[actualIndex] = path.toString()+"/welcome.html";
			
			// Create context menu
			pop = new Menu(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
		    item = new MenuItem(pop, SWT.PUSH);
		    item.setText("Copy text");
		    item.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				@Override
				public void widgetSelected(SelectionEvent e) {
		        	Object o = e.getSource();
		        	if (o instanceof MenuItem && lastStatusText!="" && lastStatusText!=null){
		        		Clipboard cb = new Clipboard(ManviewerPlugin.getDefault().getWorkbench().getDisplay());
		        		TextTransfer textTransfer = TextTransfer.getInstance();
		        		cb.setContents(new Object[] { lastStatusText }, new Transfer[] { textTransfer });
		        		cb.dispose();
		        	}
				}
			});
		    pop.addMenuListener(new MenuListener(){
				@Override
				public void menuHidden(MenuEvent arg0) {
					stop.setEnabled(false);
					browser.execute("getSel();");
				}
				@Override
				public void menuShown(MenuEvent arg0) {
					stop.setEnabled(false);
					browser.execute("getSel();");
                	// The page's getSel() script is run first, so the enabled state reflects the
                	// selection as it stands when the menu opens.
                	if (lastStatusText==""){
                		item.setEnabled(false);
                	}else{
                		item.setEnabled(true);
                	}
				}
		    });
		    browser.setMenu(pop);
		    
		    // Put the status text listener to update the var containing the javascript
		    browser.setUrl(path.toString()+"/welcome.html");
			browser.addStatusTextListener (new StatusTextListener () {
				@Override
				public void changed (StatusTextEvent event) {
					String text = event.text;
					if (text != null && text.length() > 0) {
						// lastStatusText holds the text that "Copy text" puts on the clipboard.
						// "Done" clears it. The same text arriving twice in a row also clears it,
						// so "foo" followed by "foo" leaves "".
						if (!(text.equalsIgnoreCase("Done"))&&(!(text.equals(lastStatusText) ))){
	     					lastStatusText = text;
	     				}else lastStatusText = "";
					} else{
						lastStatusText = "";
					}
		 		}
			});
		}
	}

	/**
	 * Method that goes to the selected manpage
	 */
	public void searchManPage(){
		String manual;
		if(!(textSearch.getText().equals(""))&&(textSearch.getText()!=null)){
			manual = textSearch.getText();
			if (manualTable.containsKey(manual)) {
				if (manualTable.get(manual).getExist()){
					
					if (!manualTable.get(manual).getInTree()){
						//update tree structure
						invisibleRoot.addSection(manualTable.get(manual));
						manualTable.get(manual).setInTree(true);
						manualTable.get(manual).setIndex2(manualindex);
						manualindex++;
						treeviewer.refresh();
					}
					String firstPage = manualTable.get(manual).getFirstEntry().getUrl();
					
					// If the first page is already shown, it is refreshed instead of pushing a
					// duplicate history entry. The search text is cleared only when a new page is
					// pushed.
					if (!browser.getUrl().equals("file://"+firstPage)){
						browser.setUrl(firstPage);
						actualIndex++;
						manuals[actualIndex] = firstPage;
						manNumbers = actualIndex + 1;
						back.setEnabled(true);
						forward.setEnabled(false);
						textSearch.setText("");
					}else{
						browser.refresh();
					}
				}else{
					MessageDialog.openInformation(ManviewerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Information", "No manual entry for "+manual);
				}
			}else {
				//generate the manual pages, keep the actual position if it fails
				int error = HtmlFiles.createHtmlPage(manual);
				if(error == 0) {
					String firstPage = manualTable.get(manual).getFirstEntry().getUrl(); 
					browser.setUrl(firstPage);
					actualIndex++;
					manuals[actualIndex] = firstPage;
					manNumbers = actualIndex + 1;
					back.setEnabled(true);
					forward.setEnabled(false);
					textSearch.setText("");
				}
			}
		}
	}

	/**
	 * Function that gives the current URL if it's loaded
	 * @return url of the current loaded page
	 */
	public String getUrl(){
		if (continu) return browser.getUrl();
		else return "";
	}

	private Object getInitialInput() {
		if (!manualTable.containsKey("welcome")){
			Man welcome = new Man("Welcome",true);
			welcome.setUrl2(path.toString()+"/welcome.html");
			welcome.setInTree(true);
			manualTable.put("welcome",welcome);
			// The welcome entry is inserted at position 0, which makes manualindex 1 for the first
			// searched manual. The fields are static, so the check keeps a reopened view from
			// adding welcome twice.
			invisibleRoot.addSection(welcome,0);
			manualindex++;
		}
		return invisibleRoot;
	}

	/**
	 * Method to refresh the current page
	 */
	public void refresh(){
		browser.refresh();
	}
	
	public static int manualindex = 0;
	
	/**
	 * Method to clear the tree
	 */
	public void clearTree(){
		int entries = invisibleRoot.getSections().length;
		// The sections are read into an array once, before any removal, so removing them does not
		// shift the elements still to be visited.
		Section[] childs = invisibleRoot.getSections();
		for (int i=0;i < entries;i++){
			invisibleRoot.removeSection(childs[i]);
		}
		// set all visibility of the recent added to false
		Enumeration manuals;
		int u=0;
		manuals = manualTable.elements();
		// Every Man is marked as out of the tree, including ones that were never added. Welcome is
		// then restored just below.
		for (u=0;u<manualTable.size();u++){
			Man tmp = (Man) manuals.nextElement();
			tmp.setInTree(false);
		}
		treeviewer.getTree().removeAll();
		manualTable.get("welcome").setInTree(true);
		invisibleRoot.addSection(manualTable.get("welcome"));
		// Welcome is the only top-level item left, so the next manual added goes to position 1.
		manualindex=1;
		treeviewer.refresh();
		selectTreeItem(browser.getUrl());
	}
	
	/**
	 * Method to select an item in the TreeViewer when the selection is getting focused from the Browser
	 * @param url - URL selected in the Browser
	 */
	public void selectTreeItem(String url){
		boolean done = false;
		treeviewer.refresh();
		TreeItem[] items = treeviewer.getTree().getItems();
		for (int i=0;i<items.length;i++){
			if (!done){
				// Every top-level item must carry a Man, and its children must carry Sections. Any
				// other data here fails the cast.
				Man tmp = (Man) items[i].getData();
				if (url.equals("file://"+tmp.getUrl2())){
					treeviewer.getTree().setSelection(new TreeItem[]{treeviewer.getTree().getItem(tmp.getIndex2())});
					treeviewer.refresh();
					done = true;
				}if (!done){
					// we have to expand the Manual and look in the others Sections of the Manuals otherwise it cannot be get...
					boolean opened = items[i].getExpanded();
					// The manual is expanded before its children are read. If no section matches,
					// the earlier expanded state is restored at the end.
					items[i].setExpanded(true);
					treeviewer.refresh();
					int numbersections = treeviewer.getTree().getItem(tmp.getIndex2()).getItemCount();
					for (int j=0;j<numbersections;j++){
						if (!done){
							TreeItem[] sections = treeviewer.getTree().getItem(tmp.getIndex2()).getItems();
							Section temp = (Section) sections[j].getData();
							if (url.equals("file://"+temp.getUrl())){
								//it's this section, select it
								items[i].setExpanded(true);
								treeviewer.refresh();
								treeviewer.getTree().setSelection(new TreeItem[]{items[i].getItem(j)});
								treeviewer.refresh();
								done = true;
							}
						}
					}
					if (!done){
						items[i].setExpanded(opened);
						treeviewer.refresh();
					}
				}
			}
		}
	}

	/**
	 * Passing the focus request to the search combo.
	 */
	public void setFocus() {
		textSearch.setFocus();
	}

	/** Disposes, with a tool item or label, the images made for it. */
	private static DisposeListener disposeImages = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			if (e.widget instanceof Label)
				((Label) e.widget).getImage().dispose();
			else {
				ToolItem tool = (ToolItem) e.widget;
				tool.getImage().dispose();
				tool.getDisabledImage().dispose();
				tool.getHotImage().dispose();
			}
		}
	};

	/** Right click menu */
	private Menu pop;
	private MenuItem item;
	
	/**
	 * Create the toolbar.
	 * 
	 * @param parent 	parent
	 * @return toolbar
	 */
	private ToolBar createToolbar(Composite parent) {
		ToolBar toolbar = new ToolBar(parent, SWT.FLAT);

		// Expand All
		expand = new ToolItem(toolbar, SWT.NONE);
		expand.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/expandall.gif").createImage () );
		expand.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/expandall.gif").createImage () );
		expand.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/expandall.gif").createImage () );
		expand.addDisposeListener(disposeImages);
		expand.setToolTipText("Expand all");
		expand.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					treeviewer.expandAll();
					treeviewer.refresh();
					selectTreeItem(browser.getUrl());
				}
			}
		});	

		// Collapse All
		collapse = new ToolItem(toolbar, SWT.NONE);
		collapse.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/collapseall.gif").createImage () );
		collapse.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/collapseall.gif").createImage () );
		collapse.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/collapseall.gif").createImage () );
		collapse.addDisposeListener(disposeImages);
		collapse.setToolTipText("Collapse all");
		collapse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {				
				if ((continu)){
					treeviewer.collapseAll();
					treeviewer.refresh();
				}
			}
		});

		// Clear Tree
		clear = new ToolItem(toolbar, SWT.NONE);
		clear.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/delete_co.gif").createImage () );
		clear.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/delete_co.gif").createImage () );
		clear.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/delete_co.gif").createImage () );
		clear.addDisposeListener(disposeImages);
		clear.setToolTipText("Clear the history tree");
		clear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					clearTree();
				}
			}
		});

		// Separator
		new ToolItem(toolbar, SWT.SEPARATOR);

		// Back
		back = new ToolItem(toolbar, SWT.NONE);
		back.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK));
		back.setDisabledImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK_DISABLED));
		back.setHotImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK));
		back.setToolTipText("Back to the previous manual page");
		back.setEnabled(false);
		back.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					actualIndex--;
					forward.setEnabled(true);
					// Back is disabled once the first entry is reached. Forward is enabled again
					// because the entries after the current one are kept.
					if (actualIndex == 0)back.setEnabled(false);
					browser.setUrl(manuals[actualIndex]);
				}
			}
		});

		// Forward
		forward = new ToolItem(toolbar, SWT.NONE);
		forward.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD));
		forward.setDisabledImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
		forward.setHotImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD));
		forward.setToolTipText("Forward to the next manual page");
		forward.setEnabled(false);
		forward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					actualIndex++;
					back.setEnabled(true);
					// Forward is disabled once actualIndex reaches the last stored entry, at
					// manNumbers-1.
					if (actualIndex == manNumbers-1)forward.setEnabled(false);
					browser.setUrl(manuals[actualIndex]);
				}
			}
		});

		// Separator
		new ToolItem(toolbar, SWT.SEPARATOR);

		// Stop
		stop = new ToolItem(toolbar, SWT.NONE);
		stop.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_stop.gif").createImage () );
		stop.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/nav_stop.gif").createImage () );
		stop.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_stop.gif").createImage () );
		stop.addDisposeListener(disposeImages);
		stop.setToolTipText("Stop loading the current manual page");
		stop.setEnabled(false);
		stop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {				
				if ((continu)){
					stop.setEnabled(false);
					browser.stop();
				}
			}
		});

		// Refresh
		refresh = new ToolItem(toolbar, SWT.NONE);
		refresh.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_refresh.gif").createImage () );
		refresh.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/nav_refresh.gif").createImage() );
		refresh.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_refresh.gif").createImage() );
		refresh.addDisposeListener(disposeImages);
		refresh.setToolTipText("Refresh the current manual page");
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					browser.refresh();
				}
			}
		});

		// Home
		home = new ToolItem(toolbar, SWT.NONE);
		home.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_home.gif").createImage () );
		home.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/nav_home.gif").createImage() );
		home.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_home.gif").createImage() );
		home.addDisposeListener(disposeImages);
		home.setToolTipText("Go to Manual Viewer home page");
		home.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {				
				if ((continu)){
					// When the welcome page is already shown, Home does nothing, so no duplicate
					// entry is pushed.
					if (!browser.getUrl().equals("file://"+manuals[0])){
						setUrl(manuals[0]);
					}
				}
			}
		});
		
		// Separator
		new ToolItem(toolbar, SWT.SEPARATOR);

		return toolbar;
	}

	// Custom layout manager for the toolbar and the location bar.
	public class ToolbarLayout extends Layout {
		private static final int SPACING = 5;
		private static final int EXTRA_BUSY_SPACING = 2;
		private static final int MARGIN = 2;
		/**
		 * When a height hint is given, both hints are returned unchanged. Otherwise the height is
		 * the tallest child plus a margin above and below.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);
			Control[] children = composite.getChildren();
			int h = 0;
			for(int i= 0, size= children.length; i < size; i++) {
				h= Math.max(h, children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			}
			return new Point(wHint, h + MARGIN + MARGIN);
		}
		protected void layout(Composite composite, boolean flushCache) {
			Control[] children = composite.getChildren();
			Rectangle r = composite.getClientArea();
			int size = children.length;
			Point[] sizes = new Point[size];
			// compute preferred size for each control
			for(int i= 0; i < size; i++) {
				sizes[i]= children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
			}
			int h= r.height - 2 * MARGIN;
			// place the last control at the right border
			int busy= size - 1;
			children[busy].setBounds(r.x + r.width - MARGIN - sizes[busy].x, r.y + MARGIN + (h - sizes[busy].y) / 2, sizes[busy].x, sizes[busy].y);
			// give the remaining width to the combo
			int combo = -1;
			// The Combo receives whatever width the other children leave. For example, with width
			// 400, a label of 80 and a toolbar of 100, the calculation is 400-4-10-100-2-80 = 204.
			// That puts the label at x 2, the combo at x 87 and the toolbar at x 298.
			int tw= r.width - 2 * MARGIN - (size-1) * SPACING - sizes[size-1].x;
			tw= tw - EXTRA_BUSY_SPACING;
			for (int i= 0; i < size-1; i++) {
				if (children[i] instanceof Combo)
					combo= i;
				else
					tw -= sizes[i].x;
			}		
			if (combo >= 0)
				sizes[combo].x= tw;
			int x= MARGIN;
			for (int i= 0; i < size-1; i++) {
				children[i].setBounds(r.x + x, r.y + MARGIN + (h - sizes[i].y) / 2, sizes[i].x, sizes[i].y);
				x +=  SPACING + sizes[i].x;
			}
		}
	}

	/**
	 * Creation of the location bar and the Search button.
	 * 
	 * @param parent	parent
	 * @return ToolBar with the Go button
	 */
	private ToolBar createLocationBar(Composite parent) {
		// Search Man Page
		final Label search = new Label(parent,SWT.NONE);
		search.setText("Search manual:");

		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		search.setLayoutData(data);
		// Textbox
		textSearch = new Combo(parent, SWT.DROP_DOWN);
		textSearch.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if ((continu)){
					if (e.keyCode == SWT.CR) {
						if (!(textSearch.getText().equals(""))&&(textSearch.getText()!=null)){
							// The entered text goes to the top of the drop-down before the search
							// runs. Repeated searches add repeated entries.
							textSearch.add(textSearch.getText(),0);
						}
						searchManPage();
					}
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	
		ToolBar toolbar = new ToolBar(parent, SWT.FLAT);
		// Go button
		go = new ToolItem(toolbar, SWT.NONE);
		go.setImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_go.gif").createImage () );
		go.setDisabledImage(ManviewerPlugin.getImageDescriptor("icons/full/dlcl16/nav_go.gif").createImage () );
		go.setHotImage(ManviewerPlugin.getImageDescriptor("icons/full/elcl16/nav_go.gif").createImage () );
		go.addDisposeListener(disposeImages);
		go.setToolTipText("Go to the selected manual page");
		go.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if ((continu)){
					if (!(textSearch.getText().equals(""))&&(textSearch.getText()!=null)){
						textSearch.add(textSearch.getText(),0);
					}
					searchManPage();
				}
			}
		});
		
		return toolbar;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

		// this is the preparation of the resources needed for the manviewer
		// it is performed each time the Manviewer is loaded
		// Prepare the loading.html page
		String sourcePath = ManviewerPlugin.RESOURCES_DIR;
		// loading.html and welcome.html are copied into the plug-in state directory only when
		// missing, so existing copies are never overwritten.
		File file = new File(sourcePath+"/"+"loading.html");
		IPath path = ManviewerPlugin.getDefault().getStateLocation().append(".html");
		File dirpath = new File(path.toString());
		File destfile = new File (path.toString()+"/"+"loading.html");
		if(!dirpath.exists())dirpath.mkdirs();	
		if(!destfile.exists())ManviewerPlugin.getDefault().copyFile(file,destfile.toString());
		
		//Copy the welcome page if doesnt exist
		file = new File(sourcePath+"/"+"welcome.html");
		destfile = new File (path.toString()+"/"+"welcome.html");
		if(!destfile.exists()){
			ManviewerPlugin.getDefault().copyFile(file,destfile.toString());
		}
	}
}
