/*
 * Stand-in for the host platform's API (kd.bos): calls to other apps' services. The stand-in serves
 * ProfitCenterService.getProfitCenterIdsByOrg from the stored bd_profitcenter records: for each org,
 * the ids of the profit centers it created (orgs with none are left out).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!"ProfitCenterService".equals(serviceName) || !"getProfitCenterIdsByOrg".equals(methodName)) {
            throw new KDBizException("服务" + serviceName + "." + methodName + "不可用。");
        }
        Collection<?> orgIds = (Collection<?>) params[0];
        Map<Long, List<Long>> result = new HashMap<>();
        for (DynamicObject profitCenter : Store.find("bd_profitcenter", null)) {
            long orgId = profitCenter.getLong("createorg");
            if (orgIds.contains(orgId)) {
                result.computeIfAbsent(orgId, k -> new ArrayList<>()).add(profitCenter.getLong("id"));
            }
        }
        return result;
    }
}
