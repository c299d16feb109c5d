package kd.bos.algo;

/**
 * Stand-in for the host platform's data set row.
 */
public interface Row {

    Object get(String field);

    String getString(String field);
}
