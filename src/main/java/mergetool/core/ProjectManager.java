package mergetool.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import mergetool.logic.entities.StringTuple;
import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.serialization.ProjectFileFormatXML;
import mergetool.ui.CloneAndEvolveDialog;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphModel;

/**
 * Holds the names of the open project's views, mappings and diagrams, mirrors them in the project
 * tree, and opens, creates or deletes components from tree mouse events.
 */
public class ProjectManager extends MouseAdapter {
    /**
     * These values are also used as child indexes of the tree root (see insertIntoProjectTree), so
     * they must stay 0, 1 and 2, in the same order as the folders built in buildTree.
     */
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_MAPPING = 1;
    public static final int TYPE_INTERCONDIAGRAM = 2;
    
    public static final String viewCategoryString = "Views";
    public static final String mappingCategoryString = "Mappings";
    public static final String diagramCategoryString = "Diagrams";
    
    public static final String interpretAsKnowledge = "Knowledge";
    public static final String interpretAsGeneric = "Generic";
    
    protected MergeTool mergeTool;
    
    protected JTree projectTree;
    protected String projectType;
    protected String projectName;
    protected String projectPath;
    protected String crocoExec;
	/**
	 * Starts as Knowledge. The shown values are interpretAsKnowledge and interpretAsGeneric, but
	 * the setter accepts any string.
	 */
	protected String colorInterpretation = interpretAsKnowledge;
    
    protected boolean isProjectOpen;

    protected Vector projectViews = new Vector();
    protected Vector projectMappings = new Vector();
    protected Vector projectInterconnectionDiagrams = new Vector();
    /**
     * Source of new uids. It is set back to 0 by reset.
     */
    protected int uidSeed = 0;
    
    public ProjectManager(MergeTool mergeTool) {
    	this.mergeTool = mergeTool;
    	this.projectTree = mergeTool.getProjectTree();
    	this.projectTree.addMouseListener(this);
    	isProjectOpen = false;
    }
    
    /**
     * Only records the name. The tree shows it once buildTree runs.
     */
    public void addView(String viewName){
    	projectViews.add(viewName);
    }
    
    public void addMapping(String mappingName){
    	projectMappings.add(mappingName);
    }
    
    /**
     * The type is stored with the name and appears in the tree label for State Machines projects.
     */
    public void addInterconnectionDiagram(String diagramName, String diagramType){
    	projectInterconnectionDiagrams.add(new StringTuple(diagramName, diagramType));
    }
    
