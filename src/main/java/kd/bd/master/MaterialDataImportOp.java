/*
 * Imports materials. For imports that update existing materials, it rejects rows that would switch
 * off a business function such as purchase, sale, inventory, production or inspection when the
 * matching business-info record for that material already exists. Existing materials are fetched
 * in one query by number, and each row's enable flags are compared with the stored ones. The
 * business-info entities being switched off are then checked for records whose masterid equals the
 * material id, and rejected rows are removed and logged as failures. Before saving, ids are
 * stripped from the unit conversion entry rows.
 */
package kd.bd.master;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bd.master.enums.MaterialEnableBizInfoTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class MaterialDataImportOp extends MasterDataImportOp {

    @Override
    protected void beforeImportBill(List<ImportBillData> rowdatas, ImportLogger logger) {
        super.beforeImportBill(rowdatas, logger);
        Map<String, Object> importParamMap = this.ctx.getOption();
        // The import type option decides the check; with "new" the rows create materials, so there
        // are no stored flags to compare against.
        String importType = importParamMap.get("importtype").toString();

        // 如果为新增的话，不需要进行启用校验
        if ("new".equals(importType)) {
            return;
        }
        List<String> numbers = new ArrayList<>(16);

        // Row numbers are gathered so all matching materials can be fetched in a single query.
        rowdatas.forEach(rowdata -> numbers.add(rowdata.getData().getString("number")));
        // Only the id, number, creating org and the five enable flags are loaded, since those are
        // all that the comparison and the existence check need.
        DynamicObjectCollection updateDatas = QueryServiceHelper.query("bd_material",
            "id,number,createorg,enablepur,enablesale,enableinv,enableproduct,enableinspect",
            new QFilter("number", "in", numbers).toArray());

        // Collectors.toMap throws IllegalStateException if two queried materials share a number.
        Map<String, DynamicObject> updateDataMap = updateDatas.stream().collect(Collectors.toMap(obj -> obj.getString("number"), Function.identity()));

        Map<ImportBillData, List<String>> validateBizInfoMap = new HashMap<>(16);
        try (TraceSpan tracer = Tracer.create("MaterialDataImportOp", "validateSwitchCheckBizInfo")) {
            for (ImportBillData rowdata : rowdatas) {
                DynamicObject material = updateDataMap.get(rowdata.getData().getString("number"));
                // Rows whose number matches no stored material are skipped and left for the normal
                // import path.
                if (material == null) {
                    continue;
                }

                // Only rows that switch off at least one function are recorded, keyed by the row
                // object itself.
                List<String> validateBizInfo = getValidateBizInfo(rowdata, material);
                if (!validateBizInfo.isEmpty()) {
                    validateBizInfoMap.put(rowdata, validateBizInfo);
                }
            }

            //已生成档案，禁止关闭启用
            for (Iterator<ImportBillData> iterator = rowdatas.iterator(); iterator.hasNext(); ) {
                // Rows are removed through the iterator so rowdatas can shrink while being
                // traversed.
                ImportBillData billData = iterator.next();
                String number = billData.getData().getString("number");
                DynamicObject importMaterial = updateDataMap.get(number);
                if (importMaterial == null) {
                    continue;
                }

                // The material's id is matched against masterid in each info entity.
                Long pkey = importMaterial.getLong("id");
                List<String> errorList = new ArrayList<>(4);
                List<String> checkBizeInfo = validateBizInfoMap.get(billData);
                StringBuilder errorMsg = new StringBuilder();
                // Rows that turn nothing off need no existence check and stay in the import.
                if (checkBizeInfo == null || checkBizeInfo.isEmpty()) {
                    continue;
                }
                checkBizeInfo.forEach(bizInfo -> {
                    // One exists query is run per business-info entity being switched off,
                    // matching its masterid to the material id.
                    boolean exists = QueryServiceHelper.exists(bizInfo, new QFilter[]{new QFilter("masterid", "=", pkey)});
                    if (exists) {
                        errorMsg.append(gengerateErrorMsg(bizInfo)).append("\n");
                        errorList.add(bizInfo);
                    }
                });
                // A row is dropped if any switched-off function already has records, and its start
                // index is logged as failed with all collected messages, one per line.
                if (!errorList.isEmpty()) {
                    iterator.remove();
                    logger.log(billData.getStartIndex(), errorMsg.toString()).fail();
                }
            }
        }
    }

    /**
     * For each enum value, it reads the row's flag under the enable tag and skips it when absent.
     * A tag is added only when the row sets false over a stored true. Example: stored enablepur
     * true and row false adds the purchase business-info tag; row true over stored false adds
     * nothing.
     */
    private List<String> getValidateBizInfo(ImportBillData rowdata, DynamicObject material) {
        List<String> enableBizInfoList = new ArrayList<>(4);
        for (MaterialEnableBizInfoTypeEnum value : MaterialEnableBizInfoTypeEnum.values()) {
            Boolean enableBizFlg = rowdata.getData().getBoolean(value.getEnableTag());
            if (enableBizFlg == null) {
                continue;
            }
            //如果启用状态不一致 且 要关闭的
            if (material.getBoolean(value.getEnableTag()) != enableBizFlg) {
                if (!enableBizFlg) {
                    enableBizInfoList.add(value.getBizInfoTag());
                }
            }
        }

        return enableBizInfoList;
    }

    /**
     * Builds the localized message from the business-info entity's display name and the label of
     * the matching enable field on bd_material; an entity not covered by the switch yields an
     * empty string.
     */
    private String gengerateErrorMsg(String bizInfo) {
        String errorMsg = "";
        String enableFlg = "";

        MainEntityType bizInfoEntityType = EntityMetadataCache.getDataEntityType(bizInfo);
        MainEntityType materialEntityType = EntityMetadataCache.getDataEntityType("bd_material");
        String bizInfoNameStr = bizInfoEntityType.getDisplayName().getLocaleValue();

        // Each case maps one business-info entity to its enable flag, so the message names the
        // field the user tried to turn off.
        switch (bizInfo) {
            case "bd_materialpurchaseinfo":
                enableFlg = materialEntityType.findProperty(MaterialEnableBizInfoTypeEnum.ENABLEPUR.getEnableTag()).getDisplayName().getLocaleValue();
                errorMsg = ResManager.loadKDString("物料已生成{0}，不允许关闭“{1}”。", "BASEDATA-W-242421"
                    , "bd-master-opplugin", new Object[]{bizInfoNameStr, enableFlg});
                break;
            case "bd_materialsalinfo":
                enableFlg = materialEntityType.findProperty(MaterialEnableBizInfoTypeEnum.ENABLESALE.getEnableTag()).getDisplayName().getLocaleValue();
                errorMsg = ResManager.loadKDString("物料已生成{0}，不允许关闭“{1}”。", "BASEDATA-W-242421"
                    , "bd-master-opplugin", new Object[]{bizInfoNameStr, enableFlg});
                break;
            case "bd_materialinventoryinfo":
                enableFlg = materialEntityType.findProperty(MaterialEnableBizInfoTypeEnum.ENABLEINV.getEnableTag()).getDisplayName().getLocaleValue();
                errorMsg = ResManager.loadKDString("物料已生成{0}，不允许关闭“{1}”。", "BASEDATA-W-242421"
                    , "bd-master-opplugin", new Object[]{bizInfoNameStr, enableFlg});
                break;
            case "bd_materialmftinfo":
                enableFlg = materialEntityType.findProperty(MaterialEnableBizInfoTypeEnum.ENABLEPRODUCT.getEnableTag()).getDisplayName().getLocaleValue();
                errorMsg = ResManager.loadKDString("物料已生成{0}，不允许关闭“{1}”。", "BASEDATA-W-242421"
                    , "bd-master-opplugin", new Object[]{bizInfoNameStr, enableFlg});
                break;
            case "bd_inspect_cfg":
                enableFlg = materialEntityType.findProperty(MaterialEnableBizInfoTypeEnum.ENABLEINSPECT.getEnableTag()).getDisplayName().getLocaleValue();
                errorMsg = ResManager.loadKDString("物料已生成{0}，不允许关闭“{1}”。", "BASEDATA-W-242421"
                    , "bd-master-opplugin", new Object[]{bizInfoNameStr, enableFlg});
                break;
            default:
                break;
        }
        return errorMsg;
    }

    /**
     * 重写BeforeSave，移除单位换算分录的id
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // The parent's preparation runs first, and the entry ids are stripped afterwards.
        super.beforeSave(billdatas, logger);
        try (TraceSpan tracer = Tracer.create("MaterialDataImportOp", "beforeSave")) {
            // remove unitinfo data id EntryKey
            removeUnitinfoDataId(billdatas);
        }
    }

    /**
     * 移除单位换算分录数据的id
     */
    @SuppressWarnings("unchecked")
    private void removeUnitinfoDataId(List<ImportBillData> billdatas) {
        // Every "entryentity" row loses its "id" key, so the imported unit conversion rows are
        // saved without the ids they carried.
        for (ImportBillData billdata : billdatas) {
            JSONObject data = billdata.getData();
            List<Map<String, Map<String, String>>> unitinfos =
                (List<Map<String, Map<String, String>>>) data.get("entryentity");
            // Rows with a missing or empty unit conversion entry are left unchanged.
            if (unitinfos != null && unitinfos.size() > 0) {
                for (Map<String, Map<String, String>> unitinfo : unitinfos) {
                    if (unitinfo.containsKey("id")) {
                        unitinfo.remove("id");
                    }
                }
            }
        }
    }
}
