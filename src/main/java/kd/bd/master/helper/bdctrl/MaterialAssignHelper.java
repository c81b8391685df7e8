/*
 * Looks up an entity's display name in the current locale from the cached entity metadata.
 */
package kd.bd.master.helper.bdctrl;

import kd.bos.entity.EntityMetadataCache;

public class MaterialAssignHelper {

    /**
     * 实体的显示名称
     */
    public String getEntityName(String entity) {
        return EntityMetadataCache.getDataEntityType(entity).getDisplayName().getLocaleValue();
    }
}
