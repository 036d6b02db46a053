/*
 * Holds three strings that never change after construction; equality and hashing compare all
 * three, so a triple can serve as a map or set key.
 */
package mergetool.logic.entities;

import java.util.Objects;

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
        // Objects.equals lets each slot be null: (null, "x", null) equals another (null, "x",
        // null).
        return Objects.equals(a, t.a) && Objects.equals(b, t.b) && Objects.equals(c, t.c);
    }

    public int hashCode() {
        return Objects.hash(a, b, c);
    }
}
