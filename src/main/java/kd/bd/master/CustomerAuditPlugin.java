/*
 * Saves business partner records for customers when their operation's transaction begins, then
 * optionally updates monitoring-centre business info. onPreparePropertys adds the partner-related
 * fields to the fields loaded for the operation, so the customer entities reaching
 * beginOperationTransaction carry them. There the entities are split by whether bizpartner is set
 * and passed to BizpartnerHelper.saveBizPartner, whose failure cancels the operation.
 * BizInfoHelper then receives the same entities together with the plugin's operationResult.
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

public class CustomerAuditPlugin extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(CustomerAuditPlugin.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        super.onPreparePropertys(e);

        // Each key added here is loaded onto the customer entities. Without it, that property is
        // not loaded on the entities handed to the helpers in beginOperationTransaction.
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("idno");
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


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        log.info("CustomerAuditPlugin.beginOperationTransaction, record num:" + (e.getDataEntities() == null ? "null" : e.getDataEntities().length));
        try (TraceSpan span = Tracer.create("CustomerAuditPlugin", "beginOperationTransaction")) {

            // 对数据按有无业务伙伴分类
            List<DynamicObject> newBizPartners = new ArrayList<>();
            List<DynamicObject> oldBizPartners = new ArrayList<>();
            // Customers with no bizpartner reference go to newBizPartners and the rest to
            // oldBizPartners, so each record lands in exactly one list.
            for (DynamicObject data : e.getDataEntities()) {
                if (data.get("bizpartner") == null)
                    newBizPartners.add(data);
                else
                    oldBizPartners.add(data);
            }

            // 业务伙伴是否启用 并且"客户"被维护在业务伙伴中 或者 数据中包含未维护业务伙伴的客户
            if ((BizpartnerHelper.isEnablepartner() && BizpartnerHelper.isEnableRelatePartner("bd_customer", e.getOperationKey()) || !newBizPartners.isEmpty())) {

                try {
                    log.info("newBizPartners:" + newBizPartners.size() + " oldBizPartners" + oldBizPartners.size());
                    BizpartnerHelper.saveBizPartner(newBizPartners, oldBizPartners);
                } catch (Exception ex) {
                    // The operation is marked cancelled before the rethrow. A null exception
                    // message becomes an empty string, so the localized prefix is never followed
                    // by the word null.
                    e.setCancelOperation(true);
                    String detailMessage = (ex.getMessage() != null ? ex.getMessage() : "");
                    String beforeMsg = ResManager.loadKDString("商务伙伴保存失败：", "CustomerAuditPlugin_0", "bd-master-opplugin");
                    throw new KDBizException(beforeMsg + detailMessage);
                }
            }
            // 启用监控中心的业务信息
            if (BizInfoHelper.isEnableSyncBizInfo()) {
                // operationResult is the field inherited from the plugin base class, so the helper
                // is handed the result object of the current operation.
                BizInfoHelper.updateBizInfoByNameAndType(e.getDataEntities(), operationResult);
            }

        }


    }

}
