/*
 * Stand-in for the host platform's permission service (a sign-in and rights system is not rebuilt):
 * it answers from perm_grant records in the stand-in's store (user, app, entity, permitem); none means no.
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId)
            .and("entity", "=", entity).and("permitem", "=", permItemId);
        return QueryServiceHelper.exists("perm_grant", filter.toArray());
    }
}
