package kd.bd.master.bdctrl;

import java.util.List;

public class BdCtrlConsts {

    public static final List<String> MATERIAL_BUSINESS_LIST = null;

    public static final List<String> MATERIAL_BUSINESS_LIST_WITHOUT_PLANINFO = null;
}
