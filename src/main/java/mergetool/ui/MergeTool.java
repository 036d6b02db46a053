/*
 * Builds the application's main Swing window as a single shared panel: a menu and toolbar strip, a
 * project tree with an optional overview below it, a tabbed area of open documents, and bottom
 * panes for the log, HTML diagnostics and two HTML traceability views. Every action is registered
 * in an ActionMap keyed by its name, and update() re-evaluates each action's enabled state
 * whenever the selected tab changes. Documents are added as tabs by the add methods and closed
 * through removeDocument, which then calls the tab listener directly. Clicking a link in an HTML
 * pane is parsed into an artifact and element, opened through the ProjectManager, and the matching
 * graph cell is blinked.
 */
package mergetool.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import mergetool.action.AbstractActionDefault;
import mergetool.action.EditCell;
import mergetool.action.EditCopy;
import mergetool.action.EditCut;
import mergetool.action.EditDelete;
import mergetool.action.EditPaste;
import mergetool.action.EditRedo;
import mergetool.action.EditUndo;
import mergetool.action.FileClose;
import mergetool.action.FileCloseProject;
import mergetool.action.FileExit;
import mergetool.action.FileExportEPS;
import mergetool.action.FileExportGraphviz;
import mergetool.action.FileNew;
import mergetool.action.FileNewProject;
import mergetool.action.FileOpenProject;
import mergetool.action.FileSave;
import mergetool.action.FileSaveAll;
import mergetool.action.FileSaveAs;
import mergetool.action.FileSaveProject;
import mergetool.action.FormatLineBezier;
import mergetool.action.FormatLineOrthogonal;
import mergetool.action.FormatLineSpline;
import mergetool.action.FormatRoutingNo;
import mergetool.action.FormatRoutingParallel;
import mergetool.action.FormatRoutingSimple;
import mergetool.action.HelpAbout;
import mergetool.action.HelpGarbageCollect;
import mergetool.action.ShapeGroup;
import mergetool.action.ShapeToBack;
import mergetool.action.ShapeToFront;
import mergetool.action.ShapeUngroup;
import mergetool.action.ToolBoxAssociation;
import mergetool.action.ToolBoxDiamond;
import mergetool.action.ToolBoxDirectedAssociation;
import mergetool.action.ToolBoxEdge;
import mergetool.action.ToolBoxEllipse;
import mergetool.action.ToolBoxHasA;
import mergetool.action.ToolBoxIcon;
import mergetool.action.ToolBoxIsA;
import mergetool.action.ToolBoxLine;
import mergetool.action.ToolBoxRectangle;
import mergetool.action.ToolBoxRhombus;
import mergetool.action.ToolBoxRoundRectangle;
import mergetool.action.ToolBoxSelect;
import mergetool.action.ToolBoxSimilarity;
import mergetool.action.ToolBoxText;
import mergetool.action.ToolBoxZoomArea;
import mergetool.action.ToolsChangeColorInterp;
import mergetool.action.ToolsCheckConsistency;
import mergetool.action.ToolsComputeMerge;
import mergetool.action.ToolsGoInto;
import mergetool.action.ToolsLayout;
import mergetool.action.ViewActualSize;
import mergetool.action.ViewScaleZoomIn;
import mergetool.action.ViewScaleZoomOut;
import mergetool.core.AbstractDocument;
import mergetool.core.InterconnectionDocument;
import mergetool.core.MTDocument;
import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.core.MTGraphTools;
import mergetool.core.MTMarqueeHandler;
import mergetool.core.MTUserObject;
import mergetool.core.MacMTMarqueeHandler;
import mergetool.core.MappingDocument;
import mergetool.core.ProjectManager;
import mergetool.core.ProjectTreeCellRenderer;
import mergetool.util.Utilities;
import mergetool.util.gui.BarFactory;
import mergetool.util.resources.ImageLoader;
import mergetool.util.resources.Translator;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphModel;

/**
 * Only one instance is created, through getInstance(); actions, the marquee handler and the
 * project manager all keep a reference back to it.
 */
public class MergeTool extends JPanel implements HyperlinkListener, ActionListener 
{
    /**
     * Splits the window vertically, with the menu and document area above and the log, diagnostics
     * and traceability panes below.
     */
    JSplitPane topLevelSplitter = new JSplitPane();
    JPanel mainPanel            = new JPanel();

    /**
     * Read-only log; log() appends to it and the "Clear Log" popup item empties it.
     */
    JTextArea logTextPane  = new JTextArea();
    JPopupMenu logPopupMenu = new JPopupMenu();  /// pup-up menu for 'Log' pane
    JPopupMenu diagPopupMenu = new JPopupMenu(); /// pup-up menu for 'Diagnostics' pane
    
    /**
     * Horizontal split with the project tree column on the left and the document tabs on the
     * right.
     */
    JSplitPane mainSplitter = new JSplitPane();
    
    JTree           projectTree = new JTree(new DefaultMutableTreeNode(Translator.getString("NoProject")));
    JScrollPane projectTreeScroller = new JScrollPane(projectTree);
    
