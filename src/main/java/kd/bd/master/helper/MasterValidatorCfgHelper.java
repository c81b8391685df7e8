package kd.bd.master.helper;

public class MasterValidatorCfgHelper {

    public static boolean getValidatorResult(String entityKey, String key, String operateKey) {
        throw new UnsupportedOperationException("not written yet");
    }
}
