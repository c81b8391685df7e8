/*
 * Holds the primary key of the supplier status record marked normal.
 */
package kd.bd.master.consts;

public class SupplierStatusConst {

    /**
     * 供应商状态“正常”的主键
     */
    public static final Long SUPPLIERSTATUS_NORMAL = 99L;
}
