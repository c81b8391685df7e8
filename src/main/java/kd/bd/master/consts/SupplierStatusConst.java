package kd.bd.master.consts;

public class SupplierStatusConst {

    public static final Long SUPPLIERSTATUS_NORMAL = 0L;
}
