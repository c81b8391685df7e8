/*
 * Base save validator for master data kept in groups. A subclass calls checkGroupEffective, which
 * flags groups that are not both enabled and audited and collects the group ids, and then passes
 * those ids to checkGroupNew, which flags records whose group is the parent of another group. The
 * base validate adds no errors. Records without a group are skipped by both checks.
 */
package kd.bd.master.validator;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.enums.EnableEnum;
import kd.bd.master.enums.StatusEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 主数据保存校验器基类，提供分组校验
 */
public abstract class MasterDataSaveValidator extends AbstractValidator {

    /**
     * 基类不做校验，子类自行调用分组校验
     */
    @Override
    public void validate() {
    }

    /**
     * 校验分组是否可用且已审核
     *
     * @return 数据所在分组的id
     */
    public Set<Long> checkGroupEffective(ExtendedDataEntity[] dataEntities) {
        Set<Long> groupIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject group = dataEntity.getDataEntity().getDynamicObject("group");
            if (group == null) {
                continue;
            }
            // The id is collected before the status test, so a disabled or unaudited group still
            // reaches the leaf check, and its record may get both errors.
            groupIds.add(group.getLong("id"));
            // Both enable and status must equal their codes; a null field fails the test.
            if (!EnableEnum.ENABLE.getCode().equals(group.getString("enable"))
                    || !StatusEnum.AUDIT.getCode().equals(group.getString("status"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("分组“%s”不是可用且已审核状态。",
                        "MasterDataSaveValidator_0", "bd-master-opplugin", group.getString("name")));
            }
        }
        return groupIds;
    }

    /**
     * 校验分组是否为末级分组，数据只能放在末级分组下
     */
    public void checkGroupNew(ExtendedDataEntity[] dataEntities, Set<Long> groupIds) {
        // A null or empty set, for example when no record has a group, skips the query.
        if (groupIds == null || groupIds.isEmpty()) {
            return;
        }
        // 分组实体为数据实体名加 group，如 bd_customergroup
        Set<Long> parentIds = QueryServiceHelper.query(getEntityKey() + "group", "parent",
                new QFilter("parent", "in", groupIds).toArray()).stream()
                .map(row -> row.getLong("parent")).collect(Collectors.toSet());
        // A group id found as some group's parent means that group has children. For example, with
        // ids {5,6} and one group row whose parent is 5, only records in group 5 are flagged.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject group = dataEntity.getDataEntity().getDynamicObject("group");
            if (group != null && parentIds.contains(group.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("分组“%s”不是末级分组，请选择末级分组。",
                        "MasterDataSaveValidator_1", "bd-master-opplugin", group.getString("name")));
            }
        }
    }
}
