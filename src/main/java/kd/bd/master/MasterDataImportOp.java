package kd.bd.master;

import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * 主数据引入插件基类
 */
public class MasterDataImportOp extends BatchImportPlugin {
}
