/*
 * Pairs each material enable-flag field name with the business-info entity it governs, so code
 * holding one name can look up the other through the getters.
 */
package kd.bd.master.enums;

/**
 * 物料启用标识与其业务信息实体
 */
public enum MaterialEnableBizInfoTypeEnum {
    /**
     * These five entities are the same as BdCtrlConsts.MATERIAL_BUSINESS_LIST_WITHOUT_PLANINFO, in
     * the same order.
     */
    ENABLEPUR("enablepur", "bd_materialpurchaseinfo"),
    ENABLESALE("enablesale", "bd_materialsalinfo"),
    ENABLEINV("enableinv", "bd_materialinventoryinfo"),
    ENABLEPRODUCT("enableproduct", "bd_materialmftinfo"),
    ENABLEINSPECT("enableinspect", "bd_inspect_cfg");

    private final String enableTag;
    private final String bizInfoTag;

    MaterialEnableBizInfoTypeEnum(String enableTag, String bizInfoTag) {
        this.enableTag = enableTag;
        this.bizInfoTag = bizInfoTag;
    }

    public String getEnableTag() {
        return enableTag;
    }

    public String getBizInfoTag() {
        return bizInfoTag;
    }
}
