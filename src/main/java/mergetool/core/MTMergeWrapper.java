package mergetool.core;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import mergetool.logic.algorithms.GraphSrcTgtAssigner;
import mergetool.logic.algorithms.MappingVerifier;
import mergetool.logic.algorithms.Merger;
import mergetool.logic.entities.AnnotatedEdge;
import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.FiniteLattice;
import mergetool.logic.entities.Function;
import mergetool.logic.entities.StringTriple;
import mergetool.logic.entities.StringTuple;
import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

/**
 * This is the core class to support distributed editing and merging of multiple diagrams. Only the top-level interface with the rest of the program
 * outside mergetool.core should matter at this point. It is initialized with the vector of views (name + priority pairs) and the vector of mappings
 * (interconnectionName + diagram1 + diagram2 triples). Two main capabilities supported at the moment: merge views into a single MTGraph, and lay out
 * (part of) the resulting merged graph.
 */
public class MTMergeWrapper {

	/** used in getElements; class: node selector */
	public static final int CLASS_NODE = 0;
	/** used in getElements; class: edge selector */
	public static final int CLASS_EDGE = 1;
	/** reference to the main class */
	MergeTool mergeTool;
	/** viewName+priority pairs */
	Vector viewTuples;
	/** declarations of mappings to follow when constructing merged graph */
	Vector mappingTriples;
	/** holds nodes of the views; name of view -> (vector of AnnotatedElements) */
	Hashtable nodeVectorsTable = new Hashtable();
	/** holds edges of the views; name of view -> (vector of AnnotatedEdges) */
	Hashtable edgeVectorsTable = new Hashtable();
	/** holds forward node interconnection functions; name of mapping -> f: AnnotatedElement->AnnotatedElement */
	Hashtable nodeInterconnectionFunctionsTable = new Hashtable();
	/** holds forward edge interconnection functions; name of mapping -> f: AnnotatedElement->AnnotatedElement */
	Hashtable edgeInterconnectionFunctionsTable = new Hashtable();

	/**
	 * Initializes all infrastructure for merging
	 * @param mtool the handle to the parent class (main)
	 * @param views vector of view tuples (name+priority)
	 * @param mappings vector of mapping triples (name+source_view+target_view)
	 */
	public MTMergeWrapper( MergeTool mtool, Vector views, Vector mappings ) throws Exception {
		mergeTool      = mtool;
		viewTuples     = views;
		mappingTriples = mappings;
		// constructGraphs must run first. constructMappings looks up each mapping's source and
		// target views in the node and edge tables that constructGraphs fills. A view not listed
		// in viewTuples yields null vectors.
		constructGraphs();
		constructMappings();
		mergeTool.log("Binding views and mappings...");
	}

