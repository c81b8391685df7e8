/*
 * Supports material save checks with four tasks. It collects units linked to the base unit by
 * fixed conversions, and tests each fixed rate against the target unit's precision. It sorts
 * changed materials by the kind of change, and turns stored references into per-material errors.
 * dataModifyVerification fills the id sets of a MaterialReturnVo, and the reference checks take
 * those sets and, through checkRefs, find the entities that reference each material. Fixed
 * conversions are bd_multimeasureunit rows whose converttype is "1".
 */
package kd.bd.master.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bd.master.vo.ErrorEntity;
import kd.bd.master.vo.MaterialReturnVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ReferenceServiceHelper;

/**
 * 物料服务：计量单位换算校验，以及已被引用的物料不可修改的校验
 */
public class MaterialServiceHelper {

    /** 物料类型：套件 */
    private static final String SUITE_TYPE = "9";

    /**
     * 与基本单位有固定换算关系的单位id（双向递归查找，不含基本单位），每次返回新集合
     */
    public Set<Long> getFixedonversionList(DynamicObject material) {
        // Links are stored in both directions, so a conversion row is followed whichever unit it
        // starts from.
        Map<Long, Set<Long>> links = new HashMap<>();
        for (DynamicObject row : queryFixedConversions(material.getPkValue(), "measureunitid, desmuid")) {
            long unitId = row.getLong("measureunitid");
            long desUnitId = row.getLong("desmuid");
            links.computeIfAbsent(unitId, k -> new HashSet<>()).add(desUnitId);
            links.computeIfAbsent(desUnitId, k -> new HashSet<>()).add(unitId);
        }
        long baseUnitId = material.getLong("baseunit");
        Set<Long> unitIds = new HashSet<>();
        // Breadth-first walk from the base unit. Example: base 1 with rows (1,2) and (3,2) reaches
        // 2, then 3, and returns {2,3}; unit 1 itself is never added.
        Deque<Long> todo = new ArrayDeque<>(List.of(baseUnitId));
        while (!todo.isEmpty()) {
            // A unit with no links contributes nothing, so a material without fixed conversions
            // gets an empty set.
            for (Long unitId : links.getOrDefault(todo.poll(), Collections.emptySet())) {
                // The add result stops the walk from revisiting a unit, so cycles end.
                if (unitId != baseUnitId && unitIds.add(unitId)) {
                    todo.add(unitId);
                }
            }
        }
        return unitIds;
    }

    /**
     * 应用参数：是否校验换算率精度
     */
    public static boolean getPrecisionProperty() {
        return MasterDataHelper.isParameterOn(MasterDataHelper.loadAppParameterFromCache("15").get("unitconvertprecision"));
    }

    /**
     * 校验物料的固定换算率按目标单位精度能否精确表示
     */
    public List<String> checkUnitconvertPrecision(ExtendedDataEntity dataEntity) {
        List<String> errormsgs = new ArrayList<>();
        for (DynamicObject row : queryFixedConversions(dataEntity.getDataEntity().getPkValue(),
                "measureunitid.name, desmuid.name, desmuid.precision, numerator, denominator")) {
            BigDecimal numerator = row.getBigDecimal("numerator");
            BigDecimal denominator = row.getBigDecimal("denominator");
            // desmuid.precision is the number of decimal places of the target unit.
            int precision = row.getInt("desmuid.precision");
            // Truncates the rate to the target precision and multiplies it back; any remainder
            // means the rate is not exact. Example: 1/3 at 2 places gives 0.33×3=0.99, an error,
            // while 1/4 gives 0.25×4=1.00 and passes. A zero denominator makes BigDecimal.divide
            // throw ArithmeticException.
            if (numerator.divide(denominator, precision, RoundingMode.DOWN).multiply(denominator).compareTo(numerator) != 0) {
                errormsgs.add(ResManager.loadKDString("“{0}”到“{1}”的固定换算率按“{1}”的精度（{2}位小数）不能精确表示。",
                        "MaterialServiceHelper_0", "bd-master-opplugin", row.getString("measureunitid.name"),
                        row.getString("desmuid.name"), precision));
            }
        }
        return errormsgs;
    }