    JScrollPane    logScroller = new JScrollPane(logTextPane);
    /**
     * Holds one AbstractDocument per tab; the tab index is the document order returned by
     * getAllDocuments(), and the tab title is the key used by the title lookups.
     */
    JTabbedPane    masterTab = new JTabbedPane();
    JMenuBar       menubar;
    /**
     * Vertical split with the project tree on top and the selected MTDocument's overview on the
     * bottom, or no bottom component for other documents.
     */
    JSplitPane     leftSplitter = new JSplitPane();
    JSplitPane     bottomSplitter = new JSplitPane();

    /**
     * Detailed traceability view; its links are handled by hyperlinkUpdate, where view and mapping
     * links are supported.
     */
    JEditorPane    tracePane         = new JEditorPane();
    JScrollPane    traceScroller     = new JScrollPane(tracePane);
    /**
     * Overview traceability view; its links are handled by hyperlinkUpdate, where view and diagram
     * links are supported.
     */
    JEditorPane    tracePaneAbstract = new JEditorPane();
    JScrollPane    traceAbstractScroller = new JScrollPane(tracePaneAbstract);

    /**
     * Diagnostics view; only view links in it are followed, and those also select the target cell.
     */
    JEditorPane    diagnosticsPane = new JEditorPane();
    JScrollPane    diagnosticsScroller = new JScrollPane(diagnosticsPane);
    
    /**
     * Tab order matters: index 0 is "Messages" and index 1 is "Diagnostics", which switchToLogsTab
     * and switchToDiagnosticsTab rely on.
     */
    JTabbedPane    logDiagTab = new JTabbedPane();
    JTabbedPane    traceabilityTab = new JTabbedPane();
    
    /**
     * Created while fields are initialised, before the constructor body runs, so it already exists
     * when init() and any action need it.
     */
    ProjectManager projectManager = new ProjectManager(this);
    
    /**
     * Filled from defaultActions, keyed by each action's NAME value; lookups elsewhere use the
     * action's class name without package, so the two must match.
     */
    protected ActionMap defaultActionMap = new ActionMap();
    /**
     * Starts out as the same map as the default one; update() and setMe4Actions() skip their
     * second pass while the two are identical.
     */
    protected ActionMap currentActionMap = defaultActionMap;
    
    protected static String appTitle;
    public static ImageIcon applicationIcon;
    protected static ImageIcon logoIcon;
    
    /**
     * Runs once when the class loads, so appTitle and the icons are set before main() builds the
     * frame; any failure is printed and the fields stay null rather than stopping the class from
     * loading.
     */
    static 
    {
    	try
    	{
	        // Compares the version strings lexicographically and only prints a warning; startup
	        // continues either way.
	        String vers = System.getProperty("java.version");
	        if (vers.compareTo("1.5") < 0) 
	        {
	            System.out.println("WARNING: MergeTool must be run with JRE 1.5 or higher!");
	        }
	        
	        appTitle = Translator.getString("Title");
	        String iconName = Translator.getString("Logo");
	        logoIcon        = ImageLoader.getImageIcon(iconName);
	        
	        iconName        = Translator.getString("Icon");
	        applicationIcon = ImageLoader.getImageIcon(iconName);
    	}
    	catch (Throwable t) 
    	{
            System.out.println("uncaught exception: " + t);
            t.printStackTrace();
         }
    }
    
    /**
     * Picks the macOS handler when the os.name property starts with "mac os x" (case-insensitive);
     * the single handler is shared by every graph opened later.
     */
    protected MTMarqueeHandler marqueeHandler = ((System.getProperty("os.name").toLowerCase())
                                                  .startsWith("mac os x") ?
                                                  new MacMTMarqueeHandler(this) :
                                                  new MTMarqueeHandler(this));
    protected BarFactory barFactory;
    /**
     * Static, so it is shared by all code that calls getGraphTools(), independent of any instance.
     */
    protected static MTGraphTools graphTools = new MTGraphTools();
    
    private static MergeTool instance = null;
    