	/**
	 * Merges views and visualizes the result
	 * @param doc name of the diagram, recorded in the traceability information
	 * @param name name to be given to the resulting merged view
	 * @param layout layout description string
	 * @return new diagram (graph)
	 */
	public MTGraph getMergedView( String doc, String name, String layout) {
		// The four covering pairs make a diamond: proposed is linked to refuted and confirmed, and
		// both of those are linked to disputed.
		String annotations[] = { "proposed", "refuted", "confirmed", "disputed" };
		StringTuple covering[] = new StringTuple[4];
		covering[0] = new StringTuple("proposed",  "refuted");
		covering[1] = new StringTuple("proposed",  "confirmed");
		covering[2] = new StringTuple("refuted",   "disputed");
		covering[3] = new StringTuple("confirmed", "disputed");

		// Both mergers share this one lattice, so node and edge annotations combine by the same
		// order.
		FiniteLattice oldAnnotations = new FiniteLattice( annotations, covering);

		Merger nodeMerger, edgeMerger;
		nodeMerger = new Merger( nodeVectorsTable, nodeInterconnectionFunctionsTable, oldAnnotations);
		edgeMerger = new Merger( edgeVectorsTable, edgeInterconnectionFunctionsTable, oldAnnotations);
		
		long beginTime, endTime;
		double diffSec;
		beginTime = System.currentTimeMillis();
		
		nodeMerger.doMerge();
		edgeMerger.doMerge();
	
		Vector mergedNodes = nodeMerger.getMergedSet();
		Vector mergedEdges = edgeMerger.getMergedSet();

		// Merged edges still carry endpoint uids from their views. The node merger's mappings
		// redirect them to merged nodes, so this must run after nodeMerger.doMerge().
		GraphSrcTgtAssigner assigner = new GraphSrcTgtAssigner(mergedEdges,nodeMerger.getMappings());
		assigner.assignSrcTgt();
		
		endTime = System.currentTimeMillis();
		// Milliseconds to seconds, e.g. 1500 ms gives 1.5.
		diffSec = (endTime-beginTime)/1000.0;
		mergeTool.log("      Merge computation took: " + diffSec + " seconds.");
		
		/* visualization */
		beginTime = System.currentTimeMillis();
		GraphBuilder builder = new GraphBuilder(mergeTool, mergedNodes, mergedEdges, layout);
		MTGraph result = builder.getMTGraph();
		endTime = System.currentTimeMillis();
		diffSec = (endTime-beginTime)/1000.0;
		mergeTool.log("      Merge visualization took: " + diffSec + " seconds.");
		Vector mapping = builder.getUidMappings();

		/* traceability */
		try {
			// Trace file is name + ".TraceInfo" with the "xml" extension. Any failure here is only
			// logged, and the merged graph is still returned.
			String filename = mergeTool.getProjectManager().getAbsolutePath(name + ".TraceInfo", "xml");
			TraceabilityFileFormatXML.write(new File(filename).toURL(), name, doc, nodeMerger.getTraceabilityInfo(), edgeMerger.getTraceabilityInfo(), mapping);
		}
		catch (Exception ex)
		{
			mergeTool.log(ex.getMessage());
		}
		
		return result;
	}

	/**
	 * Builds internal vector representations of source graphs.
	 * Each vector contains AnnotatedElements.
	 */
	private void constructGraphs() throws Exception {
		for (int i=0; i<viewTuples.size(); i++) {
			StringTuple t    = (StringTuple) viewTuples.get(i);
			String viewName  = t.getA();
			// A non-numeric priority throws NumberFormatException and aborts the whole
			// constructor.
			int    priority  = Integer.parseInt(t.getB());
			mergeTool.log("Reading and verifying view "+viewName+"..."); 
			
			DefaultGraphModelFileFormatXML graphModelFileFormat = DefaultGraphModelFileFormatXML.instance();
			String absolutePath = mergeTool.getProjectManager().getAbsolutePath(viewName, "xml");
			URL file = new File(absolutePath).toURL();
			MTGraph scratch = new MTGraph(new MTGraphModel());			
			// The reader needs a graph to read into. The returned model is then wrapped in its own
			// MTGraph, which is used only to extract elements.
			GraphModel smodel = graphModelFileFormat.read(file, scratch);
			MTGraph sourceGraph = new MTGraph(smodel);
						
			// Every node and edge of a view gets that view's priority.
			Vector nodes = getElements( CLASS_NODE, viewName, sourceGraph, priority);
			nodeVectorsTable.put( viewName, nodes);
			Vector edges = getElements( CLASS_EDGE, viewName, sourceGraph, priority);
			edgeVectorsTable.put( viewName, edges);
		}
	}
	
