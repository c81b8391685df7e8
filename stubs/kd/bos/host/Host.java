/*
 * Stand-in for the host platform's own part: which plug-ins and validators run on which entity and
 * operation, and which import and base-data control plug-ins an entity has, read from the project's
 * resource bindings.json ({entity: {operation: [class, ...], importPlugin: class, ctrlPlugin: class}}).
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;

public final class Host {

    private static JSONObject bindings;

    private Host() {
    }

    private static synchronized JSONObject bindings(String entity) {
        if (bindings == null) {
            try (InputStream in = Host.class.getResourceAsStream("/bindings.json")) {
                bindings = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JSONObject entityBindings = bindings.getJSONObject(entity);
        return entityBindings == null ? new JSONObject() : entityBindings;
    }

    /** New instances of the plug-ins and validators bound to the entity's operation, in bound order. */
    public static List<Object> bound(String entity, String operation) {
        List<Object> instances = new ArrayList<>();
        JSONArray classes = bindings(entity).getJSONArray(operation);
        if (classes != null) {
            for (Object name : classes) {
                instances.add(newInstance((String) name));
            }
        }
        return instances;
    }

    public static IBaseDataCtrlPlugin ctrlPlugin(String entity) {
        return (IBaseDataCtrlPlugin) newInstance(bindings(entity).getString("ctrlPlugin"));
    }

    /** Runs the entity's import plug-in on the rows; gives back the rows left and the log. */
    public static JSONObject importRows(String entity, Map<String, Object> option, List<JSONObject> rows) {
        BatchImportPlugin plugin = (BatchImportPlugin) newInstance(bindings(entity).getString("importPlugin"));
        plugin.setContext(new ImportContext(option));
        List<ImportBillData> billDatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            billDatas.add(new ImportBillData(i + 1, rows.get(i)));
        }
        ImportLogger logger = new ImportLogger();
        List<JSONObject> left = new ArrayList<>();
        plugin.run(billDatas, logger).forEach(row -> left.add(row.getData()));
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("rows", left);
        result.put("log", logger.getEntries());
        return result;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
