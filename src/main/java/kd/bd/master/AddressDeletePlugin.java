/*
 * Deletes the address book records linked to suppliers or customers at the end of their delete
 * operation's transaction. The entity type of the first record picks the link field. The record
 * ids select the matching bd_address ids, which are then deleted through a separate delete
 * operation on bd_address. If that operation fails, its messages are joined into one business
 * exception.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 地址簿删除，供应商、客户删除操作删除后调用删除对应的地址簿
 *
 */
public class AddressDeletePlugin extends AbstractOperationServicePlugIn {

    private final static Log log = LogFactory.getLog(AddressDeletePlugin.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        log.info("AddressDeletePlugin.endOperationTransaction, record num:" + (e.getDataEntities() == null ? "null" : e.getDataEntities().length));
        // Try-with-resources closes the trace span even when the nested delete throws.
        try (TraceSpan span = Tracer.create("AddressDeletePlugin", "afterExecuteOperationTransaction")) {
            if (e.getDataEntities() != null && e.getDataEntities().length > 0) {
                DynamicObject[] datas = e.getDataEntities();
                if (datas != null && datas.length > 0) {
                    // Only the first record's entity type is read, so the batch is handled as one
                    // type. Any type other than bd_supplier or bd_customer leaves addressDatas
                    // null, and nothing is deleted.
                    String type = datas[0].getDataEntityType().getName();
                    DynamicObject[] addressDatas = null;
                    // Ids are read as strings for the in filter. Records with ids 101 and 102 give
                    // the filter supplierid in 101, 102.
                    List<String> masterPks = Arrays.asList(datas).stream().map(sp -> sp.getString("id")).collect(Collectors.toList());
                    if ("bd_supplier".equals(type)) {
                        addressDatas = QueryServiceHelper.query("bd_address", "id", new QFilter[]{new QFilter("supplierid", "in", masterPks)}).toArray(new DynamicObject[0]);
                    } else if ("bd_customer".equals(type)) {
                        addressDatas = QueryServiceHelper.query("bd_address", "id", new QFilter[]{new QFilter("customerid", "in", masterPks)}).toArray(new DynamicObject[0]);
                    }
                    // An empty query result skips the delete operation entirely.
                    if (addressDatas != null && addressDatas.length > 0) {
                        List<Long> ids = new ArrayList<>(addressDatas.length);
                        for (DynamicObject ad : addressDatas) {
                            ids.add(ad.getLong("id"));
                        }
                        //删除供应商、客户关联的地址簿
                        OperateOption op = OperateOption.create();
                        // Failures of this delete are reported in the returned result, which is
                        // checked next.
                        OperationResult result = OperationServiceHelper.executeOperate("delete", "bd_address", ids.toArray(new Long[ids.size()]), op);
                        if (!result.isSuccess()) {
                            StringBuilder errorinfo =new StringBuilder();
                            // Every error or validation message is appended followed by a newline,
                            // so failures A and B give the text A, newline, B, newline.
                            List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();
                            for (IOperateInfo ipinfo:errorInfoList
                            ) {
                                errorinfo.append(ipinfo.getMessage());
                                errorinfo.append('\n');
                            }
                            throw new KDBizException(errorinfo.toString());
                        }
                    }
                }

            }
        }
    }
}
