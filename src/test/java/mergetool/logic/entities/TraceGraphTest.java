/*
 * Adding the same lineage node and the same unifier edge twice must give one XML line each; the
 * expected text has each line indented three spaces and ending in a newline.
 */
package mergetool.logic.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TraceGraphTest {

    @Test
    public void keepsOneCopyOfRepeatedLineageAndUnifier() {
        TraceGraph trace = new TraceGraph();
        trace.addNode("A", "1");
        trace.addNode("B", "2");
        trace.addNode("A", "1");
        trace.addEdge("AtoB", "1", "2");
        trace.addEdge("AtoB", "1", "2");
        assertEquals("   <lineage view=\"A\" uid=\"1\"/>\n"
                     + "   <lineage view=\"B\" uid=\"2\"/>\n"
                     + "   <unifier name=\"AtoB\" srcuid=\"1\" tgtuid=\"2\"/>\n", trace.getXML());
    }
}
