/*
 * Drops the cached business data of the entity stored in a table. The entity name is the table
 * name minus its first two characters.
 */
package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MasterClearDataEntityCacheUtil {

    /**
     * 清除该表（t_ 加实体名，如 t_bd_customerlinkman）所存实体的数据缓存
     */
    public static void clearDataEntityCache(DynamicObject data, String table) {
        // For example, t_bd_customerlinkman gives bd_customerlinkman; a name shorter than two
        // characters makes substring throw.
        BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType(table.substring(2)));
    }
}
