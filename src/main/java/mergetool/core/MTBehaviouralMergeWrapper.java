package mergetool.core;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import mergetool.logic.entities.AnnotatedEdge;
import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.StringTriple;
import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.sm.State;
import mergetool.sm.StateMachine;
import mergetool.sm.Transition;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

/**
 * Loads two behavioural views, rebuilds them as state machines, joins them through mapping files,
 * and builds the merged view with traceability for each merged node and edge.
 */
public class MTBehaviouralMergeWrapper {

    MergeTool mergeTool;

    // Names of the input views.
    String viewName1;
    String viewName2;

    // MergeTool graphs corresponding to the input views.
    MTGraph view1;
    MTGraph view2;

    // State machines corresponding to the input views.
    StateMachine sm1;
    StateMachine sm2;

    // Mappings from the view described by the second string to the view
    // described by the third string, named by the first string.
    Vector mappingTriples;
    /**
     * Parsed mapping tables, keyed by the position of their triple in mappingTriples as a string
     * ("0", "1", ...). Each table maps a source id to a single target id.
     */
    Hashtable maps = new Hashtable();

    // The actual mappings. Each state (by id) is mapped to a Vector
    // of equivalent states (by id). mapping1to2 maps states of sm1 into
    // Vectors of equivalent states of sm2, and mapping2to1 does the same
    // in the other direction.
    Map mapping1to2, mapping2to1;

    // Elements of each view, keyed by view name.
    Hashtable nodeVectorsTable;
    Hashtable edgeVectorsTable;
    /**
     * Selectors for getElements: nodes or edges.
     */
    public static final int CLASS_NODE = 0;
    public static final int CLASS_EDGE = 1;

    // Construct this object reading the models from the files which
    // model names are in the supplied Vector. The names of the files
    // will be given by the names of the corresponding models endowed
    // with the '.xml' extension. The order of the strings in views
    // gives the order of the views for the rest of the merging
    // methods below.
    //
    public MTBehaviouralMergeWrapper(MergeTool mergeTool,
                                     Vector views,
                                     Vector mappingTriples)
        throws Exception {
        this.mergeTool = mergeTool;
        // views needs at least two tuples. The first string of each is the view name, and the
        // second must parse as an int priority, otherwise parseInt throws.
        viewName1 = ((StringTuple)views.get(0)).getA();
        viewName2 = ((StringTuple)views.get(1)).getA();

        // Construct the corresponding view.
        view1 = constructGraph(viewName1);
        view2 = constructGraph(viewName2);

        this.mappingTriples = mappingTriples;

        // Generate vectors of nodes and edges
        nodeVectorsTable = new Hashtable();
        edgeVectorsTable = new Hashtable();
        nodeVectorsTable.put(viewName1,
                             getElements(CLASS_NODE,
                                         viewName1,
                                         view1,
                                         Integer.parseInt(((StringTuple)views.get(0)).getB())));
        edgeVectorsTable.put(viewName1,
                             getElements(CLASS_EDGE,
                                         viewName1,
                                         view1,
                                         Integer.parseInt(((StringTuple)views.get(0)).getB())));
        nodeVectorsTable.put(viewName2,
                             getElements(CLASS_NODE,
                                         viewName2,
                                         view2,
                                         Integer.parseInt(((StringTuple)views.get(1)).getB())));
        edgeVectorsTable.put(viewName2,
                             getElements(CLASS_EDGE,
                                         viewName2,
                                         view2,
                                         Integer.parseInt(((StringTuple)views.get(1)).getB())));


        // rebuild the state machines
        sm1 = constructSM(view1, viewName1);
        sm2 = constructSM(view2, viewName2);

        // construct the mapping between the views
        mapping1to2 = constructMappings(mappingTriples);
        // The reverse is derived from the merged forward table, so mapping2to1 holds exactly the
        // same pairs seen from sm2.
        mapping2to1 = reverseMapping(mapping1to2);

        mergeTool.log("Binding views and mappings...");
    }

    ////////////////////////////////////////////////////////////////////
    ////                        PUBLIC METHODS                      ////
    ////////////////////////////////////////////////////////////////////

    /*
     * Merge two states s and t into a proposed element of the merged view.
     */
    public AnnotatedElement mergeStates(State s,
                                        State t,
                                        String mergedViewName) {
        // The merged id and name join s and t with ", ", with s first, for example ids "7" and
        // "12" give "7, 12". Edges rely on this exact form to find the node. The type comes from s
        // only, and the color is always "proposed".
        return new AnnotatedElement(s.getId() + ", " + t.getId(),
                                    s.getName() + ", " + t.getName(),
                                    s.getType(),
                                    0,
                                    mergedViewName,
                                    "proposed");
    }

    /**
     ** ids.getA() identifies the node in view views.getA(), and
     ** ids.getB() the node in view views.getB().
     */

