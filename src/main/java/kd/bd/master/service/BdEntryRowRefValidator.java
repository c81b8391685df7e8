package kd.bd.master.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BdEntryRowRefValidator {

    public Map<Long, Long> loadEntryIdMasterIdMap(Set<Long> entryIds) {
        throw new UnsupportedOperationException("not written yet");
    }

    public LinkedHashMap<Integer, String> checkRef(DynamicObjectCollection rows, int[] rowIndexes, Map<Long, Long> entryIdMasterIdMap) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getMsgForDel(int seq, String entityName) {
        throw new UnsupportedOperationException("not written yet");
    }
}
