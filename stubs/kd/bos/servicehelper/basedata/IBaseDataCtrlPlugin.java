/*
 * Stand-in for the host platform's API (kd.bos): the base-data control plug-in an entity may have; the
 * host calls it when base data changes its creation org or has an assignment cancelled.
 */
package kd.bos.servicehelper.basedata;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseDataCtrlPlugin extends Serializable {

    /** The refusal message of each record that may not move to the new creation org, by its id. */
    Map<Long, String> orgPermChangeCheck(List<Long> dataIds, DynamicObject org);

    Boolean chectDuplicate(String entity, Long orgId, List<Long> dataIds);

    QFilter getExtendOrgQFilter();

    /** Rows {data id, org id, message} for the (data id, org id) pairs whose unassignment is refused. */
    List<Object[]> unAssignCheckWitchDetail(List<Long[]> unAssignDatas);
}
