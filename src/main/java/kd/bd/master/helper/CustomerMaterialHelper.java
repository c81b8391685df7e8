package kd.bd.master.helper;

import java.util.List;
import java.util.Set;

import kd.bd.master.service.BdEntryRowRefValidator;
import kd.bd.master.vo.CustomerMaterialParam;

import org.apache.commons.lang3.tuple.Triple;

public class CustomerMaterialHelper {

    public static void updateCustomerMaterialInfo(Set<Long> billIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List<Triple<Long, Long, String>> getMatchedMaterials(CustomerMaterialParam param) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static BdEntryRowRefValidator getBdEntryRowRefValidator() {
        throw new UnsupportedOperationException("not written yet");
    }
}
