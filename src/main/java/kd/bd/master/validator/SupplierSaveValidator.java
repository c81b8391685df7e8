/*
 * Checks suppliers before they are saved and records each failure on its entity with
 * addErrorMessage, so nothing is thrown. It first runs the inherited customer and supplier checks.
 * Next it checks internal companies when app parameter "15" allows, and compares bank entries
 * against the rows already stored. Entities are then split by partner type for uniqueness checks
 * through MasterCheckHelper backed by SupplierCheckService, and the returned error codes become
 * localized messages. Group and tax-certificate checks run last.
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
import kd.bd.master.service.SupplierCheckService;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SupplierSaveValidator extends CustomerAndSupplierSaveValidator {
    @Override
    public void validate() {

        // Runs first so the shared checks apply before the supplier-specific ones.
        super.validate();

        // 参数启用内部单位（或未设置该参数）时，校验内部单位
        Long num = Arrays.asList(dataEntities).stream().filter(de -> de.getDataEntity().getDynamicObject("internal_company") != null).count();
        // num counts the entities whose internal_company is set, and is handed to
        // checkInternalCompany.
        Map<String, Object> paramMap = MasterDataHelper.loadAppParameterFromCache("15");
        // The check runs only when the parameter map is non-null and non-empty, and the flag is
        // either absent or parses as true. For example, "false" skips it, while a missing key runs
        // it.
        if (paramMap != null && !paramMap.isEmpty() && (paramMap.get("enableinternalcompany") != null && Boolean.parseBoolean(paramMap.get("enableinternalcompany").toString()) || paramMap.get("enableinternalcompany") == null)) {
            checkInternalCompany(dataEntities, num, "bd_supplier");
        }

        // 加载已保存的银行分录，用于校验银行分录的修改
        List<Object> supplierIds = Arrays.stream(dataEntities).map(ex -> ex.getValue("id")).collect(Collectors.toList());
        // Reads only id and the bank entry ids of the stored rows; suppliers not yet in the
        // database match no row and get no map entry.
        DynamicObject[] bankEntryList = BusinessDataServiceHelper.load(entityKey, "id, entry_bank.id", new QFilter("id", "in", supplierIds).toArray());
        // Keys are stored supplier primary keys and values are their stored bank entry primary
        // keys; both are cast to Long.
        Map<Long, List<Long>> bankEntryMap = new HashMap<>(bankEntryList.length);
        for (DynamicObject dynamicObject : bankEntryList) {
            DynamicObjectCollection entryBank = dynamicObject.getDynamicObjectCollection("entry_bank");
            List<Long> bankIdList = entryBank.stream().map(ex -> (Long) ex.getPkValue()).collect(Collectors.toList());
            bankEntryMap.put((Long) dynamicObject.getPkValue(), bankIdList);
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Each entity is checked against the stored bank entry ids, together with its default
            // and internal-company checks.
            checkEnableModifyBankEntry(dataEntity, bankEntryMap);
            checkDefault(dataEntity);

            checkChkisInternalCompany(dataEntity, "bd_supplier");

        }

        // 根据伙伴类型，对数据进行分组
        List<ExtendedDataEntity> persons = Arrays.asList(dataEntities).stream().filter(ex -> PartnerType.PERSON.getValue().equals(ex.getDataEntity().getString("type"))).collect(Collectors.toList());
        // Person-type suppliers go through checkPersonData; the operate key is passed so the
        // checks know which operation is running.
        List<ErrorVo> personErrors = new MasterCheckHelper(new SupplierCheckService()).checkPersonData(persons, getOperateKey());
        // Every entity that is not a person, including one with no type, goes to checkOtherData,
        // so each entity lands in exactly one group.
        List<ExtendedDataEntity> otherPersons = Arrays.asList(dataEntities).stream().filter(ex -> !PartnerType.PERSON.getValue().equals(ex.getDataEntity().getString("type"))).collect(Collectors.toList());
        List<ErrorVo> otherPersonerrors = new MasterCheckHelper(new SupplierCheckService()).checkOtherData(otherPersons, getOperateKey());

        // Sized to hold both result lists exactly.
        List<ErrorVo> errors = new ArrayList<>(personErrors.size() + otherPersonerrors.size());
        errors.addAll(personErrors);
        errors.addAll(otherPersonerrors);

        if(errors.size() > 0){
            getSupplierErrorMSg(errors);
        }

        // The ids returned by the group-effectiveness check are reused by checkGroupNew.
        Set<Long> groupIds = checkGroupEffective(dataEntities);
        checkGroupNew(dataEntities, groupIds);
        checkTaxCertificate();
    }
    /**
     * Turns each error code into a message on its own entity. Save and submit variants use
     * separate resource keys, and codes not handled here add no message.
     */
    private void getSupplierErrorMSg(List<ErrorVo> errors) {
        ExtendedDataEntity dataEntity = null;
        for(ErrorVo ex : errors){
            dataEntity = ex.getExtendedDataEntity();
            // A null code would throw here, since switching on an enum dereferences it.
            switch (ex.getUniquenessError()) {
                case ORGNOEXIST:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("创建组织不能为空。", "SupplierSaveValidator_7", "bd-master-opplugin", new Object[0]));
                    break;
                case ORGNUMBEREXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同编码。", "SupplierSaveValidator_8", "bd-master-opplugin", new Object[0]));
                    break;
                case ORGNAMEEXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同名称。", "SupplierSaveValidator_9", "bd-master-opplugin", new Object[0]));
                    break;
                case NAMEANDIDCARDEXIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在名称和身份证号相同的供应商，禁止保存。", "SupplierSaveValidator_10", "bd-master-opplugin", new Object[0]));
                    break;
                case ORGNUMBEREXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同编码。", "SupplierSaveValidator_11", "bd-master-opplugin", new Object[0]));
                    break;
                case ORGNAMEEXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一创建组织，存在相同名称。", "SupplierSaveValidator_12", "bd-master-opplugin", new Object[0]));
                    break;
                case NAMEANDIDCARDEXITSUMBIT:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在名称和身份证号相同的供应商，禁止提交。", "SupplierSaveValidator_13", "bd-master-opplugin", new Object[0]));
                    break;
                case IDCARDNOEXIST:
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("“身份证号”不能为空。", "CustomerAndSupplierSaveValidator_6", "bd-master-opplugin", new Object[0]));
                    break;
            }
        }
    }
}
