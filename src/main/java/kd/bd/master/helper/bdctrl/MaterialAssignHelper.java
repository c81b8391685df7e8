package kd.bd.master.helper.bdctrl;

public class MaterialAssignHelper {

    public String getEntityName(String entity) {
        throw new UnsupportedOperationException("not written yet");
    }
}
