/*
 * Stand-in for the host platform's API (kd.bos): the outcome of cancelling one (data, org) assignment.
 */
package kd.bos.entity.basedata;

public class CancelAssignResult {

    private final Long dataId;
    private final Long orgId;
    private final boolean success;
    private final String message;

    public CancelAssignResult(Long dataId, Long orgId, boolean success, String message) {
        this.dataId = dataId;
        this.orgId = orgId;
        this.success = success;
        this.message = message;
    }

    public Long getDataId() {
        return dataId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
