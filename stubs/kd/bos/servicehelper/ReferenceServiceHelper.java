/*
 * Stand-in for the host platform's reference lookup: which stored records of other entities hold a
 * reference to given records.
 */
package kd.bos.servicehelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.host.Store;

public class ReferenceServiceHelper {

    /**
     * For each pk that is referenced, the names of the entities other than the given one whose stored
     * records (or their entry rows) hold a reference to it, in the store's order.
     */
    public static Map<Long, List<String>> findReferences(String entity, Collection<?> pks) {
        return Store.references(entity, pks);
    }
}
