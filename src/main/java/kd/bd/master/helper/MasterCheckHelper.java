package kd.bd.master.helper;

import java.util.List;

import kd.bd.master.service.IMasterCheckService;
import kd.bd.master.vo.ErrorVo;
import kd.bos.entity.ExtendedDataEntity;

public class MasterCheckHelper {

    private final IMasterCheckService checkService;

    public MasterCheckHelper(IMasterCheckService checkService) {
        this.checkService = checkService;
    }

    public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities, String operateKey) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities, String operateKey) {
        throw new UnsupportedOperationException("not written yet");
    }
}
