/*
 * Before the operation transaction, saves business partners for suppliers and optionally syncs
 * business information. onPreparePropertys adds the fields used later so they are loaded on the
 * data entities. beginOperationTransaction splits the suppliers by whether bizpartner is set and
 * passes both groups to BizpartnerHelper.saveBizPartner. If that save fails, it cancels the
 * operation with a KDBizException. Afterwards, when syncing is switched on, BizInfoHelper updates
 * related business information from all the suppliers.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.List;

import kd.bd.master.helper.BizInfoHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class SupplierAuditPlugin extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(SupplierAuditPlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields not listed here are not guaranteed to be loaded on the entities the transaction
        // event receives; keep this list in step with what the helpers below read.
        super.onPreparePropertys(e);
        e.getFieldKeys().add("type");//供应商类型
        e.getFieldKeys().add("idno");
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("simplename");
        e.getFieldKeys().add("country");
        e.getFieldKeys().add("bizpartner_address");
        e.getFieldKeys().add("linkman");
        e.getFieldKeys().add("bizpartner_phone");
        e.getFieldKeys().add("bizpartner_fax");
        e.getFieldKeys().add("societycreditcode");
        e.getFieldKeys().add("tx_register_no");
        e.getFieldKeys().add("artificialperson");
        e.getFieldKeys().add("internal_company");
        e.getFieldKeys().add("picturefield");
        e.getFieldKeys().add("regcapital");
        e.getFieldKeys().add("establishdate");
        e.getFieldKeys().add("businessterm");
        e.getFieldKeys().add("businessscope");
        e.getFieldKeys().add("postal_code");
        e.getFieldKeys().add("admindivision");
        e.getFieldKeys().add("url");
        e.getFieldKeys().add("iban");
        e.getFieldKeys().add("duns");
        e.getFieldKeys().add("curegcapital");
        e.getFieldKeys().add("chkisinternalcompany");
        e.getFieldKeys().add("lowername");
    }

    /*
    * 在执行单据操作的事务之前触发*/
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        // Logs the literal "null" instead of a count when no entities are supplied.
        log.info("SupplierAuditPlugin.beginOperationTransaction, record num:" + (e.getDataEntities() == null ? "null" : e.getDataEntities().length));
        try (TraceSpan span = Tracer.create("SupplierAuditPlugin","beginOperationTransaction")) {

            List<DynamicObject> newBizPartners = new ArrayList<>();
            List<DynamicObject> oldBizPartners = new ArrayList<>();


            for(DynamicObject data:e.getDataEntities()){
                if(data.get("bizpartner") == null){//若商务伙伴为空 则为新商务伙伴
                    newBizPartners.add(data);
                }else{//为旧商务伙伴
                    oldBizPartners.add(data);
                }
            }

            // Partners are saved when partner creation is enabled and related for bd_supplier
            // under this operation key, or whenever at least one supplier lacks a partner; with
            // the switches off and every supplier already linked, nothing is saved.
            if ((BizpartnerHelper.isEnablepartner() && BizpartnerHelper.isEnableRelatePartner("bd_supplier", e.getOperationKey()))
                        || newBizPartners.size() > 0) {//创建场景下，需要创建商务伙伴
                    try {
                        log.info("newBizPartners:" + newBizPartners.size() + " oldBizPartners" + oldBizPartners.size());
                        BizpartnerHelper.saveBizPartner(newBizPartners, oldBizPartners);
                    } catch (Exception ex) {
                        // The operation is flagged as cancelled before the localized exception,
                        // which prefixes the helper's message (empty when null) and aborts the
                        // rest of this method.
                        e.setCancelOperation(true);
                        String detailMessage = ex.getMessage() != null ? ex.getMessage() : "";
                        String beforeMsg = ResManager.loadKDString("商务伙伴保存失败：", "SupplierAuditPlugin_0", "bd-master-opplugin");
                        throw new KDBizException(beforeMsg + detailMessage);
                    }
                }
                    // Runs whether or not the partner step ran, on all suppliers, and is given
                    // this plugin's operationResult.
                    if (BizInfoHelper.isEnableSyncBizInfo()) {// 启用开关，同步到对应的业务信息
                        BizInfoHelper.updateBizInfoByNameAndType(e.getDataEntities(), operationResult);
                    }
        }
    }

}
