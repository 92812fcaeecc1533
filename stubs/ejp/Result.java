/*
 * Stand-in for the ejp persistence library, which no package registry serves. It holds only the
 * calls this project makes, written from those calls over plain JDBC.
 */
package ejp;

import java.util.Iterator;
import java.util.List;

/** The objects a query made, read once, in the order of its rows. */
public class Result<T> implements Iterable<T> {

    private final Iterator<T> rows;

    Result(List<T> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public T next() {
        return rows.next();
    }

    @Override
    public Iterator<T> iterator() {
        return rows;
    }
}
