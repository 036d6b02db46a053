package mergetool.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mergetool.action.ToolsLayout;
import mergetool.logic.entities.AnnotatedEdge;
import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.StringTuple;
import mergetool.ui.MergeTool;
import mergetool.util.AnnotationColorAssigner;
import mergetool.util.ElementFilter;
import mergetool.util.resources.Translator;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.util.JGraphParallelEdgeRouter;

/**
 * Builds one MTGraph from annotated nodes and edges. getMTGraph fills instance fields that are
 * never cleared, so use a new builder for each graph, or every cell is added again.
 */
public class GraphBuilder
{
    /**
     * Every node starts as a 90 x 30 box at the origin and is positioned only by the layout step.
     */
    public static final int DEFAULT_WIDTH = 90;
    public static final int DEFAULT_HEIGHT = 30;

    /** The reference to the global MergeTool object */
    protected MergeTool mergeTool;

    /** Vector for annotated nodes. */
    protected Vector annotatedNodes;

    /** Vector for annotated edges. */
    protected Vector annotatedEdges;

    /** Algorithm used for automatic layout */
    protected String layoutAlgorithm;
    
    /** Pairs of (old uid, new uid) recorded by assignUids */
    protected Vector uidMappings;
    
    /** The graph resulting from a merge */
    protected MTGraph resultGraph = new MTGraph(new MTGraphModel());

    /** List of cells that should be inserted into the graph */
    protected List toInsert = new ArrayList();

    /** Connection set that keeps track of which nodes are connected to which edges */
    protected ConnectionSet cs = new ConnectionSet();

    /** hashtable for encoding nodes
     * the key is the node's uid, and the value is an DefaultGraphCell object
     */
    protected Hashtable decodeHash = new Hashtable();

    /** A map containing the attributes of the cells to insert */
    protected Hashtable attributes = new Hashtable();

    /**
     * Constructor for the GraphBuilder.
     * 
     * @param mergeTool Reference to the MergeTool instance
     * @param annotatedNodes The nodes of the new graph to be created
     * @param annotatedEdges The edges of the new graph to be created 
     * @param layoutAlgorithm The used layout algortithm
     */
    public GraphBuilder(MergeTool mergeTool, Vector annotatedNodes, Vector annotatedEdges, String layoutAlgorithm)
    {
        this.mergeTool = mergeTool;

        this.annotatedNodes = annotatedNodes;
        this.annotatedEdges = annotatedEdges;
        this.layoutAlgorithm = layoutAlgorithm;

        this.uidMappings = new Vector();
    }

    /**
     * Builds the graph from the annotated nodes and edges, assigns fresh uids,
     * applies the layout and routes the edges.
     * 
     * @return Graph containing the elements as specified in the constructor. 
     */
    public MTGraph getMTGraph()
    {
        // nodes must be added first
        // otherwise addAndConnectEdge won't work
        for (int i=0; i<annotatedNodes.size(); i++)
        {
            // Nodes whose type is not Entity, Attribute or Relationship are skipped. An edge that
            // refers to such a node is left unconnected at that end.
            addNode((AnnotatedElement) annotatedNodes.get(i));
        }

        for (int i=0; i<annotatedEdges.size(); i++)
        {
            // Endpoints are resolved through decodeHash, which addNode fills, so all nodes must be
            // added before any edge.
            addAndConnectEdge((AnnotatedEdge) annotatedEdges.get(i));
        }

        // All cells, ports, attributes and connections go into the model in a single insert, so
        // the layout step sees them together.
        resultGraph.getModel().insert(toInsert.toArray(), attributes, cs, null, null);

        // Must run after the insert because it reads cells back through getAll(). Connections were
        // made using the old uids as decodeHash keys, so replacing the uids here leaves them
        // intact.
        assignUids(resultGraph);
        // A failed layout is only printed, and the nodes then stay at their default bounds at 0,0.
        layout(resultGraph, layoutAlgorithm);

        Object[] edges = ElementFilter.filterAllButEdges(resultGraph, resultGraph.getAll());
        // Only the edges returned by this filter get parallel-edge routing.
        Object[] nonSinglePortLoops = ElementFilter.filterSinglePortLoops(resultGraph, edges);

        Hashtable map = new Hashtable();
        // The shared router spreads edges that join the same pair of nodes so they do not overlap.
        GraphConstants.setRouting(map, JGraphParallelEdgeRouter.sharedInstance);
        // Replaces the orthogonal line style that addAndConnectEdge set on these edges.
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
        // Removing the stored "points" drops old control points so the router can recompute them.
        GraphConstants.setRemoveAttributes(map, new Object[] { "points" });
        for (int i = 0; i < nonSinglePortLoops.length; i++)
        {
            DefaultEdge edge = (DefaultEdge) nonSinglePortLoops[i];        
            edge.changeAttributes(map);
        }
        // The cells were changed behind the layout cache, so its views are read again.
        resultGraph.getGraphLayoutCache().reload();

        return resultGraph;
    }

