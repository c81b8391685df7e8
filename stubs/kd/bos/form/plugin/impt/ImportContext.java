/*
 * Stand-in for the host platform's API (kd.bos): the context of one import, with its options
 * (importtype "new" or "override" and the like).
 */
package kd.bos.form.plugin.impt;

import java.util.Map;

public class ImportContext {

    private final Map<String, Object> option;

    public ImportContext(Map<String, Object> option) {
        this.option = option;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
