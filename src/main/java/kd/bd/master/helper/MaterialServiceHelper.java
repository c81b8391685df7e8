package kd.bd.master.helper;

import java.util.List;
import java.util.Set;

import kd.bd.master.vo.ErrorEntity;
import kd.bd.master.vo.MaterialReturnVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class MaterialServiceHelper {

    public Set<Long> getFixedonversionList(DynamicObject material) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean getPrecisionProperty() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<String> checkUnitconvertPrecision(ExtendedDataEntity dataEntity) {
        throw new UnsupportedOperationException("not written yet");
    }

    public MaterialReturnVo dataModifyVerification(Set<Object> materialIds, ExtendedDataEntity[] dataEntities) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<ErrorEntity> checkReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<ErrorEntity> checkConfiguredcodeReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> checkRefEntityIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<ErrorEntity> checkSuiteReferences(Set<Object> suitChangeMaterialIds, Set<Object> materialTypeIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<ErrorEntity> checkIsuseauxptyReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntities, String entityNumber, List<String> ignoreRefEntityIds) {
        throw new UnsupportedOperationException("not written yet");
    }
}
