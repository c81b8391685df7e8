package kd.bd.master.vo;

import java.util.Set;

public class MaterialReturnVo {

    public Set<Object> getMaterialIds() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Set<Object> getConfiguredcodeMaterialIds() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Set<Object> getSuitChangeMaterialIds() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Set<Object> getMaterialTypeIds() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Set<Object> getIsuseauxptyChangeMaterialIds() {
        throw new UnsupportedOperationException("not written yet");
    }
}
