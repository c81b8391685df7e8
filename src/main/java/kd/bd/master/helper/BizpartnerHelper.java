/*
 * Keeps business-partner records in step with customers or suppliers. Two switches read from app
 * parameters decide whether this runs and on which operation. saveBizPartner copies a fixed field
 * list onto new or existing partners. All partners are collected first and saved in one call at
 * the end, so a missing partner aborts the whole batch before any partner is saved.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 商务伙伴帮助类：客商保存、审核时维护商务伙伴
 */
public class BizpartnerHelper {

    /**
     * 由客户、供应商带到商务伙伴的字段
     */
    private static final String[] PARTNER_FIELDS = {"number", "name", "type", "idno", "simplename", "country",
        "bizpartner_address", "linkman", "bizpartner_phone", "bizpartner_fax", "societycreditcode", "tx_register_no",
        "artificialperson", "internal_company", "picturefield", "regcapital", "establishdate", "businessterm",
        "businessscope", "postal_code", "admindivision", "url", "iban", "duns", "curegcapital",
        "chkisinternalcompany", "lowername"};

    /**
     * 是否自动维护商务伙伴（应用参数 enablepartner）
     */
    public static boolean isEnablepartner() {
        return MasterDataHelper.isParameterOn(MasterDataHelper.loadAppParameterFromCache("15").get("enablepartner"));
    }

    /**
     * 该实体是否在此操作时关联维护商务伙伴（应用参数 relatepartner_实体 的值为操作编码）
     */
    public static boolean isEnableRelatePartner(String entity, String operateKey) {
        // The parameter holds a single operation key. The check is true only when that key equals
        // operateKey exactly, and false when the parameter is unset.
        Object value = MasterDataHelper.loadAppParameterFromCache("15").get("relatepartner_" + entity);
        return value != null && value.toString().equals(operateKey);
    }

    /**
     * 无商务伙伴的客商新建商务伙伴并关联，已有商务伙伴的客商更新其商务伙伴，失败时抛出异常
     */
    public static void saveBizPartner(List<DynamicObject> newBizPartners, List<DynamicObject> oldBizPartners) {
        List<DynamicObject> partners = new ArrayList<>(newBizPartners.size() + oldBizPartners.size());
        for (DynamicObject data : newBizPartners) {
            DynamicObject partner = BusinessDataServiceHelper.newDynamicObject("bd_bizpartner");
            setPartnerFields(data, partner);
            // Only the partner is saved here. The reference placed on the customer or supplier
            // stays in memory until the caller saves that object.
            data.set("bizpartner", partner);
            partners.add(partner);
        }
        for (DynamicObject data : oldBizPartners) {
            // Loads the partner by the key in the existing bizpartner reference, so the stored
            // record is updated instead of a new one being made.
            DynamicObject partner = BusinessDataServiceHelper.loadSingle(data.getDynamicObject("bizpartner").getPkValue(), "bd_bizpartner");
            if (partner == null) {
                throw new KDBizException(ResManager.loadKDString("%s的商务伙伴不存在。", "BizpartnerHelper_0",
                    "bd-master-opplugin", data.getString("number")));
            }
            setPartnerFields(data, partner);
            partners.add(partner);
        }
        if (!partners.isEmpty()) {
            SaveServiceHelper.save(partners.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Copies each field under the same name, so both entities need every property in
     * PARTNER_FIELDS. Target values are overwritten even when the source value is null.
     */
    private static void setPartnerFields(DynamicObject data, DynamicObject partner) {
        for (String field : PARTNER_FIELDS) {
            partner.set(field, data.get(field));
        }
    }
}
