/*
 * Stand-in for the host platform's API (kd.bos): what an operation gives back.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<IOperateInfo> infos = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    /** False once an error is there. */
    public boolean isSuccess() {
        return infos.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }

    public void addErrorInfo(IOperateInfo info) {
        infos.add(info);
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
