package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CustomerServiceHelper {

    /**
     * 开票、送货、付款客户默认为客户自身，小写名称取名称的小写
     *
     * @param key 客户主键
     */
    public static void setCustomerRequiredFields(DynamicObject data, String key) {
        for (String field : new String[] {"invoicecustomerid", "delivercustomerid", "paymentcustomerid"}) {
            if (data.get(field) == null) {
                DynamicObject self = BusinessDataServiceHelper.newDynamicObject("bd_customer");
                self.set("id", Long.valueOf(key));
                data.set(field, self);
            }
        }
        if (data.getString("name") != null) {
            data.set("lowername", data.getString("name").toLowerCase());
        }
    }
}
