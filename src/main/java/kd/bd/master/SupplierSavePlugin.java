/*
 * Runs the supplier save operation: it loads the fields that later steps read, registers
 * SupplierSaveValidator, fills required fields and business partners before the transaction,
 * writes group-standard details after it and updates internal-company and linkman data at its end.
 * beginOperationTransaction creates the operationContext and its parameter map, and
 * afterExecuteOperationTransaction reads that same map back, so the two must run in that order on
 * one plugin instance. Per-entity group-detail failures are recorded in operationResult rather
 * than aborting the batch, while a business partner failure cancels the whole operation.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.consts.SupplierStatusConst;
import kd.bd.master.helper.BizInfoHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bd.master.helper.GroupStandardHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.helper.SupplierServiceHelper;
import kd.bd.master.util.MasterClearDataEntityCacheUtil;
import kd.bd.master.util.MasterDataUtil;
import kd.bd.master.validator.SupplierSaveValidator;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 供应商保存插件。
 */
public class SupplierSavePlugin extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(SupplierSavePlugin.class);

    /**
     * Instance helper used only in afterExecuteOperationTransaction to fill the shared parameter
     * map with group organisation data.
     */
    private GroupStandardHelper groupStandardHelper = new GroupStandardHelper();

    /**
     * 供应商业务表名，用于更新内部单位
     */
    private static final String TARGET_TABLE_NAME = "t_bd_supplier_b";

    /**
     * Each key added here asks the framework to load that property into the data entities handed
     * to the later events; the begin, after and end events below read several of these keys.
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 默认联系人
        e.getFieldKeys().add("isdefault_linkman");
        // 默认银行
        e.getFieldKeys().add("isdefault_bank");
        // 银行账号
        e.getFieldKeys().add("bankaccount");
        // 业务功能
        e.getFieldKeys().add("bizfunction");
        // 供应商类别
        e.getFieldKeys().add("type");
        // 证件号码
        e.getFieldKeys().add("idno");
        // 简拼
        e.getFieldKeys().add("simplepinyin");
        // 供应商分组
        e.getFieldKeys().add("group");
        // 关联商务伙伴
        e.getFieldKeys().add("bizpartner");
        // 供应商状态
        e.getFieldKeys().add("supplier_status");
        // 发票上的供应商
        e.getFieldKeys().add("invoicesupplierid");
        // 收货供应商
        e.getFieldKeys().add("receivingsupplierid");
        // 送货供应商
        e.getFieldKeys().add("deliversupplierid");
        // 集团标准
        e.getFieldKeys().add("entry_groupstandard");
        // 作废
        e.getFieldKeys().add("invalid");
        // 删除标识
        e.getFieldKeys().add("deleteidentity");
        // 关联地址
        e.getFieldKeys().add("associatedaddress");
        // 供应商简称
        e.getFieldKeys().add("simplename");
        // 供应商国家
        e.getFieldKeys().add("country");
        // 企业地址
        e.getFieldKeys().add("bizpartner_address");
        // 企业联系人
        e.getFieldKeys().add("linkman");
        // 固定电话
        e.getFieldKeys().add("bizpartner_phone");
        // 传真
        e.getFieldKeys().add("bizpartner_fax");
        // 统一社会信用代码
        e.getFieldKeys().add("societycreditcode");
        // 纳税登记号
        e.getFieldKeys().add("tx_register_no");
        // 法人代表
        e.getFieldKeys().add("artificialperson");
        // 内部单位
        e.getFieldKeys().add("internal_company");
        // 营业执照
        e.getFieldKeys().add("picturefield");
        // 注册资金
        e.getFieldKeys().add("regcapital");
        // 成立日期
        e.getFieldKeys().add("establishdate");
        // 营业期限
        e.getFieldKeys().add("businessterm");
        // 经营范围
        e.getFieldKeys().add("businessscope");
        // 邮政编码
        e.getFieldKeys().add("postal_code");
        // 所属地区
        e.getFieldKeys().add("admindivision");
        // 公司网址
        e.getFieldKeys().add("url");
        // 国际银行账号
        e.getFieldKeys().add("iban");
        // 创建人
        e.getFieldKeys().add("creator");
        // 税务登记地
        e.getFieldKeys().add("taxregistplace");
        // 税务信息分录
        e.getFieldKeys().add("entry_tax");
        // 邓白氏编码
        e.getFieldKeys().add("duns");
        // 注册资本币种
        e.getFieldKeys().add("curegcapital");
        // 供应商来源
        e.getFieldKeys().add("source");
        // 是否内部单位
        e.getFieldKeys().add("chkisinternalcompany");
        // 供应商小写名称
        e.getFieldKeys().add("lowername");

    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // The trace span wraps only the registration, so it is closed as soon as the validator is
        // added.
        try (TraceSpan traceSpan = Tracer.create("SupplierSavePlugin", "validator: SupplierSaveValidator")) {
            e.addValidator(new SupplierSaveValidator());
        }
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {

        // Logs the literal "null" instead of a count when no entity array is supplied.
        log.info("SupplierSavePlugin.beginOperationTransaction, record num:"
                + (e.getDataEntities() == null ? "null" : e.getDataEntities().length));

        // Everything in this method runs inside the save transaction, so an exception thrown here,
        // including the one from saveBizPartner, ends the operation.
        try (TraceSpan tracerSpan = Tracer.create("SupplierSavePlugin", "beginOperationTransaction")) {
            // 获取默认供应商状态
            DynamicObject defaultSupSatus =
                BusinessDataServiceHelper.loadSingleFromCache(SupplierStatusConst.SUPPLIERSTATUS_NORMAL,
                    "bd_supplierstatus");
            // 创建操作上下文
            operationContext = new OperationContext();
            // The map is created when absent because setGroupData writes into it and
            // afterExecuteOperationTransaction later reads the same map from operationContext.
            Map<String, Object> map = operationContext.getParameter();
            if (map == null) {
                map = new HashMap<>();
                operationContext.setParameter(map);
            }

            // 商务伙伴数据准备
            List<DynamicObject> newBizPartners = new ArrayList<>();
            List<DynamicObject> oldBizPartners = new ArrayList<>();
            boolean isToAudit = false;
            List<DynamicObject> newToAuditBizPartners = new ArrayList<>();
            List<DynamicObject> oldToAuditBizPartners = new ArrayList<>();
            // 数据循环赋值
            for (DynamicObject data : e.getDataEntities()) {
                // The primary key from MasterDataHelper is passed to both the group data and the
                // supplier required-field steps for the same entity.
                String supplierId = MasterDataHelper.getDataPk(data);

                // 设置集团数据
                GroupStandardHelper.setGroupData(map, data, supplierId, e.getOperationKey());
                // 设置公共必填字段
                MasterDataHelper.setPublicRequiredFields(data);
                // 设置供应商必填字段
                SupplierServiceHelper.setSupplierRequiredFields(data, supplierId, defaultSupSatus);
                // 设置数据状态
                MasterDataHelper.setDataStatus(data, getOption());

                // Entities without a linked bizpartner go to the first list and those with one go
                // to the second; saveBizPartner receives the two lists in that order.
                if (data.get("bizpartner") == null) {
                    newBizPartners.add(data);
                } else {
                    oldBizPartners.add(data);
                }
                // Entities whose status is "C" are also sorted into a second pair of lists, and
                // isToAudit records that at least one exists.
                if ("C".equals(data.getString("status"))) {
                    isToAudit = true;
                    if (data.get("bizpartner") == null) {
                        newToAuditBizPartners.add(data);
                    } else {
                        oldToAuditBizPartners.add(data);
                    }
                }
            }

            // 保存商务伙伴
            if (BizpartnerHelper.isEnablepartner()
                && BizpartnerHelper.isEnableRelatePartner("bd_supplier", e.getOperationKey())) {
                // When both partner switches are on for bd_supplier and this operation key, every
                // entity in the batch is sent.
                saveBizPartner(e, newBizPartners, oldBizPartners);
            } else if (isToAudit && !BizpartnerHelper.isEnableRelatePartner("bd_supplier",
                e.getOperationKey())) {
                // Otherwise only the status "C" entities are sent, and only when relate-partner is
                // off; for example, with both switches off and one "C" entity that has a
                // bizpartner, the call gets an empty new list and a one-item old list, while with
                // only relate-partner on nothing is saved.
                saveBizPartner(e, newToAuditBizPartners, oldToAuditBizPartners);
            }

            // 开启同步则更新商务信息中的内容
            if (BizInfoHelper.isEnableSyncBizInfo()) {
                // Receives the whole batch together with operationResult, so messages from the
                // sync can be added to this operation's result.
                BizInfoHelper.updateBizInfoByNameAndType(e.getDataEntities(), operationResult);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        try (TraceSpan tracerSpan = Tracer.create("SupplierSavePlugin", "afterExecuteOperationTransaction")) {
            // 如果没有数据，返回
            if (e.getDataEntities() == null || e.getDataEntities().length <= 0) {
                // With no entities there is nothing to process, so the shared map is not read.
                return;
            }

            // This is the map filled during beginOperationTransaction; the group organisation step
            // below adds to it before the group detail step reads it.
            Map<String, Object> map = operationContext.getParameter();
            // 设置为集团参数赋值
            try (TraceSpan traceSpan = Tracer.create("MaterialSavePlugin", "getGroupOrg")) {
                groupStandardHelper.getGroupOrg(map, e.getDataEntities(), "bd_suppliergroup");
            }
            // 用于存放需要修改正确数据的集合
            List<DynamicObject> successObjs = new ArrayList<>();
            List<DynamicObject> entityGroupDetails = new ArrayList<>();
            Set<Long> deleteIds = new HashSet<>();
            boolean flag = false;
            // 根据供应商主数据id组获取集团分组实体单据标准信息
            Map<String, Map<Object, DynamicObject>> grpDetailFromDB =
                GroupStandardHelper.queryGrpDetailByMasterId(e, map);
            // Sized to the batch because one id is added per entity.
            List<Long> supplierIds = new ArrayList<>(e.getDataEntities().length);
            for (DynamicObject dataEntity : e.getDataEntities()) {
                // 新增保存集团标准
                try {
                    // setGroupDetail fills successObjs, entityGroupDetails and deleteIds, which
                    // are written in bulk after the loop instead of once per entity.
                    GroupStandardHelper.setGroupDetail("bd_supplier", map, successObjs,
                        entityGroupDetails, deleteIds, dataEntity, e.getOperationKey(), grpDetailFromDB);
                } catch (KDBizException exp) {
                    // A KDBizException for one entity becomes an error entry for that entity, and
                    // the loop continues with the rest of the batch.
                    operationResult.addErrorInfo(
                        MasterDataUtil.buildErrMessage(dataEntity, exp, ResManager.loadKDString("保存供应商失败。",
                            "SupplierSavePlugin_0", "bd-master-opplugin", new Object[] {})));
                }
                // 清除联系人缓存
                MasterClearDataEntityCacheUtil.clearDataEntityCache(dataEntity, "t_bd_supplierlinkman");
                // 检查映射数据
                MasterDataHelper.checkMasterId(dataEntity, flag);
                // The id is collected even when the group detail step raised, so the linkman
                // status update covers every entity in the batch.
                supplierIds.add(dataEntity.getLong("id"));
            }
            // Deletion of stale group details runs as a single batch filtered by id before the new
            // details are saved.
            if (deleteIds.size() > 0) {
                DeleteServiceHelper.delete("bd_suppliergroupdetail",
                    new QFilter[] {new QFilter("id", "in", deleteIds)});
            }
            if (entityGroupDetails.size() > 0) {
                SaveServiceHelper.save(entityGroupDetails.toArray(new DynamicObject[0]));
            }

            // From here on the operation carries only the entities that setGroupDetail placed in
            // successObjs.
            e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
            if (flag) {
                SaveServiceHelper.save(e.getDataEntities());
            }
            if (supplierIds.size() > 0) {
                // supplierIds holds one id per entity, so this runs whenever the method gets past
                // the early return.
                MasterDataHelper.updateCustomerLinkmanStatus(supplierIds, "bd_supplier",
                    "bd_supplierlinkman", "supplierid");
            }
        }
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        if (entities == null || entities.length == 0) {
            return;
        }
        // Each row is a pair of internal company key and supplier id for the update on
        // TARGET_TABLE_NAME.
        List<Object[]> paramList = new ArrayList<>(16);
        // 更新联系人的master数据
        List<DynamicObject> datas = new ArrayList<>(entities.length);
        for (DynamicObject entity : entities) {
            Object[] param = new Object[2];
            if (entity.getDynamicObject("internal_company") != null) {
                param[0] = entity.getDynamicObject("internal_company").getPkValue();
            } else {
                // A supplier with no internal company is written as 0; for example, supplier id
                // 1001 without one yields the pair {0, 1001}.
                param[0] = 0;
            }
            param[1] = entity.get("id");
            paramList.add(param);
            // 更新联系人的master数据
            if (entity.getDynamicObjectCollection("entry_linkman") != null
                && entity.getDynamicObjectCollection("entry_linkman").size() > 0) {
                datas.add(entity);
            }
        }
        // 更新内部单位
        MasterDataHelper.updateInternalCompany(TARGET_TABLE_NAME, paramList);
        // 存在联系人分录时更新联系人数据
        if (datas.size() > 0) {
            MasterDataHelper.updateSbdLinkmanData(datas, "entry_linkman",
                "bd_supplierlinkman", "supplierid");
        }
    }

    /**
     * 保存商务伙伴信息
     *
     * @param e
     *            BeginOperationTransactionArgs e
     * @param newBizPartners
     *            List<DynamicObject> newBizPartners
     * @param oldBizPartners
     *            List<DynamicObject> oldBizPartners
     */
    private void saveBizPartner(BeginOperationTransactionArgs e, List<DynamicObject> newBizPartners,
        List<DynamicObject> oldBizPartners) {
        try {
            log.info("newBizPartners:" + newBizPartners.size() + " oldBizPartners:" + oldBizPartners.size());
            BizpartnerHelper.saveBizPartner(newBizPartners, oldBizPartners);
        } catch (Exception ex) {
            e.setCancelOperation(true);
            // A null exception message is replaced with an empty string, so the prefix alone is
            // shown rather than "null".
            String detailMessage = ex.getMessage() != null ? ex.getMessage() : "";
            String beforeMsg = ResManager.loadKDString("商务伙伴保存失败：", "BASEDATA-W-373526",
                    "bd-master-opplugin", new Object[] {});
            throw new KDBizException(beforeMsg + detailMessage);
        }
    }

}
