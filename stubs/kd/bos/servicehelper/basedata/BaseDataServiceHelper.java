/*
 * Stand-in for the host platform's API (kd.bos): base-data assignments. Assignments are bd_assign
 * records in the stand-in's store (entity name, dataid, org).
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BaseDataServiceHelper {

    /** Removes each (data, org) assignment of the entity; a pair that was not assigned fails. */
    public static List<CancelAssignResult> cancelAssign(String entity, Collection<Long> dataIds, Collection<Long> orgIds) {
        List<CancelAssignResult> results = new ArrayList<>();
        for (Long dataId : dataIds) {
            for (Long orgId : orgIds) {
                QFilter filter = new QFilter("entity", "=", entity).and("dataid", "=", dataId).and("org", "=", orgId);
                boolean removed = DeleteServiceHelper.delete("bd_assign", filter.toArray()) > 0;
                results.add(new CancelAssignResult(dataId, orgId, removed,
                    removed ? "" : ResManager.loadKDString("数据未分配给该组织。", "BaseDataServiceHelper_0", "bos-servicehelper")));
            }
        }
        return results;
    }
}
