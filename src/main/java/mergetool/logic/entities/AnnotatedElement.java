package mergetool.logic.entities;

/**
 * An element of any model used as source or target of an edge needs
 * to be identified with a uid to be merged with another.
 */
public class AnnotatedElement implements Cloneable {
    
    /**
     * The uid is what merging matches on, but equals still compares every field.
     */
    String uid;
    String name,type;
    int priority;
    String lineage;
    Object annotation;

    /**
     * Main constructor setting all necessary data.
     */
    public AnnotatedElement( String uid, String name, String type, int priority, String lineage, Object annotation ) {
        this.uid = uid;
        this.name = name;
        this.type = type;
        this.priority = priority;
        this.lineage = lineage;
        this.annotation = annotation;
    }

    public String getUid() {
        return uid;
    }

    public void setUid( String uid ) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority( int priority ) {
        this.priority = priority;
    }

    public String getLineage() {
        return lineage;
    }

    public void setLineage( String lineage ) {
        this.lineage = lineage;
    }

    public Object getAnnotation() {
        return annotation;
    }

    public void setAnnotation( Object annotation ) {
        this.annotation = annotation;
    }
    
    /**
     * Indicates whether the data values of this object are equal
     * to the data values of the parameter object.
     */
    public boolean equals( Object anObject ) { 

        // This test accepts subclasses, so a plain element can compare equal to an AnnotatedEdge
        // whose inherited fields match.
        if ((anObject == null) || !(anObject instanceof AnnotatedElement))
            return false;

        if( this == anObject )
            return true;

        AnnotatedElement object = (AnnotatedElement)anObject;

        // uid, name, type, lineage and annotation must be non-null unless the other side holds the
        // very same reference. Priority is compared by value.
        return (( uid == object.getUid() || uid.equals( object.getUid() ))
                && ( name == object.getName() || name.equals( object.getName() ))
                && ( type == object.getType() || type.equals( object.getType() ))
                && ( lineage == object.getLineage() || lineage.equals( object.getLineage() ))
                && ( priority == object.getPriority() )
                && ( annotation == object.getAnnotation() || annotation.equals( object.getAnnotation() )) );
    }
    
    /**
     * Hashes the uid alone, which equal elements share, so hash tables find an element through an
     * equal copy of it.
     */
    public int hashCode() {
        return (uid == null) ? 0 : uid.hashCode();
    }

    /**
     * Shows only uid, name and annotation. For example, uid "7", name "Order" and no annotation
     * print as "(7) Order[null]".
     */
    public String toString() {
        return "("+uid+") "+name+"["+annotation+"]";        
    }

    /**
     * @return a shallow copy.
     */
    public Object clone() {
        // Builds a new AnnotatedElement directly instead of calling super.clone. A subclass must
        // therefore override clone to keep its own type and fields, as AnnotatedEdge does.
        return new AnnotatedElement(this.uid, this.name, this.type, this.priority, this.lineage, this.annotation);
    }


}
