package mergetool.logic.algorithms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.AnnotatedElementTuple;
import mergetool.logic.entities.Function;
import mergetool.logic.entities.Lattice;
import mergetool.logic.entities.TraceGraph;

public class Merger {

    //Hashtable String:Vector(AnnotatedElement)
    private Hashtable inputSets; //sets of elements to be merged

    //Hashtable String:Function
    private Hashtable interconnections; //links to be built between the elements

    //Lattice
    private Lattice lattice; //lattice for elaborating the merged annotations

    //Vector(AnnotatedElement)
    private Vector mergedSet; //the merge result

    //Hashtable UID->UID
    private Hashtable mappings; //mappings between origin and arrival element uids

    //Hashtable UID of merged element->TraceGraph
    private Hashtable traceabilityInfo;

    public Merger(Hashtable inputSets, Hashtable interconnections, Lattice annotationInterpretation) {
        this.inputSets = inputSets;
        this.interconnections = interconnections;
        this.lattice = annotationInterpretation;
    }

    /**
     * Builds a graph from all input elements and all mapped pairs, takes its connected components,
     * and merges each component into one element. Earlier results are discarded, so calling this
     * again rebuilds everything.
     */
    public void doMerge() {
        String functionName;
        Function f;
        Vector aSet;
        Vector disjointUnion = new Vector(); //Vector(AnnotatedElement)
        //super set of input sets

        Vector relation = new Vector(); //Vector(AnnotatedElementTuple)
        //connections between elements in the input sets as established by functions (source,label,target)

        Vector equivalenceComponents; //result of SmallestEquivalenceGenerator Vector(Vector(AnnotatedElement))

        Vector unifiedMembers; //Vector(AnnotatedElement) elem of equivalence relation
        Vector annotationElements = new Vector(); //Vector(<annotation>) used for computing the merged annot
        AnnotatedElement element, highestPriorityElement; //used for picking the highest priority element in the unified set
        TraceGraph trace; //Traceability info for the merge of unified elements

        String supremum; //The supremum for the merged annotations
        AnnotatedElement result;

        mergedSet = new Vector();
        mappings = new Hashtable();
        traceabilityInfo = new Hashtable();


        //create disjoint union of input sets
        for (Enumeration e = inputSets.keys(); e.hasMoreElements();) {
            // Hashtable enumeration order is unspecified, so the member order, and with it the
            // tie-breaking below, is not fixed.
            aSet = (Vector) inputSets.get(e.nextElement());
            for (int i=0; i<aSet.size(); i++)
                disjointUnion.add((AnnotatedElement) aSet.get(i));
        }

        //build vector of connections given as interconnections between components
        for (Enumeration e = interconnections.keys(); e.hasMoreElements();) {
            functionName = (String) e.nextElement();
            f = (Function) interconnections.get(functionName);
            for (Iterator it = f.getDomain().iterator(); it.hasNext();) {
                element = (AnnotatedElement) it.next();
                // Only mapped elements yield a pair. Each pair keeps its function name as the
                // label used in the trace graph.
                if (f.getVal(element) == null) continue; //skip unmapped elements
                relation.add( new AnnotatedElementTuple(
                                element,
                                (AnnotatedElement) f.getVal(element),
                                functionName) );
            }
        }

        //find smallest equivalence relation
        equivalenceComponents = SmallestEquivalenceGenerator.findSmallestEquivalenceRelation(disjointUnion, relation);
        //elements in each equivalence class must be merged

        for (int i=0; i<equivalenceComponents.size(); i++) {
            // Every component holds at least one element, because each search adds its start
            // element.
            unifiedMembers = (Vector) equivalenceComponents.get(i);
            annotationElements.clear();
            // A strict greater-than keeps the first of several elements with equal top priority.
            highestPriorityElement = null;
            for (int j=0; j<unifiedMembers.size(); j++) {
                element = (AnnotatedElement) unifiedMembers.get(j);
                annotationElements.add(element.getAnnotation());

                //find highest priority element in the set
                if ((highestPriorityElement==null)||
                (element.getPriority()>highestPriorityElement.getPriority()))
                    highestPriorityElement=element;
            }

            //compute (an arbitrary) supremum for annotations in the merge set
            supremum = lattice.getSupremum(annotationElements);

            //create an element that conforms to the intended merge
            result = (AnnotatedElement) highestPriorityElement.clone();
            // The copy keeps the highest-priority element's data; only the annotation is replaced
            // by the supremum.
            result.setAnnotation(supremum);
            mergedSet.add(result);

            //map all unified elements to the resulting one
            for (int j=0; j<unifiedMembers.size(); j++) {
                element = (AnnotatedElement) unifiedMembers.get(j);
                // Every member, including the one that was copied, maps to the merged element's
                // uid. Example: members a, b, c merged into m give a->m, b->m and c->m.
                mappings.put(element.getUid(), result.getUid());
            }

            //get connections representing the identity of the components being merged into one
            trace = this.computeTraceabilityGraph(unifiedMembers, relation);

            // Keyed by merged uid, one trace graph per merged element.
            traceabilityInfo.put(result.getUid(), trace);

         }

    }

    public Vector getMergedSet() {
        return this.mergedSet;
    }

    //maps uids of input elements to uids of merged elements
    public Hashtable getMappings() {
        return this.mappings;
    }

    public Hashtable getTraceabilityInfo() {
        return this.traceabilityInfo;
    }

    /**
     * Nodes are the component members. Edges are those pairs whose two ends both lie in this
     * component, kept with their function labels.
     */
    private TraceGraph computeTraceabilityGraph(Vector members, Vector allUnifiers) {
        AnnotatedElement e1;
        TraceGraph trace;
        AnnotatedElementTuple tuple;
        String srcUid, tgtUid;

        trace = new TraceGraph();
        for (int i=0; i<members.size(); i++) {
            e1 = (AnnotatedElement) members.get(i);
            trace.addNode(e1.getLineage(), e1.getUid());
        }
        for (int i=0; i<allUnifiers.size(); i++) {
            tuple = (AnnotatedElementTuple) allUnifiers.get(i);
            srcUid=tuple.getA().getUid();
            tgtUid=tuple.getB().getUid();
            // Pairs from other components are filtered out by checking that both uids are nodes
            // already in this trace.
            if ((trace.getLineageByUid(srcUid)!=null) && (trace.getLineageByUid(tgtUid)!=null)) //both elements are in the unified set
                trace.addEdge(tuple.getLabel(), srcUid, tgtUid);
        }
        return  trace;
    }

}
