/*
 * Stand-in for the host platform's API (kd.bos): what the transaction hooks of an operation get: its
 * key and records, and a flag to cancel it.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationEventArgs {

    private final String operationKey;
    private DynamicObject[] dataEntities;
    private boolean cancelOperation;

    public OperationEventArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public boolean isCancelOperation() {
        return cancelOperation;
    }

    public void setCancelOperation(boolean cancelOperation) {
        this.cancelOperation = cancelOperation;
    }
}
