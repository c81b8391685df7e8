/*
 * Rejects enable or disable operations on customer-material detail rows that are already in the
 * requested state. For each document it resolves the creating-organisation id from either a loaded
 * object or a raw Long and compares it with the "createorg" operation option. On a match, or when
 * either side is absent, it checks only the rows named in the "entrypkids" option. Otherwise it
 * adds one organisation-mismatch error instead. The operate key, "enableentry" or "disableentry",
 * picks both the state being tested and the message text.
 */
package kd.bd.master.validator;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p/>
 * 【功能点】客户物料 启用/禁用校验器
 * <p/>
 * 若物料名称已是可用状态，再次操作启用时提示。
 * 若物料名称已是禁用状态，再次操作禁用时提示。
 */
public class CustomerMaterialEnableValidator extends AbstractValidator {

    private static Log logger = LogFactory.getLog(CustomerMaterialEnableValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // 预加载修改的数据包
        preparePropertys.add("createorg");
        preparePropertys.add("isenable");
        preparePropertys.add("cusmatname");
        return preparePropertys;
    }

    @Override
    public void validate() {
        String operationKey = getOperateKey();
        //creatorgId
        String useOrgID = getOption().getVariableValue("createorg", "0");
        //orgId从单据头取
        String createOrgID =null;
        Object createOrg = null;
        //循环，每次获取一个单据
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Reset for every document so one document's organisation id never carries over to the
            // next.
            createOrgID = null;
            try {
                // createorg may come back as a loaded DynamicObject or as a bare Long id; any
                // other type leaves createOrgID null, which the test below treats as a match. If
                // reading it throws, the error is logged and the document is skipped without a
                // message.
                createOrg = dataEntity.getDataEntity().get("createorg");
                if (createOrg instanceof DynamicObject) {
                    createOrgID = ((DynamicObject)createOrg).getPkValue().toString();
                } else {
                    if (createOrg instanceof Long) {
                        createOrgID = createOrg.toString();
                    }
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                continue;
            }

            // Rows are checked when the document has no organisation id, the option is null or
            // "0", or both ids are equal. For example, createOrgID "100" with useOrgID "200" falls
            // to the else branch.
            if (StringUtils.isEmpty(createOrgID) || null == useOrgID || "0".equals(useOrgID) || createOrgID.equals(useOrgID)) {
                DynamicObjectCollection entryentity = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
                Map<Long, DynamicObject> entryMap = entryentity.stream().collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));

                // entrypkids is a comma-separated list of row ids covering the operation. Ids not
                // found among this document's rows are ignored, so each document only reports its
                // own rows.
                String entrypkids = getOption().getVariableValue("entrypkids");
                String[] entrypkidarr = entrypkids.split(",");
                for (String entrypkid : entrypkidarr) {
                    DynamicObject entry = entryMap.get(Long.parseLong(entrypkid));
                    if (entry != null) {
                        boolean isenable = entry.getBoolean("isenable");

                        // Each row already in the target state adds its own error naming its
                        // cusmatname, so one document can collect several messages.
                        if ("enableentry".equals(operationKey) && isenable == true) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("客户物料名称“%1$s”数据已为可用状态。", "CustomerMaterialEnableValidator_2", "bd-master-opplugin", entry.getString("cusmatname")));
                        }
                        if ("disableentry".equals(operationKey) && isenable == false) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("客户物料名称“%1$s”数据已为禁用状态。", "CustomerMaterialEnableValidator_3", "bd-master-opplugin", entry.getString("cusmatname")));
                        }
                    }
                }
            } else {
                // On an organisation mismatch only the document-level message is added and its
                // rows are not inspected. Any operate key other than the two listed adds nothing.
                if("disableentry".equals(operationKey)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("当前组织不是基础数据的创建组织，反启用失败。", "CustomerMaterialEnableValidator_0", "bd-master-opplugin"));
                } else if("enableentry".equals(operationKey)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("当前组织不是基础数据的创建组织，启用失败。", "CustomerMaterialEnableValidator_1", "bd-master-opplugin"));
                }
            }
        }
    }

}
