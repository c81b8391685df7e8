/*
 * For the disable operation, switches off the enable and match flags on every entry row of each
 * customer material record inside the transaction. Other operation keys leave the data unchanged.
 */
package kd.bd.master;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 客户物料停用
 */
public class CustomerMaterialDisableOp extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Loading the entry collection and both flag fields lets beginOperationTransaction iterate
        // the rows and change them.
        fieldKeys.add("entryentity");
        fieldKeys.add("isenable");
        fieldKeys.add("ismatch");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String key = e.getOperationKey();
        if ("disable".equals(key)) {
            DynamicObject[] entities = e.getDataEntities();
            for (DynamicObject entity : entities) {
                DynamicObjectCollection cusmatinfos = entity.getDynamicObjectCollection("entryentity");
                for (DynamicObject cusmatinfo : cusmatinfos) {
                    cusmatinfo.set("isenable", false);
                    cusmatinfo.set("ismatch", false);
                }
            }
        }
    }
}
