/*
 * Works out which classification details each customer or supplier needs, and which stored details
 * to add, change or delete. One shared map carries the state. setGroupData stores a standard-id to
 * {standard, group} map under each data key. getGroupOrg adds each chosen group's creating org
 * under the grouporg key. setGroupDetail compares those pairs with the details loaded by
 * queryGrpDetailByMasterId, so setGroupData and getGroupOrg must fill the map first.
 */
package kd.bd.master.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 分类标准帮助类：维护客商在各分类标准下的分类明细（bd_customergroupdetail、bd_suppliergroupdetail）
 */
public class GroupStandardHelper {

    /**
     * map 中分组创建组织的键，其余键为数据主键
     */
    private static final String GROUP_ORG = "grouporg";

    /**
     * 查询数据所选分组的创建组织，放入 map
     */
    @SuppressWarnings("unchecked")
    public void getGroupOrg(Map<String, Object> map, DynamicObject[] dataEntities, String groupEntity) {
        // Only group ids already recorded by setGroupData are looked up, and pairs with an empty
        // group are skipped.
        Set<Long> groupIds = new HashSet<>();
        for (DynamicObject data : dataEntities) {
            Map<Long, DynamicObject[]> pairs = (Map<Long, DynamicObject[]>) map.get(data.getPkValue().toString());
            if (pairs != null) {
                pairs.values().stream().filter(pair -> pair[1] != null).forEach(pair -> groupIds.add(pair[1].getLong("id")));
            }
        }
        Map<Long, DynamicObject> groupOrgs = new HashMap<>();
        BusinessDataServiceHelper.loadFromCache(groupEntity, "id, createorg", new QFilter("id", "in", groupIds).toArray())
            .values().forEach(group -> groupOrgs.put(group.getLong("id"), group.getDynamicObject("createorg")));
        // setGroupDetail reads this entry for each detail's createorg. A group missing here leaves
        // createorg null.
        map.put(GROUP_ORG, groupOrgs);
    }

    /**
     * 以数据主键为键记下数据要归入的 {分类标准, 分组}：分组归入其分类标准，分类标准分录每行归入该行的分类标准
     */
    public static void setGroupData(Map<String, Object> map, DynamicObject data, String key, String operateKey) {
        Map<Long, DynamicObject[]> pairs = new LinkedHashMap<>();
        DynamicObject group = data.getDynamicObject("group");
        // The header group goes in first, so with putIfAbsent below it wins over an entry row of
        // the same standard. Example: header group G1 under S1 plus rows (S1,G2) and (S2,G3) give
        // {S1:[S1,G1], S2:[S2,G3]}.
        if (group != null && group.getDynamicObject("standard") != null) {
            pairs.put(group.getLong("standard"), new DynamicObject[] {group.getDynamicObject("standard"), group});
        }
        for (DynamicObject row : data.getDynamicObjectCollection("entry_groupstandard")) {
            // Rows without a standard are skipped. A row with a standard but no group is kept with
            // a null group, which setGroupDetail rejects.
            if (row.getDynamicObject("standard") != null) {
                pairs.putIfAbsent(row.getLong("standard"), new DynamicObject[] {row.getDynamicObject("standard"), row.getDynamicObject("group")});
            }
        }
        map.put(key, pairs);
    }

    /**
     * 按主数据内码查询已有的分类明细：主数据内码 -> (分类标准主键 -> 分类明细)
     */
    public static Map<String, Map<Object, DynamicObject>> queryGrpDetailByMasterId(AfterOperationArgs e, Map<String, Object> map) {
        // The entity name comes from the first data object, so all data in one call must be of one
        // entity. For bd_customer, the field is customer and the detail entity is
        // bd_customergroupdetail.
        String entity = e.getDataEntities()[0].getDataEntityType().getName();
        String masterField = entity.substring(3);
        List<Object> masterIds = Arrays.stream(e.getDataEntities()).map(data -> data.get("masterid")).collect(Collectors.toList());
        Map<String, Map<Object, DynamicObject>> details = new HashMap<>();
        for (DynamicObject detail : BusinessDataServiceHelper.load(entity + "groupdetail", "id, standard, group, createorg, " + masterField,
            new QFilter(masterField, "in", masterIds).toArray())) {
            // If two stored details share a master and a standard, the one loaded last is kept.
            details.computeIfAbsent(detail.getString(masterField), k -> new HashMap<>()).put(detail.getLong("standard"), detail);
        }
        return details;
    }

    /**
     * 比较一条数据要归入的与已有的分类明细：新增、修改的明细放入 entityGroupDetails，不再需要的明细主键放入 deleteIds，数据放入 successObjs
     *
     * @throws KDBizException 分类标准未选分组，或分组不属于该分类标准
     */
    @SuppressWarnings("unchecked")
    public static void setGroupDetail(String entity, Map<String, Object> map, List<DynamicObject> successObjs,
        List<DynamicObject> entityGroupDetails, Set<Long> deleteIds, DynamicObject data, String operateKey,
        Map<String, Map<Object, DynamicObject>> grpDetailFromDB) {
        Map<Long, DynamicObject[]> pairs = (Map<Long, DynamicObject[]>) map.getOrDefault(data.getPkValue().toString(), new HashMap<>());
        // All pairs are validated before any output is touched, so a rejected data object adds
        // nothing to successObjs, entityGroupDetails or deleteIds.
        for (DynamicObject[] pair : pairs.values()) {
            if (pair[1] == null) {
                throw new KDBizException(ResManager.loadKDString("分类标准“%s”的分组不能为空。", "GroupStandardHelper_0",
                    "bd-master-opplugin", pair[0].getString("name")));
            }
            if (pair[1].getLong("standard") != pair[0].getLong("id")) {
                throw new KDBizException(ResManager.loadKDString("分组“%1$s”不属于分类标准“%2$s”。", "GroupStandardHelper_1",
                    "bd-master-opplugin", pair[1].getString("name"), pair[0].getString("name")));
            }
        }
        Map<Long, DynamicObject> groupOrgs = (Map<Long, DynamicObject>) map.get(GROUP_ORG);
        // A copy is used because matched standards are removed below, and what remains marks the
        // details to delete.
        Map<Object, DynamicObject> stored = new HashMap<>(grpDetailFromDB.getOrDefault(data.getString("masterid"), new HashMap<>()));
        for (Map.Entry<Long, DynamicObject[]> pair : pairs.entrySet()) {
            DynamicObject group = pair.getValue()[1];
            DynamicObject detail = stored.remove(pair.getKey());
            // A new detail gets the standard and a master object that carries only masterid.
            if (detail == null) {
                detail = BusinessDataServiceHelper.newDynamicObject(entity + "groupdetail");
                DynamicObject master = BusinessDataServiceHelper.newDynamicObject(entity);
                master.set("id", data.get("masterid"));
                detail.set(entity.substring(3), master);
                detail.set("standard", pair.getValue()[0]);
            } else if (detail.getLong("group") == group.getLong("id")) {
                // A stored detail that already has the same group is left out, so unchanged
                // details are not saved again.
                continue;
            }
            detail.set("group", group);
            detail.set("createorg", groupOrgs.get(group.getLong("id")));
            entityGroupDetails.add(detail);
        }
        // Stored details whose standard is no longer chosen are deleted. Example: stored {S1:G1,
        // S3:G5} against pairs {S1:G1, S2:G3} skips S1, creates S2 and deletes the S3 detail.
        stored.values().forEach(detail -> deleteIds.add(detail.getLong("id")));
        successObjs.add(data);
    }
}
