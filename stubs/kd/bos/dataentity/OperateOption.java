/*
 * Stand-in for the host platform's API (kd.bos): the named variables an operation is run with.
 */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }
}