    /**
     * Private so getInstance() is the only way to build the window; an exception from init() is
     * printed, not rethrown, so a partly built panel can still be returned.
     */
    private MergeTool()
    {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try
        {
            init();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronized so two threads making the first call cannot each create an instance; later
     * calls return the stored one.
     */
    public synchronized static MergeTool getInstance()
    {
        if(instance == null)
        {
            return (instance = new MergeTool());
        }
        else
        {
            return instance;
        }
    }
    
    /**
     * Order matters: the action map is filled and bound before the menus and toolbars are built,
     * and the bottom splitter is populated before it is added to the top-level splitter.
     */
    private void init() throws Exception
    {
        setLayout(new BorderLayout());
        fillDefaultActionMap();
        setMe4Actions();
        
        // initialise the messages pane
        logTextPane.setEditable(false);
        
        JMenuItem item = new JMenuItem("Clear Log");
        item.addActionListener(this);
        logPopupMenu.add(item);
        
        // Popups are checked on both press and release because platforms differ on which of the
        // two mouse events counts as the popup trigger.
        logTextPane.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                if (evt.isPopupTrigger())
                {
                    logPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
            
            public void mouseReleased(MouseEvent evt)
            {
                if (evt.isPopupTrigger())
                {
                    logPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        }
        );
        
        // initialise the 'Diagnostics' pane
        item = new JMenuItem("Clear Diagnostics");
        item.addActionListener(this);
        diagPopupMenu.add(item);
        
        item = new JMenuItem("Show Source");
        item.addActionListener(this);
        diagPopupMenu.add(item);

        diagnosticsPane.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                if (evt.isPopupTrigger())
                {
                    diagPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
            
            public void mouseReleased(MouseEvent evt)
            {
                if (evt.isPopupTrigger())
                {
                    diagPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        }
        );
        
        // assemble the main window //
        
        // main splitter //
        topLevelSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
        topLevelSplitter.setBorder(BorderFactory.createEtchedBorder());
        topLevelSplitter.setOneTouchExpandable(true);
        // Gives 85% of any extra height to the document area and 15% to the bottom panes.
        topLevelSplitter.setResizeWeight(0.85);
        
        // middle splitter
        mainSplitter.setOneTouchExpandable(true);
        // Extra width goes mostly to the documents (90%), while the tree column starts 140 pixels
        // wide.
        mainSplitter.setResizeWeight(0.10);
        mainSplitter.setDividerLocation(140);
        
        // assemble the main panel 
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(mainSplitter, BorderLayout.CENTER);

        constructBottomSplitter();

        topLevelSplitter.add(mainPanel, JSplitPane.TOP);
        topLevelSplitter.add(bottomSplitter, JSplitPane.BOTTOM);
        
        // add the main splitter to this 
        add(topLevelSplitter, BorderLayout.CENTER);
        
        JPanel leftPanel = new JPanel(new BorderLayout());
                
        leftSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
        leftSplitter.setResizeWeight(0.75);
        projectTree.setCellRenderer(new ProjectTreeCellRenderer());
        projectTree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        leftSplitter.setTopComponent(projectTreeScroller);
        // No overview is shown until a tab switch puts an MTDocument's overview here.
        leftSplitter.setBottomComponent(null);
        leftSplitter.setDividerLocation(0.13);
        leftPanel.add(leftSplitter);
        // Adding leftSplitter to mainSplitter moves it out of leftPanel, since a Swing component
        // has only one parent.
        mainSplitter.add(leftSplitter, JSplitPane.LEFT);
        mainSplitter.add(masterTab, JSplitPane.RIGHT);
        
        JPanel menuAndToolbar = new JPanel(new BorderLayout());
        JPanel toolbars = new JPanel(new BorderLayout());
        barFactory = new BarFactory(this);
        menubar = barFactory.createMenubar();
        menuAndToolbar.add(menubar, BorderLayout.NORTH);
        barFactory.createToolBars(toolbars);
        menuAndToolbar.add(toolbars, BorderLayout.CENTER);
        
        mainPanel.add(menuAndToolbar, BorderLayout.NORTH);
        // This listener must stay the first ChangeListener on masterTab, because removeDocument
        // fetches index 0 of the listeners and casts it to TabSwitchListener.
        masterTab.addChangeListener(new TabSwitchListener(this));
        
        // The HTML panes must stay non-editable, set in constructBottomSplitter, for Swing's HTML
        // kit to fire these hyperlink events.
        diagnosticsPane.addHyperlinkListener(this);
        tracePane.addHyperlinkListener(this);
        tracePaneAbstract.addHyperlinkListener(this);
    }
    
    /**
     * Each action is stored under its NAME; if two actions share a name, the later entry in
     * defaultActions replaces the earlier one.
     */
    public void fillDefaultActionMap()
    {
        for (int i = 0; i < defaultActions.length; i++) 
        {
        	defaultActionMap.put(defaultActions[i].getValue(Action.NAME), defaultActions[i]);
        }
    }
    
    /**
     * Gives each AbstractActionDefault that has no MergeTool yet a reference to this panel,
     * leaving any already bound one alone; allKeys() also covers keys inherited from a parent map
     * set through setParentActionMap.
     */
    protected void setMe4Actions()
    {
    	Action a;
    	AbstractActionDefault ad;
    	Object[] keys;
    	
        keys=defaultActionMap.allKeys();
        for (int i=0;i<keys.length;i++)
        {
        	a = defaultActionMap.get(keys[i]);
        	if (a instanceof AbstractActionDefault)
        	{
        		ad = (AbstractActionDefault)a;
        		if (ad.getMergeTool() == null)
        		{
        			ad.setMergeTool(this);
        		}
        	}
        }
        
        // When both fields name the same map, the second pass would only repeat the first.
        if (currentActionMap == defaultActionMap)
        	return;
        
        keys=currentActionMap.allKeys();
        for (int i=0;i<keys.length;i++)
        {
        	a = currentActionMap.get(keys[i]);
        	if (a instanceof AbstractActionDefault)
        	{
        		ad = (AbstractActionDefault)a;
        		if (ad.getMergeTool() == null)
        		{
        			ad.setMergeTool(this);
        		}
        	}
        }
    }
    
    public ActionMap getCurrentActionMap()
    {
        return currentActionMap;
    }
    
    /**
     * Used by main() so closing the window runs the FileExit action instead of closing the frame
     * directly.
     */
    protected WindowAdapter createAppCloser(Frame f)
    {
        return new AppCloser(f);
    }

    protected final class AppCloser extends WindowAdapter
    {
        Frame frame;

        AppCloser(Frame f)
        {
            frame = f;
        }

        /**
         * The frame is set to DO_NOTHING_ON_CLOSE, so whatever the FileExit action does decides
         * whether the application ends; it is looked up by its class name without package and
         * called with a null event.
         */
        public void windowClosing(WindowEvent e)
        {
            // runs the FileExit action
            getCurrentActionMap().get(Utilities.getClassNameWithoutPackage(FileExit.class)).
            actionPerformed(null);
        }
    }

    /**
     * Walks up the parent chain and returns the nearest JFrame, or null while the panel is not yet
     * inside a frame.
     */
    public JFrame getFrame()
    {
        for (Container p=getParent(); p!=null; p=p.getParent()) 
        {
            if (p instanceof JFrame) 
            {
                return (JFrame)p;
            }
        }
        
        return null;
    }
    
    public JMenuBar getMenubar() 
    {
        return menubar;
    }

    /**
     * Shows a modal error dialog titled with appTitle, centred on this panel.
     */
    public void error(String message)
    {
        JOptionPane.showMessageDialog(this, message, appTitle, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * An instance field, so it is built before the constructor body runs; each action receives
     * this panel, and the array order sets the insertion order into defaultActionMap.
     */
    protected Action[] defaultActions = 
    {
        new FileNew(this),
        new FileNewProject(this),
        new FileOpenProject(this),        
        new FileSaveProject(this),
        new FileCloseProject(this),        
        new FileClose(this),        
        new FileSaveAll(this),       
        new FileExportEPS(this),        
        new FileExportGraphviz(this),
        new FileExit(this),
        new FileSave(this),
        new FileSaveAs(this),
        new EditCell(this),
        new EditCopy(this),
        new EditCut(this),
        new EditDelete(this),
        new EditPaste(this),
        new EditRedo(this),
        new EditUndo(this),
        new ShapeToBack(this),
        new ShapeToFront(this),
        new ShapeGroup(this),
        new ShapeUngroup(this),
        new FormatLineOrthogonal(this),
        new FormatLineBezier(this),
        new FormatLineSpline(this),
        new FormatRoutingNo(this),
        new FormatRoutingSimple(this),
        new FormatRoutingParallel(this),
        new ViewActualSize(this),
        new ViewScaleZoomIn(this),
        new ViewScaleZoomOut(this),
        new ToolsCheckConsistency(this),
        new ToolsComputeMerge(this),
        new ToolsLayout(this),
        new ToolsGoInto(this),
        new ToolsChangeColorInterp(this),
        new ToolBoxEllipse(this),
        new ToolBoxDiamond(this),
        new ToolBoxIcon(this),
        new ToolBoxLine(this),
        new ToolBoxEdge(this),
        new ToolBoxAssociation(this),
        new ToolBoxDirectedAssociation(this),
        new ToolBoxIsA(this),
        new ToolBoxHasA(this),
        new ToolBoxSimilarity(this),
        new ToolBoxRectangle(this),
        new ToolBoxRhombus(this),
        new ToolBoxRoundRectangle(this),
        new ToolBoxSelect(this),
        new ToolBoxText(this),               
        new ToolBoxZoomArea(this),
        new HelpAbout(this),
        new HelpGarbageCollect(this)
    };
    
    /**
     * Returns null when no tab is selected, so callers must check before using the graph.
     */
    public MTGraph getCurrentGraph()
    {
        AbstractDocument doc = getCurrentDocument();
        if(doc == null)
        {
            return null;
        }
        return doc.getGraph();
    }
    
    /**
     * The cast holds because the three add methods are the only code here that adds tabs, and each
     * adds an AbstractDocument; a count of zero or index -1 means there is no current document.
     */
    public AbstractDocument getCurrentDocument()
    {
        synchronized(this)
        {
            if(masterTab.getTabCount() == 0)
            {
                return null;
            }
            if(masterTab.getSelectedIndex() == -1)
            {
                return null;
            }       
            return (AbstractDocument)(masterTab.getSelectedComponent());
        }     
    }
    
    /**
     * Returns an array of currently opened documents, in tab order.
     */
    public AbstractDocument[] getAllDocuments()
    {
        AbstractDocument[] documentArray = new AbstractDocument[masterTab.getTabCount()];
        for(int i = 0; i < masterTab.getTabCount(); i++)
        {
            documentArray[i] = (AbstractDocument)masterTab.getComponentAt(i);
        }
        return documentArray;
    }
    
    public Vector getTabTitles()
    {
        Vector titles = new Vector();
        for(int i = 0; i < masterTab.getTabCount(); i++)
        {
            titles.add(masterTab.getTitleAt(i));
        }
        return titles;
    }

    /**
     * The loop stops at the first tab whose title equals the argument, so with duplicate titles
     * the leftmost wins; e.g. with tabs "A","B","B" and title "B" the index ends at 1. If none
     * match, i equals the tab count and the selection is left unchanged.
     */
    public void selectTabWithTitle(String title)
    {
        if(masterTab.getTabCount() == 0)
        {
            return;
        }
        int i;
        for(i = 0; 
        i < masterTab.getTabCount() &&
        !masterTab.getTitleAt(i).equals(title);
        i++)
        {
            // just iterate over array
        }
        if (i == masterTab.getTabCount())
        {
            return;
        }
        masterTab.setSelectedIndex(i);
    }    

    /**
     * Same first-match search as selectTabWithTitle, but it returns that tab's document, or null
     * when no title matches or no tab is open.
     */
    public AbstractDocument getDocumentWithTitle(String title)
    {
        if(masterTab.getTabCount() == 0)
        {
            return null;
        }

        int i = 0;

        for(i = 0; 
        i < masterTab.getTabCount() &&
        !masterTab.getTitleAt(i).equals(title);
        i++)
        {
        }
        
        if (i == masterTab.getTabCount()) 
    	{
    		return null;
    	}
        
        return (AbstractDocument)(masterTab.getComponentAt(i));
    }    
    
    /**
     * Looks the action up by its class name without package; returns null if no action is
     * registered under that key.
     */
    public AbstractActionDefault getEditUndoAction()
    {
        return (AbstractActionDefault)currentActionMap.get(Utilities.getClassNameWithoutPackage(EditUndo.class));
    }

    public AbstractActionDefault getEditRedoAction()
    {
        return (AbstractActionDefault)currentActionMap.get(Utilities.getClassNameWithoutPackage(EditRedo.class));
    }
    
    /**
     * Ends the JVM at once with status 0; nothing here saves or asks about open documents.
     */
    public void exit()
    {
        System.exit(0);
    }
    
    /**
     * Null model or graph arguments are replaced with new ones, and a new graph is built on the
     * new model; the graph is then configured the same way as in addInterconnectionDocument.
     */
    public MTDocument addViewDocument(final String componentName, final URL file, MTGraph mtGraph, GraphModel model)
    {
    	if (model == null)
    	{
    		model = new MTGraphModel();
    	}
    	
    	if (mtGraph == null)
    	{
    		mtGraph = new MTGraph(model);
    	}
    		
	    // JGraph settings: no drag-and-drop transfer, edges snap to a cell's default port, and
	    // cell edits are committed rather than cancelled when editing is interrupted.
	    mtGraph.setDragEnabled(false);
	    mtGraph.setJumpToDefaultPort(true);
	    mtGraph.setInvokesStopCellEditing(true);
	    mtGraph.setCloneable(true);
	    // Every document graph shares the one marquee handler, so tool mode is global rather than
	    // per tab.
	    mtGraph.setMarqueeHandler(this.getMarqueeHandler());
	    JPanel newPanel = new JPanel(new BorderLayout());

        MTDocument doc = null;
        // Adding the tab and selecting it are done under the class lock, so two concurrent adds
        // cannot interleave and select each other's tab.
        synchronized(MergeTool.class)
        {
            doc = new MTDocument(this, componentName, file, mtGraph, model);
            // Adding doc to newPanel and then to the tab moves it into the tab, since a component
            // has only one parent.
            newPanel.add(doc, BorderLayout.CENTER, 0);
            masterTab.addTab(componentName, doc);

            // Selecting the new last tab makes it current; the selection change fires
            // TabSwitchListener, which updates the overview and the actions.
            masterTab.setSelectedIndex(masterTab.getTabCount() - 1);
        }
    	return doc;
    }
    
    /**
     * Same tab handling as addViewDocument, but no graph is passed in; the MappingDocument
     * receives only the names of its source and target views.
     */
    public MappingDocument addMappingDocument(final String componentName, final URL file, final String sourceView, final String targetView)
    {
    	MappingDocument doc = null;
    	
        JPanel newPanel = new JPanel(new BorderLayout());
        synchronized(MergeTool.class)
        {
            doc = new MappingDocument(this, componentName, file, sourceView, targetView);
            newPanel.add(doc, BorderLayout.CENTER, 0);
            masterTab.addTab(componentName, doc);

            masterTab.setSelectedIndex(masterTab.getTabCount() - 1);
        }
	    return doc;
    }
    
    /**
     * Same graph defaults and settings as addViewDocument; the type argument is passed on
     * unchanged to the InterconnectionDocument.
     */
    public InterconnectionDocument addInterconnectionDocument(final String componentName, final String type, final URL file, MTGraph mtGraph, GraphModel model)
    {
        if (model == null)
        {
    	    model = new MTGraphModel();
        }
        
        if (mtGraph == null)
        {
        	mtGraph = new MTGraph(model);
        }
        
    	mtGraph.setDragEnabled(false);
    	mtGraph.setJumpToDefaultPort(true);
    	mtGraph.setInvokesStopCellEditing(true);
    	mtGraph.setCloneable(true);
    	mtGraph.setMarqueeHandler(this.getMarqueeHandler());
        JPanel newPanel = new JPanel(new BorderLayout());
        
        InterconnectionDocument doc = null;
        synchronized(MergeTool.class)
        {
            doc = new InterconnectionDocument(this, componentName, type, file, mtGraph, model);
            newPanel.add(doc, BorderLayout.CENTER, 0);
            masterTab.addTab(componentName, doc);
            masterTab.setSelectedIndex(masterTab.getTabCount() - 1);
        }
	    return doc;
    }

    public ProjectManager getProjectManager()
    {
    	return projectManager;
    }      
    
    /**
     * Finds the tab holding doc, removes it, drops an MTDocument's overview from the left
     * splitter, then selects a neighbour: e.g. with 3 tabs, removing index 2 leaves 2 tabs, so
     * index+1 = 3 > 2 selects index 1; removing index 0 selects index 0, the old second tab.
     */
    public void removeDocument(AbstractDocument doc)
    {
        if(doc == null)
        {
            return;
        }
        int index = 0;
        for(index = 0; index < masterTab.getTabCount(); index++)
        {
            if(doc == masterTab.getComponentAt(index))
            {
                break;
            }
        }
        // If doc is not in any tab, the loop leaves index equal to the tab count.
        masterTab.remove(index);
        masterTab.remove(doc);
        
        // remove the overview!
        if (doc instanceof MTDocument)
        getLeftSplitter().remove(((MTDocument)doc).getOverview());        
        
        /// Show No overview when left is switch to NoDocument
        if(masterTab.getTabCount() == 0)
        {   
        	// TabSwitchListener leaves the overview in place when there is no document, so it has
        	// to be cleared here.
        	getLeftSplitter().setBottomComponent(null);
        }        
        else if(index + 1 > masterTab.getTabCount())
        {
            masterTab.setSelectedIndex(index - 1);
        }
        else
        {
            masterTab.setSelectedIndex(index);
        }
        
        // Calls the listener directly so the overview and action states refresh even when the
        // selected index number does not change.
        ChangeEvent event = new ChangeEvent(this);
        ((TabSwitchListener)masterTab.getListeners(ChangeListener.class)[0]).stateChanged(event);
    }
    
    /**
     * Each AbstractActionDefault decides its own enabled state; any other Action is enabled only
     * while a document is open. keys() covers only this map's own entries, not those of a parent
     * map.
     */
    public void update()
    {
    	Action a;
    	AbstractDocument currentDoc = getCurrentDocument();
    	 
    	Object[] keys = currentActionMap.keys();
        for (int i=0;i<keys.length;i++)
        {
        	a = currentActionMap.get(keys[i]);
        	if (a instanceof AbstractActionDefault)
        	{
        		((AbstractActionDefault)a).update();
        	}
        	else
        	{
        		if (currentDoc == null)
        			a.setEnabled(false);
        		else
        			a.setEnabled(true);
        	}
        }
        
        // The default map's actions get a second pass only when a separate current map is in use.
        if(currentActionMap == defaultActionMap) 
        {
            return;
        }
        
        keys = defaultActionMap.keys();
        for (int i=0;i<keys.length;i++)
        {
        	a = defaultActionMap.get(keys[i]);
        	if (a instanceof AbstractActionDefault)
        	{
        		((AbstractActionDefault)a).update();
        	}
        }
    }
    
    /**
     * Lookups in the default map that miss fall back to the given map.
     */
    public void setParentActionMap(ActionMap map) 
    { 
        defaultActionMap.setParent(map); 
    }  

    /**
     * Builds the frame around the single instance; update() runs after the frame is shown so
     * actions start in their no-document state.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame(appTitle);
        frame.setIconImage(applicationIcon.getImage());
        MergeTool mergeTool = getInstance();
        frame.getContentPane().add(mergeTool);
        // Closing is handled only by AppCloser, which routes it to the FileExit action.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(mergeTool.createAppCloser(frame));
        frame.setSize(1280, 800);
        frame.setVisible(true);
        mergeTool.update();
    }

    public static ImageIcon getApplicationIcon() 
    { 
    	return applicationIcon; 
    }
    
    public static void setApplicationIcon(ImageIcon applicationIcon) 
    { 
    	MergeTool.applicationIcon = applicationIcon; 
    }
    
    public MTMarqueeHandler getMarqueeHandler() {
    	return marqueeHandler;
    }
    
    public BarFactory getBarFactory() {
    	return barFactory;
    }
    
    public JSplitPane getLeftSplitter() {
    	return leftSplitter;
    }

    public static MTGraphTools getGraphTools() {
    	return graphTools;
    }
    
    /**
     * return a reference to the project tree
     * @return the project tree
     */
    public JTree getProjectTree()
    {
        return projectTree;
    }
    
    
    /**
     * Synchronized so lines from several threads are appended whole; each line starts with a
     * timestamp bracketed as two-digit year-month-day and hours:minutes:seconds, followed by a
     * colon, two spaces and the message.
     */
    public synchronized void log(String str)
    {
        DateFormat dateFormat = new SimpleDateFormat("[yy-MM-dd HH:mm:ss]");
        Date date = new Date();
        logTextPane.append(dateFormat.format(date) + ":  " + str + "\n");
        // Moving the caret to the end makes the scroll pane follow the newest line.
        logTextPane.setCaretPosition(logTextPane.getDocument().getLength());
    }
    
    /**
     * Fills the bottom area: log and diagnostics tabs on the left (70% of extra width), the two
     * traceability tabs on the right.
     */
    private void constructBottomSplitter()
    {
        bottomSplitter.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        bottomSplitter.setBorder(BorderFactory.createEtchedBorder());
        bottomSplitter.setOneTouchExpandable(true);
        bottomSplitter.setResizeWeight(0.7);
        bottomSplitter.setDividerLocation(380);
        
        logDiagTab.addTab("Messages",logScroller);
        logDiagTab.addTab("Diagnostics",diagnosticsScroller);
        bottomSplitter.add(logDiagTab,JSplitPane.LEFT);
        bottomSplitter.add(traceabilityTab,JSplitPane.RIGHT);
        diagnosticsPane.setEditable(false);
        // HTML content is what turns the anchors built by other code into links that
        // hyperlinkUpdate receives.
        diagnosticsPane.setContentType("text/html");
        tracePane.setEditable(false);
        tracePane.setContentType("text/html");
        tracePaneAbstract.setEditable(false);
        tracePaneAbstract.setContentType("text/html");
       
        traceabilityTab.addTab("Projections (Overview)",traceAbstractScroller);
        traceabilityTab.addTab("Projections (Detailed)",traceScroller);
    }
    
    /**
     * Replaces the content of the detailed "Projections" tab with the specified content.
     * @param html
     */
    public void populateTraceabilityPane(String html)
    {
       tracePane.setText(html);
       SwingUtilities.invokeLater(new Runnable() {

        public void run() 
        {
            tracePane.scrollRectToVisible(new Rectangle(1,1,1,1));     
        }  
       });       
    }

    /**
     * Replaces the content of the "overview" traceability tab with the specified content.
     * @param html
     */
    public void populateTraceabilityPaneAbstract(String html)
    {
       tracePaneAbstract.setText(html);
       SwingUtilities.invokeLater(new Runnable() {

        public void run() 
        {
            tracePaneAbstract.scrollRectToVisible(new Rectangle(1,1,1,1));     
        }  
       });       
    }
    
    public void hyperlinkUpdate(HyperlinkEvent event)
    {
       if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
       {
           String query = event.getDescription();
           String artifactName = null;
           String element= null;
           String targetElement= null;
           boolean isView = false;
           boolean isMapping = false;
           boolean isDiagram = false;
           
           String pV = "view://";
           String pM = "mapping://";
           String pD = "diagram://";
           if(query.startsWith(pV))
           {
               int lastSlash = query.lastIndexOf("/");
               artifactName = query.substring(pV.length(),lastSlash);
               element = query.substring(lastSlash + 1);
               isView = true;
           }
           else if(query.startsWith(pM))
           {
               int lastSlash = query.lastIndexOf("/");
               int previousSlash = query.lastIndexOf("/", lastSlash - 1);
               artifactName = query.substring(pM.length(), previousSlash);
               element = query.substring(previousSlash + 1, lastSlash);
               targetElement = query.substring(lastSlash + 1);
               isMapping = true;
           }
           else if(query.startsWith(pD))
           {
               int lastSlash = query.lastIndexOf("/");
               artifactName = query.substring(pD.length(),lastSlash);
               element = query.substring(lastSlash + 1);
               isDiagram = true;
           }
           else
           {
               log("Unsupported link.");
               return;
           }
           
           /// The link we got is coming from the diagnositcs pane
           if(event.getSource() == diagnosticsPane)
           {              
               if(isView)
               {
                   // Only links from the diagnostics pane also select the target cell, not just
                   // blink it.
                   bringUpView(artifactName,element,true);
               }
               else if(isMapping)
               {
                   log("Mapping links in the diagnostics pane are not supported.");
                   return;
               }
               else if(isDiagram)
               {
                   log("Interconnection diagram links in the diagnostics pane are not supported.");
                   return;
               }
           }
           
           /// The link we got is coming from the detailed traceability pane
           else if(event.getSource() == tracePane)
           {
               if (isView) 
               {
                   bringUpView(artifactName, element, false);
               }
               else if(isMapping)
               {
                   bringUpMapping(artifactName, element, targetElement);  
               }
               else if(isDiagram)
               {
                   log("Interconnection diagram links in the detailed traceability pane are not supported.");
                   return;               
               }

           }
           /// The link we got is coming from the overview traceability pane
           else if (event.getSource() == tracePaneAbstract) 
           {
               if (isView) 
               {
                   bringUpView(artifactName, element, false);
               }
               else if (isMapping) 
               {
                   log("Mapping links in the overview traceability pane are not supported.");
                   return;
               }
               else if(isDiagram)
               {
                   bringUpDiagram(artifactName, element);
               }
           }     
       }
    }
    
    /**
     * openView is expected to leave the opened view as the current tab, since the cell is then
     * looked up in getCurrentGraph(); a uid of "none" only opens the view.
     */
    protected void bringUpView(String viewName, String uid, boolean isSelected)
    {
        if(projectManager.openView(viewName)){
        	if (uid.equals("none"))
        		return;

        	MTGraph graph = this.getCurrentGraph();
        	DefaultGraphCell cell = graph.findById(uid);

        	// A missing cell means the link was built against an older state of the view, so the
        	// user gets a warning instead of a blink.
        	if(cell == null){
        		JOptionPane.showMessageDialog(this,"Stale link: Element with uid "+ uid + " no longer in " + getCurrentDocument().getComponentName() + ".",Translator.getString("Title"),JOptionPane.WARNING_MESSAGE);
        		return;
        	}else{
        		if(isSelected)
        			graph.selectElement(cell);
        		graph.blinkElement(cell,false);
        	}
        }
    }
    

    public void switchToDiagnosticsTab()
    {
        // Index 1 is "Diagnostics", as added in constructBottomSplitter.
        logDiagTab.setSelectedIndex(1);
    }
    
    public void switchToLogsTab()
    {
        logDiagTab.setSelectedIndex(0);    
    }
    
    /**
     * Replaces the content of the diagnostics pane with the specified content.
     * @param html
     */
    public void populateDiagnosticsPane(String html)
    {
       diagnosticsPane.setText(html);
       SwingUtilities.invokeLater(new Runnable() {

        public void run() 
        {
            diagnosticsPane.scrollRectToVisible(new Rectangle(1,1,1,1));     
        }  
       });       
    }
    
    /**
     * After openMapping succeeds, the current document is cast to MappingDocument; the source and
     * target uids must each exist in their own graph before anything is blinked.
     */
    protected void bringUpMapping(String mappingName, String srcUid, String tgtUid)
    {
        if (projectManager.openMapping(mappingName)) {
        	MTGraph srcGraph = ((MappingDocument)getCurrentDocument()).getSourceGraph();
        	DefaultGraphCell srcCell = srcGraph.findById(srcUid);       

        	if(srcCell == null){
        		JOptionPane.showMessageDialog(this,"Stale link: Element with uid "+ srcUid + " no longer in " + ((MappingDocument)getCurrentDocument()).getSourceView() + ".",Translator.getString("Title"),JOptionPane.WARNING_MESSAGE);
        		return;
        	}

        	MTGraph tgtGraph = ((MappingDocument)getCurrentDocument()).getTargetGraph();
        	DefaultGraphCell tgtCell = tgtGraph.findById(tgtUid);       

        	if(tgtCell == null){
        		JOptionPane.showMessageDialog(this,"Stale link: Element with uid "+ tgtUid + " no longer in " + ((MappingDocument)getCurrentDocument()).getTargetView() + ".",Translator.getString("Title"),JOptionPane.WARNING_MESSAGE);
        		return;
        	}

        	MTUserObject srcUserObject = (MTUserObject)srcCell.getUserObject();
        	// The source cell's "mapsTo" property holds the cell it is mapped to; comparing it by
        	// reference with tgtCell tells whether the link still reflects a real mapping.
        	DefaultGraphCell mappedTo = (DefaultGraphCell)srcUserObject.getProperty("mapsTo");
        	
        	// Both cells are blinked before the mapping check, so a stale mapping still shows the
        	// two elements before the warning appears.
        	srcGraph.blinkElement(srcCell,false);
        	tgtGraph.blinkElement(tgtCell,false);

        	if(tgtCell != mappedTo){
        		JOptionPane.showMessageDialog(this,"Stale link: Elements with uids " + 
        				srcUid + " and " + tgtUid + " exist\nbut are no longer mapped to each other." ,
        				Translator.getString("Title"),JOptionPane.WARNING_MESSAGE);
        		return;
        	}
        }
    }
    
    /**
     * Unlike views and mappings, diagram elements are found by name, and the blink is called with
     * true rather than false.
     */
    protected void bringUpDiagram(String diagramName, String objectName)
    {
        if (projectManager.openInterconnectionDiagram(diagramName)) {
        	MTGraph graph = this.getCurrentGraph();
        	DefaultGraphCell cell = graph.findByName(objectName);

        	if(cell == null){
        		JOptionPane.showMessageDialog(this,"Stale link: " + objectName + " no longer in " + getCurrentDocument().getComponentName() + ".",Translator.getString("Title"),JOptionPane.WARNING_MESSAGE);
        		return;
        	}else{
        		graph.blinkElement(cell,true);
        	}
        }
    }    
    
    /**
     * A JMenuItem's action command defaults to its label, so these constants must match the labels
     * given to the popup items in init().
     */
    public void actionPerformed(ActionEvent e) 
	{
		if (clearLogCommand.equals(e.getActionCommand()))
		{
			logTextPane.setText("");
		}
		else if (clearDiagCommand.equals(e.getActionCommand()))
		{
			diagnosticsPane.setText("");
		}
		else if (showDiagSourceCommand.equals(e.getActionCommand()))
		{
			// The dialog is centred on the screen and shows the diagnostics pane's current HTML as
			// text.
			ShowTextDialog dialog = new ShowTextDialog(this, "HTML source for consistency diagnostics", "abc", false);
			dialog.setLocationRelativeTo(null);
			dialog.setContent(diagnosticsPane.getText());
			dialog.setVisible(true);
		}
	}
    
    /**
	 * Class that listens for tab switch events and updates the overview window as well as the state of the toolbars.
	 */
    class TabSwitchListener implements ChangeListener 
    {
    	MergeTool adaptee;

    	TabSwitchListener(MergeTool adaptee) 
    	{
    		this.adaptee = adaptee;
    	}
    	
    	public void stateChanged(ChangeEvent e) 
    	{    		
    		AbstractDocument doc = getCurrentDocument();
    		
    		// When no document remains, the overview is left as it is; removeDocument clears it
    		// itself in that case.
    		if ( doc != null )
    		{
    			if ( doc instanceof MTDocument )
    			{
    				getLeftSplitter().setBottomComponent(((MTDocument) doc).getOverview());
    			}
    			else
    			{
    				getLeftSplitter().setBottomComponent(null);
    			}
    		}
    		// Resets the shared marquee handler's tool buttons, recomputes action states for the
    		// new document and moves focus back to the panel.
    		adaptee.getMarqueeHandler().resetButtonGroup();
    		adaptee.update();
    		adaptee.grabFocus();
    	}
    }   
    
    /**
     * Must equal the label of the "Clear Log" popup item, since actionPerformed matches on it.
     */
    private static final String clearLogCommand = "Clear Log";
    private static final String clearDiagCommand = "Clear Diagnostics";
    /**
     * Must equal the label of the "Show Source" popup item in the diagnostics popup.
     */
    private static final String showDiagSourceCommand = "Show Source";
}
