/*
 * Checks customers or suppliers for a missing creating org or id number, and for duplicates among
 * other stored records of the entity named by the IMasterCheckService. Each check returns ErrorVo
 * entries instead of throwing. The submit operation picks the submit-specific variant of each
 * duplicate error. Every duplicate query goes through existsOther, which excludes the record
 * itself and any record sharing its masterid.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bd.master.enums.UniquenessErrorEnum;
import kd.bd.master.service.IMasterCheckService;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户、供应商唯一性校验：与本实体已保存的其他数据（id、masterid 均不同）比对
 */
public class MasterCheckHelper {

    private static final String SUBMIT = "submit";

    /**
     * Supplies the entity name that every duplicate query runs against.
     */
    private final IMasterCheckService checkService;

    public MasterCheckHelper(IMasterCheckService checkService) {
        this.checkService = checkService;
    }

    /**
     * 个人类型：创建组织、身份证号必录，名称与身份证号不能与其他数据相同
     */
    public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities, String operateKey) {
        List<ErrorVo> errors = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // Unlike checkOtherData, a missing org does not skip the remaining checks, so one
            // record can yield two errors.
            if (data.getDynamicObject("createorg") == null) {
                errors.add(new ErrorVo(dataEntity, UniquenessErrorEnum.ORGNOEXIST));
            }
            String idno = data.getString("idno");
            // A blank id number is reported as missing and skips the duplicate query.
            if (StringUtils.isBlank(idno)) {
                errors.add(new ErrorVo(dataEntity, UniquenessErrorEnum.IDCARDNOEXIST));
            } else if (existsOther(data, new QFilter("name", "=", data.getString("name")).and("idno", "=", idno))) {
                errors.add(new ErrorVo(dataEntity, SUBMIT.equals(operateKey)
                        ? UniquenessErrorEnum.NAMEANDIDCARDEXITSUMBIT : UniquenessErrorEnum.NAMEANDIDCARDEXIT));
            }
        }
        return errors;
    }

    /**
     * 非个人类型：创建组织必录，同一创建组织下编码、名称不能与其他数据相同
     */
    public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities, String operateKey) {
        List<ErrorVo> errors = new ArrayList<>();
        boolean submit = SUBMIT.equals(operateKey);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObject createOrg = data.getDynamicObject("createorg");
            if (createOrg == null) {
                errors.add(new ErrorVo(dataEntity, UniquenessErrorEnum.ORGNOEXIST));
                // Without an org the per-org duplicate queries cannot be built, so the record gets
                // only this one error.
                continue;
            }
            if (sameInOrg(data, createOrg, "number")) {
                errors.add(new ErrorVo(dataEntity, submit ? UniquenessErrorEnum.ORGNUMBEREXITSUMBIT : UniquenessErrorEnum.ORGNUMBEREXIT));
            }
            if (sameInOrg(data, createOrg, "name")) {
                errors.add(new ErrorVo(dataEntity, submit ? UniquenessErrorEnum.ORGNAMEEXITSUMBIT : UniquenessErrorEnum.ORGNAMEEXIT));
            }
        }
        return errors;
    }

    private boolean sameInOrg(DynamicObject data, DynamicObject createOrg, String field) {
        String value = data.getString(field);
        // Blank values are never treated as duplicates, and matches count only within the same
        // creating org.
        return StringUtils.isNotBlank(value)
                && existsOther(data, new QFilter(field, "=", value).and("createorg", "=", createOrg.getPkValue()));
    }

    /**
     * 是否存在满足条件的其他已保存数据（排除自身及同一主数据）
     */
    private boolean existsOther(DynamicObject data, QFilter filter) {
        // Excluding an equal masterid as well keeps other records of the same master data from
        // counting as duplicates.
        filter.and("id", "!=", data.getLong("id")).and("masterid", "!=", data.getLong("masterid"));
        return QueryServiceHelper.exists(checkService.getEntityName(), filter.toArray());
    }
}
