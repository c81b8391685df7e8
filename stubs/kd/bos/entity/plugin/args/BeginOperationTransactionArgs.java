/*
 * Stand-in for the host platform's API (kd.bos): the arguments of the hook run before the operation's own work, inside its transaction.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationEventArgs {

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
