/*
 * Pairs two annotated elements under a string label, read as a labelled link from a to b, as
 * toString shows with (a--label-->b).
 */
package mergetool.logic.entities;

public class AnnotatedElementTuple {
    
    private AnnotatedElement a;
    private AnnotatedElement b;
    private String label;
    
    public AnnotatedElementTuple(AnnotatedElement a, AnnotatedElement b, String label) {
        this.a = a;
        this.b = b;
        this.label = label;
    }
    
    public AnnotatedElement getA() {
        return a;
    }

    public AnnotatedElement getB() {
        return b;
    }

    public void setA(AnnotatedElement a) {
        this.a = a;
    }

    public void setB(AnnotatedElement b) {
        this.b = b;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public String toString() {
        // Both a and b must be non-null, since toString is called on each.
        return "("+a.toString()+"--"+label+"-->"+b.toString()+")";
    }

}
