/*
 * Finds which base-data entry rows are referenced by other entities and builds the message that
 * refuses their deletion. Callers first map entry ids to the masterid of their detail records with
 * loadEntryIdMasterIdMap, then pass that map to checkRef with the rows to test. Rows with no
 * mapped masterid are never reported. The references of all masterids are looked up in one call,
 * and references from the base-data entity or from the detail entity itself are ignored.
 */
package kd.bd.master.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ReferenceServiceHelper;

/**
 * 基础数据分录行引用校验：分录行对应的明细资料（以分录 id 为主键）被其他单据引用时不能删除。
 */
public class BdEntryRowRefValidator {

    /** 基础数据标识 */
    private final String entity;
    /** 分录行对应的明细资料标识 */
    private final String rowEntity;

    public BdEntryRowRefValidator(String entity, String rowEntity) {
        this.entity = entity;
        this.rowEntity = rowEntity;
    }

    /**
     * 分录 id -> 明细资料的 masterid
     */
    public Map<Long, Long> loadEntryIdMasterIdMap(Set<Long> entryIds) {
        Map<Long, Long> map = new HashMap<>(entryIds.size());
        // Ids with no detail record get no entry in the map.
        DynamicObject[] infos = BusinessDataServiceHelper.load(rowEntity, "id, masterid", new QFilter[]{new QFilter("id", "in", entryIds)});
        for (DynamicObject info : infos) {
            map.put(info.getLong("id"), info.getLong("masterid"));
        }
        return map;
    }

    /**
     * 按行顺序返回被引用的行：行号 -> 第一个引用它的其他实体名称
     */
    public LinkedHashMap<Integer, String> checkRef(DynamicObjectCollection rows, int[] rowIndexes, Map<Long, Long> entryIdMasterIdMap) {
        Map<Integer, Long> masterIds = new LinkedHashMap<>();
        for (int index : rowIndexes) {
            // The map is keyed by entry id, so each row's own id selects its masterid; a row with
            // no detail record is skipped.
            Long masterId = entryIdMasterIdMap.get(rows.get(index).getLong("id"));
            if (masterId != null) {
                masterIds.put(index, masterId);
            }
        }
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        // Returns before the reference query when none of the chosen rows has a detail record.
        if (masterIds.isEmpty()) {
            return result;
        }
        Map<Long, List<String>> refs = ReferenceServiceHelper.findReferences(rowEntity, masterIds.values());
        // The result follows the order of rowIndexes and keeps one entity per row, the first
        // outside entity found. For example, rowIndexes {3,1} with both rows referenced gives 3
        // and then 1.
        masterIds.forEach((index, masterId) -> refs.getOrDefault(masterId, List.of()).stream()
            .filter(name -> !Objects.equals(name, entity) && !Objects.equals(name, rowEntity)).findFirst()
            .ifPresent(name -> result.put(index, EntityMetadataCache.getDataEntityType(name).getDisplayName().getLocaleValue())));
        return result;
    }

    /**
     * seq is printed exactly as given; it is not shifted from a zero-based index here.
     */
    public String getMsgForDel(int seq, String entityName) {
        return ResManager.loadKDString("第%1$s行分录已被“%2$s”引用，不能删除。", "BdEntryRowRefValidator_0", "bd-master-opplugin", seq, entityName);
    }
}
