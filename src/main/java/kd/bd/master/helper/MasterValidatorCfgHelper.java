/*
 * Decides whether a configurable validation runs, reading its switch from app parameters and
 * treating a missing value as on.
 */
package kd.bd.master.helper;

/**
 * 主数据可配置校验项
 */
public class MasterValidatorCfgHelper {

    /**
     * 校验项是否开启：取应用参数中以 key 为名的值，未设置时视为开启
     */
    public static boolean getValidatorResult(String entityKey, String key, String operateKey) {
        Object value = MasterDataHelper.loadAppParameterFromCache("15").get(key);
        return value == null || MasterDataHelper.isParameterOn(value);
    }
}
