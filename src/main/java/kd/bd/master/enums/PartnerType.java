/*
 * Lists the four partner types and the string each one stores in the type field of customers and
 * suppliers.
 */
package kd.bd.master.enums;

/**
 * 伙伴类型，值为客户、供应商 type 字段的取值
 */
public enum PartnerType {
    /** 企业 */
    COMPANY("1"),
    /** 个体户 */
    INDIVIDUAL_BUSINESS("2"),
    /** 非企业单位 */
    INSTITUTION("3"),
    /** 个人 */
    PERSON("4");

    private final String value;

    PartnerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
