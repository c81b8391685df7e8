package kd.bd.master.helper;

public class GenerateMaterialBizInfoHelper {

    public static boolean isExtistEntity(String entity) {
        throw new UnsupportedOperationException("not written yet");
    }
}
