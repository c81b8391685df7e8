/*
 * Validates each saved material that links a configured material: it must have at least one
 * variant feature row and the same base unit id as the configured material. Materials without that
 * link are skipped, and one record can get both errors.
 */
package kd.bd.master.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 变式物料保存校验器：关联了配置物料的物料为变式物料，须有变式特征属性，且基本单位与配置物料一致
 */
public class VariantMaterialSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject material = dataEntity.getDataEntity();
            DynamicObject relConfigMaterial = material.getDynamicObject("relconfigmaterial");
            // 非变式物料不校验
            if (relConfigMaterial == null) {
                continue;
            }
            // Only an empty collection fails; the rows themselves are not inspected.
            if (material.getDynamicObjectCollection("configproperties").isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("变式物料的变式特征属性不能为空。",
                        "VariantMaterialSaveValidator_0", "bd-master-opplugin"));
            }
            // The base unit ids are compared as primitive long values.
            if (material.getLong("baseunit") != relConfigMaterial.getLong("baseunit")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("变式物料的基本单位须与配置物料“%s”的基本单位一致。",
                        "VariantMaterialSaveValidator_1", "bd-master-opplugin", relConfigMaterial.getString("number")));
            }
        }
    }
}
