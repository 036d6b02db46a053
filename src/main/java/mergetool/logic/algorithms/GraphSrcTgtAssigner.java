/*
 * Rewrites each edge's source and target uids in a merged edge set to the merged node uids they
 * map to. Edges are changed in place, so getCompletedEdgeSet returns the same vector, and its
 * endpoints are rewritten only after assignSrcTgt has run.
 */
package mergetool.logic.algorithms;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mergetool.logic.entities.AnnotatedEdge;

public class GraphSrcTgtAssigner {

    Vector mergedEdgeSet;
    Hashtable mergedNodesMappings; //uid in nodeset --> uid in mergednodeset

    public GraphSrcTgtAssigner(Vector mergedEdgeSet, Hashtable mergedNodesMappings) {
        this.mergedEdgeSet = mergedEdgeSet;
        this.mergedNodesMappings = mergedNodesMappings;
    }

    public void assignSrcTgt() {
        String newSrcId, newTgtId;
        AnnotatedEdge edge;

        for (Iterator it = mergedEdgeSet.iterator(); it.hasNext();) {
            edge = (AnnotatedEdge) it.next();
            // An endpoint uid with no entry in the mapping table yields null, and that null is
            // stored as the edge's new endpoint.
            newSrcId = (String) mergedNodesMappings.get(edge.getSrcUid());
            newTgtId = (String) mergedNodesMappings.get(edge.getTgtUid());
            edge.setSrcUid(newSrcId);
            edge.setTgtUid(newTgtId);
        }

    }

    public Vector getCompletedEdgeSet() {
        return this.mergedEdgeSet;
    }


}
