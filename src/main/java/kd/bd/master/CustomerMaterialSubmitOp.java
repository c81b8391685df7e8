/*
 * For the submit operation, copies each customer material record's number and localized name onto
 * all its entry rows, then clears cached data for the entry row type. A validator is added before
 * the operation runs. onPreparePropertys loads the header and entry fields that the copy reads and
 * writes.
 */
package kd.bd.master;

import java.util.List;

import kd.bd.master.validator.CustomerMaterialValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CustomerMaterialSubmitOp
        extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("number");
        fieldKeys.add("name");
        fieldKeys.add("customer");
        fieldKeys.add("customergroup");
        fieldKeys.add("entryentity");
        fieldKeys.add("ismatch");
        fieldKeys.add("material");
        fieldKeys.add("cusmatgroupnumber");
        fieldKeys.add("cusmatgroupname");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CustomerMaterialValidator());
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String key = e.getOperationKey();
        if ("submit".equals(key)) {
            DynamicObject[] entities = e.getDataEntities();
            DynamicObjectType dynamicObjectType = null;
            for (DynamicObject entity : entities) {
                String number = entity.getString("number");
                ILocaleString name = entity.getLocaleString("name");
                DynamicObjectCollection cusmatinfos = entity.getDynamicObjectCollection("entryentity");
                // The entry collection type is taken once, from the first record, and used after
                // the loop.
                if (dynamicObjectType == null) {
                    dynamicObjectType = cusmatinfos.getDynamicObjectType();
                }
                for (DynamicObject cusmatinfo : cusmatinfos) {
                    cusmatinfo.set("cusmatgroupnumber", number);
                    cusmatinfo.set("cusmatgroupname", name);
                }
            }
            // With no records the type stays null and no cache is cleared.
            if (dynamicObjectType != null) {
                BusinessDataServiceHelper.removeCache(dynamicObjectType);
            }
        }

    }

}
