package mergetool.logic.entities;

/**
 * A triple of strings, equal to any other triple holding the same three strings.
 */
public class StringTriple {

    private String a;
    private String b;
    private String c;

    public StringTriple(String a, String b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public boolean equals(Object o) {
        if (!(o instanceof StringTriple)) {
            return false;
        }
        StringTriple t = (StringTriple) o;
        return StringTuple.same(a, t.a) && StringTuple.same(b, t.b) && StringTuple.same(c, t.c);
    }

    public int hashCode() {
        return 31 * (31 * StringTuple.hash(a) + StringTuple.hash(b)) + StringTuple.hash(c);
    }

    public String toString() {
        return "(" + a + ", " + b + ", " + c + ")";
    }
}