    public void updateTraceability(Hashtable traceabilityInfo,
                                    String id, // id of the element to deal with
                                    StringTuple ids, // ids in the views
                                    StringTuple views, // names of the views
                                    String mapping) { // name of the mapping
        // Traces accumulate per merged id, so repeated calls for the same id, as when one
        // transition is copied to several targets, add to one TraceGraph.
        TraceGraph trace = new TraceGraph();
        if (traceabilityInfo.containsKey(id)) {
            trace = (TraceGraph)traceabilityInfo.get(id);
        }

        // A stored trace may be null.
        if (trace == null) {
            mergeTool.log("Element " + id + " has null trace info.");
            trace = new TraceGraph();
        }

        // trace: relationships of id in all views
        // ids.getA(): the identifier of the element in the first view
        // views.getA(): the name of the first view

        trace.addNode(views.getA(), ids.getA());

        // A non-empty second view name means the element stems from both views. An edge between
        // the two ids is added only when a mapping name is given too, so label-matched edges,
        // passed "", record both nodes without an edge.
        if (!views.getB().equals("")) { // There is a second element.
            trace.addNode(views.getB(), ids.getB());

            if (!mapping.equals("")) {
                trace.addEdge(mapping, ids.getA(), ids.getB());
            }

            // Stored in both branches so a newly created trace is always kept in the table.
            traceabilityInfo.put(id, trace);
        } else { // No changes to trace
            traceabilityInfo.put(id, trace);
        }
    }

    /*
     ** This method finds all mappings between the two state ids.
     */
    private Vector findMappings(String sId, String tId) {
        Vector mapIds = new Vector();
        // Only the maps stored under "0" and "1" are consulted, so a mapping at any later position
        // in mappingTriples never shows up in the result.
        for (int i = 0; i < 2; i++) {
            Hashtable map = (Hashtable)maps.get(Integer.toString(i));
            // Map could be null (eg non-existant) in the case when the mapping
            // being looked up does not exist.
            if (map != null) {
                // Each map holds one target id per key. The reverse lookup is tried only when sId
                // is not a key of that map, so the same index is added at most once per map.
                if (map.containsKey(sId)) {
                    String mappedToS = (String)map.get(sId);
                    if (mappedToS.equals(tId)) {
                        mapIds.add(Integer.toString(i));
                    }
                }
                else if (map.containsKey(tId)) {
                    String mappedToT = (String)map.get(tId);
                    if (mappedToT.equals(sId)) {
                        mapIds.add(Integer.toString(i));
                    }
                }
            }
        }
        return mapIds;
    }

    // compute merged color of two elements
    public String computeColor(String c1, String c2) {
        // Equal colors are kept, and "proposed" gives way to the other color. "disputed" wins over
        // anything else, and any two other different colors become "disputed". For example
        // ("proposed", "x") gives "x", and ("a", "b") gives "disputed". Both arguments must be
        // non-null.
        if (c1.equals(c2)) {
            return c1;
        }
        if (c1.equals("proposed")) {
            return c2;
        }
        if (c2.equals("proposed")) {
            return c1;
        }
        if (c1.equals("disputed")) {
            return c1;
        }
        if (c2.equals("disputed")) {
            return c2;
        }
        return "disputed";
    }

