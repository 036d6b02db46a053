/*
 * Extends an annotated element with the uids of its source and target, so an edge names its
 * endpoints by identifier instead of holding them. Equality covers every base field plus both
 * endpoint uids, toString shows the endpoints, and clone rebuilds the edge from the same field
 * values.
 */
package mergetool.logic.entities;

public class AnnotatedEdge extends AnnotatedElement {

    String srcUid;
    String tgtUid;

    public AnnotatedEdge(String uid, String name, String type, int priority, String lineage, Object annotation, String srcUid, String tgtUid) {
        super(uid, name, type, priority, lineage, annotation);
        this.srcUid = srcUid;
        this.tgtUid = tgtUid;
    }

    public String getSrcUid() {
        return srcUid;
    }

    public void setSrcUid(String srcUid) {
        this.srcUid = srcUid;
    }

    public String getTgtUid() {
        return tgtUid;
    }

    public void setTgtUid(String tgtUid) {
        this.tgtUid = tgtUid;
    }

    /**
     * Each string field matches when both references are the same or equals holds, and priority
     * must be identical. The inherited hashCode hashes the uid alone, which equal edges share, so
     * equals and hashCode stay consistent.
     */
    public boolean equals( Object anObject ) {

        if ((anObject == null) || !(anObject instanceof AnnotatedEdge))
            return false;

        if( this == anObject )
            return true;

        AnnotatedEdge object = (AnnotatedEdge)anObject;

        return (( uid == object.getUid() || uid.equals( object.getUid() ))
                && ( name == object.getName() || name.equals( object.getName() ))
                && ( type == object.getType() || type.equals( object.getType() ))
                && ( lineage == object.getLineage() || lineage.equals( object.getLineage() ))
                && ( srcUid == object.getSrcUid() || srcUid.equals( object.getSrcUid() ))
                && ( tgtUid == object.getTgtUid() || tgtUid.equals( object.getTgtUid() ))
                && ( priority == object.getPriority() )
                && ( annotation == object.getAnnotation() || annotation.equals( object.getAnnotation() )));
    }

    public String toString() {
        // Example: uid e1 from a to b named flow with annotation x prints as (e1: a-->b) flow[x].
        return "("+uid+": "+srcUid+"-->"+tgtUid+") "+name+"["+annotation+"]";
    }

    /**
     * Shallow copy: the new edge shares the annotation object with this one.
     */
    public Object clone() {
        return new AnnotatedEdge(this.uid, this.name, this.type, this.priority, this.lineage, this.annotation, this.srcUid, this.tgtUid);
    }
}
