/*
 * Collects the ids of changed materials, one set for each kind of change. Each set starts empty,
 * is created once, and is handed out by its getter as the same object, so callers fill it through
 * the getter. A set drops duplicate ids, and one id can appear in several sets.
 */
package kd.bd.master.vo;

import java.util.HashSet;
import java.util.Set;

/**
 * 物料修改比对结果：按修改内容分类的物料id
 */
public class MaterialReturnVo {

    /** 修改了基本单位 */
    private final Set<Object> materialIds = new HashSet<>();

    /** 修改了变式特征属性 */
    private final Set<Object> configuredcodeMaterialIds = new HashSet<>();

    /** 物料类型改为套件或由套件改为其他类型 */
    private final Set<Object> suitChangeMaterialIds = new HashSet<>();

    /** 物料类型在非套件类型之间修改 */
    private final Set<Object> materialTypeIds = new HashSet<>();

    /** 修改了是否启用辅助属性 */
    private final Set<Object> isuseauxptyChangeMaterialIds = new HashSet<>();

    public Set<Object> getMaterialIds() {
        return materialIds;
    }

    public Set<Object> getConfiguredcodeMaterialIds() {
        return configuredcodeMaterialIds;
    }

    public Set<Object> getSuitChangeMaterialIds() {
        return suitChangeMaterialIds;
    }

    public Set<Object> getMaterialTypeIds() {
        return materialTypeIds;
    }

    public Set<Object> getIsuseauxptyChangeMaterialIds() {
        return isuseauxptyChangeMaterialIds;
    }
}
