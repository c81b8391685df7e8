/*
 * Handles the variant material save: it loads the base unit, config properties, related config
 * material and variant flag fields, registers VariantMaterialSaveValidator, and before the
 * transaction sets each material's isvariant flag from whether a related config material is
 * present.
 */
package kd.bd.master;

import kd.bd.master.validator.VariantMaterialSaveValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 变式物料保存插件
 */
public class VariantMaterialSavePlugin extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(VariantMaterialSavePlugin.class);

    /**
     * Unlike other save plugins it does not call super, so only these four keys are added here.
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // 基础计量单位
        e.getFieldKeys().add("baseunit");
        // 变式特征属性
        e.getFieldKeys().add("configproperties");
        // 关联配置物料
        e.getFieldKeys().add("relconfigmaterial");
        // 是否变式物料
        e.getFieldKeys().add("isvariant");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        try (TraceSpan tracerSpan = Tracer.create("VariantMaterialSavePlugin", "onAddValidators")) {
            e.addValidator(new VariantMaterialSaveValidator());
        }
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        try (TraceSpan tracerSpan = Tracer.create("VariantMaterialSavePlugin", "beginOperationTransaction")) {
            // The flag is recomputed on every save, so a value already stored on the entity is
            // overwritten.
            for (DynamicObject dataEntity : e.getDataEntities()) {
                DynamicObject relconfigMaterial = dataEntity.getDynamicObject("relconfigmaterial");
                // For example, a material linked to a config material gets "1" and one without a
                // link gets "0"; both are stored as strings.
                if (relconfigMaterial == null) {
                    // 非变式物料
                    dataEntity.set("isvariant", "0");
                } else {
                    // 是变式物料
                    dataEntity.set("isvariant", "1");
                }

            }
        }
    }
}
