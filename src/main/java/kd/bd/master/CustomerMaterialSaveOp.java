/*
 * Prepares customer material records for save and adds a validator. At transaction start, each
 * record's prior value is computed from its setting type and how many customers or customer groups
 * were chosen. Each entry row is also stamped with the header's number and name. After the
 * transaction, the ids of the processed records go to
 * CustomerMaterialHelper.updateCustomerMaterialInfo.
 */
package kd.bd.master;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.master.helper.CustomerMaterialHelper;
import kd.bd.master.validator.CustomerMaterialValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class CustomerMaterialSaveOp
        extends AbstractOperationServicePlugIn {


    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // These keys cover every field read or written below; prior and the entry row fields must
        // be loaded before they can be set on the entities.
        fieldKeys.add("number");
        fieldKeys.add("name");
        fieldKeys.add("customer");
        fieldKeys.add("customergroup");
        fieldKeys.add("entryentity");
        fieldKeys.add("prior");
        fieldKeys.add("settingtype");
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
        // Only the save key triggers these changes, so other operations bound to this plugin pass
        // records through unchanged.
        if ("save".equals(key)) {
            DynamicObject[] entities = e.getDataEntities();
            for (DynamicObject entity : entities) {
                String number = entity.getString("number");
                ILocaleString name = entity.getLocaleString("name");
                String settingType = entity.getString("settingtype");
                // Setting type A selects by customers; any other value falls into the customer
                // group branch.
                if (settingType.equals("A")) {
                    /**
                     *1.选择客户时，优先级为客户优先（10）
                     *2.选择客户时，优先级为客户对象（15）
                     *3.选择客户分组时，优先级为客户对象（15）
                     *4.选择客户分组时，优先级为客户分组优先（10）
                     *5.未选择客户时，优先级为全局优先（30）
                     *6.未选择客户分组时，优先级为全局优先（40）
                     */
                    //客户优先
                    DynamicObjectCollection custs = entity.getDynamicObjectCollection("customer");
                    // An absent or empty customer collection gives 30, one customer gives 10, and
                    // two or more give 15. For example, three selected customers yield prior 15.
                    if (custs == null || custs.size() == 0) {
                        //5，全局适用
                        entity.set("prior", 30);
                    } else {
                        if (custs.size() == 1) {
                            //1，一客一号
                            entity.set("prior", 10);
                        } else {
                            //2，多个客户选择相同的物料
                            entity.set("prior", 15);
                        }
                    }
                } else {
                    //客户分组
                    DynamicObjectCollection custgroups = entity.getDynamicObjectCollection("customergroup");
                    // The group branch mirrors this but uses 40 when no group is chosen; one group
                    // gives 10 and several give 15.
                    if (custgroups == null || custgroups.size() == 0) {
                        //6，全局适用
                        entity.set("prior", 40);
                    } else {
                        if (custgroups.size() == 1) {
                            //4，单个客户分组
                            entity.set("prior", 10);
                        } else {
                            //3，多个客户分组选择相同的物料
                            entity.set("prior", 15);
                        }
                    }
                }
                DynamicObjectCollection cusmatinfos = entity.getDynamicObjectCollection("entryentity");
                for (DynamicObject cusmatinfo : cusmatinfos) {
                    // Each row receives copies of the header number and localized name as they
                    // stand at this save.
                    cusmatinfo.set("cusmatgroupnumber", number);
                    cusmatinfo.set("cusmatgroupname", name);
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // A missing or empty batch skips the helper call.
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        // The set drops duplicate ids and grows past its initial capacity of one as needed.
        Set<Long> billIdSet = new HashSet<>(1);
        for (DynamicObject billData : e.getDataEntities()) {
            billIdSet.add(billData.getLong("id"));
        }
        // This runs after the operation's transaction has finished, so the helper gets the ids of
        // the records just processed.
        CustomerMaterialHelper.updateCustomerMaterialInfo(billIdSet);
    }
}
