/*
 * Stand-in for the host platform's API (kd.bos): the log of an import, one entry per message with the
 * row index it belongs to; fail() marks the last entry as the row's failure.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {

    private final List<Map<String, Object>> entries = new ArrayList<>();

    public ImportLogger log(Integer index, String message) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("index", index);
        entry.put("message", message);
        entry.put("fail", false);
        entries.add(entry);
        return this;
    }

    public ImportLogger fail() {
        entries.get(entries.size() - 1).put("fail", true);
        return this;
    }

    public List<Map<String, Object>> getEntries() {
        return entries;
    }
}