    /**
     * Registers a newly created component and adds it to the project tree.
     * @param componentName - the name of the component which has just been
     * added to the project
     */
    public void insertIntoProjectTree(String componentName, int type, Object extra) {
        DefaultMutableTreeNode node;
        String toInsert;
        switch(type) {
           case TYPE_VIEW:
              mergeTool.log("Creating view "+componentName+"...");
              projectViews.add(componentName);
              break;
        case TYPE_MAPPING:
           mergeTool.log("Creating mapping "+componentName+"...");
              projectMappings.add(componentName);
              break;
        case TYPE_INTERCONDIAGRAM:
           mergeTool.log("Creating diagram "+componentName+"...");
              projectInterconnectionDiagrams.add(new StringTuple(componentName, (String)extra));
              break;
           // An unknown type changes neither the lists nor the tree.
           default:
              return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)projectTree.getModel().getRoot();
        // The type constant doubles as the child index under the root, so TYPE_VIEW, TYPE_MAPPING
        // and TYPE_INTERCONDIAGRAM (0, 1, 2) must match the order in which buildTree adds the
        // Views, Mappings and Diagrams folders. Reordering either side files components under the
        // wrong folder.
        DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode)root.getChildAt(type);
        // Entity Relationship projects show the bare name. Other projects show "name(extra)" when
        // extra is given, e.g. "Door(Controller)". openComponent and deleteFromProject cut the
        // label at the last "(" to recover "Door".
        if(getProjectType().equals("Entity Relationship Diagrams") || extra==null)
           toInsert = componentName;
        else
           toInsert = componentName + "("+extra.toString()+")";
        ((DefaultTreeModel)projectTree.getModel()).insertNodeInto(
                node = new DefaultMutableTreeNode(toInsert), categoryNode, categoryNode.getChildCount());
        // The new node is appended as the last child of its folder and selected.
        projectTree.setSelectionPath(new TreePath(node.getPath()));
    }
    
  /**
    * Checks if the name componentName exists in the project. Return true
    * if it does, false otherwise
    * @param componentName - the name of the component that we want to look for
    */
    public boolean existsComponent(String componentName) { 
      // Names must be unique across views, mappings and diagrams together, and the comparison
      // ignores case, so "Order" and "order" collide.
      if(nameExists(componentName, projectViews) ||
       nameExists(componentName, projectMappings) ||
       nameExists(componentName, projectInterconnectionDiagrams))
         return true;
      return false;
    }

   /**
    * @param componentName the name of the component we want to search for. Null is handled too.
    * @param vec the vector with either strings or string tuples
    * @return true if the name componentName is found in the vector, false otherwise.
    */
   private synchronized boolean nameExists(String componentName, Vector vec) {
      // A null name matches only a null entry and never calls equalsIgnoreCase.
      if(componentName==null) {
         for(int i=0; i<vec.size(); i++)
            if(vec.get(i)==null)
               return true;
         return false;
      }
      for(int i=0; i<vec.size(); i++) {
          Object item = vec.get(i);
          String itemName;
          // Diagram entries are (name, type) tuples. Only the name part is compared.
          if(item instanceof StringTuple)
             itemName = ((StringTuple)item).getA();
          else
             itemName = (String)item;
          if(componentName.equalsIgnoreCase(itemName))
             return true;
       }
       return false;
   }

   /**
    * @return the name as vec holds it, for a name that nameExists finds in vec of strings
    */
   private String storedName(String componentName, Vector vec) {
      for(int i=0; i<vec.size(); i++)
         if(componentName.equalsIgnoreCase((String)vec.get(i))) return (String)vec.get(i);
      return componentName;
   }

   /**
    * Returns the type recorded for an exact, case-sensitive name match, or null if there is none.
    */
   private String getDiagramType(String diagramName) {
      StringTuple tuple; 
      for(int i=0; i<projectInterconnectionDiagrams.size(); i++) {
         tuple = (StringTuple)projectInterconnectionDiagrams.get(i);
         // Unlike nameExists, this comparison is case-sensitive.
         if(tuple.getA().equals(diagramName))
            return tuple.getB();
      }
      return null;
   }
   
   public void saveProject() throws Exception{ 
      // The project file is projectPath/projectName.ivu.
      File file = new File(getAbsolutePath(projectName, "ivu"));
      ProjectFileFormatXML.write(file.toURL(),this);
   }
    
   public void openProjectFromFile(File file) throws Exception{
      mergeTool.log("Opening project "+file.getName()+"...");
          // If reading fails, the lists and fields may hold partial data, so reset clears them
          // before the exception is passed on.
          try {
             ProjectFileFormatXML.read(file.toURL(), this);
          } catch(Exception ex) {
             reset();
             throw ex;
          }
          // The tree is built only after a successful read, from the lists the reader filled.
          buildTree(); 
          isProjectOpen = true;
          // Every opened project starts with the Knowledge interpretation, whatever was set
          // before.
          colorInterpretation = interpretAsKnowledge;
    }
    
    public void closeProject(){    
    	try {
    		mergeTool.log("Closing project "+getProjectName()+"...");
    		// The project file is written before the documents close. If saving throws, the user
    		// is told and the project and its documents stay open.
    		saveProject();
    		AbstractDocument[] documents = mergeTool.getAllDocuments();
			for(int i = 0; i < documents.length; i++)
				documents[i].close(true);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		mergeTool.error(ex.getMessage());
    		return;
    	}
    	reset();
    }
    
    public void openProjectNew(String projectType, String projectName, String projectPath, String crocoExec) {
       this.projectType = projectType;
       this.projectName = projectName;
       this.projectPath = projectPath;
        this.crocoExec = crocoExec;
        mergeTool.log("Creating new project "+projectName+"...");
        buildTree();
        isProjectOpen = true;
    }
    
    protected void buildTree(){
       // Replaces the whole tree model. The folder order below must match the TYPE_* constants.
       DefaultMutableTreeNode root = new DefaultMutableTreeNode(projectName); // the project root
       DefaultMutableTreeNode category = null; 	       
       // Add Views Folder
       category = new DefaultMutableTreeNode(viewCategoryString);
       root.add(category);	
       // Add Views to the tree
       for (int i = 0; i < projectViews.size(); i++){
          category.add(new DefaultMutableTreeNode(projectViews.get(i).toString()));
       }
       // Add Mappings Folder
       category = new DefaultMutableTreeNode(mappingCategoryString);
       root.add(category);	
       // Add Mappings to the tree
       for (int i = 0; i < projectMappings.size(); i++){
          category.add(new DefaultMutableTreeNode(projectMappings.get(i).toString()));
       }
       // Add Diagrams Folder
       category = new DefaultMutableTreeNode(diagramCategoryString);
       root.add(category);	
       // Add Interconnection Diagrams to the tree
       for (int i = 0; i < projectInterconnectionDiagrams.size(); i++){
          StringTuple tuple = (StringTuple)projectInterconnectionDiagrams.get(i);
          // Diagram nodes are added only for these two project types. Other types show an empty
          // Diagrams folder.
          if(getProjectType().equals("Entity Relationship Diagrams")){
             category.add(new DefaultMutableTreeNode(tuple.getA()));
          }
          else if(getProjectType().equals("State Machines")){
             category.add(new DefaultMutableTreeNode(tuple.getA()+"("+tuple.getB()+")"));
          }
       }
       DefaultTreeModel model = new DefaultTreeModel(root);
       projectTree.setModel(model); // Sets the tree with the new model
    }
    
    public String getProjectType(){
       return projectType;
    }
    
    public void setProjectType(String projectType){
       this.projectType = projectType;
    }
    
    public String getProjectName(){
       return projectName;
    }
    
    public void setProjectName(String projectName){
       this.projectName = projectName;
    }
    
    public String getProjectPath(){
       return projectPath;
    }
    
    public void setProjectPath(String projectPath){
       this.projectPath = projectPath;
    }
    
    public String getcrocoExec(){
       return crocoExec;
    }
    
    public void setCrocoExec(String crocoExec){
        this.crocoExec = crocoExec;
    }
    
    /**
     * This iterates the live Vector, so adding or removing components during iteration throws
     * ConcurrentModificationException.
     */
    public Iterator getProjectViews(){ // returns an iterator over projectViews
       return projectViews.iterator();
    }
    
    public Iterator getProjectMappings(){ // returns an iterator over mappings
       return projectMappings.iterator();
    }
    
    public Iterator getProjectDiagrams(){ // returns an iterator over interconnection diagrams
       return projectInterconnectionDiagrams.iterator();
    }
    
    public boolean isAProjectOpen(){
       return isProjectOpen;
    }
       
    /**
     * Synchronized so that concurrent callers get distinct values. With a seed of 5 this returns 5
     * and leaves 6.
     */
    public synchronized int getNextUid(){
    	return uidSeed++;
    }
    
    public void setUidSeed(int seed){
    	uidSeed = seed;
    }
 
    protected void reset(){
       projectPath = null;
       projectName = null;
       isProjectOpen = false;
       projectViews.clear();
       projectMappings.clear();
       projectInterconnectionDiagrams.clear();
       uidSeed = 0;
       // The tree shows a single node holding the translated "NoProject" text until a project is
       // opened or created.
       projectTree.setModel(new DefaultTreeModel(
          new DefaultMutableTreeNode(Translator.getString("NoProject")))); //resets the tree to be empty
       MergeTool.getInstance().update();
    }
    
    public String getAbsolutePath(String name, String extension) {
       // For a project path "/p", name "A" and extension "xml", this gives "/p/A.xml" with the
       // platform separator.
       return projectPath + File.separator + name + '.' + extension;
    }

  /**
    * Creates a new view document, adds it to the project tree and saves
    * its initial state to disk.
    * @param viewName the name of the view
    * @param file the url of the file containing the persistent state of the view
    */
    public synchronized void insertView(String viewName, URL file) {
       // The duplicate check runs before anything is changed, so a rejected name leaves the tree
       // and lists untouched.
       if (existsComponent(viewName)){
          JOptionPane.showMessageDialog( mergeTool,
             Translator.getString("ComponentAlreadyExists"),
             Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );
          return;
       }
       // The component is recorded and shown before its document exists. A failed write below is
       // printed and shown, and the view stays in the project.
       insertIntoProjectTree(viewName, TYPE_VIEW, null); // insert it in the tree
       MTDocument doc = mergeTool.addViewDocument(viewName, file, null, null);
       // automatically save its initial state to disk
       DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
       try{
          graphModelFileFormat.write(doc.getFilename(), doc.getGraph(), doc.getGraph().getModel());
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.error(ex.getMessage());
       }
    }

    public synchronized void insertMergedView(String mergedViewName, MTGraph mergedGraph, URL file){
    	if (existsComponent(mergedViewName)){
    		JOptionPane.showMessageDialog(mergeTool,
    				Translator.getString("ComponentAlreadyExists"),
    				Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	// insert it in the tree
        insertIntoProjectTree(mergedViewName, TYPE_VIEW, null); 
        // Same steps as insertView, but the document starts from the given merged graph and its
        // model.
        MTDocument doc = mergeTool.addViewDocument(mergedViewName, file, mergedGraph, mergedGraph.getModel());
        // automatically save its initial state to disk
        DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
        try{
        	graphModelFileFormat.write(doc.getFilename(), doc.getGraph(), doc.getGraph().getModel());
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	mergeTool.error(ex.getMessage());
        }
    }
    
    /**
     * Opens the view with name viewName. If that view is already
     * open, selects its tab. If not, reads it in from disk.
     * Returns true if the view could be opened, false otherwise.
     */
    public synchronized boolean openView(String viewName){
       // contains uses equals, so this lookup is case-sensitive, unlike existsComponent.
       if(!projectViews.contains(viewName)){ // No such view in the opened project
          JOptionPane.showMessageDialog(mergeTool,
             "View "+viewName+" no longer in the project.",
             Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
          return false;
       }
       else if(mergeTool.getTabTitles().contains(viewName)) {
          // View already open, just select the right tab
          mergeTool.selectTabWithTitle(viewName);	
          return true;
       }
       mergeTool.log("Opening view "+viewName+"...");
       // Read the graph from file   
       try{
          DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
          URL fileURL = new File(getAbsolutePath(viewName, "xml")).toURL();
          MTGraph mtGraph =  new MTGraph(new MTGraphModel());
          GraphModel model = graphModelFileFormat.read(fileURL, mtGraph);
          mergeTool.addViewDocument(viewName, fileURL, mtGraph, model);
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.log("Error opening view "+viewName);
          return false;
       }
       mergeTool.update();
       return true;
    }

    /**
     * Inserts a new mapping in the mapping tree, opens the mapping
     * for editing, and saves its initial state in a file
     */
    public synchronized void insertMapping(String mappingName, URL file, String sourceView, String targetView) {
       if(existsComponent(mappingName)){
          JOptionPane.showMessageDialog( mergeTool,
             Translator.getString("ComponentAlreadyExists"),
             Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );
          return;
       }
       insertIntoProjectTree(mappingName, TYPE_MAPPING, null); // insert it in the tree
       MappingDocument doc = mergeTool.addMappingDocument(mappingName, file, sourceView, targetView);
       // automatically save its initial state to disk
       try{
          MappingFileFormatXML.write(doc);
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.error(ex.getMessage());
       }
    }
    
    /**
     * Opens the mapping with name mappingName. If that mapping is already
     * open, selects its tab. If not, reads it in from disk. Returns true
     * if the mapping could be opened, false otherwise.
     */
    public synchronized boolean openMapping(String mappingName){
       if(!projectMappings.contains(mappingName)){ // No such mapping in the opened project
          JOptionPane.showMessageDialog(mergeTool,
             "Mapping "+mappingName+" no longer in the project.",
             Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
          return false;
       }
       else if(mergeTool.getTabTitles().contains(mappingName))
       {
          // Mapping already open, just select the right tab
          mergeTool.selectTabWithTitle(mappingName);	
          return true;
       }
       mergeTool.log("Opening mapping "+mappingName+"...");
       // Read the mapping from file   
       try{   	  
          URL file = new File(getAbsolutePath(mappingName, "xml")).toURL();
          // The parser fills index 0 with the source view and index 1 with the target view, in the
          // order addMappingDocument takes them.
          String[] mappingEnds = new String[2];
          mappingEnds[0] = mappingEnds[1] = null; // initialise to null
          Hashtable mappingTable = new Hashtable();
          MappingFileFormatXML.parseMappingDocument(file, mappingEnds, mappingTable);
          MappingDocument doc = mergeTool.addMappingDocument(mappingName, file, 
                                                             mappingEnds[0], 
                                                             mappingEnds[1]);
          // Correspondences are added only after the document exists, since they are populated
          // into it.
          MappingFileFormatXML.populateCorrespondences(doc, mappingTable);
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.log("Error opening mapping "+mappingName);
          return false;
       }
       mergeTool.update();
       return true;
    }
    
   public synchronized void insertInterconnectionDiagram(String diagramName, String diagramType, URL file) {
      if(existsComponent(diagramName)){
         JOptionPane.showMessageDialog( mergeTool,
            Translator.getString("ComponentAlreadyExists"),
            Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );
         return;
      }
      // Diagrams store their type with the name, and the type also appears in the tree label for
      // non Entity Relationship projects.
      insertIntoProjectTree(diagramName, TYPE_INTERCONDIAGRAM, diagramType); // insert it in the tree
      InterconnectionDocument doc = mergeTool.addInterconnectionDocument(diagramName, diagramType, file, null, null);
       // automatically save its initial state to disk
       DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
       try{
          graphModelFileFormat.write(doc.getFilename(), doc.getGraph(), doc.getGraph().getModel());
         
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.error(ex.getMessage());
       }
    }
    
    public synchronized boolean openInterconnectionDiagram(String diagramName) {
       // This lookup ignores case, while the type passed below comes from an exact-name match in
       // getDiagramType.
       if(!nameExists(diagramName, projectInterconnectionDiagrams)){ // No such interconnection diagram in the opened project
          JOptionPane.showMessageDialog(mergeTool,
             "Diagram "+diagramName+" no longer in the project.",
             Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
          return false;
       }
       else if(mergeTool.getTabTitles().contains(diagramName)) {
          // Interconnection diagram already open, just select the right tab
          mergeTool.selectTabWithTitle(diagramName);
          return true;
       }
       mergeTool.log("Opening diagram "+diagramName+"...");
       // Read the graph from file   
       try{
          DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
          URL fileURL = new File(getAbsolutePath(diagramName, "xml")).toURL();
          MTGraph mtGraph = new MTGraph(new MTGraphModel());
          GraphModel model = graphModelFileFormat.read(fileURL, mtGraph);
          mergeTool.addInterconnectionDocument(diagramName, getDiagramType(diagramName), fileURL, mtGraph, model);
       }
       catch(Exception ex){
          ex.printStackTrace();
          mergeTool.log("Error opening diagram "+diagramName);
          return false;
       }
       mergeTool.update();
       return true;
    }
    
   // when it is a leaf component, the path must be of length 3, and the last element be a Leaf
    protected boolean isLeafComponent(TreePath path){
       if(path == null) return false;
       // A path of length 3 is root, category folder, component. The count check is needed because
       // an empty category folder is also a leaf in a DefaultTreeModel.
       if(path.getPathCount() != 3) return false;
       if(!projectTree.getModel().isLeaf(path.getLastPathComponent()))
          return false;
       return true;
    }

    // DBL clicking on a leaf component will open it in Merge Tool
    @Override
    public void mouseClicked(MouseEvent evt){
       // Only double clicks open a component. Single clicks are left to the tree.
       if(evt.getClickCount() == 2) {
    	   TreePath path = projectTree.getPathForLocation(evt.getX(), evt.getY());
          if(!isLeafComponent(path))
             return;
          openComponent(path);
       }
    	   
    }
    
    protected void openComponent(TreePath path){
       // Index 1 of the path is the category folder under the root.
       String type = path.getPathComponent(1).toString(); // Mapping? View? Diagram? 
       if(type.equals(viewCategoryString))
          openView(path.getLastPathComponent().toString()); // open the view
       else if(type.equals(mappingCategoryString))
          openMapping(path.getLastPathComponent().toString()); // open the mapping
       else if(type.equals(diagramCategoryString)){
          String treeName = path.getLastPathComponent().toString();
          String diagramName = null;
          if(getProjectType().equals("Entity Relationship Diagrams"))
             diagramName = treeName;
          else if(getProjectType().equals("State Machines")){
             // strip the "(type)" suffix shown in the tree
             int cut = treeName.lastIndexOf("(");
             diagramName = String.copyValueOf(treeName.toCharArray(), 0, cut);
          }
          openInterconnectionDiagram(diagramName); // open the interconnection diagram
       }
               
    }

    // Pops up a menu when user right-clicks on a leaf component
    @Override
    public void mousePressed(final MouseEvent evt){
       // Platforms differ on whether the popup trigger comes with the press or the release, so
       // mouseReleased forwards here too.
       if(evt.isPopupTrigger()){
    	   final TreePath path = projectTree.getPathForLocation(evt.getX(), evt.getY());
          if(path == null) return;
          // Selection is set before the leaf check, so right-clicking a folder still selects it
          // but shows no menu.
          projectTree.setSelectionPath(path);
          if(!isLeafComponent(path))
             return;
          JPopupMenu pop = new JPopupMenu();
          JMenuItem openItem = new JMenuItem("Open");
          JMenuItem delItem = new JMenuItem("Delete");
          pop.add(openItem);
          pop.add(delItem);
          openItem.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                openComponent(path);
             }
          });
          delItem.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                deleteComponent(path);
             }
          });
          // Only views get the extra items for a separate window and for clone and evolve.
          String category = path.getParentPath().getLastPathComponent().toString();
          if(category.equals(viewCategoryString)){
              pop.addSeparator();
              JMenuItem showInDialogItem = new JMenuItem("Show in New Window");
           JMenuItem cloneAndEvolveItem = new JMenuItem("Clone and Evolve");
           pop.add(showInDialogItem);
           pop.add(cloneAndEvolveItem);
           showInDialogItem.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     showInDialog(path);
                  }
              });
           cloneAndEvolveItem.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                 cloneAndEvolve(path);
              }
           });
           
        }
           pop.show(projectTree, evt.getX(), evt.getY());
       }
    }
    
    @Override
    public void mouseReleased(MouseEvent evt){
       mousePressed(evt);
    }

    public void deleteComponent(TreePath path){
       String category = path.getParentPath().getLastPathComponent().toString();
       String typeString = null;
       int type = TYPE_VIEW;
       // A category that matches none of these leaves typeString null and type at TYPE_VIEW.
       if(category.equals(viewCategoryString)){
       typeString = "view";
       type = TYPE_VIEW;
        }
       else if(category.equals(mappingCategoryString)){
       typeString = "mapping";
       type = TYPE_MAPPING;
        }
       if(category.equals(diagramCategoryString)){
         typeString = "diagram";
         type = TYPE_INTERCONDIAGRAM;
       }
       int r = JOptionPane.showConfirmDialog(mergeTool.getFrame(), 
             "Delete "+typeString+" "+path.getLastPathComponent().toString()+"?",
             Translator.getString("Title"), JOptionPane.YES_NO_OPTION);
       if(r == JOptionPane.YES_OPTION)
          deleteFromProject(path, type);
    }
    
    protected void deleteFromProject(TreePath path, int type){
       DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
       String componentName = node.toString();
       // name of the document and file; differs from the tree label for state machine diagrams
       String fileName = componentName;
       switch(type) {
          case TYPE_VIEW:
             // The list entry is removed first, then the tree node, then any open document, and
             // finally the file on disk.
             mergeTool.log("Deleting view "+componentName+"...");
             projectViews.remove(componentName);
             break;
          case TYPE_MAPPING:
             mergeTool.log("Deleting mapping "+componentName+"...");
             projectMappings.remove(componentName);
             break;
          case TYPE_INTERCONDIAGRAM:
             mergeTool.log("Deleting diagram "+componentName+"...");
             String diagramName = null;
             if(getProjectType().equals("Entity Relationship Diagrams"))
                diagramName = componentName;
             else if(getProjectType().equals("State Machines")){
                // Same label-to-name cut as in openComponent. The file and document are named
                // after diagramName, not after the tree label.
                int cut = componentName.lastIndexOf("(");
                diagramName = String.copyValueOf(componentName.toCharArray(), 0, cut);
             }
             // Vector.remove(Object) compares with equals, so the entry is rebuilt from the name
             // and its recorded type.
             projectInterconnectionDiagrams.remove(new StringTuple(diagramName, getDiagramType(diagramName)));
             if(diagramName != null)
                fileName = diagramName;
             break;
          default:
             return;
       }
       ((DefaultTreeModel)projectTree.getModel()).removeNodeFromParent(node);
       // Selecting the parent keeps a valid selection after the node is gone.
       projectTree.setSelectionPath(path.getParentPath()); // select the parent path
       AbstractDocument doc = mergeTool.getDocumentWithTitle(fileName);
       if(doc != null)
          mergeTool.removeDocument(doc);
       // delete also the file from disk
       File file = new File(getAbsolutePath(fileName, "xml"));
       boolean wasDeleted = false;
       try{
          // File.delete reports most failures by returning false. The catch covers exceptions such
          // as a SecurityException.
          wasDeleted = file.delete();
       }
       catch(Exception ex){
          mergeTool.log(ex.getMessage());
       }
       if(!wasDeleted) mergeTool.log("Could not delete "+file.getAbsolutePath());
    }
    
    /*
     *  Opens the view, offering to create it if it does not exist yet.
     */
    public void goIntoView(String viewName){
       if(!nameExists(viewName, projectViews)){
          int r = JOptionPane.showConfirmDialog(mergeTool.getFrame(), 
                "View "+viewName+" does not exist. Do you want to create it?", 
                Translator.getString("Title"), JOptionPane.YES_NO_OPTION);
           if(r == JOptionPane.YES_OPTION){
              // The view name is free among views here, but it may still be taken by a mapping or
              // a diagram.
              if(existsComponent(viewName))
                 JOptionPane.showMessageDialog( mergeTool,
                       "View "+viewName+" cannot be created because\n"+
                       "a mapping or an interconnection diagram with the same name already exists.",
                       Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );
              else{
                 try{
                    insertView(viewName, new File(getAbsolutePath(viewName, "xml")).toURL());
                 }
                 catch(Exception ex){
                    ex.printStackTrace();
                 }
              }             
           }
        }
       else
           openView(storedName(viewName, projectViews)); // just go into the view that exists
           // This runs after both branches, whatever the indentation suggests.
           mergeTool.grabFocus();
    }
    
    public void goIntoMapping(String mappingName, String sourceViewName, String targetViewName){
       if(!nameExists(mappingName, projectMappings)){
          int r = JOptionPane.showConfirmDialog(mergeTool.getFrame(), 
          "Mapping "+mappingName+" does not exist. Do you want to create it?", 
          Translator.getString("Title"), JOptionPane.YES_NO_OPTION);
        if(r == JOptionPane.YES_OPTION)
        {
           //Check if source and target views for the mapping exist
           if(!nameExists(sourceViewName, projectViews) ||
                 !nameExists(targetViewName, projectViews)){
              JOptionPane.showMessageDialog( mergeTool,
           "Mapping "+mappingName+" cannot be created before its source and target views.",
           Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );          	
           }
           else if(existsComponent(mappingName))
              JOptionPane.showMessageDialog( mergeTool,
                 "Mapping "+mappingName+" cannot be created because\n"+
                 "a view or an interconnection diagram with the same name already exists.",
                 Translator.getString("Title"), JOptionPane.ERROR_MESSAGE );          	
           else{
              try{
                 insertMapping(mappingName, new File(getAbsolutePath(mappingName, "xml")).toURL(), 
                       sourceViewName, targetViewName);
              }
              catch(Exception ex){
                 ex.printStackTrace();
               }
           }
           }
        }
       else {
       mappingName = storedName(mappingName, projectMappings);
       String[] mappingEnds = new String[2];
       mappingEnds[0] = mappingEnds[1] = null; // initialise to null
       try{
          URL file = new File(getAbsolutePath(mappingName, "xml")).toURL();
          Hashtable mappingTable = new Hashtable();
          MappingFileFormatXML.parseMappingDocument(file, mappingEnds, mappingTable);
       }
       catch(Exception ex){
           ex.printStackTrace();
       }
       // If parsing failed, both ends stay null and this shows the mismatch message rather than
       // opening the mapping.
       if(!sourceViewName.equals(mappingEnds[0]) || !targetViewName.equals(mappingEnds[1]))
          JOptionPane.showMessageDialog(mergeTool,
                "Error: The source and target views for the mapping in this diagram do not match \n"+
                "those in the definition of the mapping: "+mappingName+ " must have "+mappingEnds[0]+
                "\n as source, and "+mappingEnds[1]+" as target.",
            Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
       else
          openMapping(mappingName);
       }
       mergeTool.grabFocus();
    }
    
    protected void cloneAndEvolve(TreePath path){
       String inputViewName = path.getLastPathComponent().toString();
       CloneAndEvolveDialog dialog = new CloneAndEvolveDialog(mergeTool, "Clone and Evolve", inputViewName, true);
       dialog.setLocationRelativeTo(null); // so that JDialog pops up in the center
       dialog.setVisible(true);
       // Any exit status other than "Cancel" goes ahead with the clone.
       if(dialog.getExitStatus().equals("Cancel")) return;
       String cloneViewName = dialog.getCloneName();
       String mappingName = dialog.getMappingName();
       File sourceFile = new File(getAbsolutePath(inputViewName, "xml"));
     File targetFile = new File(getAbsolutePath(cloneViewName, "xml"));
       try{
          // Copying the file
          JFileCopy.copyFile(sourceFile, targetFile);
          // Reassigning new uids to replace existing ones in the clone view
          DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
          MTGraph sourceGraph = new MTGraph(new MTGraphModel());
      graphModelFileFormat.read(sourceFile.toURL(), sourceGraph);
          MTGraph targetGraph = new MTGraph(new MTGraphModel());
          graphModelFileFormat.read(targetFile.toURL(), targetGraph);
          Hashtable mappingTable = new Hashtable();
          // Construct the default mapping between source and clone target
          // by matching elements with the same uids
          Object[] cells = sourceGraph.getAll();
          DefaultGraphCell cell;
          MTUserObject userObject;
          for(int i = 0; i < cells.length; i++){
             cell = (DefaultGraphCell)cells[i]; // Iterate over elements of the graph
             if(sourceGraph.isVertex(cell) || sourceGraph.isEdge(cell)){
                userObject = (MTUserObject)cell.getUserObject();
                mappingTable.put(userObject.getProperty("uid"),
                      userObject.getProperty("uid"));
             }       
          }
          // Creates a mapping between source and target graphs for cloning
          // based on the already constructed hash table
          MappingFileFormatXML.populateCorrespondences(sourceGraph, targetGraph, mappingTable);
          // Reassign new uids in the targetGraph only
          cells = targetGraph.getAll();
          for(int i = 0; i < cells.length; i++)
             if(targetGraph.isVertex(cells[i]) || targetGraph.isEdge(cells[i])){
                String newUid = Integer.toString(getNextUid());
                userObject = (MTUserObject)((DefaultGraphCell)cells[i]).getUserObject();
                userObject.putProperty("uid", newUid);
             }
          // Write the targetGraph with modified uids to the clone file
          graphModelFileFormat.write(targetFile.toURL(), targetGraph, targetGraph.getModel());
          // Save the mapping corresponding to cloning in a file
          File mappingFile = new File(getAbsolutePath(mappingName, "xml"));
          // The mapping file is written from sourceGraph after correspondences were populated into
          // it.
          MappingFileFormatXML.write(mappingFile.toURL(), inputViewName, cloneViewName, sourceGraph);
          // Insert the mapping and the clone view in the tree
          insertIntoProjectTree(mappingName, TYPE_MAPPING, null);
          insertIntoProjectTree(cloneViewName, TYPE_VIEW, null);
          // Open the clone view
          openView(cloneViewName);
       }
    catch(Exception ex){
      mergeTool.log(ex.getMessage());
    }       
    }
    
    protected void showInDialog(TreePath path){
       String viewName = path.getLastPathComponent().toString();
       try{
          DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
          URL fileURL = new File(getAbsolutePath(viewName, "xml")).toURL();
          MTGraph mtGraph =  new MTGraph(new MTGraphModel());
          graphModelFileFormat.read(fileURL, mtGraph);
          // Make the mtGraph not editable
          mtGraph.setEditable(false);
          mtGraph.setBendable(false);
          mtGraph.setMoveable(false);
          mtGraph.setCloneable(false);
          mtGraph.setConnectable(false);
          mtGraph.setDisconnectable(false);
          mtGraph.setDragEnabled(false);
          mtGraph.setDropEnabled(false);
          mtGraph.setSelectionEnabled(false);
          mtGraph.setEnabled(false);
          mtGraph.clearSelection();

          JFrame frame = new JFrame(viewName+" (View)");
          frame.getContentPane().setLayout(new BorderLayout());
          frame.getContentPane().add(new JScrollPane(mtGraph));
          // Resize the frame accordingly
          Dimension preferredSize = mtGraph.getPreferredSize();
          // Each side is capped at 500x400, then raised to at least 150x100, then given a 50 px
          // margin. A preferred size of 800x60 becomes 550x150.
          int width = (int)(preferredSize.getWidth() < 500 ? preferredSize.getWidth() : 500),
          height = (int)(preferredSize.getHeight() < 400 ? preferredSize.getHeight() : 400);
          width = Math.max(width, 150) + 50;
          height = Math.max(height, 100) + 50;            
          frame.setPreferredSize(new Dimension(width, height));
          frame.pack();
          frame.setAlwaysOnTop(true);
          frame.setLocationByPlatform(true);
          frame.setVisible(true);
          frame.requestFocus();
       }
       catch(Exception ex){ex.printStackTrace();}           
    }

	public void setColorInterpretation(String interpretation) {
		colorInterpretation = interpretation;
	}
	
	public String getColorInterpretation(){
		return colorInterpretation;
	}
}
