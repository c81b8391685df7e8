/*
 * Stand-in for the host platform's API (kd.bos): the base of batch-import plug-ins. The host calls
 * beforeImportBill with all rows, then beforeSave with the rows left; a hook removes a row from the list
 * to refuse it.
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;

public class BatchImportPlugin {

    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    protected void beforeImportBill(List<ImportBillData> rowdatas, ImportLogger logger) {
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** Runs the hooks in the host's order and returns the rows left. */
    public List<ImportBillData> run(List<ImportBillData> rows, ImportLogger logger) {
        beforeImportBill(rows, logger);
        beforeSave(rows, logger);
        return rows;
    }
}
