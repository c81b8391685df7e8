/*
 * Save-operation plugin for product lines that loads the creating organization and profit center
 * fields and registers ProductLineValidator to check the saved records.
 */
package kd.bd.master;

import kd.bd.master.validator.ProductLineValidator;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * @description: 保存插件 ： 产品线
 */


public class ProductLineSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 创建组织
        e.getFieldKeys().add("createorg");
        // 利润中心
        e.getFieldKeys().add("profitcenter");


    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The trace span closes through try-with-resources once the validator is added.
        try (TraceSpan span = Tracer.create("ProductLineSavePlugin","onAddValidators")){
            e.addValidator(new ProductLineValidator());
        }

    }
}
