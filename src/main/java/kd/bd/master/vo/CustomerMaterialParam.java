/*
 * Immutable holder of the inputs for checking a customer material bill's default-carry rows: the
 * bill id, the creating org, the setting type, the entry rows, and the customer and customer group
 * collections.
 */
package kd.bd.master.vo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 客户物料默认携带校验参数
 */
public class CustomerMaterialParam {

    private final Long billId;
    private final Long createOrgId;
    /**
     * In the tests, bills with setting type A list customers and bills with type B list customer
     * groups.
     */
    private final String settingType;
    private final DynamicObjectCollection entries;
    private final DynamicObjectCollection customers;
    private final DynamicObjectCollection customerGroups;

    /**
     * The collections are stored as passed, not copied, so later changes to them show through the
     * getters.
     */
    public CustomerMaterialParam(Long billId, Long createOrgId, String settingType, DynamicObjectCollection entries,
        DynamicObjectCollection customers, DynamicObjectCollection customerGroups) {
        this.billId = billId;
        this.createOrgId = createOrgId;
        this.settingType = settingType;
        this.entries = entries;
        this.customers = customers;
        this.customerGroups = customerGroups;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getCreateOrgId() {
        return createOrgId;
    }

    public String getSettingType() {
        return settingType;
    }

    public DynamicObjectCollection getEntries() {
        return entries;
    }

    public DynamicObjectCollection getCustomers() {
        return customers;
    }

    public DynamicObjectCollection getCustomerGroups() {
        return customerGroups;
    }
}
