/*
 * Splits a collection of elements into the classes of the smallest equivalence relation that
 * contains the given pairs, which are the connected components of the undirected graph the pairs
 * form. makeGraph builds an adjacency table that links each pair both ways.
 * findSmallestEquivalenceRelation then runs a recursive depth-first search from each still-white
 * element and collects everything it reaches into one component.
 */
package mergetool.logic.algorithms;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mergetool.logic.entities.AnnotatedElementTuple;

public class SmallestEquivalenceGenerator {


    /**
     * Only WHITE is ever tested, so GRAY and BLACK both just mark an element as already placed in
     * a component.
     */
    private static final String WHITE = "W";
    private static final String GRAY  = "G";
    private static final String BLACK = "B";

    /**
     * Example: elements a, b, c and d with pairs (a,b) and (b,c) give two components, [a, b, c]
     * and [d]. Components come out in the order their first element is iterated.
     */
    public static Vector findSmallestEquivalenceRelation(Collection elements, Collection relations) {
        Hashtable outgoingTable;
        Hashtable status;
        Vector equivalenceComponents;

        outgoingTable = makeGraph(elements, relations);

        status = new Hashtable();
        equivalenceComponents= new Vector();

        Object element;
        for (Iterator it = elements.iterator(); it.hasNext();)
            status.put(it.next(), WHITE);

        Vector componentMembers=null;
        for (Iterator it = elements.iterator(); it.hasNext();) {
            element = it.next();

            if ( ((String)status.get(element)).equals(WHITE) ) {
                componentMembers = new Vector();
                equivalenceComponents.add(componentMembers);
                SmallestEquivalenceGenerator.dfsVisit(element, componentMembers, status, outgoingTable);
            }
        }

        return equivalenceComponents;
    }

    // all elements are mapped to vectors of linked elements, in both directions
    public static Hashtable makeGraph(Collection elements, Collection relations) {
        Object object;

        Hashtable outgoingTable = new Hashtable();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            object = it.next();
            outgoingTable.put(object, new Vector() );
        }

        // Each pair's endpoints must be among the elements, because their adjacency vectors are
        // fetched from the table and used without a null check.
        for (Iterator it = relations.iterator(); it.hasNext();) {
            object = it.next();
            ((Vector) outgoingTable.get(((AnnotatedElementTuple) object).getA())).add(((AnnotatedElementTuple) object).getB());
            ((Vector) outgoingTable.get(((AnnotatedElementTuple) object).getB())).add(((AnnotatedElementTuple) object).getA());

        }

    return outgoingTable;
    }

    /**
     * Recursion depth grows with the length of the search path inside a component, up to the
     * component's size.
     */
    public static void dfsVisit(Object vertex, Vector componentMembers, Hashtable status, Hashtable outgoingTable) {
        Object w;
        Vector out;

        status.remove(vertex);
        status.put(vertex, GRAY);

        componentMembers.add(vertex);

        out = (Vector) outgoingTable.get(vertex);

        for (int i=0; i<out.size(); i++) {

            w = out.get(i);
            if ( ((String)status.get(w)).equals(WHITE) ) {
                SmallestEquivalenceGenerator.dfsVisit(w, componentMembers, status, outgoingTable);
            }

            status.remove(vertex);
            status.put(vertex, BLACK);
        }


    }


}
