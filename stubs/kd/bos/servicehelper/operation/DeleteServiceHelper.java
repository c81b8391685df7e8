/*
 * Stand-in for the host platform's API (kd.bos): deleting records from the stand-in's store.
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return Store.delete(entity, Store.find(entity, filters).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        return Store.delete(type.getName(), Arrays.asList(pks));
    }
}
