/*
 * Stand-in for the host platform's API (kd.bos): a tracing span; the stand-in records no traces.
 */
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {

    @Override
    public void close() {
    }
}
