package mergetool.logic.entities;

import java.util.Objects;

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
        return Objects.equals(a, t.a) && Objects.equals(b, t.b);
    }

    public int hashCode() {
        return Objects.hash(a, b);
    }
}
