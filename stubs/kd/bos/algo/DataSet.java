/*
 * Stand-in for the host platform's API (kd.bos): the rows of a query, read once; copy() reads them again.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    @Override
    public void close() {
    }
}
