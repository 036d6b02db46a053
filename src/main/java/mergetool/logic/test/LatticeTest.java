/*
 * Builds a lattice of seven named elements from nine element pairs and prints what getSupremum
 * returns for three element sets, each label written beside its result.
 */
package mergetool.logic.test;

import java.util.Vector;

import mergetool.logic.entities.FiniteLattice;
import mergetool.logic.entities.StringTuple;

public class LatticeTest {
	
	public static void main(String s[]) {
		
		String[] annotationElements = new String[7];
		annotationElements[0] = "a";
		annotationElements[1] = "b";
		annotationElements[2] = "c";
		annotationElements[3] = "d";
		annotationElements[4] = "e";
		annotationElements[5] = "f";
		annotationElements[6] = "g";
		
		StringTuple[] covering = new StringTuple[9];

        // Every name in these pairs is one of the seven elements above.
        covering[0] = new StringTuple("a", "b");
        covering[1] = new StringTuple("a", "c");
        covering[2] = new StringTuple("b", "d");
        covering[3] = new StringTuple("c", "e");
        covering[4] = new StringTuple("c", "f");
        covering[5] = new StringTuple("d", "g");
        covering[6] = new StringTuple("e", "g");
        covering[7] = new StringTuple("f", "g");
        covering[8] = new StringTuple("b", "e");

        FiniteLattice lattice = new FiniteLattice(annotationElements, covering);
        
        // One raw Vector is reused for each query, so clear() must run before a new set is filled
        // or the earlier names stay in it.
        Vector vec = new Vector();
        
        vec.add("c");
        vec.add("d");
        // The doubled backslash prints as one, so the label reads c \/ d.
        System.out.println("c \\/ d: " + (lattice.getSupremum(vec).toString()));
        
        vec.clear();
        vec.add("b");
        vec.add("c");
        System.out.println("b \\/ c: " + (lattice.getSupremum(vec).toString()));
        
        vec.clear();
        vec.add("a");
        vec.add("b");
        vec.add("c");
        vec.add("e");
        System.out.println("a \\/ c \\/ e: " + (lattice.getSupremum(vec).toString()));
        
	}
}
