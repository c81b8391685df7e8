package kd.bd.master.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;

public class GroupStandardHelper {

    public void getGroupOrg(Map<String, Object> map, DynamicObject[] dataEntities, String groupEntity) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setGroupData(Map<String, Object> map, DynamicObject data, String key, String operateKey) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Map<String, Map<Object, DynamicObject>> queryGrpDetailByMasterId(AfterOperationArgs e, Map<String, Object> map) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setGroupDetail(String entity, Map<String, Object> map, List<DynamicObject> successObjs,
        List<DynamicObject> entityGroupDetails, Set<Long> deleteIds, DynamicObject data, String operateKey,
        Map<String, Map<Object, DynamicObject>> grpDetailFromDB) {
        throw new UnsupportedOperationException("not written yet");
    }
}
