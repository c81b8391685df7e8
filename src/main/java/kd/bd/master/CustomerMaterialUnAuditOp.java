/*
 * For the unaudit operation, clears the approval date and approver on each record within the
 * transaction. onPreparePropertys loads both fields so the entities have them to set.
 */
package kd.bd.master;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 客户物料反审核插件
 */
public class CustomerMaterialUnAuditOp extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("approvedate");
        fieldKeys.add("approverid");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String key = e.getOperationKey();
        if ("unaudit".equals(key)) {
            DynamicObject[] entities = e.getDataEntities();
            for (DynamicObject entity : entities) {
                // Every record in the batch is cleared, whatever values it held.
                entity.set("approvedate", null);
                entity.set("approverid", null);
            }
        }
    }
}
