package mergetool.action;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream to its end into a buffer, so a child process never blocks on a full pipe.
 */
public class StreamReaderThread extends Thread {

    protected InputStream in;
    protected StringBuffer out;

    public StreamReaderThread(InputStream in, StringBuffer out) {
        this.in = in;
        this.out = out;
    }

    public void run() {
        try {
            InputStreamReader reader = new InputStreamReader(in);
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                out.append(buf, 0, n);
            }
        } catch (IOException e) {
            out.append(e.toString());
        }
    }
}