    /**
     * Adds a node to the current diagram.
     * 
     * @param node the AnnotatedElement that needs to be added to the diagram.
     */
    protected void addNode(AnnotatedElement node)
    {
        MTUserObject userObject = new MTUserObject();

        userObject.putProperty("uid", node.getUid());
        userObject.putProperty("value", node.getName());
        userObject.putProperty("widgetType", node.getType());
        userObject.putProperty("annotation", node.getAnnotation());

        DefaultGraphCell cell = null;

        // The type is compared with equals, so a node with a null type throws
        // NullPointerException.
        if (node.getType().equals("Entity"))
        {
            cell = addRectangle(userObject);
        }
        else if (node.getType().equals("Attribute"))
        {
            cell = addEllipse(userObject);
        }
        else if (node.getType().equals("Relationship"))
        {
            cell = addRhombus(userObject);
        }

        // An unknown type creates no cell and no decodeHash entry, and its user object is
        // discarded.
        if (cell == null)
        {
            return;
        }

        cell.setUserObject(userObject);
        // Keyed by the incoming uid, which edges use to refer to nodes. assignUids replaces it
        // later.
        decodeHash.put(node.getUid(), cell);
    }     

    /**
     * Adds an edge to the current diagram.
     * 
     * @param edge the edge to add
     * @return a DefaultGraphCell containing the edge added.
     */
    protected DefaultGraphCell addAndConnectEdge(AnnotatedEdge edge)
    {
        // create a user object
        MTUserObject userObject = new MTUserObject();

        userObject.putProperty("uid", edge.getUid());
        userObject.putProperty("value", edge.getName());
        userObject.putProperty("widgetType", edge.getType());
        userObject.putProperty("annotation", edge.getAnnotation());

        DefaultEdge cell = new DefaultEdge();

        cell.setUserObject(userObject);

        AttributeMap map = getEdgeAttributeMap(userObject);
        // Edges that later pass the filter in getMTGraph get the Bezier line style instead.
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_ORTHOGONAL);

        GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);

        // Both ends attach to child 0, the "Center" port that each add* method adds first.
        int srcPortNo = 0;
        int tgtPortNo = 0;

        if (edge.getSrcUid() != null)
        {
            DefaultGraphCell vertex = (DefaultGraphCell) decodeHash.get(edge.getSrcUid());
            // An unknown source uid leaves this end unconnected instead of failing. The edge is
            // still inserted.
            if(vertex != null) {
                // true marks the source end; the target end below passes false.
                cs.connect(cell, vertex.getChildAt(srcPortNo), true);
            }
        }

        if (edge.getTgtUid() != null)
        {
            DefaultGraphCell vertex = (DefaultGraphCell) decodeHash.get(edge.getTgtUid());
            if(vertex != null) {
                cs.connect(cell, vertex.getChildAt(tgtPortNo), false);
            }
        }

        // Edge attributes are only stored here and are applied by the single insert in getMTGraph.
        attributes.put(cell, map);
        toInsert.add(cell);

        return cell;
    }

    /**
     * Assigns uids to the elements of the graph passed. 
     * The function assigns to each cell a fresh uid.
     * 
     * @param graph The graph where we need to assign the uids to.
     * 
     * Side effects:
     *      Saves the mapping between the old and new uid in the uidMappings Vector for completing the merge.
     *      The resulting vector which will contain all uids as follows:
     *      {(oldUid1, newUid1), (oldUid2, newUid2),...}.
     */
    protected void assignUids(MTGraph graph)
    {
        // getAll() also returns ports. Only vertices and edges get new uids.
        Object[] cells = graph.getAll();
        for (int i = 0; i < cells.length; i++)
        {
            if (graph.isVertex(cells[i]) || graph.isEdge(cells[i]))
            {
                // Takes the next number from the project manager as a decimal string, e.g. 42
                // becomes "42".
                String newUid = Integer.toString(mergeTool.getProjectManager().getNextUid()); 
                MTUserObject userObject = (MTUserObject) ((DefaultGraphCell) cells[i]).getUserObject();                
                String currentUid = (String)userObject.getProperty("uid");                
                
                // Pairs are recorded in getAll() order, not in the order of the input vectors.
                uidMappings.add(new StringTuple(currentUid, newUid));                                    
                
                userObject.putProperty("uid", newUid);
            }
        }
    }

    /**
     * Creates a layout for the given graph.
     * 
     * @param graph The graph that will be layed out.
     * @param algorithm The algorithm that will be used for the layout.
     */
    protected void layout(MTGraph graph, String algorithm)
    {
        try
        {
            ToolsLayout.applyLayout(graph, algorithm);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the AttributeMap for the given user object.
     * 
     * @param userObject the MTUserObject representing a node.
     * @return the AttributeMap for the node represented in the userObject.
     */
    protected AttributeMap getNodeAttributeMap(MTUserObject userObject)
    {
        AttributeMap map = new AttributeMap();

        // Size is fixed here and position is left at the origin for the layout to change.
        GraphConstants.setBounds(map, new Rectangle2D.Double(0,0, DEFAULT_WIDTH, DEFAULT_HEIGHT));
        GraphConstants.setOpaque(map, true);
        GraphConstants.setBorderColor(map, Color.black);
        
        String annotation = (String) userObject.getProperty("annotation");
                
        GraphConstants.setBackground(map, AnnotationColorAssigner.getColorForAnnotation(annotation));

        String fontName = Translator.getString("FontName");
        
        // If FontSize or FontStyle is not an integer, parseInt throws, the error is only printed,
        // and the node gets no font attribute.
        try
        {
            int fontSize = Integer.parseInt(Translator.getString("FontSize"));
            int fontStyle = Integer.parseInt(Translator.getString("FontStyle"));
            
            GraphConstants.setFont(map, new Font(fontName, fontStyle, fontSize));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return map;
    }

    /**
     * Gets the AttributeMap for the given user object.
     * 
     * @param userObject the MTUserObject representing an edge.
     * @return the AttributeMap representing the attributes
     * for the edge represented in the given userObject.
     */
    protected AttributeMap getEdgeAttributeMap(MTUserObject userObject)
    {
        AttributeMap map = new AttributeMap();

        String edgeType = (String) userObject.getProperty("widgetType");
        String annotation = (String) userObject.getProperty("annotation");

        // "proposed" edges are always black. The annotation must not be null, or equals throws.
        Color color = annotation.equals("proposed") ? Color.BLACK : AnnotationColorAssigner.getColorForAnnotation(annotation);

        GraphConstants.setLineColor(map, color);

        // "Link" and any unrecognised type keep a plain line with only the colour set.
        if (edgeType.equals("Link"))
        {
            // do nothing
        }
        else if (edgeType.equals("DirectedLink"))
        {
            GraphConstants.setLineEnd(map, GraphConstants.ARROW_CLASSIC);
            GraphConstants.setEndSize(map, 12);
            GraphConstants.setEndFill(map,true);
        }
        else if (edgeType.equals("Generalization"))
        {
            GraphConstants.setLineEnd(map, GraphConstants.ARROW_TECHNICAL);
            GraphConstants.setEndSize(map, 20);
            GraphConstants.setEndFill(map, false);
        }
        else if (edgeType.equals("Aggregation"))
        {
            GraphConstants.setLineBegin(map, GraphConstants.ARROW_DIAMOND);
            GraphConstants.setBeginSize(map, 15);
            GraphConstants.setBeginFill(map, true);
        }
        // TODO: what to do with similarity - it is no directional relation
        else if (edgeType.equals("Similarity"))
        {
            GraphConstants.setLineEnd(map, GraphConstants.ARROW_SIMPLE);
            // Dashes 2 units long separated by 4-unit gaps.
            GraphConstants.setDashPattern(map, new float[]{2,4});
        }
        return map;
    }

    /**
     * Adds a rectangle to the current diagram.
     * 
     * @param userObject the user object representing the rectangle
     * @return the DefaultGraphCell representing the rectangle that was added
     */
    public DefaultGraphCell addRectangle(MTUserObject userObject)
    {
        AttributeMap map = getNodeAttributeMap(userObject);

        //ToDo: use the preference for default shape
        DefaultGraphCell cell = new DefaultGraphCell(userObject);

        attributes.put(cell, map);

        toInsert.add(cell);

        // Port offsets are relative, so 1000 spans a full side; u/2 = 500 is the midpoint of a
        // side.
        int u = GraphConstants.PERMILLE;

        // Must stay the first child, because addAndConnectEdge always connects to child index 0.
        // It gets no offset attribute.
        DefaultPort port = new DefaultPort("Center");
        cell.add(port);
        toInsert.add(port);

        // The eight ports below sit at the corners and side midpoints of the bounding box.
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(0,0));
        port = new DefaultPort("Topleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2,0));
        port = new DefaultPort("Topcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u,0));
        port = new DefaultPort("Topright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(0, u/2));
        port = new DefaultPort("Middleleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u, u/2));
        port = new DefaultPort("Middleright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(0, u));
        port = new DefaultPort("Bottomleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2, u));
        port = new DefaultPort("Bottomcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u, u));
        port = new DefaultPort("Bottomright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        return cell;
    }

    /**
     * Adds an ellipse to the current diagram.
     * 
     * @param userObject the user object representing the ellipse
     * @return the DefaultGraphCell representing the ellipse that was added
     */
    protected DefaultGraphCell addEllipse(MTUserObject userObject)
    {
        AttributeMap map = getNodeAttributeMap(userObject);

        DefaultGraphCell cell = new EllipseCell(userObject);

        attributes.put(cell, map);

        toInsert.add(cell);

        int u = GraphConstants.PERMILLE;

        DefaultPort port = new DefaultPort("Center");
        cell.add(port);
        toInsert.add(port);

        map = new AttributeMap();
        // Diagonal ports are pulled in to 150 and 850 (0.15 and 0.85 of 1000) so they lie nearer
        // the curve than the box corners.
        GraphConstants.setOffset(map, new Point((int)(u*0.15),(int)(u*0.15) ));
        port = new DefaultPort("Topleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2,0));
        port = new DefaultPort("Topcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point((int)(u*0.85), (int)(u*0.15)));
        port = new DefaultPort("Topright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(0, u/2));
        port = new DefaultPort("Middleleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u, u/2));
        port = new DefaultPort("Middleright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point((int)(u*0.15),(int)(u*0.85) ));
        port = new DefaultPort("Bottomleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2, u));
        port = new DefaultPort("Bottomcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point((int)(u*0.85),(int)(u*0.85)));
        port = new DefaultPort("Bottomright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        return cell;
    }

    /**
     * Adds a rhombus to the current diagram.
     * 
     * @param userObject the user object representing the rhombus
     * @return the DefaultGraphCell representing the rhombus that was added
     */
    public DefaultGraphCell addRhombus(MTUserObject userObject)
    {
        AttributeMap map = getNodeAttributeMap(userObject);

        DefaultGraphCell cell = new RhombusCell(userObject);

        attributes.put(cell, map);

        toInsert.add(cell);

        int u = GraphConstants.PERMILLE;

        DefaultPort port = new DefaultPort("Center");
        cell.add(port);
        toInsert.add(port);

        map = new AttributeMap();
        // Diagonal ports sit at 250 and 750, the midpoints of the rhombus edges. With integer
        // maths, u*3/4 = 3000/4 = 750.
        GraphConstants.setOffset(map, new Point(u/4,u/4));
        port = new DefaultPort("Topleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2,0));
        port = new DefaultPort("Topcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u*3/4, u/4));
        port = new DefaultPort("Topright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(0, u/2));
        port = new DefaultPort("Middleleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u, u/2));
        port = new DefaultPort("Middleright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/4, u*3/4));
        port = new DefaultPort("Bottomleft");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u/2, u));
        port = new DefaultPort("Bottomcenter");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        
        map = new AttributeMap();
        GraphConstants.setOffset(map, new Point(u*3/4, u*3/4));
        port = new DefaultPort("Bottomright");
        cell.add(port);
        attributes.put(port, map);
        toInsert.add(port);
        return cell;
    }
    
    /**
     * Returns the builder's own vector. It stays empty until getMTGraph has run.
     */
    public Vector getUidMappings()
    {
        return uidMappings;
    }
}
