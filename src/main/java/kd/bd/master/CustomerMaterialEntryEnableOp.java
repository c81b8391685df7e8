/*
 * Enables or disables selected entry rows of customer material records; the row ids arrive in the
 * option variable entrypkids as a comma-separated list. A validator is added first. At transaction
 * start, the selected ids are narrowed to rows belonging to the records in the operation and the
 * rows' isenable flag is set. The bd_customermaterialinfo records with those ids then get their
 * enable field saved, and the bd_customermaterial cache is cleared.
 */
package kd.bd.master;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bd.master.validator.CustomerMaterialEnableValidator;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 客户物料分录启用停用
 */
public class CustomerMaterialEntryEnableOp extends AbstractOperationServicePlugIn {

    /**
     * Field name of the enable flag on bd_customermaterialinfo records, distinct from isenable on
     * the entry rows.
     */
    private final static String ISENABLE = "enable";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("isenable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CustomerMaterialEnableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String key = e.getOperationKey();

        OperateOption operateOption = this.operateOption;
        if(Objects.nonNull(operateOption) && operateOption.containsVariable("entrypkids")){
            String entrypkids = operateOption.getVariableValue("entrypkids");
            // A missing option variable or a blank value leaves the records unchanged.
            if(StringUtils.isBlank(entrypkids)){
                return;
            }

            DynamicObject[] dataentitys = e.getDataEntities();
            List<Long> validEntryIds = Stream.of(dataentitys).flatMap(d->d.getDynamicObjectCollection("entryentity").stream()).map(d->d.getLong("id")).collect(Collectors.toList());
            // Each comma-separated part must parse as a long; a non-numeric part throws
            // NumberFormatException.
            List<Long> selectEntryIds = Arrays.stream(entrypkids.split(",")).map(s-> Long.parseLong(s)).collect(Collectors.toList());
            // Keeps only ids that are both rows of these records and selected. Rows 1, 2 and 3
            // with entrypkids 2,5 leave only 2, so id 5 is never touched.
            validEntryIds.retainAll(selectEntryIds);
            // 所选分录自身的启用标志随之改变（单据随后保存）
            Stream.of(dataentitys).flatMap(d->d.getDynamicObjectCollection("entryentity").stream()).filter(d->validEntryIds.contains(d.getLong("id"))).forEach(d->d.set("isenable", "enableentry".equals(key)));

            Object[] ids = validEntryIds.toArray();
            if (ids.length > 0) {
                if ("disableentry".equals(key)) {
                    //分录停用
                    handleEntryEnable(ids, false);
                } else if ("enableentry".equals(key)) {
                    //分录启用
                    handleEntryEnable(ids,true);
                }
            }
        }


    }

    /**
     * 处理分录启用停用
     * @param entryids 分录id
     * @param isEnable 启用/停用
     */
    private void handleEntryEnable(Object[] entryids, Boolean isEnable) {
        if (entryids.length > 0) {
            // Ids arrive as Object, so each is converted through its string form back to Long for
            // loading.
            Long[] realEntryids = Arrays.stream(entryids).map(x -> Long.parseLong(x.toString())).toArray(Long[]::new);
            // The entry row ids are used as the primary keys of the bd_customermaterialinfo
            // records to load.
            DynamicObject[] cusmatinfos = BusinessDataServiceHelper.load(realEntryids, MetadataServiceHelper.getDataEntityType("bd_customermaterialinfo"));
            for (DynamicObject cusmatinfo : cusmatinfos) {
                cusmatinfo.set(ISENABLE, isEnable);
            }
            // Saving and clearing the cache happen only when at least one record was loaded.
            if (cusmatinfos.length > 0) {
                SaveServiceHelper.save(cusmatinfos);
                BusinessDataServiceHelper.removeCache(MetadataServiceHelper.getDataEntityType("bd_customermaterial"));
            }
        }
    }
}
