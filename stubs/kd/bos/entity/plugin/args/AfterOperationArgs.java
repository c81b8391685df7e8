/*
 * Stand-in for the host platform's API (kd.bos): the arguments of the hook run after the transaction has committed.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs extends OperationEventArgs {

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
