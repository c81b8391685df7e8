/*
 * Shared routines for master-data operations. They read app parameters and turn a value into a
 * switch, fill default and required fields before save, and sync dependent records such as linkmen
 * and the internal-company column. The key is assigned first: getDataPk gives new data an id, and
 * setPublicRequiredFields copies that id into masterid through checkMasterId.
 * setPublicRequiredFields therefore has to run after the key is set.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class MasterDataHelper {

    /**
     * 获取应用参数
     */
    public static Map<String, Object> loadAppParameterFromCache(String appId) {
        return SystemParamServiceHelper.loadAppParameterFromCache(appId);
    }

    /**
     * 参数值是否为开启（true 或 "1"）
     */
    public static boolean isParameterOn(Object value) {
        // Example: Boolean true, "TRUE" or Integer 1 count as on, while null, "0", "false" and
        // "yes" do not.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * 数据主键；新数据先分配主键，整个操作及保存都使用该主键
     */
    public static String getDataPk(DynamicObject data) {
        // An id of 0 marks unsaved data. Assigning the id here keeps the key the same in maps
        // keyed by it and in the later save.
        if (data.getLong("id") == 0L) {
            data.set("id", ID.genLongId());
        }
        return data.getPkValue().toString();
    }

    /**
     * 客商的关联字段为空时默认为数据自身，小写名称取名称的小写
     *
     * @param key 数据主键
     */
    public static void setSelfDefaults(DynamicObject data, String entity, String key, String... fields) {
        for (String field : fields) {
            if (data.get(field) == null) {
                DynamicObject self = BusinessDataServiceHelper.newDynamicObject(entity);
                // key must be a numeric string, or Long.valueOf throws NumberFormatException. The
                // reference object carries only the id.
                self.set("id", Long.valueOf(key));
                data.set(field, self);
            }
        }
        // lowername is refreshed on every call while a name exists, even if it was already set.
        if (data.getString("name") != null) {
            data.set("lowername", data.getString("name").toLowerCase());
        }
    }

    /**
     * 设置主表公共必填字段：主数据内码、数据状态、使用状态
     */
    public static void setPublicRequiredFields(DynamicObject data) {
        checkMasterId(data, false);
        // Defaults apply only when the field is blank, so values already on the data are kept.
        if (StringUtils.isBlank(data.getString("status"))) {
            data.set("status", "A");
        }
        if (StringUtils.isBlank(data.getString("enable"))) {
            data.set("enable", "1");
        }
    }

    /**
     * 操作参数带有数据状态（如导入时直接审核传入 C）时按其设置数据状态
     */
    public static void setDataStatus(DynamicObject data, OperateOption option) {
        if (option.containsVariable("status")) {
            // Replaces any status set earlier, such as the default from setPublicRequiredFields.
            data.set("status", option.getVariableValue("status"));
        }
    }

    /**
     * 主数据内码为空时取数据主键
     */
    public static void checkMasterId(DynamicObject data, boolean flag) {
        if (data.getLong("masterid") == 0L) {
            // If the key is still 0 the masterid stays 0, so the key must be assigned first.
            data.set("masterid", data.getPkValue());
        }
    }

    /**
     * 联系人的数据状态、使用状态与所属客商一致
     */
    public static void updateCustomerLinkmanStatus(List<Long> ids, String masterEntity, String linkmanEntity, String masterField) {
        Map<Object, DynamicObject> masters = BusinessDataServiceHelper.loadFromCache(masterEntity, "id, status, enable",
            new QFilter("id", "in", ids).toArray());
        DynamicObject[] linkmans = BusinessDataServiceHelper.load(linkmanEntity, "id, status, enable, " + masterField,
            new QFilter(masterField, "in", ids).toArray());
        for (DynamicObject linkman : linkmans) {
            DynamicObject master = masters.get(linkman.getLong(masterField));
            // Each linkman's master must be among the loaded ids, because the masters map is keyed
            // by master id.
            linkman.set("status", master.get("status"));
            linkman.set("enable", master.get("enable"));
        }
        SaveServiceHelper.save(linkmans);
    }

    /**
     * 批量更新内部业务单元，参数为 {内部业务单元, 数据主键}
     */
    public static void updateInternalCompany(String table, List<Object[]> params) {
        // Each params array must be ordered {internal company id, data id} to match the two
        // placeholders.
        DB.executeBatch(DBRoute.basedata, "update " + table + " set finternalcompanyid = ? where fid = ?", params);
    }

    /**
     * 按联系人分录同步联系人资料：分录行新增或更新为联系人（主键同分录行），分录中已删除的联系人一并删除
     */
    public static void updateSbdLinkmanData(List<DynamicObject> datas, String entryKey, String linkmanEntity, String masterField) {
        List<DynamicObject> linkmans = new ArrayList<>();
        List<Object> deleteIds = new ArrayList<>();
        for (DynamicObject data : datas) {
            Map<Object, DynamicObject> stored = BusinessDataServiceHelper.loadFromCache(linkmanEntity, "id",
                new QFilter(masterField, "=", data.getPkValue()).toArray());
            for (DynamicObject row : data.getDynamicObjectCollection(entryKey)) {
                // Removing matched linkmen from the loaded map leaves only those whose rows are
                // gone, and those are deleted below.
                DynamicObject linkman = stored.remove(row.getPkValue());
                if (linkman == null) {
                    linkman = BusinessDataServiceHelper.newDynamicObject(linkmanEntity);
                }
                // Copies each value the row holds onto the linkman under the same name.
                row.getValues().forEach(linkman::set);
                linkman.set(masterField, data);
                linkmans.add(linkman);
            }
            deleteIds.addAll(stored.keySet());
        }
        if (!deleteIds.isEmpty()) {
            // Deletes run before the save and are skipped when no linkman was removed.
            DeleteServiceHelper.delete(linkmanEntity, new QFilter("id", "in", deleteIds).toArray());
        }
        SaveServiceHelper.save(linkmans.toArray(new DynamicObject[0]));
    }
}
