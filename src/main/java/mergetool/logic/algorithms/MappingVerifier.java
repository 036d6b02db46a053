/*
 * Checks that a pair of element mappings between two views forms a valid graph mapping, throwing
 * an Exception with a descriptive message at the first violation found.
 * verifyAnnotRespectingFunction requires each mapped element to keep its type. verifyHomomorphism
 * requires each mapped edge to have both endpoints mapped and its image to join their images,
 * ignoring direction for edges the ERD type rules call undirected. Both checks skip unmapped
 * domain elements, so partial mappings can pass.
 */
package mergetool.logic.algorithms;

import java.util.Vector;

import mergetool.logic.entities.AnnotatedEdge;
import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.Function;
import mergetool.util.ERDTypeAssigner;

public class MappingVerifier {

    public static void verifyAnnotRespectingFunction(Function fun) throws Exception {
        Vector domain = fun.getDomain();
        AnnotatedElement fromElement = null;
        AnnotatedElement toElement = null;
        for (int i=0; i<domain.size(); i++) {
            fromElement = (AnnotatedElement) domain.get(i);
            toElement = (AnnotatedElement) fun.getVal(fromElement);
            // A null image means the element is left out of the mapping, which is allowed here;
            // only mapped pairs are compared.
            if (toElement == null) // unmapped element - don't care
                continue;
            else { // mapped element - check types!
                // Types are compared with equals in domain order, so only the first mismatch is
                // reported, naming both elements, their uids and both view aliases.
                if (!fromElement.getType().equals(toElement.getType())) {
                    throw new Exception("Type mismatch - element "+fromElement.getName()
                                        +"("+fromElement.getUid()+")"+" in view "+fun.getDomainAlias()
                                        +" and its image "+toElement.getName()+"("+toElement.getUid()+") in "
                                        +fun.getCodomainAlias()+" do not have the same types");
                }
            }
        }
    }

    public static void verifyHomomorphism(Function nodeMapping, Function edgeMapping) throws Exception {
        Vector node_domain = nodeMapping.getDomain();
        Vector edge_domain = edgeMapping.getDomain();
        AnnotatedEdge edge;
        AnnotatedElement srcNode, tgtNode;
        AnnotatedEdge edgeImage;
        AnnotatedElement srcNodeImage, tgtNodeImage;

        boolean respectsStructure;
        
        for (int i=0; i<edge_domain.size(); i++) {
            edge = (AnnotatedEdge) edge_domain.get(i); //get i-th edge in domain
            edgeImage = (AnnotatedEdge) edgeMapping.getVal(edge); //get edge image
            if (edgeImage != null) { //if edge is mapped
                // Edges hold only endpoint uids, so the endpoint nodes are recovered by a linear
                // search of the node mapping's domain.
                srcNode = findElement(node_domain, edge.getSrcUid()); //get src node of edge in domain
                tgtNode = findElement(node_domain, edge.getTgtUid()); // get tgt node of edge in domain
                srcNodeImage = (AnnotatedElement) nodeMapping.getVal(srcNode); //get image of src node
                tgtNodeImage = (AnnotatedElement) nodeMapping.getVal(tgtNode); //get image of tgt node
                // An edge may be mapped only if both its endpoints are mapped; otherwise its image
                // would have nothing to attach to.
                if ((srcNodeImage == null)|| (tgtNodeImage == null)) { //either src or tgt is unmapped => dangling mapping
                    throw new Exception("Dangling mapping - either the source or the target node of edge "+
                                        edge.getName()+"("+edge.getUid()+")"+" in view "+edgeMapping.getDomainAlias()+
                                        " is left unmapped.");
                } else {
                    respectsStructure = false;
                    if (ERDTypeAssigner.isUndirected(edge.getType())) { //undirected edge - it depends...
                        // Either orientation is accepted for an undirected edge: an edge from A to
                        // B may map to an image running from the image of B to the image of A.
                        respectsStructure = (
                                                (edgeImage.getSrcUid().equals(srcNodeImage.getUid()))&&
                                                (edgeImage.getTgtUid().equals(tgtNodeImage.getUid()))
                                            ) || (
                                                (edgeImage.getSrcUid().equals(tgtNodeImage.getUid()))&&
                                                (edgeImage.getTgtUid().equals(srcNodeImage.getUid()))
                                            );
                    } else { //directed edge - must map correctly
                        // Directed edges must keep their orientation: the image's source must be
                        // the source's image, and its target must be the target's image.
                        respectsStructure = (edgeImage.getSrcUid().equals(srcNodeImage.getUid()))&&
                                                (edgeImage.getTgtUid().equals(tgtNodeImage.getUid()));
                    }

                    if (respectsStructure==false) //edge image does not connect nodes
                                                    throw new Exception("Graph structure violation - edge "+
                                        edge.getName()+"("+edge.getUid()+")"+" in view "+edgeMapping.getDomainAlias()+
                                        " cannot be mapped to "+" edge "+edgeImage.getName()+"("+edgeImage.getUid()+")"+
                                        " in view "+edgeMapping.getCodomainAlias());

                }

            }
        }

    }

    /**
     * Returns the first element whose uid equals the given uid, or null when none matches.
     */
    private static AnnotatedElement findElement(Vector elements, String uid) {
        for (int i=0; i<elements.size(); i++) {
            if (((AnnotatedElement) elements.get(i)).getUid().equals(uid))
                return (AnnotatedElement) elements.get(i);
        }
        return null;
    }

    /**
     * Orders annotation strings. "proposed" is below every non-null value. "refuted" and
     * "confirmed" are each below themselves and "disputed". "disputed" is below only itself. A
     * null or any other string gives false. For example, leq("confirmed", "refuted") is false.
     */
    private static boolean leq(String v1, String v2) {
        if ((v1==null) || (v2==null)) return false;
        if (v1.equals("proposed")) return true;
        if (v1.equals("refuted"))  return ( v2.equals("refuted") || v2.equals("disputed") );
        if (v1.equals("confirmed"))  return ( v2.equals("confirmed") || v2.equals("disputed") );
        if (v1.equals("disputed")) return ( v2.equals("disputed") );
        return false;
    }


}
