/*
 * Stand-in for the host platform's API (kd.bos): entity metadata, as EntityMetadataCache reads it.
 */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return EntityMetadataCache.getDataEntityType(entity);
    }
}