    // Compute the merged view of behaviours and make it be displayed.
    public MTGraph computeMergedView(String diagramName,
                                     String mergedViewName,
                                     String layoutAlgorithm)
        throws Exception {

        // Node ids must be complete before the edges below are built, because edge endpoints are
        // given as node id strings and must equal them exactly.
        Vector mergedNodes = new Vector();
        Vector mergedEdges = new Vector();
        Hashtable nodeTraceabilityInfo = new Hashtable();
        Hashtable edgeTraceabilityInfo = new Hashtable();

        long beginTime, endTime;
        double diffSec;

        // Record (begin) time of behaviour model merge computation.
        beginTime = System.currentTimeMillis();

        // The merged view is constructed in several stages: first the
        // pairs of mapped states, then the unmapped states of the first
        // view, then the unmapped states of the second view. Edges are
        // then computed in the same order.

        // merge states of sm1 to sm2
        Iterator it = mapping1to2.keySet().iterator();

        // Take the pair of mapped nodes one at a time, merge them, and
        // put the merged node in mergedNodes.
        while (it.hasNext()) {
            String sId = (String)it.next();
            State s = sm1.getNodeById(sId);

            if (s == null) {
                mergeTool.log("State " + sId + " is missing.");
                continue; // to next view state
            }

            // States of sm2 that s is mapped to.
            Iterator it1 = ((Vector)mapping1to2.get(sId)).iterator();
            while (it1.hasNext()) {
                String tId = (String)it1.next();
                // Determine states in each view.
                State t = sm2.getNodeById(tId);

                if (t == null) {
                    mergeTool.log("State " + tId + " is missing.");
                    continue; // to next view state
                }

                // Merge s and t and put the result in mergedNodes.
                mergedNodes.add(mergeStates(s, t, mergedViewName));

                // Compute the mappings which map s to t.
                Vector mapIds = findMappings(s.getId(), t.getId());

                // For each of these mappings update the traceability info.
                for (int i = 0; i < mapIds.size(); i++) {
                    // for this mapping find the information of the interrelation.
                    int id = Integer.parseInt((String)mapIds.elementAt(i));
                    String mappingSrcName;
                    String mappingTgtName;
                    String mappingName;
                    // With exactly two triples, the index returned by findMappings picks its own
                    // triple. With any other count, triple 0 is used for every hit.
                    if (mappingTriples.size() == 2){
                        mappingSrcName = ((StringTriple)mappingTriples.elementAt(id)).getB();
                        mappingTgtName = ((StringTriple)mappingTriples.elementAt(id)).getC();
                        mappingName = ((StringTriple)mappingTriples.elementAt(id)).getA();
                    }else{
                        mappingSrcName = ((StringTriple)mappingTriples.elementAt(0)).getB();
                        mappingTgtName = ((StringTriple)mappingTriples.elementAt(0)).getC();
                        mappingName = ((StringTriple)mappingTriples.elementAt(0)).getA();
                    }
                    // The triple's ends must name the two state machines in one direction or the
                    // other, otherwise the merge stops with an exception. In the reverse direction
                    // the id pair is swapped so it follows the mapping's source and target order.
                    if (mappingSrcName.equals(sm1.getName()) &&
                        mappingTgtName.equals(sm2.getName())) {
                        // update the traceability table and store in in all
                        // cases.
                        updateTraceability(nodeTraceabilityInfo,
                                           sId + ", " + tId,
                                           new StringTuple(s.getId(), t.getId()),
                                           new StringTuple(mappingSrcName, mappingTgtName),
                                           mappingName);
                    }
                    else if (mappingSrcName.equals(sm2.getName()) &&
                        mappingTgtName.equals(sm1.getName())) {
                        // update the traceability table and store in in all
                        // cases.

                        updateTraceability(nodeTraceabilityInfo,
                                           sId + ", " + tId,
                                           new StringTuple(t.getId(), s.getId()),
                                            new StringTuple(mappingSrcName, mappingTgtName),
                                           mappingName);
                    }
                    else {
                        throw new Exception("Error in mappings " +
                                             mappingName);
                    }
                }
            }
        }


        // Compute the nodes which are in one of the views but not
        // mapped to the other.
        // merge states of only sm1

        it = sm1.getNodes().iterator();

        while (it.hasNext()) {
            State s = (State)it.next();
            String sId = s.getId();

            // If s is not mapped onto others it belongs to the merged
            // diagram as is.
            if (!mapping1to2.containsKey(sId)) {
                // An unmapped state keeps its raw id and type, but its color is reset to
                // "proposed".
                mergedNodes.add(new AnnotatedElement(sId,
                                                     s.getName(),
                                                     s.getType(),
                                                     0,
                                                     mergedViewName,
                                                     "proposed"));
                updateTraceability(nodeTraceabilityInfo,
                                   sId,
                                   new StringTuple(sId, ""),
                                   new StringTuple(sm1.getName(), ""),
                                   "");
            }
        }

        // merge states of only sm2
        it = sm2.getNodes().iterator();

        while (it.hasNext()) {
            // Procedure as above but explore the states of the second view.
            State t = (State)it.next();
            String tId = t.getId();

            if (!mapping2to1.containsKey(tId)) {
                mergedNodes.add(new AnnotatedElement(tId,
                                                     t.getName(),
                                                     t.getType(),
                                                     0,
                                                     mergedViewName,
                                                     "proposed"));
                updateTraceability(nodeTraceabilityInfo,
                                   tId,
                                   new StringTuple(tId, ""),
                                   new StringTuple(sm2.getName(), ""),
                                   "");
            }
        }

        ///////////////////////////////////////////////////////////////////////
        // Now for the edges. They have to be done as in the case of nodes.
        ///////////////////////////////////////////////////////////////////////


        // Terminology: lowercase letters (s, t) will correspond to states
        // and capital letters (S, T) will correspond to sets of states. For
        // instance S = map(s).
        // The concrete code maps srcSId to this set and then iterate over
        // them.

        // merge only arcs from sm1
        it = sm1.getNodes().iterator();

        while (it.hasNext()) {
            Iterator it1 = sm1.getArcs((State)it.next()).iterator();

            while (it1.hasNext()) {
                Transition tr1 = (Transition)it1.next();
                String srcSId = tr1.getSource().getId();
                String tgtSId = tr1.getTarget().getId();

                // General case:
                //     There may be equivalence classes of source states
                //     which do not have targets in the second model. In this
                //     case the edges are simply copied.
                //
                //     There may be equivalence classes of targtets none of
                //     which has sources in the second model. In this
                //     case the edges are simply copied.
                //
                //     Otherwise matches between transitions between nodes
                //     in these classes is sought and merged whenever found.
                //     Otherwise they are repeated in the merged diagram.

                if (!mapping1to2.containsKey(srcSId)) { // No source class.
                    if (!mapping1to2.containsKey(tgtSId)) { // No target class.
                        // Simply copy the edge.
                        mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                tr1.getLabel(),
                                                tr1.getType(),
                                                0,
                                                mergedViewName,
                                                tr1.getColor(),
                                                srcSId,
                                                tgtSId));
                        updateTraceability(edgeTraceabilityInfo,
                                           tr1.getId(),
                                           new StringTuple(tr1.getId(), ""),
                                           new StringTuple(sm1.getName(), ""),
                                           "");
                    }
                    else { // Family of target equivalence classes.
                        // Source unmapped but target mapped: the edge is copied once for each sm2
                        // counterpart of the target. For example target "4" mapped to ["9", "10"]
                        // gives edges ending at "4, 9" and "4, 10", all sharing tr1's id.
                        Iterator it2 = ((Vector)mapping1to2.get(tgtSId)).iterator();
                        while (it2.hasNext()) {
                            String tgtTId = (String)it2.next();
                            // Copy edges into all of them.
                            mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                  tr1.getLabel(),
                                                  tr1.getType(),
                                                  0,
                                                  mergedViewName,
                                                  tr1.getColor(),
                                                  srcSId,
                                                  tgtSId + ", " + tgtTId));
                            updateTraceability(edgeTraceabilityInfo,
                                               tr1.getId(),
                                               new StringTuple(tr1.getId(), ""),
                                               new StringTuple(sm1.getName(), ""),
                                               "");
                        }
                    } // end class of target states

                } // end copying of edges whose source is not mapped
                else { // Family of source equivalence classes.
                    // Determine if it has matching targets in the second model.
                    Iterator it2 = ((Vector)mapping1to2.get(srcSId)).iterator();

                    // Each sm2 counterpart of the source is a separate merged source node, so the
                    // transition is considered once for each of them.
                    while (it2.hasNext()) { // for each source in the second model
                        String srcTId = (String)it2.next();

                        // Does class T exist in this second model?
                        if (mapping1to2.containsKey(tgtSId)) {
                            // Yes, look for matches.
                            Iterator it3 = ((Vector)mapping1to2.get(tgtSId)).iterator();

                            while (it3.hasNext()) { // for each target in the second model
                            String tgtTId = (String)it3.next();

                            if (sm2.getArc(sm2.getNodeById(srcTId),
                                   sm2.getNodeById(tgtTId)).size() != 0) {
                                // Yes, consider the Ts
                                Iterator it4 = sm2.getArc(sm2.getNodeById(srcTId),
                                              sm2.getNodeById(tgtTId)).iterator();
                                // Matching is by exact, case-sensitive label equality only. Colors
                                // are combined with computeColor.
                                boolean foundAMatch = false;

                                // Determine whether there is a name match in the second model
                                while (it4.hasNext()) {
                                    Transition tr2 = (Transition)it4.next();

                                    if (tr1.getLabel().equals(tr2.getLabel())) {
                                        // Found a (label) match
                                        foundAMatch = true;
                                        // Matched pairs are added only in this sm1 pass; the sm2
                                        // pass below finds the same pairs again and skips them.
                                        // Both passes must use the same label test, or a pair
                                        // would be added twice or lost. Each matching tr2 yields
                                        // its own merged edge with id "tr1Id, tr2Id".
                                        mergedEdges.add(new AnnotatedEdge(tr1.getId() + ", " + tr2.getId(),
                                                                          tr1.getLabel(),
                                                                          tr1.getType(),
                                                                          0,
                                                                          mergedViewName,
                                                                          computeColor(tr1.getColor(), tr2.getColor()),
                                                                          srcSId + ", " + srcTId,
                                                                          tgtSId + ", " + tgtTId));
                                        updateTraceability(edgeTraceabilityInfo,
                                                           tr1.getId() + ", " + tr2.getId(),
                                                           new StringTuple(tr1.getId(), tr2.getId()),
                                                           new StringTuple(sm1.getName(), sm2.getName()),
                                                           "");
                                    }
                                } // end iteration on possible matches in the second model

                                // The sm1 transition is kept beside the sm2 ones between the same
                                // merged nodes, with its label tagged by view so the two can be
                                // told apart.
                                if (!foundAMatch) { // Did not find a label match
                                    // Copy the transition from the current model
                                    mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                          computeLabel(
                                                                   tr1.getLabel(),
                                                                   sm1.getName()),
                                                          tr1.getType(),
                                                          0,
                                                          mergedViewName,
                                                          tr1.getColor(),
                                                          srcSId + ", " + srcTId,
                                                          tgtSId + ", " + tgtTId));
                                    updateTraceability(edgeTraceabilityInfo,
                                                       tr1.getId(),
                                                       new StringTuple(tr1.getId(), ""),
                                                       new StringTuple(sm1.getName(), ""),
                                                       "");
                                }
                            }
                            else { // No transitions between Ts on the second model.
                                // Generalizations are copied with an empty label; other kinds get
                                // a view-tagged label.
                                if (!tr1.getType().equals("Generalization")) {
                                    // Copy the transition from the current model if not a generalization
                                    mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                          computeLabel(
                                                               tr1.getLabel(),
                                                               sm1.getName()),
                                                          tr1.getType(),
                                                          0,
                                                          mergedViewName,
                                                          tr1.getColor(),
                                                          srcSId + ", " + srcTId,
                                                          tgtSId + ", " + tgtTId));
                                    updateTraceability(edgeTraceabilityInfo,
                                                       tr1.getId(),
                                                       new StringTuple(tr1.getId(), ""),
                                                       new StringTuple(sm1.getName(), ""),
                                                       "");
                                }
                                else {
                                    mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                          "",
                                                          tr1.getType(),
                                                          0,
                                                          mergedViewName,
                                                          tr1.getColor(),
                                                          srcSId + ", " + srcTId,
                                                          tgtSId + ", " + tgtTId));
                                    updateTraceability(edgeTraceabilityInfo,
                                                       tr1.getId(),
                                                       new StringTuple(tr1.getId(), ""),
                                                       new StringTuple(sm1.getName(), ""),
                                                       "");
                                }
                            }
                            } // end this iteration
                        } // end copy from source equivalence for target equivalence case
                        else { // The model does not have this equivalence class of targets.
                            // The target has no sm2 counterpart and so keeps its raw id, which is
                            // the id the unmapped node got in the first stage. In this branch a
                            // generalization keeps its label untagged.
                            if (!tr1.getType().equals("Generalization")) {
                                mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                      computeLabel(
                                                           tr1.getLabel(),
                                                           sm1.getName()),
                                                      tr1.getType(), 0,
                                                      mergedViewName, tr1.getColor(),
                                                      srcSId + ", " + srcTId,
                                                      tgtSId)); // NOTE: no target Id
                                updateTraceability(edgeTraceabilityInfo,
                                                   tr1.getId(),
                                                   new StringTuple(tr1.getId(), ""),
                                                   new StringTuple(sm1.getName(), ""),
                                                   "");
                            }
                            else {
                                mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                      tr1.getLabel(),
                                                      tr1.getType(),
                                                      0,
                                                      mergedViewName, tr1.getColor(),
                                                      srcSId + ", " + srcTId,
                                                      tgtSId)); // NOTE: no target Id
                                updateTraceability(edgeTraceabilityInfo,
                                                   tr1.getId(),
                                                   new StringTuple(tr1.getId(), ""),
                                                   new StringTuple(sm1.getName(), ""),
                                                   "");
                            }
                        }
                    } // end iteration on sources in the second model
                } // End processing of transition whose source is equivalent to
                  // other in the second model
            } // end iteration on transitions of the current node
        } // end iteration on nodes in the corresponding state machine

        // merge only arcs from sm2
        it = sm2.getNodes().iterator();
        while (it.hasNext()) {
            Iterator it1 = sm2.getArcs((State)it.next()).iterator();

            while (it1.hasNext()) {
                Transition tr1 = (Transition)it1.next();
                String srcSId = tr1.getSource().getId();
                String tgtSId = tr1.getTarget().getId();

                if (!mapping2to1.containsKey(srcSId)) { // No source class.
                    if (!mapping2to1.containsKey(tgtSId)) { // No target class.
                        // Simply copy the edge.
                        mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                tr1.getLabel(),
                                                tr1.getType(), 0,
                                                mergedViewName, tr1.getColor(),
                                                srcSId,
                                                tgtSId));
                        updateTraceability(edgeTraceabilityInfo,
                                           tr1.getId(),
                                           new StringTuple(tr1.getId(), ""),
                                           new StringTuple(sm2.getName(), ""),
                                           "");
                    }
                    else { // Family of target equivalence classes.
                        // tgtTId is the sm1 counterpart, so it comes first to match the merged
                        // node id.
                        Iterator it2 = ((Vector)mapping2to1.get(tgtSId)).iterator();

                        while (it2.hasNext()) {
                            String tgtTId = (String)it2.next();
                            // Copy edges into all of them.
                            mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                  tr1.getLabel(),
                                                  tr1.getType(), 0,
                                                  mergedViewName, tr1.getColor(),
                                                  srcSId,
                                                  tgtTId + ", " + tgtSId));
                            updateTraceability(edgeTraceabilityInfo,
                                               tr1.getId(),
                                               new StringTuple(tr1.getId(), ""),
                                               new StringTuple(sm2.getName(), ""),
                                               "");
                        }
                    } // end class of target states
                } // end copying of edges whose source is not mapped
                else { // Family of source equivalence classes.
                    // Determine if it has matching targets in the first model.
                    Iterator it2 = ((Vector)mapping2to1.get(srcSId)).iterator();

                    while (it2.hasNext()) { // for each source in the first model
                        String srcTId = (String)it2.next();

                        // Does class T exist in the first model?
                        if (mapping2to1.containsKey(tgtSId)) {
                            // Yes, look for matches.
                            Iterator it3 = ((Vector)mapping2to1.get(tgtSId)).iterator();

                            while (it3.hasNext()) { // for each target in the first model
                                String tgtTId = (String)it3.next();
                                // Consider transitions between these states.
                                if (sm1.getArc(sm1.getNodeById(srcTId),
                                           sm1.getNodeById(tgtTId)).size() != 0) {
                                    // Yes, consider the Ts
                                    Iterator it4 = sm1.getArc(sm1.getNodeById(srcTId),
                                                  sm1.getNodeById(tgtTId)).iterator();
                                    boolean foundAMatch = false;


                                    // Determine whether there is a name match
                                    // in the first model; matches were already merged above.
                                    while (it4.hasNext()) {
                                        Transition tr2 = (Transition)it4.next();

                                        if (tr1.getLabel().equals(tr2.getLabel())) {
                                            // Found a (label) match
                                            foundAMatch = true;
                                        }
                                    } // end iteration on possible matches in the first model

                                    // Only unmatched transitions are copied here, because label
                                    // matches were already emitted when sm1 was walked.
                                    if (!foundAMatch) { // Did not find a label match
                                        // Copy the transition from the current model
                                        if (!tr1.getType().equals("Generalization")) {
                                            mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                                  computeLabel(
                                                                           tr1.getLabel(),
                                                                           sm2.getName()),
                                                                  tr1.getType(),
                                                                  0,
                                                                  mergedViewName,
                                                                  tr1.getColor(),
                                                                  srcTId + ", " + srcSId,
                                                                  tgtTId + ", " + tgtSId));
                                            updateTraceability(edgeTraceabilityInfo,
                                                               tr1.getId(),
                                                               new StringTuple(tr1.getId(), ""),
                                                               new StringTuple(sm2.getName(), ""),
                                                               "");
                                        }
                                        else {
                                            mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                                  "",
                                                                  tr1.getType(),
                                                                  0,
                                                                  mergedViewName,
                                                                  tr1.getColor(),
                                                                  srcTId + ", " + srcSId,
                                                                  tgtTId + ", " + tgtSId));
                                            updateTraceability(edgeTraceabilityInfo,
                                                               tr1.getId(),
                                                               new StringTuple(tr1.getId(), ""),
                                                               new StringTuple(sm2.getName(), ""),
                                                               "");
                                        }
                                    }
                                }
                                else { // No transitions between Ts on the first model.
                                    if (!tr1.getType().equals("Generalization")) {
                                        // Copy the transition from the current model
                                        mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                              computeLabel(
                                                                   tr1.getLabel(),
                                                                   sm2.getName()),
                                                              tr1.getType(),
                                                              0,
                                                              mergedViewName,
                                                              tr1.getColor(),
                                                              srcTId + ", " + srcSId,
                                                              tgtTId + ", " + tgtSId));
                                        updateTraceability(edgeTraceabilityInfo,
                                                           tr1.getId(),
                                                           new StringTuple(tr1.getId(), ""),
                                                           new StringTuple(sm2.getName(), ""),
                                                           "");
                                    }
                                    else {
                                        mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                              "",
                                                              tr1.getType(),
                                                              0,
                                                              mergedViewName,
                                                              tr1.getColor(),
                                                              srcTId + ", " + srcSId,
                                                              tgtTId + ", " + tgtSId));
                                        updateTraceability(edgeTraceabilityInfo,
                                                           tr1.getId(),
                                                           new StringTuple(tr1.getId(), ""),
                                                           new StringTuple(sm2.getName(), ""),
                                                           "");
                                    }
                                }
                            } // end this iteration
                        } // end copy for target equivalence class case
                        else { // The model does not have this equivalence class of targets.
                            if(!tr1.getType().equals("Generalization")) {
                                mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                      computeLabel(
                                                           tr1.getLabel(),
                                                           sm2.getName()),
                                                      tr1.getType(),
                                                      0,
                                                      mergedViewName,
                                                      tr1.getColor(),
                                                      srcTId + ", " + srcSId,
                                                      tgtSId)); // NOTE: no target class
                                updateTraceability(edgeTraceabilityInfo,
                                                   tr1.getId(),
                                                   new StringTuple(tr1.getId(), ""),
                                                   new StringTuple(sm2.getName(), ""),
                                                   "");
                            }
                            else {
                                mergedEdges.add(new AnnotatedEdge(tr1.getId(),
                                                      tr1.getLabel(),
                                                      tr1.getType(),
                                                      0,
                                                      mergedViewName,
                                                      tr1.getColor(),
                                                      srcTId + ", " + srcSId,
                                                      tgtSId)); // NOTE: no target class

                                updateTraceability(edgeTraceabilityInfo,
                                                   tr1.getId(),
                                                   new StringTuple(tr1.getId(), ""),
                                                   new StringTuple(sm2.getName(), ""),
                                                   "");
                            }
                        } // end copy into non-existing target equivalence class case
                    } // end iteration on sources in the first model
                } // End processing of transition whose source is equivalent
                  // to a source of the other model
            } // end iteration on transitions of the current node
        } // end iteration on nodes in the corresponding state machine


        // END OF EDGE MERGING WORK - ALL EDGES ARE CONSIDERED

        // Compute (duration) time of behaviour model merge computation.
        endTime = System.currentTimeMillis();
        // Milliseconds to seconds, for example 1250 ms gives 1.25.
        diffSec = (endTime - beginTime) / 1000.0;
        mergeTool.log("      Merge computation took: " + diffSec + " seconds.");

        // Compute merged graph for display purposes
        beginTime = System.currentTimeMillis();
        GraphBuilder builder = new GraphBuilder(mergeTool,
                                                mergedNodes,
                                                mergedEdges,
                                                layoutAlgorithm);
        MTGraph mergedGraph = builder.getMTGraph();

        endTime = System.currentTimeMillis();
        diffSec = (endTime - beginTime) / 1000.0;
        mergeTool.log("      Merge visualization took: " + diffSec + " seconds.");

        // Store trace in file.
        Vector uidMappings = builder.getUidMappings();
        // A failed trace write is only logged; the merged graph is still returned.
        try{
            String path = mergeTool.getProjectManager().getAbsolutePath(
                    mergedViewName + ".TraceInfo", "xml");
            TraceabilityFileFormatXML.write(new File(path).toURL(),
                                            mergedViewName,
                                            diagramName,
                                            nodeTraceabilityInfo,
                                            edgeTraceabilityInfo,
                                            uidMappings);
        }
        catch(Exception ex){
            mergeTool.log(ex.getMessage());

        }

        return mergedGraph;
    }

    ////////////////////////////////////////////////////////////////////
    ////                       PRIVATE METHODS                      ////
    ////////////////////////////////////////////////////////////////////

    private String computeLabel(String label,
                                String viewName) {
        // Tags the label with the view it came from. "go[x]" in view A becomes "go[x, in A]", and
        // text after the last ']' is dropped ("a[b]c" becomes "a[b, in A]"). With no ']' past
        // position 0 the tag is appended: "go" becomes "go[ in A]".
        int lastBracket = label.lastIndexOf("]");

        if (lastBracket > 0) {
            String newLabel = label.substring(0, lastBracket) +
                               ", in " + viewName + "]";
            return newLabel;
        }

        return label + "[ in " + viewName + "]";
    }

    /**
     * Reads "<viewName>.xml" from the project. The first graph only serves as the target of read;
     * the returned model is wrapped in a new MTGraph.
     */
    private MTGraph constructGraph(String viewName)
        throws Exception {
        mergeTool.log("Reading and verifying view " + viewName + "...");

        DefaultGraphModelFileFormatXML graphModelFileFormat =
            DefaultGraphModelFileFormatXML.instance();

        URL fileURL = new File(mergeTool.getProjectManager().getAbsolutePath(viewName, "xml")).toURL();
        MTGraph mtGraph = new MTGraph(new MTGraphModel());
        GraphModel model = graphModelFileFormat.read(fileURL, mtGraph);
        return new MTGraph(model);
    }


    /*
     * Compute the inverse mapping from mapping.
     */
    private Map reverseMapping(Map mapping) {
        // Inverts a table of id to Vector of ids, for example {a: [x, y], b: [x]} becomes {x: [a,
        // b], y: [a]}. The order inside a vector follows the key order of the input.
        Map newMapping = new HashMap();

        Iterator itSs = mapping.keySet().iterator();

        while (itSs.hasNext()) {
            String sId = (String)itSs.next();
            Iterator itTs = ((Vector)mapping.get(sId)).iterator();

            while (itTs.hasNext()) {
                String tId = (String)itTs.next();
                Vector value = new Vector();
                if (newMapping.containsKey(tId)) {
                    value = (Vector)newMapping.get(tId);
                    value.add(sId);
                    newMapping.put(tId, value);
                } else {
                    value.add(sId);
                    newMapping.put(tId, value);
                }
            }
        }

        return newMapping;
    }


    /*
     ** Build a state machine for a MergeTool graph.
     */

    private StateMachine constructSM(MTGraph mtgraph, String viewName) throws Exception {
        // Vertices become states and edges become transitions. Properties are read as they stand,
        // so any of them may be null.
        StateMachine sm = new StateMachine(viewName);

        Object[] cells = mtgraph.getAll();

        for (int i = 0; i < cells.length; i++) {
            DefaultGraphCell cell = (DefaultGraphCell)cells[i];
            if (mtgraph.isVertex(cell)) {
                MTUserObject userObject = (MTUserObject)cell.getUserObject();

                State s = new State();
                s.setName((String)userObject.getProperty("value"));
                s.setId((String)userObject.getProperty("uid"));
                s.setColor((String)userObject.getProperty("annotation"));
                s.setType((String)userObject.getProperty("widgetType"));
                sm.addNode(s);
            }
            else if (mtgraph.isEdge(cell)) {
                MTUserObject userObject = (MTUserObject)cell.getUserObject();

                // Find source and target.
                DefaultPort sourcePort =
                    (DefaultPort)mtgraph.getModel().getSource(cell);
                DefaultPort targetPort =
                    (DefaultPort)mtgraph.getModel().getTarget(cell);

                // Get the uid of the edge itself before checking for danglingness.
                String trUid = (String)userObject.getProperty("uid");

                // Check for danlging
                if (sourcePort == null || targetPort == null) {
                    // Both ends must be attached, otherwise the whole view is rejected.
                    throw new Exception("Error in view " + viewName + ": Edge" +
                                        "(" + trUid + ") is dangling.");
                }

                // Obtain source and target nodes
                DefaultGraphCell source =
                    (DefaultGraphCell)sourcePort.getParent();
                MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
                String srcUid = (String)srcUserObject.getProperty("uid");
                DefaultGraphCell target =
                    (DefaultGraphCell)targetPort.getParent();
                MTUserObject tgtUserObject = (MTUserObject)target.getUserObject();
                String tgtUid = (String)tgtUserObject.getProperty("uid");

                // Verify that source and target nodes are in nodes
                State src = sm.getNodeById(srcUid);
                // getAll may return an edge before its end vertices, so missing endpoints are
                // created here. Such states get no type. The vertex branch above does not check
                // for an existing state with the same id.
                if (src == null) {
                    // Create it
                    src = new State();
                    src.setId(srcUid);
                    src.setName
                        ((String)srcUserObject.getProperty("value"));
                    src.setColor
                        ((String)srcUserObject.getProperty("annotation"));
                    sm.addNode(src);
                }

                State tgt = sm.getNodeById(tgtUid);
                if (tgt == null) {
                    // Create it
                    tgt = new State();
                    tgt.setId(tgtUid);
                    tgt.setName
                        ((String)tgtUserObject.getProperty("value"));
                    tgt.setColor
                        ((String)tgtUserObject.getProperty("annotation"));
                    sm.addNode(tgt);
                }

                // Declare the edge itself
                Transition tr = new Transition();
                tr.setLabel((String)userObject.getProperty("value"));
                tr.setSource(src);
                tr.setTraget(tgt);
                tr.setId(trUid);
                tr.setColor((String)userObject.getProperty("annotation"));
                tr.setType((String)userObject.getProperty("widgetType"));

                // Add it to the StateMachine
                sm.addArc(src, tr);
            }
        }
        return sm;
    }

    /* Read mapping triples and build the corresponding mapping table.
       Do note that this METHOD also PERFORMS ERROR CHECKING
       because it wants to check that the mappings are between the
       models they reference in the diagram file. Moreover it wants to
       check that the two graphs used in the mapping do in effect
       contain the nodes which they refer to.
    */
    private Hashtable constructMappings(Vector mappingTriples)
        throws Exception {
        // Result maps each sm1 state id to the Vector of sm2 state ids it corresponds to,
        // combining all mappings.
        Hashtable overallMap = new Hashtable();

        // For each mapping in the array construct the mapping.
        for (int i = 0; i < mappingTriples.size(); i++) {

            StringTriple triple = (StringTriple)mappingTriples.get(i);

            String mappingName = triple.getA();
            String mappingSrcName = triple.getB();
            String mappingTgtName = triple.getC();

            mergeTool.log("Reading and verifying mapping " + mappingName + "...");

            // The mapping is a file so the mapping must be parsed from it.
            URL file = new File(mergeTool.getProjectManager().getAbsolutePath(mappingName, "xml")).toURL();
            // The parser is expected to fill both ends; if either stays null, the check below
            // throws a NullPointerException.
            String[] mappingEnds = new String[2]; mappingEnds[1] = mappingEnds[0] = null;
            Hashtable mappingTable = new Hashtable();
            MappingFileFormatXML.parseMappingDocument(file, mappingEnds, mappingTable);

            // Verify that this mapping is the mapping expected to produce the merged view
            // between the two nodes involved.
            if (!mappingEnds[0].equals(mappingSrcName) ||
                !mappingEnds[1].equals(mappingTgtName)) {

                // The file's own ends must match the triple exactly, otherwise the merge stops.
                throw new Exception("Error in the interconnection diagram: " +
                                    mappingName +
                                    " must be a mapping from " +
                                    mappingEnds[0] + " to " +
                                    mappingEnds[1] + ", " +
                                    "not from " + mappingSrcName +
                                    " to " + mappingTgtName);
            }

            // Stored under the string form of the triple's position, which is the key findMappings
            // looks up.
            maps.put(Integer.toString(i), mappingTable);

            // Both branches key overallMap by sm1 ids, so a mapping given from view2 to view1 is
            // inverted here. A mapping whose source is neither view is still stored in maps but
            // adds no pairs.
            if (mappingSrcName.equals(viewName1)) {

                Iterator it = mappingTable.keySet().iterator();

                while (it.hasNext()) {
                    // Get the source element in the mapping src view
                    String sId = (String)it.next();
                    // Verify that it is in sm1
                    if (sm1.getNodeById(sId) == null) {
                        continue; // skip this iteration
                    }
                    // Get the value the element is mapped to in the mapping tgt view
                    String tId = (String)mappingTable.get(sId);
                    // Verify that it is in sm2
                    if (sm2.getNodeById(tId) == null) {
                        continue;
                    }

                    // A pair that several mappings share is kept only once, so no vector holds a
                    // duplicate id. A state can still map to several states, for example through a
                    // view2-to-view1 mapping that sends two sm2 states to the same sm1 state.
                    if (overallMap.containsKey(sId)) {
                        Vector value = (Vector)overallMap.get(sId);
                        if (!value.contains(tId)) {
                            value.add(tId);
                            overallMap.put(sId, value);
                        }
                    }
                    else { // there is no such entry in the overall map
                        Vector value = new Vector();
                        value.add(tId);
                        overallMap.put(sId, value);
                    }
                }
            }
            else if (mappingSrcName.equals(viewName2)) {
                Iterator it = mappingTable.keySet().iterator();
                // Repeat as above but reverse the roles of sId and tId.
                while (it.hasNext()) {
                    // Get the source element in the mapping src view
                    String sId = (String)it.next(); // could be tId
                    // Verify that it is in sm2
                    if (sm2.getNodeById(sId) == null) {
                        continue;
                    }

                    // Get the value the element is mapped to in the mapping tgt view
                    String tId = (String)mappingTable.get(sId);
                    // Verify that it is in sm1
                    if (sm1.getNodeById(tId) == null) {
                        continue;
                    }

                    if (overallMap.containsKey(tId)) {
                        Vector value = (Vector)overallMap.get(tId);
                        if (!value.contains(sId)) {
                            value.add(sId);
                            overallMap.put(tId, value);
                        }
                    }
                    else { // there is no such entry in the overall map
                        Vector value = new Vector();
                        value.add(sId);
                        overallMap.put(tId, value);
                    }
                }
            }

        }

        return overallMap;
    }


    /*
     ** Read annotations properly aligned into a vector.
     */
    private Vector getElements(int elementClass,
                               String viewName,
                               MTGraph view,
                               int priority)
        throws Exception {
        // Each element carries the view's priority. Cells are taken in getAll order.
        Vector elements = new Vector();
        Object[] cells = view.getAll();
        for (int i = 0; i < cells.length; i++) {
            DefaultGraphCell cell = (DefaultGraphCell)cells[i];
            // Keeps only vertices for CLASS_NODE and only edges for CLASS_EDGE. Any other value
            // gets past this test but matches no case, so the result is empty.
            if ((elementClass != CLASS_NODE || view.isVertex(cell)) &&
                (elementClass != CLASS_EDGE || view.isEdge(cell))) {

                // Prepare the name of the element
                MTUserObject userObject = (MTUserObject)cell.getUserObject();
                String uid = (String)userObject.getProperty("uid");
                String name = (String)userObject.getProperty("value");
                String type = (String)userObject.getProperty("widgetType");
                String annotation = (String)userObject.getProperty("annotation");

                // Name and type default to "", but uid and annotation stay null when absent.
                if (name == null) name = "";
                if (type == null) type = "";

                switch (elementClass) {
                case CLASS_NODE: // just add it
                    elements.add(new AnnotatedElement(uid, name, type, priority,
                                                      viewName, annotation));
                    break;
                case CLASS_EDGE:
                    // Find source and target.
                    DefaultPort sourcePort =
                        (DefaultPort)view.getModel().getSource(cell);
                    DefaultPort targetPort =
                        (DefaultPort)view.getModel().getTarget(cell);

                    // Check for danlging
                    if (sourcePort == null || targetPort == null) {
                        // A dangling edge rejects the whole view, naming the edge by name and uid.
                        throw new Exception("Error in view " + viewName + ": Edge" +
                                            " " + name + "(" + uid + ") is dangling.");
                    }

                    // Obtain source and target nodes
                    DefaultGraphCell source =
                        (DefaultGraphCell)sourcePort.getParent();
                    DefaultGraphCell target =
                        (DefaultGraphCell)targetPort.getParent();
                    MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
                    MTUserObject tgtUserObject = (MTUserObject)target.getUserObject();
                    String srcUid = (String)srcUserObject.getProperty("uid");
                    String tgtUid = (String)tgtUserObject.getProperty("uid");

                    elements.add(new AnnotatedEdge(uid, name, type,
                                                   priority, viewName, annotation,
                                                   srcUid, tgtUid));
                    break;
                }
            }
        }
        return elements;
    }

}
