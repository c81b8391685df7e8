/*
 * Runs the customer save checks on top of the shared customer/supplier save validator. It first
 * runs the internal-company check, gated by application parameter "15". Next it makes one bulk
 * load of the stored bank-account rows for all customers in the batch, which feeds per-document
 * checks of bank rows, defaults and internal company. Uniqueness checks then run split by customer
 * type, person versus other, and their ErrorVo results become localized messages. Finally come
 * group validity, new-group and tax-certificate checks; checkGroupNew takes the group ids returned
 * by checkGroupEffective, so those two calls must stay in that order.
 */
package kd.bd.master.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.enums.PartnerType;
import kd.bd.master.helper.MasterCheckHelper;
import kd.bd.master.helper.MasterDataHelper;
import kd.bd.master.service.CustomerCheckService;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 客户页面操作
 * 校验器实现
 */
public class CustomerSaveValidator extends CustomerAndSupplierSaveValidator {
    @Override
    public void validate() {
        // Number of documents in the batch that have an internal company set, passed on to
        // checkInternalCompany.
        Long num = Arrays.asList(this.dataEntities).stream().filter(de -> de.getDataEntity().getDynamicObject("internal_company") != null).count();
        Map<String, Object> paramMap = MasterDataHelper.loadAppParameterFromCache("15");
        if (!(paramMap == null || paramMap.isEmpty())) {
            // The check runs when the enableinternalcompany flag is missing or parses as true,
            // e.g. "false" skips it while a missing key runs it. If the whole parameter map is
            // null or empty, the check is skipped entirely.
            if (paramMap.get("enableinternalcompany") != null && Boolean.parseBoolean(paramMap.get("enableinternalcompany").toString())
                    || paramMap.get("enableinternalcompany") == null) {
                this.checkInternalCompany(this.dataEntities, num, "bd_customer");
            }
        }

        List<Object> customerIds = Arrays.stream(dataEntities).map(ex -> ex.getValue("id")).collect(Collectors.toList());
        // Only id and bank-row ids of the stored customers are loaded; customers not yet stored
        // have no row here and so get no entry in bankEntryMap.
        DynamicObject[] bankEntryList = BusinessDataServiceHelper.load(this.entityKey, "id, entry_bank.id", new QFilter("id", "in", customerIds).toArray());
        // Maps each stored customer id to the ids of its stored entry_bank rows, which
        // checkEnableModifyBankEntry receives for every document.
        Map<Long, List<Long>> bankEntryMap = new HashMap<>(bankEntryList.length);
        // 封装BankEntryList
        for (DynamicObject dynamicObject : bankEntryList) {
            DynamicObjectCollection entryBank = dynamicObject.getDynamicObjectCollection("entry_bank");
            List<Long> bankIdList = entryBank.stream().map(ex -> (Long) ex.getPkValue()).collect(Collectors.toList());
            bankEntryMap.put((Long) dynamicObject.getPkValue(), bankIdList);
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //校验账号信息是否允许维护
            this.checkEnableModifyBankEntry(dataEntity, bankEntryMap);
            //校验默认值
            this.checkDefault(dataEntity);
            //校验集团内部
            this.checkChkisInternalCompany(dataEntity, "bd_customer");
        }
        // A document counts as a person when its type equals PartnerType.PERSON's value; every
        // other type goes to checkOtherData. Each document therefore passes through exactly one of
        // the two checks.
        List<ExtendedDataEntity> persons = Arrays.asList(this.dataEntities).stream().filter(ex -> PartnerType.PERSON.getValue().equals(ex.getDataEntity().getString("type"))).collect(Collectors.toList());
        List<ErrorVo> personErrors = new MasterCheckHelper(new CustomerCheckService()).checkPersonData(persons, getOperateKey());
        List<ExtendedDataEntity> otherPersons = Arrays.asList(this.dataEntities).stream().filter(ex -> !PartnerType.PERSON.getValue().equals(ex.getDataEntity().getString("type"))).collect(Collectors.toList());
        List<ErrorVo> otherPersonerrors = new MasterCheckHelper(new CustomerCheckService()).checkOtherData(otherPersons, getOperateKey());

        //错误信息合并
        List<ErrorVo> errors = new ArrayList<>(personErrors.size() + otherPersonerrors.size());
        // Person errors are added first, then the others, and messages are raised in this order.
        errors.addAll(personErrors);
        errors.addAll(otherPersonerrors);

        if(errors.size()>0)
        {
            getCustomerErrorMSg(errors);
        }
        // 校验集团有效性和是否新建集团
        Set<Long> groupIds  = checkGroupEffective(this.dataEntities);
        checkGroupNew(this.dataEntities, groupIds);
        //校验纳税登记证号
        checkTaxCertificate();
    }

    /**
     * Each ErrorVo's uniqueness error kind selects a localized message attached to that error's
     * own document; kinds not listed add nothing. The SUMBIT variants use their own resource keys.
     * Only the name-and-ID-card variant changes its wording from save to submit.
     */
    private void getCustomerErrorMSg(List<ErrorVo> errors)
    {
        ExtendedDataEntity dataEntity = null;
        for (ErrorVo ex : errors) {
            dataEntity = ex.getExtendedDataEntity();
            switch (ex.getUniquenessError()) {
                case ORGNOEXIST:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("创建组织不能为空。", "CustomerSaveValidator_9", "bd-master-opplugin"));
                    break;
                case ORGNUMBEREXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同编码。", "CustomerSaveValidator_10", "bd-master-opplugin"));
                    break;
                case ORGNAMEEXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同名称。", "CustomerSaveValidator_11", "bd-master-opplugin"));
                    break;
                case NAMEANDIDCARDEXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在名称和身份证号相同的客户，禁止保存。", "CustomerSaveValidator_12", "bd-master-opplugin"));
                    break;
                case ORGNUMBEREXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同编码。", "CustomerSaveValidator_13", "bd-master-opplugin"));
                    break;
                case ORGNAMEEXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同名称。", "CustomerSaveValidator_14", "bd-master-opplugin"));
                    break;
                case NAMEANDIDCARDEXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在名称和身份证号相同的客户，禁止提交。", "CustomerSaveValidator_15", "bd-master-opplugin"));
                    break;
                case IDCARDNOEXIST:
                    // This case reuses a resource key from the CustomerAndSupplierSaveValidator
                    // message set.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("“身份证号”不能为空。", "CustomerAndSupplierSaveValidator_6", "bd-master-opplugin"));
                    break;
                default:
            }
        }
    }

}
