package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.KDBizException;

public class MasterDataUtil {

    public static OperateErrorInfo buildErrMessage(DynamicObject data, KDBizException exception, String title) {
        throw new UnsupportedOperationException("not written yet");
    }
}
