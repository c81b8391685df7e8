/*
 * Validation helpers for customer and supplier saves: the abstract class extends
 * MasterDataSaveValidator and adds checks that subclasses call per record or per batch, each
 * reporting problems through addErrorMessage instead of throwing. The checks read the entity key
 * and operation key from the base class to choose customer or supplier rules and save or submit
 * rules, and the default-entry rules are further gated by switches read through
 * MasterValidatorCfgHelper. checkInternalCompany runs its own SQL query against the batch, and
 * checkEnableModifyBankEntry compares against a caller-built map of stored bank entry ids.
 * validate runs the base validation first and then adds the business partner rule.
 */
package kd.bd.master.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.enums.EnableEnum;
import kd.bd.master.enums.StatusEnum;
import kd.bd.master.helper.BizInfoHelper;
import kd.bd.master.helper.BizpartnerHelper;
import kd.bd.master.helper.MasterValidatorCfgHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 客户、供应商保存时校验器
 */

public abstract class CustomerAndSupplierSaveValidator extends MasterDataSaveValidator {

    /**
     * Prefix of the internal-company query; the entity name is appended directly, so entityName
     * bd_customer reads from table t_bd_customer.
     */
    private static final String SQL_1 = "select fid, fmasterid, fnumber, finternalcompanyid from t_";

    /**
     * Placed after the table name and followed by the IN list of internal company ids built in
     * checkInternalCompany.
     */
    private static final String SQL_2_WHERE = "  where ";

    /**
     * 检查默认的联系人 和 银行账户，至多有且只能有一个
     */
    public void checkDefault(ExtendedDataEntity dataEntity) {
        // Both entry collections come from the record itself, and the bank rows are trimmed in
        // place below, so this check also modifies the record.
        DynamicObjectCollection entryLinkMan = dataEntity.getDataEntity().getDynamicObjectCollection("entry_linkman");
        DynamicObjectCollection entryBank = dataEntity.getDataEntity().getDynamicObjectCollection("entry_bank");
        // 联系人处理
        int linkManDefCount = 0;
        // Counts linkman rows without the delete flag; the default rules fire only when this is
        // above zero, so a record whose rows are all flagged deleted passes.
        int realLinkManCount = 0;
        // 银行处理
        int bankDefCount = 0;

        for (DynamicObject linkman : entryLinkMan) {
            // 带删除标识的数据不计入
            if (!linkman.getBoolean("deleteidentity")) {
                realLinkManCount++;
                // A default row marked invalid is not counted: with two default rows, one of them
                // invalid, the count stays 1 and no error is raised.
                if (linkman.getBoolean("isdefault_linkman") && !linkman.getBoolean("invalid")) {
                    linkManDefCount++;
                }
            }
            // 关联地址校验
            if (linkman.getDynamicObject("associatedaddress") != null) {
                // The address check runs for every row, deleted or not; the address must belong to
                // this record, comparing the string of customerid or supplierid with the record
                // id.
                DynamicObject address = linkman.getDynamicObject("associatedaddress");
                // Only bd_customer and bd_supplier are checked; for other entity keys neither
                // branch adds an error. The first message placeholder gets an empty string, the
                // second a filter text such as number = A01 and name = 'Main'.
                if ("bd_customer".equals(this.getEntityKey()) && !address.getString("customerid").equals(dataEntity.getDataEntity().getString("id"))) {
                    String filter = String.format("%s = %s and %s = '%s'", new Object[] { "number", address.getString("number"), "name", address.getString("name") });
                    String errMsg = ResManager.loadKDString("%1$s “关联地址”数据不存在或者不符合字段筛选条件：%2$s。",
                            "CustomerAndSupplierSaveValidator_5", "bd-master-opplugin");
                    addErrorMessage(dataEntity, String.format(errMsg, new Object[] { "", filter }));
                } else {
                    if ("bd_supplier".equals(this.getEntityKey()) && !address.getString("supplierid").equals(dataEntity.getDataEntity().getString("id"))) {
                        String filter = String.format("%s = %s and %s = '%s'", new Object[] { "number", address.getString("number"), "name", address.getString("name") });
                        String errMsg = ResManager.loadKDString("%1$s “关联地址”数据不存在或者不符合字段筛选条件：%2$s。",
                                "CustomerAndSupplierSaveValidator_5", "bd-master-opplugin");
                        addErrorMessage(dataEntity, String.format(errMsg, new Object[] { "", filter }));
                    }
                }
            }
            // 失效标识与删除标识判断
            if (!linkman.getBoolean("invalid") && linkman.getBoolean("deleteidentity")) {
                // A row may carry the delete flag only when it is also invalid; delete without
                // invalid is an error, while invalid without delete is allowed.
                String errMsg = ResManager.loadKDString("删除标识与失效标识必须同时开启。", "CustomerAndSupplierSaveValidator_14", "bd-master-opplugin", new Object[0]);
                addErrorMessage(dataEntity, errMsg);
            }
        }
        // Bank rows are not filtered by any delete flag, so every row counts toward the default
        // total and toward entryBank.size() below.
        for (DynamicObject bank : entryBank) {
            if (!StringUtils.isEmpty(bank.getString("bankaccount"))) {
                // Trimming happens before the default checks and for any operation, so spaces are
                // removed even when none of the rules below apply.
                bank.set("bankaccount", bank.getString("bankaccount").trim());
            }
            if (!StringUtils.isEmpty(bank.getString("iban"))) {
                bank.set("iban", bank.getString("iban").trim());
            }
            if (bank.getBoolean("isdefault_bank")) {
                bankDefCount++;
            }
        }

        // The four blocks below cover save and submit for supplier and customer; each applies its
        // linkman and bank rules only when its switch, such as sup_linkdefault_save, is on. For
        // other operation keys the counts are computed but nothing is reported.
        if ("save".equals(this.getOperateKey()) && "bd_supplier".equals(this.getEntityKey())) {
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "sup_linkdefault_save", this.getOperateKey())) {
                // Zero defaults and more than one default share the same text under different
                // resource keys; three live rows with two defaults give linkManDefCount 2 and the
                // second message.
                if (realLinkManCount > 0 && linkManDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_1", "bd-master-opplugin"));
                } else if (realLinkManCount > 0 && linkManDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_2", "bd-master-opplugin"));
                }
            }

