/*
 * Contract for the supremum and infimum of a collection of string lattice elements.
 */
package mergetool.logic.entities;

import java.util.Collection;

public interface Lattice {
    public String getSupremum(Collection subsetOfElements);
    public String getInfimum(Collection subsetOfElements);
}
