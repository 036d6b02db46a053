package mergetool.sm;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A named state machine: its states in insertion order and, for each state, the transitions
 * leaving it.
 */
public class StateMachine {

    String name;
    /** States in insertion order. */
    Vector nodes = new Vector();
    /** State -> Vector of the Transitions leaving it. */
    Hashtable arcs = new Hashtable();

    public StateMachine(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addNode(State s) {
        nodes.add(s);
        arcs.put(s, new Vector());
    }

    /** The first state with this id, or null when there is none. */
    public State getNodeById(String id) {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            State s = (State)it.next();
            if (s.getId() != null && s.getId().equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Vector getNodes() {
        return nodes;
    }

    /** Adds a transition leaving the state s, which must be a state of this machine. */
    public void addArc(State s, Transition t) {
        ((Vector)arcs.get(s)).add(t);
    }

    /** The transitions leaving s (empty when none). */
    public Vector getArcs(State s) {
        Vector out = (Vector)arcs.get(s);
        return out == null ? new Vector() : out;
    }

    /** The transitions from source to target, possibly none. */
    public Vector getArc(State source, State target) {
        Vector result = new Vector();
        for (Iterator it = getArcs(source).iterator(); it.hasNext();) {
            Transition t = (Transition)it.next();
            if (t.getTarget() == target) {
                result.add(t);
            }
        }
        return result;
    }
}