            // An empty bank entry passes; otherwise exactly one row flagged isdefault_bank is
            // required.
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "sup_bankdefault_save", this.getOperateKey())) {
                if (entryBank.size() > 0 && bankDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_3", "bd-master-opplugin"));
                } else if (entryBank.size() > 0 && bankDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_4", "bd-master-opplugin"));
                }
            }
        }
        if ("save".equals(this.getOperateKey()) && "bd_customer".equals(this.getEntityKey())) {
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "cus_linkdefault_save", this.getOperateKey())) {
                if (realLinkManCount > 0 && linkManDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_1", "bd-master-opplugin"));
                } else if (realLinkManCount > 0 && linkManDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_2", "bd-master-opplugin"));
                }
            }
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "cus_bankdefault_save", this.getOperateKey())) {
                if (entryBank.size() > 0 && bankDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_3", "bd-master-opplugin"));
                } else if (entryBank.size() > 0 && bankDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_4", "bd-master-opplugin"));
                }
            }
        }
        // Submit reads its own switches, so a rule can be on for save and off for submit.
        if ("submit".equals(this.getOperateKey()) && "bd_supplier".equals(this.getEntityKey())) {
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "sup_linkdefault_submit", this.getOperateKey())) {
                if (realLinkManCount > 0 && linkManDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_1", "bd-master-opplugin"));
                } else if (realLinkManCount > 0 && linkManDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_2", "bd-master-opplugin"));
                }
            }
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "sup_bankdefault_submit", this.getOperateKey())) {
                if (entryBank.size() > 0 && bankDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_3", "bd-master-opplugin"));
                } else if (entryBank.size() > 0 && bankDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_4", "bd-master-opplugin"));
                }
            }
        }
        if ("submit".equals(this.getOperateKey()) && "bd_customer".equals(this.getEntityKey())) {
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "cus_linkdefault_submit", this.getOperateKey())) {
                if (realLinkManCount > 0 && linkManDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_1", "bd-master-opplugin"));
                } else if (realLinkManCount > 0 && linkManDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("联系人信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_2", "bd-master-opplugin"));
                }
            }
            if (MasterValidatorCfgHelper.getValidatorResult(this.getEntityKey(), "cus_bankdefault_submit", this.getOperateKey())) {
                if (entryBank.size() > 0 && bankDefCount == 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_3", "bd-master-opplugin"));
                } else if (entryBank.size() > 0 && bankDefCount > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("银行信息中必须有且只能有一条默认的分录。",
                            "CustomerAndSupplierSaveValidator_4", "bd-master-opplugin"));
                }
            }
        }
    }

    /**
     * 校验内部业务单元唯一，一对一
     */
    public void checkInternalCompany(ExtendedDataEntity[] dataEntities, Long num, String entityName) {
        // A zero num skips the whole check, including the search for duplicates inside the batch.
        if (num.longValue() == 0L) {
            return;
        }
        // 处理脏数据-去除数据内部重复数据
        List<ExtendedDataEntity> internalCompanyExs = Arrays.asList(dataEntities).stream()
                .filter(de -> (de.getDataEntity().getDynamicObject("internal_company") != null))
                .collect(Collectors.toList());
        // Records without internal_company were dropped above; the id set collects each distinct
        // internal company id and noRepeatDatas keeps the first record for each id.
        Set<Long> internalCompanyPks = null;
        List<ExtendedDataEntity> noRepeatDatas = new ArrayList<>();
        if (internalCompanyExs != null && internalCompanyExs.size() > 0) {
            internalCompanyPks = new HashSet<>(internalCompanyExs.size());
            // The map holds the latest record seen per id, so a repeat is reported with the
            // previous occurrence's number: with A, B, C all on company 10, B gets A's number, C
            // gets B's, and only A reaches the database check.
            Map<Long, DynamicObject> map = new HashMap<>(internalCompanyExs.size());
            String number = "";
            for (ExtendedDataEntity ex : internalCompanyExs) {
                if (internalCompanyPks.contains(ex.getDataEntity().getDynamicObject("internal_company").getLong("id"))) {
                    number = map.get(ex.getDataEntity().getDynamicObject("internal_company").getLong("id")).getString("number");
                    // Type 1 selects the message for a duplicate inside the imported file.
                    getInternalCompanyError(entityName, ex, number, "1");
                } else {
                    noRepeatDatas.add(ex);
                }
                internalCompanyPks.add(ex.getDataEntity().getDynamicObject("internal_company").getLong("id"));
                map.put(ex.getDataEntity().getDynamicObject("internal_company").getLong("id"), ex.getDataEntity());
            }
        }

        // 查询数据库中已使用相同内部业务单元的数据
        if (internalCompanyPks != null && internalCompanyPks.size() > 0) {
            // Resulting query: select fid, fmasterid, fnumber, finternalcompanyid from
            // t_<entityName> where finternalcompanyid in (the batch ids), on the basedata route.
            SqlBuilder sql = new SqlBuilder();
            sql.append(SQL_1 + entityName, new Object[0]).append(SQL_2_WHERE, new Object[0])
                    .appendIn("finternalcompanyid", new ArrayList<>(internalCompanyPks));
            // try-with-resources closes the DataSet once the comparison ends.
            try (DataSet ds = DB.queryDataSet("queryInternalCompany", DBRoute.basedata, sql)) {
                if (ds != null && ds.hasNext() && noRepeatDatas.size() > 0) {
                    // 每条数据遍历查询结果的副本进行比对
                    for (ExtendedDataEntity ex : noRepeatDatas) {
                        for (Row row : ds.copy()) {
                            // A stored row clashes only when it is neither this record (fid) nor
                            // the same master (fmasterid) and uses the same internal company;
                            // record C with id 5 and company 20 matches a row with fid 9, another
                            // masterid and finternalcompanyid 20, reporting that row's fnumber.
                            if (!row.getLong("fid").equals(ex.getDataEntity().getLong("id"))
                                    && !row.getLong("fmasterid").equals(ex.getDataEntity().getLong("masterid"))
                                    && ex.getDataEntity().getDynamicObject("internal_company") != null
                                    && row.getLong("finternalcompanyid").equals(ex.getDataEntity().getDynamicObject("internal_company").getLong("id"))) {
                                getInternalCompanyError(entityName, ex, row.getString("fnumber"), "2");
                                // Only the first clashing row is reported for each record.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 1 reports a duplicate inside the batch and any other type a clash with stored data;
     * entity names other than bd_customer and bd_supplier produce no message.
     */
    private void getInternalCompanyError(String entityName, ExtendedDataEntity ex, String number, String type) {
        switch (entityName) {
            case "bd_customer":
                if ("1".equals(type)) {
                    String cuserror = String.format(ResManager.loadKDString("导入文件中客户编码为%s的内部业务单元重复。", "CustomerAndSupplierSaveValidator_9",
                            "bd-master-opplugin"), new Object[] {number});
                    addErrorMessage(ex, cuserror);
                    break;
                } else {
                    String cuserror = String.format(ResManager.loadKDString("与客户编码为%s的内部业务单元重复。",
                            "CustomerAndSupplierSaveValidator_7", "bd-master-opplugin"), new Object[] {number});
                    addErrorMessage(ex, cuserror);
                    break;
                }
            case "bd_supplier":
                if ("1".equals(type)) {
                    String superror = String.format(ResManager.loadKDString("导入文件中供应商编码为%s的内部业务单元重复。", "CustomerAndSupplierSaveValidator_10",
                            "bd-master-opplugin"), new Object[] {number});
                    addErrorMessage(ex, superror);
                    break;
                } else {
                    String superror = String.format(ResManager.loadKDString("与供应商编码为%s的内部业务单元重复。",
                            "CustomerAndSupplierSaveValidator_8", "bd-master-opplugin"), new Object[] {number});
                    addErrorMessage(ex, superror);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * 保存时校验税务资质是否可选
     */
    protected void checkTaxCertificate() {
        // Works over the whole batch held by the base class rather than one record; a record with
        // an empty tax entry is never checked.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject masterData = dataEntity.getDataEntity();
            DynamicObject taxRegistPlace = masterData.getDynamicObject("taxregistplace");
            DynamicObjectCollection taxEntry = masterData.getDynamicObjectCollection("entry_tax");
            // Tax rows need a registration place first; without one the certificates themselves
            // are not examined.
            if (!taxEntry.isEmpty() && taxRegistPlace == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请先维护税务注册地。", "CustomerAndSupplierSaveValidator_11", "bd-master-opplugin"));
            } else if (!taxEntry.isEmpty() && taxRegistPlace != null) {
                String invalidTaxCertificateNames = getInvalidTaxCertificateNames(taxRegistPlace, taxEntry);
                if (StringUtils.isNotBlank(invalidTaxCertificateNames)) {
                    addErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("税务资质%1$s不合法，请检查数据。", "CustomerAndSupplierSaveValidator_12", "bd-master-opplugin"),
                                    invalidTaxCertificateNames));
                }
            }
        }
    }

    /**
     * 获取不合法税务资质名称
     * 
     * @param taxRegistPlace
     *            税务注册地
     * @param taxEntry
     *            税务分录
     * @return 不合法税务资质名称
     */
    private String getInvalidTaxCertificateNames(DynamicObject taxRegistPlace, DynamicObjectCollection taxEntry) {
        // The set removes repeated names, so two failing rows with the same certificate name are
        // listed once.
        Set<String> taxCertificateNames = new HashSet<>(16);
        Long taxRegistPlaceId = taxRegistPlace.getLong("id");
        Long taxCertificateCountryId;
        for (DynamicObject tax : taxEntry) {
            DynamicObject taxCertificate = tax.getDynamicObject("taxcertificate");
            // Rows with no certificate selected are ignored.
            if (taxCertificate == null) {
                continue;
            }
            DynamicObject taxCertificateCountry = taxCertificate.getDynamicObject("country");
            if (taxCertificateCountry == null) {
                // A certificate without a country is compared as id 0L against the registration
                // place id.
                taxCertificateCountryId = 0L;
            } else {
                taxCertificateCountryId = taxCertificateCountry.getLong("id");
            }
            String taxCertificateName = taxCertificate.getLocaleString("name").getLocaleValue();
            String taxCertificateEnable = taxCertificate.getString("enable");
            String taxCertificateStatus = taxCertificate.getString("status");
            // 未启用、未审核或国家与税务注册地不一致的税务资质视为不合法
            if (!EnableEnum.ENABLE.getCode().equals(taxCertificateEnable) || !StatusEnum.AUDIT.getCode().equals(taxCertificateStatus)
                    || !taxRegistPlaceId.equals(taxCertificateCountryId)) {
                // A certificate is collected when any one condition fails: not enabled, not
                // audited, or a country different from the registration place.
                taxCertificateNames.add(taxCertificateName);
            }
        }
        // Returns an empty string when every row passes, otherwise the set's toString, such as [X,
        // Y] in hash order, which the caller puts into the message.
        return taxCertificateNames.isEmpty() ? "" : taxCertificateNames.toString();
    }

    @Override
    @SdkDeprecated
    public void validate() {
        // Base validation runs first, so its messages come before the business partner check.
        super.validate();
        // A business partner is required on every record only when
        // BizpartnerHelper.isEnablepartner() returns false; when it returns true this override
        // adds nothing.
        if (!BizpartnerHelper.isEnablepartner()) {
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                if (dataEntity.getDataEntity().getDynamicObject("bizpartner") == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("保存客商商务伙伴必须录入，请检查。", "CustomerAndSupplierSaveValidator_13", "bd-master-opplugin"));
                }
            }
        }
    }

    /**
     * 校验是否勾选内部客商且内部业务单元为空
     */
    public void checkChkisInternalCompany(ExtendedDataEntity dataEntity, String type) {
        // Only a record flagged internal but with no internal_company fails; type picks the
        // supplier or customer message, and any other value adds none.
        boolean chkisinternalcompany = dataEntity.getDataEntity().getBoolean("chkisinternalcompany");
        DynamicObject internalCompany = dataEntity.getDataEntity().getDynamicObject("internal_company");
        if (chkisinternalcompany && internalCompany == null) {
            if ("bd_supplier".equals(type)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("内部供应商属性开启时，供应商的内部业务单元属性需要维护。", "BASEDATA-W-105431", "bd-master-opplugin"));
            } else if ("bd_customer".equals(type)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("内部客户属性开启时，客户的内部业务单元属性需要维护。", "BASEDATA-W-737735", "bd-master-opplugin"));
            }
        }
    }

    /**
     * bankEntryMap maps a record's primary key to the ids of its stored bank entries. The check
     * applies only to internal partners whose create org is an internal account source. A record
     * without createorg is skipped here; the create-org check reports it.
     */
    public void checkEnableModifyBankEntry(ExtendedDataEntity dataEntity, Map<Long, List<Long>> bankEntryMap) {
        boolean chkisinternalcompany = dataEntity.getDataEntity().getBoolean("chkisinternalcompany");
        DynamicObject createOrg = dataEntity.getDataEntity().getDynamicObject("createorg");
        // BizInfoHelper decides from the create org's primary key, cast to Long.
        if (!chkisinternalcompany || createOrg == null || !BizInfoHelper.isInternalAccSource((Long) createOrg.getPkValue())) {
            return;
        }

        // 获取界面上传入的银行信息
        DynamicObjectCollection toSaveEntryBank = dataEntity.getDataEntity().getDynamicObjectCollection("entry_bank");
        // 获取数据库中已存在的银行账户分录
        Long pkValue = (Long)dataEntity.getDataEntity().getPkValue();
        // With a null map the stored list stays empty; a map without this key yields null, which
        // the null checks below treat as zero stored rows.
        List<Long> dbEntryBankList = new ArrayList<>();
        if (bankEntryMap != null) {
            dbEntryBankList = bankEntryMap.get(pkValue);
        }

        boolean isModifyBankEntry = false;
        // No bank rows on either side means nothing changed.
        if ((toSaveEntryBank == null || toSaveEntryBank.isEmpty()) && (dbEntryBankList == null || dbEntryBankList.isEmpty())) {
            return;
        }

        int toSaveCount = toSaveEntryBank == null ? 0 : toSaveEntryBank.size();
        int dbEntryBankCount = dbEntryBankList == null ? 0 : dbEntryBankList.size();
        // Adding or removing a row changes the count and is rejected at once, with the record
        // number in the message; two stored rows and three submitted rows fail here.
        if (toSaveCount != dbEntryBankCount) {
            String errMsg = ResManager.loadKDString("内部客商交易账户取值来源为银行账户基础资料，%s不允许维护内部客商的银行信息。",
                    "CustomerAndSupplierSaveValidator_15", "bd-master-opplugin", new Object[] {dataEntity.getDataEntity().getString("number")});
            addErrorMessage(dataEntity, errMsg);
            return;
        }
        // With equal counts every submitted row id must already be stored: stored ids 101 and 102
        // with submitted ids 101 and 103 fail, because 103 is not found.
        for (DynamicObject entryBank : toSaveEntryBank) {
            Long entryBankId = entryBank.getLong("id");
            if (dbEntryBankList != null && !dbEntryBankList.contains(entryBankId)) {
                isModifyBankEntry = true;
                break;
            }
        }
        if (isModifyBankEntry) {
            String errMsg = ResManager.loadKDString("内部客商交易账户取值来源为银行账户基础资料，%s不允许维护内部客商的银行信息。",
                    "CustomerAndSupplierSaveValidator_15", "bd-master-opplugin", new Object[] {dataEntity.getDataEntity().getString("number")});
            addErrorMessage(dataEntity, errMsg);
        }
    }
}
