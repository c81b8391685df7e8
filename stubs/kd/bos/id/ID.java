/*
 * Stand-in for the host platform's API (kd.bos): the one id generator; ids are unique across entities.
 */
package kd.bos.id;

public class ID {

    private static final long FIRST = 100000L;
    private static long next = FIRST;

    public static synchronized long genLongId() {
        return next++;
    }

    /** Keeps the generator past an id that a record was given by hand. */
    public static synchronized void reserve(long id) {
        next = Math.max(next, id + 1);
    }

    public static synchronized void reset() {
        next = FIRST;
    }
}
