/*
 * Checks customer-material documents before they are accepted. A document with no detail rows gets
 * one error and no further checks; otherwise validateIsMatch and validateMaterialVersion run in
 * that order. validateIsMatch reports materials ticked as default-carry more than once within the
 * document. It also reports materials that CustomerMaterialHelper.getMatchedMaterials returns for
 * the document's customers, groups and setting type. validateMaterialVersion does more than read:
 * it clears versions on materials that do not use versions. It then reports rows whose version
 * points at a different material.
 */
package kd.bd.master.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.helper.CustomerMaterialHelper;
import kd.bd.master.vo.CustomerMaterialParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang3.tuple.Triple;

/**
 * <p/>
 * 【功能点】客户物料 校验器
 * <p/>
 * ①校验明细信息不能为空
 * ②同一物料不能多条记录勾选默认携带
 * ③物料不应在已引用其他客户物料为默认携带方式
 * ④物料与物料版本须匹配
 */
public class CustomerMaterialValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        //预加载修改的数据包
        preparePropertys.add("customer");
        preparePropertys.add("customergroup");
        preparePropertys.add("entryentity");
        preparePropertys.add("settingtype");
        preparePropertys.add("ismatch");
        preparePropertys.add("isenable");
        preparePropertys.add("material");
        preparePropertys.add("materialversion");
        preparePropertys.add("seq");

        return preparePropertys;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            // Documents with no data entity are skipped without any message.
            if (bill != null) {
                // 校验明细数据不能为空
                DynamicObjectCollection entryEntity = data.getDataEntity().getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryEntity)) {
                    this.addMessage(data,ResManager.loadKDString("明细信息不能为空。", "CustomerMaterialValidator_0", "bd-master-opplugin"), ErrorLevel.Error);
                } else {
                    validateIsMatch(data);
                    validateMaterialVersion(data);
                }
            }
        }
    }

    /**
     * 同一物料不能多条记录勾选默认携带，
     * 且物料不应在已引用其他客户物料为默认携带方式
     *
     * @param data 单据数据包
     */
    private void validateIsMatch(ExtendedDataEntity data) {
        DynamicObject bill = data.getDataEntity();
        // 明细行
        DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
        // 同一物料不能多条记录勾选默认携带
        Set<Object> materialMatchSet = new HashSet<>(16);
        for (DynamicObject dynObj : entryEntity) {
            if (dynObj.getBoolean("ismatch")) {
                DynamicObject material = dynObj.getDynamicObject("material");
                if (material == null) {
                    continue;
                }
                long masterid = material.getLong("masterid");
                if (materialMatchSet.contains(masterid)) {
                    // 当前单据不能勾选同一个物料“%s”为默认携带。
                    this.addErrorMessage(data,
                            String.format(ResManager.loadKDString("当前单据不能勾选同一个物料“%s”为默认携带。", "CustomerMaterialValidator_1", "bd-master-opplugin"),
                                    material.getString("number")));
                } else {
                    materialMatchSet.add(masterid);
                }
            }
        }

        // The document's own id, its creating organisation id, the setting type, all rows, and the
        // customer and customer-group collections are handed to the helper together in one
        // parameter object.
        CustomerMaterialParam param = new CustomerMaterialParam((Long)bill.getPkValue(), (Long)bill.getDynamicObject("createorg").getPkValue(), bill.getString("settingtype"),
                                                                    entryEntity, bill.getDynamicObjectCollection("customer"), bill.getDynamicObjectCollection("customergroup"));
        List<Triple<Long, Long, String>> matchedMaterials = CustomerMaterialHelper.getMatchedMaterials(param);
        if (CollectionUtils.isNotEmpty(matchedMaterials)) {
            // Each returned triple's right element is used as a material number. All hits go into
            // one error, joined with commas, e.g. "A01,B02".
            String materialNum = matchedMaterials.stream().map(Triple::getRight).collect(Collectors.joining(","));
            // 物料“%s”，已存在有一个客户物料默认勾选。
            this.addErrorMessage(data,
                    String.format(ResManager.loadKDString("物料“%s”，已存在有一个客户物料默认勾选。", "CustomerMaterialValidator_2", "bd-master-opplugin"), materialNum));
        }
    }

    /**
     * 物料与物料版本不匹配
     *
     * @param data 单据数据包
     */
    private void validateMaterialVersion(ExtendedDataEntity data) {
        DynamicObject bill = data.getDataEntity();
        // 明细行
        DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynObj : entryEntity) {
            DynamicObject material = dynObj.getDynamicObject("material");
            if (material == null) {
                continue;
            }
            DynamicObject materialVersion = dynObj.getDynamicObject("materialversion");
            boolean isEnableMaterialVersion = material.getBoolean("isenablematerialversion");
            // When the material does not use versions, any version on the row is cleared in place,
            // both the reference and its _id field. The row is then saved without a version
            // instead of raising an error.
            if (!isEnableMaterialVersion && materialVersion != null) {
                dynObj.set("materialversion", null);
                dynObj.set("materialversion_id", 0L);
                materialVersion = null;
            }
            // Rows left with no version have nothing to compare and are skipped.
            if (materialVersion == null) {
                continue;
            }

            // A row mismatches when the version's material.id differs from the row's material id.
            // For example, row 3 with material id 10 and a version whose material.id is 11 yields
            // an error naming seq 3 and the material number.
            if (materialVersion.getLong("material.id") != material.getLong("id")) {
                int seq = dynObj.getInt("seq");
                // 第“%1$s”行物料编码“%2$s”与物料版本不匹配。
                this.addErrorMessage(data,
                        String.format(ResManager.loadKDString("第“%1$s”行物料编码“%2$s”与物料版本不匹配。", "CustomerMaterialValidator_3", "bd-master-opplugin"),
                                seq, material.getString("number")));
            }
        }
    }
}
