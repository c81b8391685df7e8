/*
 * Checks through the entity metadata cache whether an entity name is defined.
 */
package kd.bd.master.helper;

import kd.bos.entity.EntityMetadataCache;

public class GenerateMaterialBizInfoHelper {

    /**
     * 元数据中是否有该实体
     */
    public static boolean isExtistEntity(String entity) {
        return EntityMetadataCache.exists(entity);
    }
}
