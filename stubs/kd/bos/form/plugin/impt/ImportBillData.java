/*
 * Stand-in for the host platform's API (kd.bos): one imported row, as JSON, with its index in the file.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final int startIndex;
    private final JSONObject data;

    public ImportBillData(int startIndex, JSONObject data) {
        this.startIndex = startIndex;
        this.data = data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
