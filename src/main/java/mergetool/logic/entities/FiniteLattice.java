/*
 * Models a finite partial order from a list of string values and covering pairs, each pair (A, B)
 * taken as a directed edge from A to B. The constructor builds the successor table once. Each
 * two-argument supremum query then runs a depth-first search from both arguments, ranks all values
 * by depth and picks the nearest value reachable from both. The collection form folds that query
 * over its elements.
 */
package mergetool.logic.entities;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class FiniteLattice implements Lattice  {
        
    String[] values;
    StringTuple[] coveringRelation;
    /**
     * Maps each value to a Vector of its direct successors, and every depth search reads it.
     */
    Hashtable outgoing;
    
    public FiniteLattice(String[] values, StringTuple[] coveringRelation) {
        this.values = values;
        this.coveringRelation = coveringRelation;
        this.outgoing = makeGraph(values, coveringRelation);
    }
    
    /**
     * Folds the pairwise supremum from left to right. An empty collection yields null, and a
     * single element is returned as is. A pair with no supremum makes the whole result null.
     */
    public String getSupremum(Collection subsetOfElements) {
        
        Iterator it = subsetOfElements.iterator();
        String currentSupremum = null;
        
        while (it.hasNext()) {
            // The first element seeds the fold, so {a, b, c} yields sup(sup(a, b), c).
            if (currentSupremum == null) {
                currentSupremum = (String)(it.next());
            }
            else {
                currentSupremum = this.getSupremum(currentSupremum, (String)(it.next()));
                if (currentSupremum == null) return null;
        
            }
        }
        return currentSupremum;
    }

    public String getInfimum(Collection subsetOfElements) {
        return null;
    }

    /**
     * Returns the value with the smallest depth from a that is also reachable from b, where each
     * value counts as reachable from itself at depth 0. Example with values {a, b, top} and pairs
     * (a, top), (b, top): a's ranking is a:0, top:1, b:-1. a is not reachable from b, but top is,
     * so top is returned. Null means the two have no common reachable value.
     */
    public String getSupremum(String a, String b) {
        
        Vector aDepths = this.computeRelativeDepths(a);
        Vector bDepths = this.computeRelativeDepths(b);
        Comparator comparator = new DepthComparator();
        // Sorting puts unreachable values (rank -1) last, which lets both loops stop at the first
        // -1. Collections.sort is stable, so values of equal depth keep Hashtable key order.
        Collections.sort(aDepths, comparator);
        Collections.sort(bDepths, comparator);

        RankedValue currentA = null;
        RankedValue currentB = null;
        int i,j;

        for (i = 0; i < aDepths.size(); i++) {
            currentA = (RankedValue)aDepths.get(i);
            if (currentA.getRank() == -1) break;
            
            for (j = 0; j < bDepths.size(); j++) {
                currentB = (RankedValue)bDepths.get(j);
                if (currentB.getRank() == -1) break;
                
                if (currentA.getValue().equals(currentB.getValue())) return currentA.getValue();
            }
        }
        
        return null;
    }
    
    public String getInfimum(String a, String b) {
        
        return null;
    }
    
    /**
     * A neighbour is entered only while its depth is still -1, so a value's depth is the length of
     * the search path that reaches it first, not necessarily the shortest. With pairs (a, b), (b,
     * c), (a, c) and b listed before c, c gets depth 2.
     */
    private void dfsVisit(String vertex,
            int currentDepth, Hashtable relativeDepths) {

        relativeDepths.remove(vertex);
        relativeDepths.put(vertex, new Integer(currentDepth));
        Vector out = (Vector)outgoing.get(vertex);
        
        for (int i = 0; i < out.size(); i++) {
            Object w = out.get(i);                
            if (((Integer)(relativeDepths.get(w))).intValue() == -1) {
                this.dfsVisit((String)w, currentDepth+1, relativeDepths);
            }
        }
    }
            
    /**
     * Determines the relative depth of all elements of the underlying
     * lattice in relation to the given parameter "rootElement".
     */
    public Vector computeRelativeDepths(String rootElement) {
                    
        Hashtable relativeDepths = new Hashtable();
        
        // Every value starts at -1 so the search can tell unvisited values apart. Those still at
        // -1 afterwards are unreachable from the root, which must be one of the values for its
        // successor list to exist.
        for (int i = 0; i < values.length; i++) relativeDepths.put(values[i], new Integer(-1));
        this.dfsVisit(rootElement, 0, relativeDepths);
        Vector relativeDepthVector = new Vector();
        Iterator iterator = relativeDepths.keySet().iterator();
        String currentElement = null;
       
        while (iterator.hasNext()) {
            currentElement = (String)(iterator.next());
            relativeDepthVector.add(new RankedValue(currentElement, ((Integer)(relativeDepths.get(currentElement))).intValue()));
        } 
        
        return relativeDepthVector;
    }
    
    /**
     * Each value gets an empty successor list first, so values with no outgoing pair still have
     * one, and each pair's A must be among the values. Duplicate pairs add repeated successors,
     * which the depth search skips as already visited.
     */
    public Hashtable makeGraph(String[] values, StringTuple[] relations) {
        Hashtable outgoing = new Hashtable();
        
        for (int i = 0; i < values.length; i++) { 
            outgoing.put(values[i], new Vector());
        }
        
        for (int i = 0; i < relations.length; i++) {
            ((Vector)(outgoing.get(relations[i].getA()))).add(relations[i].getB());
        }
        
        return outgoing;
    }
    
    
    
    /**
     * A value with its depth from the search root, -1 when unreachable.
     */
    private class RankedValue {
       
        String value;
        int rank;
        
        /**
         * Main constructor setting all necessary data.
         */
        public RankedValue( String value, int rank ) {
            this.value = value;
            this.rank = rank;
        }

        public String getValue() {
            return value;
        }

        public void setValue( String value ) {
            this.value = value;
        }

        public int getRank() {
            return rank;
        }

        public void setRank( int rank ) {
            this.rank = rank;
        }

        public boolean equals( Object anObject ) {

            if ((anObject == null) || !(anObject instanceof RankedValue))
                return false;

            if( this == anObject )
                return true;

            RankedValue object = (RankedValue)anObject;

            return (( value == object.getValue() || value.equals( object.getValue() ))
                    && ( rank == object.getRank() ));
        }
        
        public String toString() {
            return value+"["+Integer.toString(rank)+"]";
        }
    }
    
    
    class DepthComparator implements Comparator {
        
        public int compare(Object o1, Object o2) {
            if (o1 == o2) return 0;
            RankedValue v1 = (RankedValue)o1;
            RankedValue v2 = (RankedValue)o2;
            
            int r1 = v1.getRank();
            int r2 = v2.getRank();
            
            if (r1 == r2) return 0;
            
            // unreachable elements (rank -1) sort last
            if (r1 == -1) return 1;
            if (r2 == -1) return -1;
            
            if (r1 < r2) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

}
