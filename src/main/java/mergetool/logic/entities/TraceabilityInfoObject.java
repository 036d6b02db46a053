/*
 * Holds a model and diagram name with a table of trace graphs keyed by element uid.
 */
package mergetool.logic.entities;

import java.util.Hashtable;

public class TraceabilityInfoObject {

    String modelName, diagramName;
    Hashtable data = new Hashtable();

    public TraceabilityInfoObject() {
    }

    public void setModelName( String modelName ) {
        this.modelName = modelName;
    }

    public void setDiagramName( String diagramName ) {
        this.diagramName = diagramName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDiagramName() {
        return diagramName;
    }
    
    /**
     * A second trace for the same uid replaces the first, and Hashtable rejects a null uid or
     * trace.
     */
    public void addTrace(String uid, TraceGraph trace) {
        data.put(uid, trace);
    }
    
    /**
     * Returns null for a uid never added.
     */
    public TraceGraph getTrace(String uid) {
        return (TraceGraph)data.get(uid);
    }
}
