/*
 * Blocks deletion of customer-material documents whose detail rows are still referenced. validate
 * first gathers the detail-row ids of every document in the batch, so one loadEntryIdMasterIdMap
 * call serves the whole batch. It then checks each document's rows against that shared map and
 * turns each referenced row into a message built from the row's seq.
 */
package kd.bd.master.validator;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bd.master.helper.CustomerMaterialHelper;
import kd.bd.master.service.BdEntryRowRefValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;

/**
 * <p/>
 * 【功能点】客户物料 删除校验器
 * <p/>
 * 删除客户物料时，校验明细行是否被引用。
 */
public class CustomerMaterialDeleteValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // 预加载修改的数据包
        preparePropertys.add("entryentity");
        preparePropertys.add("number");
        // The row seq is loaded because the error text names rows by their sequence number, not by
        // their id.
        preparePropertys.add("entryentity.seq");
        return preparePropertys;
    }

    @Override
    public void validate() {
        Set<Long> entryIds = Arrays.stream(getDataEntities())
                .flatMap(d -> d.getDataEntity().getDynamicObjectCollection("entryentity").stream())
                .map(r -> r.getLong("id"))
                .collect(Collectors.toSet());

        BdEntryRowRefValidator validator = CustomerMaterialHelper.getBdEntryRowRefValidator();
        Map<Long, Long> entryIdMasterIdMap = validator.loadEntryIdMasterIdMap(entryIds);

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObjectCollection rows = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // All row indexes from 0 to size-1 are passed, so every row is checked; the returned
            // map is keyed by index into rows, which is why rows.get(kv.getKey()) finds the row.
            LinkedHashMap<Integer, String> result = validator.checkRef(rows, IntStream.range(0, rows.size()).toArray(), entryIdMasterIdMap);
            // 存在引用的明细行则报错
            String msg = result.entrySet().stream()
                    .map(kv -> validator.getMsgForDel(rows.get(kv.getKey()).getInt("seq"), kv.getValue()))
                    .collect(Collectors.joining(""));
            // Messages for all referenced rows are joined with no separator. The document gets a
            // single message, and only when at least one row is referenced.
            if (StringUtils.isNotEmpty(msg)) {
                this.addMessage(dataEntity, msg);
            }
        }
    }

}
