/*
 * Maps domain elements to codomain elements through a Hashtable, with optional alias names for
 * both sides. The constructor accepts either an element-to-element table or a table keyed by uid
 * strings, which augment expands into elements by matching uids. gof chains two functions, getVal
 * looks up an image by element and getImageUid looks one up by uid.
 */
package mergetool.logic.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Function {
    
    private Vector domain;
    /**
     * Aliases are set only by the five-argument constructor or the setters, and functions built by
     * gof leave them null.
     */
    private String domainAlias;
    private String codomainAlias;
    private Vector codomain;
    private Hashtable mappings;
    
    public Function(Vector domain, Vector codomain, Hashtable mappings, String domainAlias, String codomainAlias) {
        this(domain, codomain, mappings);
        this.domainAlias = domainAlias;
        this.codomainAlias = codomainAlias;
    }

    public Function(Vector domain, Vector codomain, Hashtable mappings) {

        this.domain = domain;
        this.codomain = codomain;
        
        // mappings keyed by uid strings are expanded to element-to-element mappings
        if (mappings.keys().hasMoreElements() && (mappings.keys().nextElement() instanceof String)) {
            this.mappings = this.augment(domain, codomain, mappings);
        }
        else {
            this.mappings = mappings;
        }
    }

    public Vector getDomain() {
        return domain;
    }
    
    public String getDomainAlias() {
        return domainAlias;
    }
    
    public void setDomainAlias(String alias) {
        this.domainAlias = alias;
    }

    public Vector getCodomain() {
        return codomain;
    }
    
    public String getCodomainAlias() {
        return codomainAlias;
    }
    
    public void setCodomainAlias(String alias) {
        this.codomainAlias = alias;
    }

    /**
     * Builds g after f: for each x in f's domain the result maps x to g(f(x)), reusing f's domain
     * and g's codomain Vectors. Hashtable rejects null keys and values, so any x that f leaves
     * unmapped, or whose image g does not map, throws NullPointerException.
     */
    public static Function gof(Function f, Function g) {
        Hashtable composedMapping = new Hashtable();
    
        Iterator it = f.domain.iterator();
        Object domainElement = null;
        Object codomainElement = null;

        while (it.hasNext()) {
            domainElement = it.next();
            codomainElement = g.mappings.get(f.mappings.get(domainElement));
            composedMapping.put(domainElement, codomainElement);        
        } 

        return new Function(f.domain, g.codomain, composedMapping);
    }
    
    public String toString() {
        Iterator it = this.domain.iterator();
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("Domain: {");
        while (it.hasNext()) {
            buffer.append(it.next());
            if (it.hasNext()) buffer.append(", ");
        }
        buffer.append("}\n");

        it = this.codomain.iterator();
        buffer.append("Codomain: {");
        while (it.hasNext()) {
            buffer.append(it.next());
            if (it.hasNext()) buffer.append(", ");
        }
        buffer.append("}\n");
    
        // Mapping pairs print in Hashtable enumeration order, not domain order.
        Enumeration enumeration = this.mappings.keys();
        buffer.append("Mapping: {");
        Object object = null;
        while (enumeration.hasMoreElements()) {
            object = enumeration.nextElement();
            buffer.append(object);
            buffer.append("-->");
            buffer.append(this.mappings.get(object));
            if (enumeration.hasMoreElements()) buffer.append(", ");
        }
        buffer.append("}\n");
        return new String(buffer);
    }
    
    /**
     * For each domain element, looks up its uid in the concise table to get a target uid, then
     * scans the whole codomain for elements with that uid. Example: domain {x with uid 1},
     * codomain {y with uid 7} and table {1 -> 7} give {x -> y}. Elements with no entry or no
     * matching codomain uid stay unmapped. If several codomain elements share the uid, the last
     * one scanned wins.
     */
    public Hashtable augment(Vector domain, Vector codomain, Hashtable conciseMapping) {

    Hashtable augmented = new Hashtable();

    Object from = null;
    Object toConcise = null;
    Object to = null;

    Iterator domainIterator = domain.iterator();
    Iterator codomainIterator = null;
    while (domainIterator.hasNext()) {
        from = domainIterator.next();
        toConcise = conciseMapping.get((((AnnotatedElement)from).getUid()));

        codomainIterator = codomain.iterator();
        while (codomainIterator.hasNext()) {
            to = codomainIterator.next();
            if (((AnnotatedElement)to).getUid().equals(toConcise)) {
                augmented.put(from, to);
            }
 
        }
    }

        return augmented;
    }
    
    /**
     * Keys are found by hashCode and equals, so an element key is found through any equal copy of
     * it.
     */
    public Object getVal(Object x) {
    
    return this.mappings.get(x);
    }
    
    /**
     * Scans the keys, which must be AnnotatedElements, for one whose uid equals key and returns
     * the uid of its image, or null when no key matches.
     */
    public String getImageUid(String key) {
	Enumeration enumeration = this.mappings.keys();
	while (enumeration.hasMoreElements()) {
	    AnnotatedElement element = (AnnotatedElement)enumeration.nextElement();
	    if (element.getUid().equals(key)) {
		return ((AnnotatedElement)mappings.get(element)).getUid();
	    }
	}

	return null;
    }
    
}
