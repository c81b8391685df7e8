/*
 * Stand-in for the host platform's parameter service. Parameters are bos_appparam records in the
 * stand-in's store: appid, an optional org, and one property per parameter. An app's parameters are
 * those of its records without an org; an org's are those of its records with that org.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(String appId) {
        return loadAppParameterFromCache(appId, 0L);
    }

    public static Map<String, Object> loadAppParameterFromCache(String appId, long orgId) {
        Map<String, Object> parameters = new HashMap<>();
        for (DynamicObject record : Store.find("bos_appparam", new QFilter("appid", "=", appId).toArray())) {
            if (record.getLong("org") == orgId) {
                record.getValues().forEach(parameters::put);
            }
        }
        parameters.remove("id");
        parameters.remove("appid");
        parameters.remove("org");
        return parameters;
    }
}
