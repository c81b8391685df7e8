/*
 * Handles organization-change and unassignment checks for materials under base-data control.
 * orgPermChangeCheck moves the given materials to a new organization and runs the save operation
 * with validation skipping requested. getMessage then turns that save's errors into a map from
 * material id to message. unAssignCheckWitchDetail goes through each material business-information
 * entity in turn: it checks the user's cancel-assignment permission, reports records created by a
 * requested organization other than the material's creator, and cancels the assignment of the
 * rest. Failures come back as [material id, organization id, message] triples.
 */
package kd.bd.master;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.bdctrl.BdCtrlConsts;
import kd.bd.master.helper.GenerateMaterialBizInfoHelper;
import kd.bd.master.helper.bdctrl.MaterialAssignHelper;
import kd.bd.master.util.GroupStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.JSONUtils;

public class MaterialStandardSavePlugin implements IBaseDataCtrlPlugin {
    private final static long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(MaterialStandardSavePlugin.class);
    /**
     * 集团标准物料创建组织变更，物料组织默认使用新组织，判断是否能保存物料
     */
    @Override
    public Map<Long, String> orgPermChangeCheck(List<Long> list, DynamicObject org) {

        // Loads the full bd_material objects for the given ids; the org argument then becomes both
        // the creating and the using organization of every loaded material.
        DynamicObject[] loadmaterials = BusinessDataServiceHelper.load(list.toArray(), EntityMetadataCache.getDataEntityType("bd_material"));
        for (DynamicObject data : loadmaterials) {
            data.set("createorg", org);
            data.set("org", org);
        }
        OperateOption option = OperateOption.create();
        // 跳过参数校验
        option.setVariableValue("bdCtrl_skipValidation","1");
        // Only the errors and validation messages of this save are used; materials missing from
        // the returned map had no reported error.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "bd_material", loadmaterials, option);

        return getMessage(operationResult);
    }

    /**
     * 对保存物料的结果进行判断检查
     */
    protected Map<Long, String> getMessage(OperationResult operationResult) {

        // Every entry is cast to OperateErrorInfo, so any other IOperateInfo type would raise
        // ClassCastException.
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        Map<Long, String> errs = new HashMap<>(errorInfos.size());

        for (IOperateInfo errorInfo : errorInfos) {
            OperateErrorInfo operateError = (OperateErrorInfo) errorInfo;
            // A null message is stored as an empty string, and entries whose pk converts to id 0
            // are dropped from the result.
            String msg = operateError.getMessage() == null ? "" : operateError.getMessage();
            Long id = GroupStandardUtils.getDataByType(operateError.getPkValue());
            if (id != 0) {
                errs.put(id, msg);
            }
        }

        return errs;
    }

    @Override
    public Boolean chectDuplicate(String s, Long aLong, List<Long> list) {
        return null;
    }

    @Override
    public QFilter getExtendOrgQFilter() {
        return null;
    }

