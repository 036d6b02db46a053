package mergetool.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StateMachineTest {

    static State state(StateMachine sm, String id) {
        State s = new State();
        s.setId(id);
        sm.addNode(s);
        return s;
    }

    static void transition(StateMachine sm, State source, State target) {
        Transition t = new Transition();
        t.setSource(source);
        t.setTraget(target);
        sm.addArc(source, t);
    }

    @Test
    public void looksUpStatesAndTransitionsBetweenTwoStates() {
        StateMachine sm = new StateMachine("SM");
        State a = state(sm, "1");
        State b = state(sm, "2");
        State c = state(sm, "3");
        assertSame(b, sm.getNodeById("2"));
        assertNull(sm.getNodeById("4"));

        transition(sm, a, b);
        transition(sm, a, c);
        transition(sm, a, c);
        assertEquals(0, sm.getArc(b, a).size());
        assertEquals(1, sm.getArc(a, b).size());
        assertEquals(2, sm.getArc(a, c).size());
        assertEquals(3, sm.getArcs(a).size());
    }
}
