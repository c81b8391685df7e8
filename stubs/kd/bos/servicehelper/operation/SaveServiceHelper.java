/*
 * Stand-in for the host platform's API (kd.bos): saving records into the stand-in's store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {

    /** Saves the records; new ids are written back into them. */
    public static DynamicObject[] save(DynamicObject[] records) {
        Store.save(records);
        return records;
    }
}