	/**
	 * Builds and checks internal functional representations of mappings. 
	 */
	private void constructMappings() throws Exception {
		for (int i=0; i<mappingTriples.size(); i++) {
			StringTriple m    = (StringTriple) mappingTriples.get(i);
			String mappingName   = m.getA();
			String mappingSrcName  = m.getB();
			String mappingTgtName  = m.getC();
			mergeTool.log("Reading and verifying mapping "+mappingName+"...");
			URL file = new File(mergeTool.getProjectManager().getAbsolutePath(mappingName, "xml")).toURL();
			// Filled by the parser with the source and target view names declared in the mapping
			// file.
			String mappingEnds[] = {null, null};
			Hashtable map = new Hashtable();
			MappingFileFormatXML.parseMappingDocument(file, mappingEnds, map);
			// The file must declare the same source and target, in the same order, as the triple,
			// or construction fails.
			if (!(mappingEnds[0].equals(mappingSrcName) && mappingEnds[1].equals(mappingTgtName))) {
				throw new Exception("Error in the interconnection diagram: " + mappingName + " must be a mapping from " + mappingEnds[0] + " to " + mappingEnds[1] + ", not from " + mappingSrcName + " to " + mappingTgtName);
			}
			// One uid map serves both functions, so it holds node uids and edge uids together.
			Function node_map = new Function( (Vector) nodeVectorsTable.get(mappingSrcName), 
											  (Vector) nodeVectorsTable.get(mappingTgtName), 
											  map, 
											  mappingSrcName, 
											  mappingTgtName);
			Function edge_map = new Function( (Vector) edgeVectorsTable.get(mappingSrcName), 
											  (Vector) edgeVectorsTable.get(mappingTgtName), 
											  map, 
											  mappingSrcName, 
											  mappingTgtName);
			try 
			{
				// Each function must respect annotations, and the pair must form a graph
				// homomorphism. The stack trace goes to stdout, and the error is rethrown with the
				// mapping name.
				MappingVerifier.verifyAnnotRespectingFunction( node_map);
				MappingVerifier.verifyAnnotRespectingFunction( edge_map);
				MappingVerifier.verifyHomomorphism( node_map, edge_map);
			}
			catch (Exception ex) 
				{ 
					ex.printStackTrace(System.out); 
					throw new Exception("Error in mapping " + mappingName + ": " + ex.getMessage());
				}
			// Reached only after verification, so the tables never hold an unverified mapping.
			nodeInterconnectionFunctionsTable.put( mappingName, node_map);
			edgeInterconnectionFunctionsTable.put( mappingName, edge_map);
		}
	}
	
	/**
	 * Returns the vector representation of all nodes or edges in the graph <br>
	 * @param view the view to get nodes from
	 * @param vClass value for CLASS_NODE or CLASS_EDGE
	 */
	private Vector getElements( int vClass, String viewName, MTGraph view, int priority) throws Exception {
		Vector result = new Vector();
		Object[] elems = view.getAll();
		for (int i=0; i<elems.length; i++) {
			DefaultGraphCell elem = (DefaultGraphCell)elems[i];
			// && binds tighter than ||, so this reads (node and vertex) or (edge and edge).
			if (vClass == CLASS_NODE && view.isVertex(elem) || vClass == CLASS_EDGE && view.isEdge(elem)) {
				MTUserObject userObj  = (MTUserObject)elem.getUserObject();
				String uid   = (String)userObj.getProperty(MTUserObject.keyUid);
				String value = (String)userObj.getProperty(MTUserObject.keyValue);
				String type  = (String)userObj.getProperty(MTUserObject.keyWidgetType);
				String annot = (String)userObj.getProperty(MTUserObject.keyAnnotation);
				// value and type default to "", while uid and annot may still be null.
				if (value == null) value = "";
				if (type == null) type = "";
				switch (vClass) {
					case CLASS_NODE: //node
						result.add( new AnnotatedElement( uid, value, type, priority, viewName, annot));
						break;
					case CLASS_EDGE: //edge
						DefaultPort a = (DefaultPort)(view.getModel().getSource(elem));
						DefaultPort b = (DefaultPort)(view.getModel().getTarget(elem));
						// An edge without both a source and a target port aborts construction of
						// all views.
						if ((a != null) && (b != null)) {
							DefaultGraphCell aelem   = (DefaultGraphCell)a.getParent();
							DefaultGraphCell belem   = (DefaultGraphCell)b.getParent();
							MTUserObject     aUserObj = (MTUserObject)aelem.getUserObject();
							MTUserObject     bUserObj = (MTUserObject)belem.getUserObject();
							// Endpoints are recorded by uid, which is how merged edges are matched
							// to merged nodes.
							String auid = (String)aUserObj.getProperty(MTUserObject.keyUid);
							String buid = (String)bUserObj.getProperty(MTUserObject.keyUid);
							result.add( new AnnotatedEdge( uid, value, type, priority, viewName, annot, auid, buid));
						}
						else {
							// a dangling edge is an error
							throw new Exception("Error in view " + viewName + ": Edge " + value + "(" + uid + ") is dangling.");
						}
						break;
				}
			}
		}
		return result;
	}
}
