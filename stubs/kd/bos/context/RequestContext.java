/*
 * Stand-in for the host platform's API (kd.bos): the current request, with the signed-in user id.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
