/*
 * Collects the traceability record of one element as nodes (view name, uid) and edges (mapping
 * name, source uid, target uid), skipping any already present and keeping insertion order. The
 * same two lists feed a lineage lookup, an XML fragment and two HTML reports, so the order of adds
 * sets the order of output.
 */
package mergetool.logic.entities;

import java.util.Vector;

import mergetool.util.Utilities;

public class TraceGraph {
    
    Vector nodes = new Vector();    // contains StringTuple-Objects
    Vector edges = new Vector();    // contains StringTriples

    /**
     * Constructor.
     */
    public TraceGraph() { }
    
    /**
     * Adds the string [duple] (viewName, uid) to the nodes-set.
     */
    public void addNode(String viewName, String uid) {
        // Vector.contains scans the whole list and relies on StringTuple equality to detect a
        // repeat.
        if (!nodes.contains(new StringTuple(viewName, uid))) nodes.add(new StringTuple(viewName, uid));
    }
    
    /**
     * Adds the triple [mappingName, srcUid, tgtUid] to the edges-set.
     */
    public void addEdge(String mappingName, String srcUid, String tgtUid) {
        if (!edges.contains(new StringTriple(mappingName, srcUid, tgtUid))) edges.add(new StringTriple(mappingName, srcUid, tgtUid));
    }
    
    /**
     * Returns the view of the first node added with this uid, or null when none has it. A uid
     * present under several views yields only the earliest.
     */
    public String getLineageByUid( String uid ) {
        
        String viewName = null;
        StringTuple tuple = null;
        int i;
        
        for (i = 0; i < nodes.size(); i++) {
            tuple = (StringTuple)nodes.get(i);
            if (tuple.getB().equals( uid )) {
                viewName = tuple.getA();
                break;
            }
        }
        
        return viewName;
    }
    
    /**
     * Emits one lineage line per node, then one unifier line per edge, each indented three spaces
     * and with no enclosing root element. Example: node (v, 5) becomes a lineage element with view
     * v and uid 5.
     */
    public String getXML() {
        StringBuffer buffer = new StringBuffer();
        StringTuple tuple = null;
        StringTriple triple = null;
        
        for (int i = 0; i < nodes.size(); i++) {
            tuple = (StringTuple)nodes.get(i);
            buffer.append("   <lineage view=\""+Utilities.escapeXML(tuple.getA())+"\" uid=\""+tuple.getB()+"\"/>\n");
        }
        for (int i = 0; i < edges.size(); i++) {
            triple = (StringTriple)edges.get(i);
            buffer.append("   <unifier name=\""+Utilities.escapeXML(triple.getA())+"\" srcuid=\""+triple.getB()+"\" tgtuid=\""+triple.getC()+"\"/>\n");
        }
        
        return buffer.toString();
    }
    
    /**
     * Generates a HTML formated report about the traceability.
     */
    public String generateHTML(String view, String uid) {
        StringBuffer buffer = new StringBuffer();
        StringTuple tuple = null;
        StringTriple triple = null;
        
        buffer.append("<html>\n<head>\n</head>\n<body>\n");
        buffer.append("<strong>Detailed traceability data for <a href=\"view://"+view+"/"+uid+"\">"+view+"/uid:"+uid+"</a></strong><br><hr>\n");        
        
        buffer.append("<strong>Lineage:</strong><ul>\n");
        for (int i = 0; i < nodes.size(); i++) {
            tuple = (StringTuple)nodes.get(i);
            buffer.append("<li><a href=\"view://"+tuple.getA()+"/"+tuple.getB()+"\">"+tuple.getA()+"/uid:"+tuple.getB()+"</a></li>\n");
        }
        buffer.append("</ul>\n");

        if (edges.size() > 0) buffer.append("<strong>Relationships:</strong>\n<ul>");
        for (int i = 0; i < edges.size(); i++) {
            triple = (StringTriple)edges.get(i);
            buffer.append("<li><a href=\"mapping://"+triple.getA()+"/"+triple.getB()+"/"+triple.getC()+"\">"+triple.getA()+"/(uid:"+triple.getB()+", uid:"+triple.getC()+")</a></li>\n");
        }
        buffer.append("</ul>\n</body>\n</html>");
        
        return buffer.toString();    
    }
    
    /**
     * Generates a full HTML abstract report about the traceability.
     */
    public String generateHTMLAbstract(String diagram, String view, String uid) {
        StringBuffer buffer = new StringBuffer();
        Vector visited = new Vector();
        StringTuple tuple = null;
        StringTriple triple = null;
        
        buffer.append("<html>\n<head>\n</head>\n<body>\n");
        buffer.append("<strong>Traceability overview for <a href=\"view://"+view+"/"+uid+"\">"+view+"/uid:"+uid+"</a></strong><br><hr>\n");        
        
        buffer.append("<strong>Participating view(s):</strong><ul>\n");
        for (int i = 0; i < nodes.size(); i++) {
            tuple = (StringTuple)nodes.get(i);            
            if (visited.contains(tuple.getA())) continue;
            visited.add(tuple.getA());
            buffer.append("<li><a href=\"diagram://"+diagram+"/"+tuple.getA()+"\">"+diagram+"/"+tuple.getA()+"</a></li>\n");
        }
        buffer.append("</ul>\n");
        // Clearing between the two passes keeps a view name from hiding a mapping with the same
        // string.
        visited.clear();
        
        if (edges.size() > 0) buffer.append("<strong>Participating mapping(s):</strong>\n<ul>");
        for (int i = 0; i < edges.size(); i++) {
            triple = (StringTriple)edges.get(i);            
            if (visited.contains(triple.getA())) continue;
            visited.add(triple.getA());
            buffer.append("<li><a href=\"diagram://"+diagram+"/"+triple.getA()+"\">"+diagram+"/"+triple.getA()+"</a></li>\n");
        }
        buffer.append("</ul>\n</body>\n</html>");
        
        return buffer.toString();    
    }

}
