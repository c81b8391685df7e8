/*
 * Keeps a flat detail entity in step with the entry rows of customer-material bills. It also finds
 * materials that other bills with overlapping customers or customer groups already mark for
 * matching. Each detail record reuses its entry row's key as its own id and masterid, which lets
 * the sync drop stale details by id. getMatchedMaterials first narrows other bills by org, setting
 * type and target overlap, then compares material masterids row by row.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.service.BdEntryRowRefValidator;
import kd.bd.master.vo.CustomerMaterialParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 客户物料帮助类
 */
public class CustomerMaterialHelper {

    private static final String ENTITY = "bd_customermaterial";
    private static final String INFO_ENTITY = "bd_customermaterialinfo";
    /** 明细资料从单据头带出的字段 */
    private static final String[] BILL_FIELDS = {"number", "name", "createorg", "settingtype", "prior", "customer", "customergroup"};
    /** 明细资料从分录行带出的字段 */
    private static final String[] ROW_FIELDS = {"material", "cusmatnumber", "cusmatname", "ismatch", "cusmatgroupnumber", "cusmatgroupname"};

    /**
     * 按单据分录同步客户物料明细资料（bd_customermaterialinfo，以分录 id 为主键），删除分录已不存在的明细资料。
     */
    public static void updateCustomerMaterialInfo(Set<Long> billIds) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(ENTITY, "id", new QFilter[]{new QFilter("id", "in", billIds)});
        List<DynamicObject> infos = new ArrayList<>();
        Set<Long> rowIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject info = BusinessDataServiceHelper.newDynamicObject(INFO_ENTITY);
                // Using the row key as the detail key makes each sync address the same detail for
                // the same row. It also lets the delete below compare detail ids with the current
                // row ids.
                info.set("id", row.getPkValue());
                info.set("masterid", row.getPkValue());
                info.set("billid", bill.getPkValue());
                for (String field : BILL_FIELDS) {
                    info.set(field, bill.get(field));
                }
                for (String field : ROW_FIELDS) {
                    info.set(field, row.get(field));
                }
                info.set("enable", row.get("isenable"));
                infos.add(info);
                rowIds.add(row.getLong("id"));
            }
        }
        // Runs before the save, so only details of rows removed from these bills are dropped. For
        // example, a bill whose rows are now 11 and 12 loses a detail with id 13.
        DeleteServiceHelper.delete(INFO_ENTITY, new QFilter[]{new QFilter("billid", "in", billIds), new QFilter("id", "not in", rowIds)});
        SaveServiceHelper.save(infos.toArray(new DynamicObject[0]));
    }

    /**
     * 同一创建组织、设置方式下，其他客户物料已对同一物料（按 masterid）默认携带且适用客户（分组）相交（或都未指定）的记录：
     * （物料 id，其他客户物料 id，物料编码）
     */
    public static List<Triple<Long, Long, String>> getMatchedMaterials(CustomerMaterialParam param) {
        List<Triple<Long, Long, String>> result = new ArrayList<>();
        // Setting type A compares customers; any other value compares customer groups.
        boolean byCustomer = "A".equals(param.getSettingType());
        String targetKey = byCustomer ? "customer" : "customergroup";
        Set<Long> targets = targetIds(byCustomer ? param.getCustomers() : param.getCustomerGroups());
        QFilter[] filters = {new QFilter("createorg", "=", param.getCreateOrgId()), new QFilter("settingtype", "=", param.getSettingType()),
            new QFilter("id", "!=", param.getBillId())};
        List<DynamicObject> others = new ArrayList<>();
        for (DynamicObject other : BusinessDataServiceHelper.load(ENTITY, "id", filters)) {
            Set<Long> otherTargets = targetIds(other.getDynamicObjectCollection(targetKey));
            // When this bill has no targets, only other bills that also have none count as
            // overlapping. Otherwise at least one shared customer or group is needed. Example:
            // {5,8} against {8} overlaps, while {5} against {9} does not.
            if (targets.isEmpty() ? otherTargets.isEmpty() : !Collections.disjoint(targets, otherTargets)) {
                others.add(other);
            }
        }
        for (DynamicObject row : param.getEntries()) {
            DynamicObject material = row.getDynamicObject("material");
            if (!row.getBoolean("ismatch") || material == null) {
                continue;
            }
            // The comparison uses the material's masterid, so different versions of the same
            // material match each other.
            long masterId = material.getLong("masterid");
            for (DynamicObject other : others) {
                boolean matched = other.getDynamicObjectCollection("entryentity").stream()
                    .anyMatch(r -> r.getBoolean("ismatch") && r.get("material") != null && r.getLong("material.masterid") == masterId);
                if (matched) {
                    // One triple is added per matching row and other bill, so a material can
                    // appear more than once when several rows or bills match.
                    result.add(Triple.of(material.getLong("id"), other.getLong("id"), material.getString("number")));
                }
            }
        }
        return result;
    }

    private static Set<Long> targetIds(DynamicObjectCollection rows) {
        // fbasedataid holds the selected base-data id in each multi-select row. A null collection
        // yields an empty set.
        return rows == null ? Collections.emptySet() : rows.stream().map(r -> r.getLong("fbasedataid")).collect(Collectors.toSet());
    }

    public static BdEntryRowRefValidator getBdEntryRowRefValidator() {
        return new BdEntryRowRefValidator(ENTITY, INFO_ENTITY);
    }
}