    /**
     * 比对已保存的物料与本次保存的物料，按修改内容分类返回物料id
     */
    public MaterialReturnVo dataModifyVerification(Set<Object> materialIds, ExtendedDataEntity[] dataEntities) {
        // Only baseunit, configproperties, materialtype and isuseauxpty are read from the cached
        // stored materials, and only these are compared.
        MaterialReturnVo materialReturnVo = new MaterialReturnVo();
        Map<Object, DynamicObject> oldMaterials = BusinessDataServiceHelper.loadFromCache("bd_material",
                "baseunit, configproperties, materialtype, isuseauxpty", new QFilter("id", "in", materialIds).toArray());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject material = dataEntity.getDataEntity();
            Object materialId = material.getPkValue();
            DynamicObject oldMaterial = oldMaterials.get(materialId);
            // Materials not yet stored have nothing to compare against and are skipped.
            if (oldMaterial == null) {
                continue;
            }
            if (oldMaterial.getLong("baseunit") != material.getLong("baseunit")) {
                materialReturnVo.getMaterialIds().add(materialId);
            }
            // The selections are compared as id sets, so reordering them is not a change.
            if (!configPropertyIds(oldMaterial).equals(configPropertyIds(material))) {
                materialReturnVo.getConfiguredcodeMaterialIds().add(materialId);
            }
            String oldType = oldMaterial.getString("materialtype");
            String newType = material.getString("materialtype");
            if (!Objects.equals(oldType, newType)) {
                // A type change to or from the suite type goes only to the suite set, and any
                // other type change goes to the plain type set, never both.
                if (SUITE_TYPE.equals(oldType) || SUITE_TYPE.equals(newType)) {
                    materialReturnVo.getSuitChangeMaterialIds().add(materialId);
                } else {
                    materialReturnVo.getMaterialTypeIds().add(materialId);
                }
            }
            if (oldMaterial.getBoolean("isuseauxpty") != material.getBoolean("isuseauxpty")) {
                materialReturnVo.getIsuseauxptyChangeMaterialIds().add(materialId);
            }
        }
        return materialReturnVo;
    }

    /**
     * 已被引用的物料不能修改基本单位
     */
    public List<ErrorEntity> checkReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        // The list names entities to ignore; any other referencing entity blocks the change.
        return checkRefs(materialIds, dataEntities, entityNumber, refEntity -> !ignoreRefEntityIds.contains(refEntity),
                (number, refName) -> ResManager.loadKDString("物料“{0}”已被“{1}”引用，不能修改基本单位。",
                        "MaterialServiceHelper_1", "bd-master-opplugin", number, refName));
    }

    /**
     * 已被配置号引用的物料不能修改变式特征属性
     */
    public List<ErrorEntity> checkConfiguredcodeReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> checkRefEntityIds) {
        // Unlike the other checks, only entities named in checkRefEntityIds count here.
        return checkRefs(materialIds, dataEntities, entityNumber, checkRefEntityIds::contains,
                (number, refName) -> ResManager.loadKDString("物料“{0}”已被“{1}”引用，不能修改变式特征属性。",
                        "MaterialServiceHelper_2", "bd-master-opplugin", number, refName));
    }

    /**
     * 已被引用的物料不能修改物料类型（改为套件、由套件改为其他类型，或在其他类型之间修改）
     */
    public List<ErrorEntity> checkSuiteReferences(Set<Object> suitChangeMaterialIds, Set<Object> materialTypeIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        // Suite-change errors come first in the list, followed by the other type-change errors.
        List<ErrorEntity> errors = checkRefs(suitChangeMaterialIds, dataEntities, entityNumber,
                refEntity -> !ignoreRefEntityIds.contains(refEntity),
                (number, refName) -> ResManager.loadKDString("物料“{0}”已被“{1}”引用，物料类型不能改为套件或由套件改为其他类型。",
                        "MaterialServiceHelper_3", "bd-master-opplugin", number, refName));
        errors.addAll(checkRefs(materialTypeIds, dataEntities, entityNumber, refEntity -> !ignoreRefEntityIds.contains(refEntity),
                (number, refName) -> ResManager.loadKDString("物料“{0}”已被“{1}”引用，不能修改物料类型。",
                        "MaterialServiceHelper_4", "bd-master-opplugin", number, refName)));
        return errors;
    }

    /**
     * 已被引用的物料不能修改是否启用辅助属性
     */
    public List<ErrorEntity> checkIsuseauxptyReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        return checkRefs(materialIds, dataEntities, entityNumber, refEntity -> !ignoreRefEntityIds.contains(refEntity),
                (number, refName) -> ResManager.loadKDString("物料“{0}”已被“{1}”引用，不能修改是否启用辅助属性。",
                        "MaterialServiceHelper_5", "bd-master-opplugin", number, refName));
    }

    /**
     * 给定物料中被计入的其他实体引用的，每个引用实体一条错误信息（物料编码，引用实体名称）
     */
    private List<ErrorEntity> checkRefs(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber,
            Predicate<String> counted, BiFunction<String, String, String> message) {
        List<ErrorEntity> errors = new ArrayList<>();
        // Returns early, so no reference lookup is made for an empty set.
        if (materialIds.isEmpty()) {
            return errors;
        }
        // The map is keyed by material id and lists the numbers of the entities that reference
        // each material.
        Map<Long, List<String>> references = ReferenceServiceHelper.findReferences(entityNumber, materialIds);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject material = dataEntity.getDataEntity();
            // Each counted referencing entity gives one message with its display name. Materials
            // with no entry in the map get no error.
            List<String> errmsgs = references.getOrDefault(material.getLong("id"), Collections.emptyList()).stream()
                    .filter(counted)
                    .map(refEntity -> message.apply(material.getString("number"),
                            MetadataServiceHelper.getDataEntityType(refEntity).getDisplayName().getLocaleValue()))
                    .collect(Collectors.toList());
            if (!errmsgs.isEmpty()) {
                // One ErrorEntity per material bundles all of its messages.
                errors.add(new ErrorEntity(dataEntity, errmsgs));
            }
        }
        return errors;
    }

    private static DynamicObjectCollection queryFixedConversions(Object materialId, String selectFields) {
        return QueryServiceHelper.query("bd_multimeasureunit", selectFields,
                new QFilter("materialid", "=", materialId).and("converttype", "=", "1").toArray());
    }

    /** 变式特征属性（多选基础资料）所选的id */
    private static Set<Long> configPropertyIds(DynamicObject material) {
        // fbasedataid holds each selected property id, and the set ignores order and duplicates.
        return material.getDynamicObjectCollection("configproperties").stream()
                .map(row -> row.getLong("fbasedataid")).collect(Collectors.toSet());
    }
}
