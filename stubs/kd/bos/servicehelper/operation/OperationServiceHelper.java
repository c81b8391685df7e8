/*
 * Stand-in for the host platform's operation pipeline. For an entity and operation key it runs the
 * bound plug-ins (one instance per run for all hooks) and validators in the host's order: option and
 * result set, onPreparePropertys, onAddValidators, every validator (records with an error dropped), then
 * in one transaction beginOperationTransaction, the operation itself (delete removes the records, any
 * other key saves them) and endOperationTransaction, then afterExecuteOperationTransaction. A
 * KDBizException or a cancel in the transaction fails it: the store goes back to what it held.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids, OperateOption option) {
        return executeOperate(operationKey, entity, BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entity)), option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] records, OperateOption option) {
        EntityMetadataCache.getDataEntityType(entity);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (Object bound : Host.bound(entity, operationKey)) {
            if (bound instanceof AbstractValidator) {
                validators.add((AbstractValidator) bound);
            } else {
                plugIns.add((AbstractOperationServicePlugIn) bound);
            }
        }
        plugIns.forEach(p -> p.initialize(option, result));
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIns.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugIns.forEach(p -> p.onAddValidators(addValidators));
        validators.addAll(addValidators.getValidators());

        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[records.length];
        for (int i = 0; i < records.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(records[i], i);
        }
        Set<Integer> failed = new HashSet<>();
        for (AbstractValidator validator : validators) {
            if (validator.getEntityKey() == null) {
                validator.setEntityKey(entity);
            }
            validator.setOperateKey(operationKey);
            validator.setOption(option);
            validator.setDataEntities(dataEntities);
            validator.validate();
            for (OperateErrorInfo info : validator.getErrors()) {
                result.addErrorInfo(info);
                failed.add(info.getDataEntityIndex());
            }
        }
        DynamicObject[] passed = Arrays.stream(dataEntities).filter(d -> !failed.contains(d.getDataEntityIndex()))
            .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (passed.length == 0) {
            return result;
        }

        // Plug-ins get no beforeExecuteOperationTransaction call in this stub, unlike the
        // platform, which raises that event between validation and the transaction.
        Object snapshot = Store.snapshot();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(begin);
                if (begin.isCancelOperation()) {
                    throw new KDBizException(ResManager.loadKDString("操作已取消。", "OperationServiceHelper_0", "bos-servicehelper"));
                }
            }
            passed = begin.getDataEntities();
            if ("delete".equals(operationKey)) {
                Store.delete(entity, Arrays.stream(passed).map(DynamicObject::getPkValue).collect(Collectors.toList()));
            } else {
                Store.save(passed);
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(operationKey, passed);
            plugIns.forEach(p -> p.endOperationTransaction(end));
        } catch (KDBizException e) {
            Store.restore(snapshot);
            addErrors(result, passed, e);
            return result;
        } catch (RuntimeException e) {
            Store.restore(snapshot);
            throw e;
        }
        Arrays.stream(passed).forEach(record -> result.getSuccessPkIds().add(record.getPkValue()));
        AfterOperationArgs after = new AfterOperationArgs(operationKey, passed);
        try {
            plugIns.forEach(p -> p.afterExecuteOperationTransaction(after));
        } catch (KDBizException e) {
            addErrors(result, passed, e);
        }
        return result;
    }

    private static void addErrors(OperationResult result, DynamicObject[] records, KDBizException e) {
        for (DynamicObject record : records) {
            OperateErrorInfo info = new OperateErrorInfo();
            info.setPkValue(record.getPkValue());
            info.setMessage(e.getMessage());
            result.addErrorInfo(info);
        }
    }
}