    @Override
    public List<Object[]> unAssignCheckWitchDetail(List<Long[]> unAssignDatas) {
        // Each input element is read as [material id, organization id]; the result stays empty
        // when no check fails and no exception occurs.
        List<Object[]> errorInfoList = new ArrayList<>();
        try {
            HashSet<Long> dataIdSet = new HashSet<>();
            HashSet<Long> orgIdSet = new HashSet<>();
            List<Object[]> unAssignInfo = new ArrayList<>();
            for (Long[] unAssignData : unAssignDatas) {
                Object[] info = new Object[3];
                info[0] = unAssignData[0];
                info[1] = unAssignData[1];
                unAssignInfo.add(info);

                dataIdSet.add(unAssignData[0]);
                orgIdSet.add(unAssignData[1]);
            }

            String appId = "basedata";
            long currUserId = RequestContext.get().getCurrUserId();
            List<String> allBizinfoList = new ArrayList<>();
            // With the plan entity present the full list is copied; otherwise the variable is
            // replaced by the list without plan information, and that list object itself is
            // iterated.
            boolean hasPlaninfo = GenerateMaterialBizInfoHelper.isExtistEntity("mpdm_materialplan");
            allBizinfoList.addAll(BdCtrlConsts.MATERIAL_BUSINESS_LIST);
            if (!hasPlaninfo) {
                allBizinfoList = BdCtrlConsts.MATERIAL_BUSINESS_LIST_WITHOUT_PLANINFO;
            }
            for (String entityId : allBizinfoList) {
                // 校验：是否有物料业务信息的取消分配权限
               boolean checkPermission = PermissionServiceHelper.checkPermission(currUserId, appId, entityId, "80513209000000ac");
               // A missing permission on any one entity rejects every requested pair with a
               // message naming that entity and returns at once; errors found for earlier entities
               // remain and no later entity is checked.
               if(!checkPermission){
                   for (Object[] info : unAssignInfo) {
                       info[2] = ResManager.loadKDString("没有{0}取消分配权限，不允许取消分配。", "MaterialStandardSavePlugin_0", "bd-master-opplugin", new Object[]{entityId});
                   }
                   errorInfoList.addAll(unAssignInfo);
                   return errorInfoList;
               }

                String entityTypeName = new MaterialAssignHelper().getEntityName(entityId);
                Set<Long> bizInfoIdSet = new HashSet<>();
                // Each entity works on a fresh copy of the requested organizations, so an
                // organization removed below is excluded only from this entity's
                // cancel-assignment.
                HashSet<Long> infoUnAssignOrgIdSet = new HashSet<>(orgIdSet);

                // 校验：相关业务对象已有本组织创建的数据，需要先手工删除。
                QFilter qf = new QFilter("masterid","in",dataIdSet);
                Map<Object, DynamicObject> bizInfoMap = BusinessDataServiceHelper.loadFromCache(entityId,"id, number, createorg, masterid", qf.toArray());
                for (DynamicObject bizInfo : bizInfoMap.values()) {
                    DynamicObject masterial = bizInfo.getDynamicObject("masterid");
                    DynamicObject masterialCreateorg = masterial.getDynamicObject("createorg");
                    DynamicObject createorg = bizInfo.getDynamicObject("createorg");
                    long createorgId = createorg.getLong("id");
                    long masterialCreateorgId = masterialCreateorg.getLong("id");
                    // Example: material M created by O1, record created by O2, O2 requested, gives
                    // error (M, O2) and drops O2 from this entity's cancel set; a record created
                    // by O1 goes to the cancel set instead.
                    if (createorgId != masterialCreateorgId && infoUnAssignOrgIdSet.contains(createorgId)) {
                        String number = masterial.getString("number");
                        Object[] info = new Object[3];
                        info[0] = masterial.getLong("id");
                        info[1] = createorg.getLong("id");
                        info[2] = ResManager.loadKDString("“{0}”已创建“{1}”的{2}，请先删除{3}。", "MaterialStandardSavePlugin_1", "bd-master-opplugin", new Object[]{createorg.getString("name"), number, entityTypeName, entityTypeName});

                        errorInfoList.add(info);
                        infoUnAssignOrgIdSet.remove(createorgId);
                    } else {
                        bizInfoIdSet.add(bizInfo.getLong("id"));
                    }
                }

                if (bizInfoIdSet.isEmpty()) {
                    continue;
                }
                // Every collected record of every requested material is unassigned from every
                // organization left in the set, not only the original pairs; the result is only
                // logged, not added to the returned errors.
                List<CancelAssignResult> res = BaseDataServiceHelper.cancelAssign(entityId, bizInfoIdSet, infoUnAssignOrgIdSet);
                log.info("物料业务信息{}同步取消分配成功:{}", entityId, JSONUtils.toString(res));
            }
        } catch (Exception e) {
            // Any exception ends the loop. Every requested pair is then returned with the error, so
            // none of them counts as unassigned.
            log.error("物料业务信息同步取消分配出现错误：" + e.getMessage());
            // Errors added before the exception stay in the list, so a pair can appear both with
            // its earlier message and with this one.
            for (Long[] unAssignData : unAssignDatas) {
                errorInfoList.add(new Object[]{unAssignData[0], unAssignData[1], ResManager.loadKDString("物料业务信息同步取消分配出现错误：{0}", "MaterialStandardSavePlugin_2", "bd-master-opplugin", new Object[]{e.getMessage()})});
            }
        }

        return errorInfoList;
    }
}
