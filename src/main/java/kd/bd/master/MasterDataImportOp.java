package kd.bd.master;

import kd.bos.form.plugin.impt.BatchImportPlugin;

public class MasterDataImportOp extends BatchImportPlugin {
}
