/*
 * Turns a business exception for one record into an operation error entry, keyed by that record's
 * primary key.
 */
package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.KDBizException;

public class MasterDataUtil {

    /**
     * 数据的错误信息：标题加异常信息
     */
    public static OperateErrorInfo buildErrMessage(DynamicObject data, KDBizException exception, String title) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setPkValue(data.getPkValue());
        // The title and the exception message are joined with no separator, so any colon or space
        // must already end the title.
        errorInfo.setMessage(title + exception.getMessage());
        return errorInfo;
    }
}
