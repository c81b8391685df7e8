/*
 * The start: does the host's part for one run file (JSON). It fills the stand-in's store ("store":
 * {entity: [records]}) and SQL tables ("sql": [statements]), sets the current user ("user"), runs the one
 * "operate" {entity, operation, option, data | ids}, "import" {entity, option, rows} or "ctrl" {entity,
 * call, ids and org | data} it names, and prints as JSON the result and what "print" asks for (entity
 * names and SQL queries).
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), Feature.OrderedField);
        System.out.println(JSON.toJSONString(run(file), SerializerFeature.PrettyFormat));
    }

    /** Runs one run file on an empty store and empty tables; gives back what main prints, as plain JSON. */
    public static JSONObject run(JSONObject file) throws SQLException {
        Store.reset();
        DB.reset();
        RequestContext.get().setCurrUserId(file.getLongValue("user"));
        JSONObject store = file.getJSONObject("store");
        if (store != null) {
            store.keySet().forEach(entity -> Store.save(records(entity, store.getJSONArray(entity))));
        }
        JSONArray sql = file.getJSONArray("sql");
        if (sql != null) {
            sql.forEach(statement -> DB.execute(DBRoute.basedata, (String) statement, new Object[0]));
        }
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        if (file.containsKey("operate")) {
            out.put("result", operate(file.getJSONObject("operate")));
        } else if (file.containsKey("import")) {
            JSONObject imports = file.getJSONObject("import");
            List<JSONObject> rows = new ArrayList<>();
            imports.getJSONArray("rows").forEach(row -> rows.add((JSONObject) row));
            JSONObject option = imports.getJSONObject("option");
            out.put("result", Host.importRows(imports.getString("entity"), option == null ? new JSONObject() : option, rows));
        } else if (file.containsKey("ctrl")) {
            out.put("result", ctrl(file.getJSONObject("ctrl")));
        }
        JSONArray print = file.getJSONArray("print");
        if (print != null) {
            for (Object item : print) {
                out.put((String) item, print((String) item));
            }
        }
        return JSON.parseObject(JSON.toJSONString(out), Feature.OrderedField);
    }

    private static JSONObject operate(JSONObject operate) {
        String entity = operate.getString("entity");
        OperateOption option = OperateOption.create();
        JSONObject variables = operate.getJSONObject("option");
        if (variables != null) {
            variables.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        }
        OperationResult result = operate.containsKey("data")
            ? OperationServiceHelper.executeOperate(operate.getString("operation"), entity, records(entity, operate.getJSONArray("data")), option)
            : OperationServiceHelper.executeOperate(operate.getString("operation"), entity, operate.getJSONArray("ids").toJavaList(Long.class).toArray(), option);
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("success", result.isSuccess());
        out.put("successPkIds", result.getSuccessPkIds());
        List<Map<String, Object>> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("pk", info.getPkValue());
            message.put("message", info.getMessage());
            messages.add(message);
        }
        out.put("messages", messages);
        return out;
    }

    private static Object ctrl(JSONObject ctrl) {
        IBaseDataCtrlPlugin plugin = Host.ctrlPlugin(ctrl.getString("entity"));
        if ("orgPermChangeCheck".equals(ctrl.getString("call"))) {
            return plugin.orgPermChangeCheck(ctrl.getJSONArray("ids").toJavaList(Long.class), reference("org", ctrl.get("org")));
        }
        List<Long[]> pairs = new ArrayList<>();
        ctrl.getJSONArray("data").forEach(pair -> pairs.add(((JSONArray) pair).toJavaList(Long.class).toArray(new Long[0])));
        return plugin.unAssignCheckWitchDetail(pairs);
    }

    private static Object print(String item) {
        List<Object> printed = new ArrayList<>();
        if (item.trim().toLowerCase().startsWith("select")) {
            for (Row row : DB.queryDataSet("print", DBRoute.basedata, item, new Object[0])) {
                printed.add(row.getValues());
            }
        } else {
            Store.find(item, null).forEach(record -> printed.add(json(record)));
        }
        return printed;
    }

    /** A record as JSON: a reference as its pk, entry rows as arrays. */
    public static Map<String, Object> json(DynamicObject record) {
        Map<String, Object> json = new LinkedHashMap<>();
        record.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(json(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            }
            json.put(name, value);
        });
        return json;
    }

    /**
     * The records of an entity built from JSON: a nested object is a reference (the stored record when the
     * store holds its id), an array of objects an entry, a whole number a Long. A record whose id the store
     * holds counts as loaded from it; a record or row without an id has id 0, as a new one has.
     */
    public static DynamicObject[] records(String entity, JSONArray array) {
        DynamicObject[] records = new DynamicObject[array.size()];
        for (int i = 0; i < records.length; i++) {
            JSONObject json = array.getJSONObject(i);
            records[i] = fill(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), json);
            records[i].getDataEntityState().setFromDatabase(json.containsKey("id") && Store.entityOf(json.get("id")) != null);
        }
        return records;
    }

    private static DynamicObject fill(DynamicObject record, JSONObject json) {
        record.set("id", 0L);
        json.forEach((name, value) -> record.set(name, value(name, value)));
        return record;
    }

    private static Object value(String name, Object value) {
        if (value instanceof JSONObject) {
            return reference(name, value);
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            for (Object row : (JSONArray) value) {
                DynamicObject entryRow = fill(new DynamicObject(rows.getDynamicObjectType()), (JSONObject) row);
                if (!entryRow.containsProperty("seq")) {
                    entryRow.set("seq", rows.size() + 1);
                }
                rows.add(entryRow);
            }
            return rows;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static DynamicObject reference(String name, Object value) {
        Object pk = value instanceof JSONObject ? ((JSONObject) value).get("id") : value;
        DynamicObject stored = pk == null ? null : Store.load(pk);
        if (stored != null) {
            return stored;
        }
        if (!(value instanceof JSONObject)) {
            return null;
        }
        DynamicObject reference = new DynamicObject(new DynamicObjectType(name));
        ((JSONObject) value).forEach((k, v) -> reference.set(k, value(k, v)));
        return reference;
    }
}
