/*
 * Runs the lattice check program's main with System.out swapped for a buffer, then compares
 * everything it printed with three lines, one per supremum.
 */
package mergetool.logic.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LatticeJobTest {

    /** The lattice check program prints its three suprema. */
    @Test
    public void printsThreeSuprema() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The PrintStream flushes on each println into the in-memory buffer, which buffer.toString
        // then reads.
        System.setOut(new PrintStream(buffer, true));
        try {
            LatticeTest.main(new String[0]);
        } finally {
            // The real stream is put back in finally, so a throwing main cannot leave later tests
            // printing into the buffer.
            System.setOut(out);
        }
        // println ends lines with the platform separator, so the expected text is built with it.
        String nl = System.lineSeparator();
        assertEquals("c \\/ d: g" + nl + "b \\/ c: e" + nl + "a \\/ c \\/ e: e" + nl, buffer.toString());
    }
}
