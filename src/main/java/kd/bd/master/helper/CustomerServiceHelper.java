/*
 * Sets the invoicing, delivery and payment customer fields to the customer itself when they are
 * empty, through MasterDataHelper.setSelfDefaults.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomerServiceHelper {

    /**
     * 开票、送货、付款客户默认为客户自身，小写名称取名称的小写
     *
     * @param key 客户主键
     */
    public static void setCustomerRequiredFields(DynamicObject data, String key) {
        MasterDataHelper.setSelfDefaults(data, "bd_customer", key, "invoicecustomerid", "delivercustomerid", "paymentcustomerid");
    }
}
