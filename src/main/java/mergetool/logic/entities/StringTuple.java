package mergetool.logic.entities;

/**
 * A pair of strings, equal to any other pair holding the same two strings.
 */
public class StringTuple {

    private String a;
    private String b;

    public StringTuple(String a, String b) {
        this.a = a;
        this.b = b;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public boolean equals(Object o) {
        if (!(o instanceof StringTuple)) {
            return false;
        }
        StringTuple t = (StringTuple) o;
        return same(a, t.a) && same(b, t.b);
    }

    public int hashCode() {
        return 31 * hash(a) + hash(b);
    }

    public String toString() {
        return "(" + a + ", " + b + ")";
    }

    static boolean same(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }

    static int hash(String x) {
        return x == null ? 0 : x.hashCode();
    }
}
