/*
 * Fixed lists of material business-info entity names: the first adds the planning entity
 * mpdm_materialplan, and the second holds the other five in the same order.
 */
package kd.bd.master.bdctrl;

import java.util.List;

public class BdCtrlConsts {

    /** 物料业务信息实体（含计划信息） */
    public static final List<String> MATERIAL_BUSINESS_LIST = List.of("bd_materialpurchaseinfo", "bd_materialsalinfo",
            "bd_materialinventoryinfo", "bd_materialmftinfo", "bd_inspect_cfg", "mpdm_materialplan");

    /** 物料业务信息实体（不含计划信息） */
    public static final List<String> MATERIAL_BUSINESS_LIST_WITHOUT_PLANINFO = List.of("bd_materialpurchaseinfo",
            "bd_materialsalinfo", "bd_materialinventoryinfo", "bd_materialmftinfo", "bd_inspect_cfg");
}
