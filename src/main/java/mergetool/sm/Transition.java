package mergetool.sm;

/**
 * A transition of a state machine rebuilt from an edge of a behavioural view.
 */
public class Transition {

    String id;
    String label;
    String type;
    String color;
    State source;
    State target;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public State getSource() {
        return source;
    }

    public void setSource(State source) {
        this.source = source;
    }

    public State getTarget() {
        return target;
    }

    /** Sets the target state (spelled as its caller writes it). */
    public void setTraget(State target) {
        this.target = target;
    }
}
