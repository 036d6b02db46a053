package mergetool.sm;

/**
 * A state of a state machine rebuilt from a behavioural view: the uid, name (value), annotation
 * colour and widget type of its vertex.
 */
public class State {

    String id;
    String name;
    String color;
    String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
