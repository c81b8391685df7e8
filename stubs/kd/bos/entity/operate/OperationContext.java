/*
 * Stand-in for the host platform's API (kd.bos): the context of one operation run, with a parameter
 * map that plug-ins pass between their hooks.
 */
package kd.bos.entity.operate;

import java.util.Map;

public class OperationContext {

    private Map<String, Object> parameter;

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
