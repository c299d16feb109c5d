package kd.bos.algo;

import java.util.Iterator;

/**
 * Stand-in for the host platform's data set: rows read once, then closed.
 */
public interface DataSet extends Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
