/*
 * Fills required supplier fields before save: the invoice, receiving and delivery supplier fields
 * and the key go to MasterDataHelper.setSelfDefaults, and a missing status takes the given
 * default.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class SupplierServiceHelper {

    /**
     * 开票、收货、送货供应商默认为供应商自身，供应商状态为空时取默认状态，小写名称取名称的小写
     *
     * @param key 供应商主键
     */
    public static void setSupplierRequiredFields(DynamicObject data, String key, DynamicObject defaultStatus) {
        MasterDataHelper.setSelfDefaults(data, "bd_supplier", key, "invoicesupplierid", "receivingsupplierid", "deliversupplierid");
        // Only a null status is replaced; a status that is already set is kept.
        if (data.get("supplier_status") == null) {
            data.set("supplier_status", defaultStatus);
        }
    }
}
