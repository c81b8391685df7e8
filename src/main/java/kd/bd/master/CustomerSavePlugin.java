/*
 * Handles saving customers. It asks for extra fields to be loaded and registers
 * CustomerSaveValidator. When the transaction begins, it fills required fields, data status and
 * group data into a parameter map on a fresh operationContext, then saves business partners
 * depending on configuration. After the transaction executes, the same map drives the deletion and
 * saving of group-standard details, the data entities are replaced by the ones reported
 * successful, and linkman status is refreshed. At transaction end it writes internal-company ids
 * to the customer table and updates linkman rows, so beginOperationTransaction must run before
 * afterExecuteOperationTransaction, which reads the map it created.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.helper.BizInfoHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bd.master.helper.CustomerServiceHelper;
import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.util.MasterClearDataEntityCacheUtil;
import kd.bd.master.util.MasterDataUtil;
import kd.bd.master.validator.CustomerSaveValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 客户保存插件，进行业务逻辑处理
 */
@SdkDeprecated
public class CustomerSavePlugin extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(CustomerSavePlugin.class);
    /**
     * Instance helper, used only in afterExecuteOperationTransaction to resolve group
     * organizations from the shared parameter map.
     */
    private GroupStandardHelper groupStandardHelper = new GroupStandardHelper();
    /**
     * Table whose internal-company column endOperationTransaction updates, keyed by customer id.
     */
    private static final String TARGET_TABLE_NAME = "t_bd_customer_b";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // These keys make the loaded entities carry the fields read later, for example
        // "bizpartner" in beginOperationTransaction and "internal_company" in
        // endOperationTransaction.
        e.getFieldKeys().add("isdefault_linkman");
        e.getFieldKeys().add("isdefault_bank");
        e.getFieldKeys().add("bankaccount");
        e.getFieldKeys().add("bizfunction");
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("simplepinyin");
        e.getFieldKeys().add("idno");
        e.getFieldKeys().add("group");
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("invoicecustomerid");
        e.getFieldKeys().add("delivercustomerid");
        e.getFieldKeys().add("paymentcustomerid");
        e.getFieldKeys().add("entry_address");
        e.getFieldKeys().add("entry_groupstandard");
        e.getFieldKeys().add("invalid");
        e.getFieldKeys().add("deleteidentity");
        e.getFieldKeys().add("associatedaddress");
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
        e.getFieldKeys().add("creator");  //创建人
        e.getFieldKeys().add("customerstatus");  //数据状态
        e.getFieldKeys().add("taxregistplace");
        e.getFieldKeys().add("entry_tax");
        e.getFieldKeys().add("duns");
        e.getFieldKeys().add("curegcapital");
        e.getFieldKeys().add("chkisinternalcompany");
        e.getFieldKeys().add("lowername");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The trace span only covers registering the validator; validation itself runs later in
        // the framework.
        try (TraceSpan tracer = Tracer.create("CustomerSavePlugin", "validator: " + CustomerSaveValidator.class.getSimpleName())) {
            e.addValidator(new CustomerSaveValidator());
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The record count is computed null-safely, so the log prints "null" when no entities are
        // supplied.
        log.info("CustomerSavePlugin.beginOperationTransaction, record num:"
            + (e.getDataEntities() == null ? "null" : e.getDataEntities().length));
        try (TraceSpan tracer = Tracer.create("CustomerSavePlugin", "beginOperationTransaction")) {

            // A new context replaces any previous one, so the parameter map below starts out as
            // the one shared by setGroupData here and by the group lookups in
            // afterExecuteOperationTransaction.
            this.operationContext = new OperationContext();
            Map<String, Object> map = operationContext.getParameter();
            // The map is created and attached when the context has none, so the later calls always
            // receive a non-null map.
            if (map == null) {
                map = new HashMap<>();
                operationContext.setParameter(map);
            }
            // Customers with no linked business partner go to the "new" list, the rest to the
            // "old" list, mirroring the two arguments of BizpartnerHelper.saveBizPartner.
            List<DynamicObject> newBizPartners = new ArrayList<>();
            List<DynamicObject> oldBizPartners = new ArrayList<>();

            // Becomes true as soon as any entity has status "C"; those entities are also split
            // into separate new/old lists.
            boolean isToAudit = false;
            List<DynamicObject> newToAuditBizPartners = new ArrayList<>();
            List<DynamicObject> oldToAuditBizPartners = new ArrayList<>();


            for (DynamicObject data : e.getDataEntities()) {
                String customerId = MasterDataHelper.getDataPk(data);
                // 获取集团组织信息
                GroupStandardHelper.setGroupData(map, data, customerId, e.getOperationKey());
                //设置主表必填字段
                MasterDataHelper.setPublicRequiredFields(data);
                //设置外贸客户信息
                CustomerServiceHelper.setCustomerRequiredFields(data, customerId);
                // The data status is derived from the operation's option set, after the required
                // fields have been filled.
                MasterDataHelper.setDataStatus(data, getOption());
                if (data.get("bizpartner") == null) {
                    newBizPartners.add(data);
                } else {
                    oldBizPartners.add(data);
                }
                if ("C".equals(data.getString("status"))) {
                    isToAudit = true;
                    if (data.get("bizpartner") == null) {
                        newToAuditBizPartners.add(data);
                    } else {
                        oldToAuditBizPartners.add(data);
                    }
                }
            }
            // With partners enabled and related-partner linking on for bd_customer and this
            // operation, every customer is passed. Otherwise, if linking is off and some customer
            // has status "C", only those are passed. Example: two customers, one with status "C",
            // linking off, so only that one reaches saveBizPartner. When neither branch applies,
            // no partner is saved.
            if (BizpartnerHelper.isEnablepartner() && BizpartnerHelper.isEnableRelatePartner("bd_customer", e.getOperationKey())) {
                this.saveBizPartner(e, newBizPartners, oldBizPartners);
            } else if (isToAudit && !BizpartnerHelper.isEnableRelatePartner("bd_customer", e.getOperationKey())) {
                this.saveBizPartner(e, newToAuditBizPartners, oldToAuditBizPartners);
            }
            //同步档案类型
            if (BizInfoHelper.isEnableSyncBizInfo()) {
                // Business info is synced by name and type over all entities, with problems
                // reported through operationResult.
                BizInfoHelper.updateBizInfoByNameAndType(e.getDataEntities(), operationResult);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try (TraceSpan tracer = Tracer.create("CustomerSavePlugin", "afterExecuteOperationTransaction")) {

            // Nothing to post-process when the operation produced no entities.
            if (e.getDataEntities() == null || e.getDataEntities().length <= 0) {
                return;
            }

            // Map filled in beginOperationTransaction; it carries the group data that the
            // group-standard helpers below read.
            Map<String, Object> map = operationContext.getParameter();

            //通过集团获取集团组织
            try (TraceSpan innerTracer = Tracer.create("MaterialSavePlugin", "getGroupOrg")) {

                // Group organizations are resolved against the customer group entity
                // "bd_customergroup".
                groupStandardHelper.getGroupOrg(map, e.getDataEntities(), "bd_customergroup");
            }

            // setGroupDetail fills these three collections per entity. They are applied in bulk
            // after the loop so each needs a single delete or save call.
            List<DynamicObject> successObjs = new ArrayList<>();
            List<DynamicObject> entityGroupDetails = new ArrayList<>();
            Set<Long> deleteIds = new HashSet<>();
            //需要保存主数据状态
            boolean flag = false;
            // Existing group details are queried once for all entities, rather than once per
            // entity inside the loop.
            Map<String, Map<Object, DynamicObject>> grpDetailFromDB = GroupStandardHelper.queryGrpDetailByMasterId(e, map);
            List<Long> customerIds = new ArrayList<>(e.getDataEntities().length);
            for (DynamicObject dataEntity : e.getDataEntities()) {
                // A KDBizException from one customer is recorded as that customer's error and the
                // loop continues with the next one.
                try {
                    GroupStandardHelper.setGroupDetail("bd_customer", map, successObjs, entityGroupDetails, deleteIds, dataEntity, e.getOperationKey(), grpDetailFromDB);
                } catch (KDBizException exp) {
                    // 处理错误
                    operationResult.addErrorInfo(MasterDataUtil.buildErrMessage(dataEntity, exp, ResManager.loadKDString("保存客户失败。", "CustomerSavePlugin_0", "bd-master-opplugin", new Object[0])));
                }
                //清理联系人缓存
                MasterClearDataEntityCacheUtil.clearDataEntityCache(dataEntity, "t_bd_customerlinkman");
                // Called for every entity, including ones whose group detail failed.
                MasterDataHelper.checkMasterId(dataEntity, flag);
                // Collected ids feed the single linkman-status update at the end.
                customerIds.add(dataEntity.getLong("id"));
            }

            //循环结束统一删除集团数据
            if (deleteIds.size() > 0) {
                // Group-detail rows marked for removal are deleted in one call with an "in"
                // filter.
                DeleteServiceHelper.delete("bd_customergroupdetail", new QFilter[]{new QFilter("id", "in", deleteIds)});
            }

            //循环结束统一保存集团数据
            if (entityGroupDetails.size() > 0) {
                // New or changed group details are saved together in one batch.
                SaveServiceHelper.save(entityGroupDetails.toArray(new DynamicObject[0]));
            }
            //设置变更后的字段，再次保存
            e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
            //需要更新数据时
            if (flag) {
                SaveServiceHelper.save(e.getDataEntities());
            }
            //更新联系人的状态信息
            if (customerIds.size() > 0) {
                // Linkman status is refreshed from bd_customer into bd_customerlinkman, joined on
                // customerid.
                MasterDataHelper.updateCustomerLinkmanStatus(customerIds, "bd_customer", "bd_customerlinkman", "customerid");
            }
        }
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // The entities here are the ones set by afterExecuteOperationTransaction, that is, the
        // successful ones.
        DynamicObject[] entities = e.getDataEntities();
        if (entities == null || entities.length == 0) {
            return;
        }
        // Each element is a pair {internal company primary key, customer id} for
        // updateInternalCompany.
        List<Object[]> paramList = new ArrayList<>(16);
        List<DynamicObject> datas = new ArrayList<>(entities.length);
        DynamicObjectCollection linkmanCol;
        for (DynamicObject entity : entities) {
            Object[] param = new Object[2];
            // A customer without an internal company gets 0 in place of a key.
            if (entity.getDynamicObject("internal_company") != null) {
                param[0] = entity.getDynamicObject("internal_company").getPkValue();
            } else {
                param[0] = 0;
            }
            param[1] = entity.get("id");
            paramList.add(param);

            //获取联系人子表，存在则添加
            linkmanCol = entity.getDynamicObjectCollection("entry_linkman");
            // Only customers whose "entry_linkman" collection has rows are sent to the linkman
            // update.
            if (linkmanCol != null && linkmanCol.size() > 0) {
                datas.add(entity);
            }
        }
        MasterDataHelper.updateInternalCompany(TARGET_TABLE_NAME, paramList);

        //更新联系人信息
        if (datas.size() > 0) {
            // Linkman entries are written to bd_customerlinkman, linked through customerid.
            MasterDataHelper.updateSbdLinkmanData(datas, "entry_linkman", "bd_customerlinkman", "customerid");
        }
    }


    /**
     * 保存业务伙伴信息
     *
     * @param newBizPartners
     * @param oldBizPartners
     */
    private void saveBizPartner(BeginOperationTransactionArgs e, List<DynamicObject> newBizPartners, List<DynamicObject> oldBizPartners) {
        // Any exception from partner saving cancels the whole operation and is rethrown as a
        // KDBizException with a localized prefix; a null message becomes an empty suffix.
        try {
            log.info("newBizPartners:" + newBizPartners.size() + " oldBizPartners" + oldBizPartners.size());
            BizpartnerHelper.saveBizPartner(newBizPartners, oldBizPartners);
        } catch (Exception exception) {
            e.setCancelOperation(true);
            String detailMessage = exception.getMessage() == null ? "" : exception.getMessage();
            String beforeMsg = ResManager.loadKDString("商务伙伴保存失败：", "BASEDATA-W-373526", "bd-master-opplugin", new Object[0]);
            throw new KDBizException(beforeMsg + detailMessage);
        }
    }

}
