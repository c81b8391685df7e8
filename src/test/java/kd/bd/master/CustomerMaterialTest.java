/*
 * Drives customer material bill operations through Runner and OperationServiceHelper, then checks
 * the bills and their per-row info records in bd_customermaterialinfo. Data stored by one call
 * stays for the rest of the test, so a bill saved by run can then be handled by op or reloaded.
 * The tests cover the priority that save sets from the setting type and the customer or group
 * count, copying the bill number and name into rows on save and submit, creating and removing info
 * records, enabling and disabling single rows, clearing approval, refusing delete for referenced
 * rows, and the save validator's row, default-carry and version checks.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.host.Runner;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Customer material save, submit, disable, unaudit, enable / disable of rows, delete.
 */
class CustomerMaterialTest {

    private static final String CM = "bd_customermaterial";
    /**
     * Materials 20 and 21 share masterid 20, and 22 is its own master. Only 20 has the
     * version-enabled flag, and version 30 belongs to material 21.
     */
    private static final String MATS = "bd_material:[{id:20,number:'M20',masterid:20,isenablematerialversion:true},"
        + "{id:21,number:'M21',masterid:20},{id:22,number:'M22',masterid:22}],bd_materialversion:[{id:30,material:{id:21}}]";

    /**
     * Runs one operation on the customer material entity with the given store and operate fields,
     * printing the bills and their info records.
     */
    private static JSONObject run(String store, String operation, String data) throws Exception {
        return Runner.run(JSON.parseObject("{store:{" + store + "},operate:{entity:'" + CM
            + "',operation:'" + operation + "'," + data + "},print:['" + CM + "','bd_customermaterialinfo']}"));
    }

    /**
     * Builds a new bill with name 名 plus its number, create org 9 and setting type A. rest comes
     * after these keys, so a settingtype or createorg key in rest takes their place, as bills N4
     * and f rely on.
     */
    private static String bill(String number, String rest) {
        return "{number:'" + number + "',name:'名" + number + "',createorg:{id:9},settingtype:'A'," + rest + "}";
    }

    /**
     * Collects the message texts of the operation result, in order.
     */
    private static List<String> messages(JSONObject out) {
        return out.getJSONObject("result").getJSONArray("messages").stream().map(m -> ((JSONObject) m).getString("message")).toList();
    }

    /** Runs an operation on bill 1 as stored, with option variables given as name, value pairs. */
    private static List<String> op(String operation, String... variables) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        // An empty list means the operation passed with no error or validation message.
        return OperationServiceHelper.executeOperate(operation, CM, new Object[] {1L}, option)
            .getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).toList();
    }

    /**
     * Loads a row's info record, which shares the row's id; it is null once the record is gone.
     */
    private static DynamicObject info(long rowId) {
        return BusinessDataServiceHelper.loadSingle(rowId, "bd_customermaterialinfo");
    }

    @Test
    void saveSetsPriorRowNamesAndInfoRecords() throws Exception {
        String one = "[{fbasedataid:{id:5}}]";
        String two = "[{fbasedataid:{id:5}},{fbasedataid:{id:6}}]";
        // Under setting type A, N1 lists no customers, N2 one and N3 two; N4 to N6 repeat this
        // with customer groups under type B.
        JSONObject out = run(MATS, "save", "data:[{id:1,number:'N1',name:'名1',createorg:{id:9},settingtype:'A',"
            + "entryentity:[{id:101,material:{id:20},cusmatname:'甲',isenable:true},{id:102}]},"
            + bill("N2", "customer:" + one + ",entryentity:[{}]") + "," + bill("N3", "customer:" + two + ",entryentity:[{}]") + ","
            + bill("N4", "settingtype:'B',entryentity:[{}]") + "," + bill("N5", "settingtype:'B',customergroup:" + one + ",entryentity:[{}]")
            + "," + bill("N6", "settingtype:'B',customergroup:" + two + ",entryentity:[{}]") + "]");
        assertEquals(List.of(), messages(out));
        JSONArray bills = out.getJSONArray(CM);
        // Priority follows the setting type and how many customers or groups are listed: type A
        // gives 30, 10 and 15 for none, one and several, and type B gives 40, 10 and 15.
        assertEquals(List.of(30L, 10L, 15L, 40L, 10L, 15L), bills.stream().map(b -> ((JSONObject) b).getLong("prior")).toList());
        // Each row gets its bill's number and name as its group number and group name.
        for (Object b : bills) {
            JSONObject row = ((JSONObject) b).getJSONArray("entryentity").getJSONObject(0);
            assertEquals(((JSONObject) b).getString("number"), row.getString("cusmatgroupnumber"));
            assertEquals(((JSONObject) b).getString("name"), row.getString("cusmatgroupname"));
        }
        // One info record per row: N1 has two rows and the other five bills have one each, making
        // 7.
        assertEquals(7, out.getJSONArray("bd_customermaterialinfo").size());
        DynamicObject info = info(101L);
        // The record copies the bill's number, name and prior together with the row's material,
        // name and enable flag.
        assertEquals(List.of("N1", "名1", "20", "甲", "30", "true"), List.of(info.getString("number"), info.getString("name"),
            info.getString("material"), info.getString("cusmatname"), info.getString("prior"), String.valueOf(info.getBoolean("enable"))));
        // a row dropped from the bill takes its info record with it
        OperationServiceHelper.executeOperate("save", CM, Runner.records(CM, JSON.parseArray(
            "[{id:1,number:'N1',createorg:{id:9},settingtype:'A',entryentity:[{id:101}]}]")), OperateOption.create());
        // The resave lists only row 101, so row 102 is the one dropped.
        assertNull(info(102L));
        // The resave gives no name, yet row 101's record still holds N1 as its number.
        assertEquals("N1", info(101L).getString("number"));
    }

    @Test
    void submitGivesRowsTheBillNumberAndName() throws Exception {
        // Submit with an empty store still overwrites the stale group number on the row.
        JSONObject out = run("", "submit", "data:[" + bill("N", "entryentity:[{cusmatgroupnumber:'old'}]") + "]");
        JSONObject row = out.getJSONArray(CM).getJSONObject(0).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(List.of("N", "名N"), List.of(row.getString("cusmatgroupnumber"), row.getString("cusmatgroupname")));
    }

    @Test
    void disableClearsEnableAndMatchOfEveryRow() throws Exception {
        // Stored bill 1 has one row that is enabled and matched, and one that is enabled but not
        // matched.
        JSONObject out = run(CM + ":[{id:1,entryentity:[{isenable:true,ismatch:true},{isenable:true,ismatch:false}]}]", "disable", "ids:[1]");
        for (Object row : out.getJSONArray(CM).getJSONObject(0).getJSONArray("entryentity")) {
            assertFalse(((JSONObject) row).getBooleanValue("isenable"));
            assertFalse(((JSONObject) row).getBooleanValue("ismatch"));
        }
    }

    @Test
    void unauditClearsApproval() throws Exception {
        // The bill starts with an approval date and an approver.
        JSONObject out = run(CM + ":[{id:1,approvedate:'2024-01-02',approverid:{id:7}}]", "unaudit", "ids:[1]");
        assertNull(out.getJSONArray(CM).getJSONObject(0).get("approvedate"));
        assertNull(out.getJSONArray(CM).getJSONObject(0).get("approverid"));
    }

    @Test
    void enableAndDisableOnlyTheChosenRows() throws Exception {
        // Saves bill 1 with two enabled rows so that op can act on it.
        run("", "save", "data:[{id:1,number:'N1',createorg:{id:9},settingtype:'A',"
            + "entryentity:[{id:101,cusmatname:'甲',isenable:true},{id:102,cusmatname:'乙',isenable:true}]}]");
        // The entrypkids option chooses the rows; disabling row 101 returns no message.
        assertEquals(List.of(), op("disableentry", "entrypkids", "101"));
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(1L, CM);
        // Only the chosen row changes, both on the bill and in its info record.
        assertEquals(List.of(false, true), bill.getDynamicObjectCollection("entryentity").stream().map(r -> r.getBoolean("isenable")).toList());
        assertEquals(List.of(false, true), List.of(info(101L).getBoolean("enable"), info(102L).getBoolean("enable")));
        // Disabling the same row a second time returns the already-disabled message.
        assertEquals(List.of("客户物料名称“甲”数据已为禁用状态。"), op("disableentry", "entrypkids", "101"));
        // Enabling a row that is already enabled is refused in the same way.
        assertEquals(List.of("客户物料名称“乙”数据已为可用状态。"), op("enableentry", "entrypkids", "102"));
        // a later save keeps the row disabled
        assertEquals(List.of(), op("save"));
        // Row 101's info record is still disabled after the save.
        assertFalse(info(101L).getBoolean("enable"));
        // A createorg option that differs from the bill's org 9 blocks enabling.
        assertEquals(List.of("当前组织不是基础数据的创建组织，启用失败。"), op("enableentry", "entrypkids", "101", "createorg", "99"));
        // Without that option the same enable passes, and the info record turns enabled.
        assertEquals(List.of(), op("enableentry", "entrypkids", "101"));
        assertEquals(true, info(101L).getBoolean("enable"));
    }

    @Test
    void deleteRefusedForReferencedRow() throws Exception {
        // Sales order 500 has a row that points at customer material row 102; bill 2 has no
        // referenced row.
        run("sm_salorder:[{id:500,billentry:[{id:501,cusmat:{id:102}}]}]", "save",
            "data:[{id:1,number:'N1',createorg:{id:9},settingtype:'A',entryentity:[{id:101},{id:102}]},"
                + "{id:2,number:'N2',createorg:{id:9},settingtype:'A',entryentity:[{id:201}]}]");
        List<String> messages = OperationServiceHelper.executeOperate("delete", CM, new Object[] {1L, 2L}, OperateOption.create())
            .getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).toList();
        // Row 102 is the second row of bill 1, so the message gives the 1-based row number 2 and
        // the display name of the referencing entity.
        assertEquals(List.of("第2行分录已被“销售订单”引用，不能删除。"), messages);
        // Bill 1 is kept whole, while bill 2 in the same delete is removed.
        assertEquals(1L, BusinessDataServiceHelper.loadSingle(1L, CM).getLong("id"));
        assertNull(BusinessDataServiceHelper.loadSingle(2L, CM));
    }

    @Test
    void validatorChecksRowsMatchesAndVersions() throws Exception {
        // Customer 5 is used by stored bill O; no stored bill uses customer 6.
        String cust5 = "customer:[{fbasedataid:{id:5}}]";
        String cust6 = "customer:[{fbasedataid:{id:6}}]";
        // Stored O (type A, customer 5, default row for M20) and P (type B, no groups, default row
        // for M22) are the bills that new rows clash with. Bill O is also sent again, unchanged,
        // as the last item.
        JSONObject out = run(MATS + "," + CM + ":[{id:2,number:'O',createorg:{id:9},settingtype:'A'," + cust5
                + ",entryentity:[{ismatch:true,material:{id:20}}]},"
                + "{id:3,number:'P',createorg:{id:9},settingtype:'B',entryentity:[{ismatch:true,material:{id:22}}]}]", "save",
            "data:[" + bill("a", "entryentity:[]") + ","
                + bill("b", cust6 + ",entryentity:[{ismatch:true,material:{id:20}},{ismatch:true,material:{id:21}}]") + ","
                + bill("c", "customer:[{fbasedataid:{id:6}},{fbasedataid:{id:5}}],entryentity:[{ismatch:true,material:{id:21}}]") + ","
                + bill("d", cust6 + ",entryentity:[{material:{id:20},materialversion:{id:30}}]") + ","
                + bill("e", "entryentity:[{material:{id:22},materialversion:{id:30}}]") + ","
                + bill("f", "createorg:{id:8}," + cust5 + ",entryentity:[{ismatch:true,material:{id:20}}]") + ","
                + bill("g", "entryentity:[{ismatch:true,material:{id:20}}]") + ","
                + bill("h", "settingtype:'B',entryentity:[{ismatch:true,material:{id:22}}]") + ","
                + bill("i", "settingtype:'B',customergroup:[{fbasedataid:{id:7}}],entryentity:[{ismatch:true,material:{id:22}}]") + ","
                + "{id:2,number:'O',createorg:{id:9},settingtype:'A'," + cust5 + ",entryentity:[{ismatch:true,material:{id:20}}]}]");
        // Messages follow bill order. a has no rows. b marks both M20 and M21, which share master
        // 20. c shares customer 5 with O for that master. d's version 30 belongs to M21, not M20.
        // h, like P, has type B with no groups and marks M22.
        assertEquals(List.of("明细信息不能为空。", "当前单据不能勾选同一个物料“M21”为默认携带。", "物料“M21”，已存在有一个客户物料默认勾选。",
            "第“1”行物料编码“M20”与物料版本不匹配。", "物料“M22”，已存在有一个客户物料默认勾选。"), messages(out));
        List<String> saved = out.getJSONArray(CM).stream().map(b -> ((JSONObject) b).getString("number")).toList();
        // e, f, g and i pass: f has create org 8 unlike O, g lists no customer, and i lists group
        // 7. O is saved again without clashing with its own stored row.
        assertEquals(List.of("O", "P", "e", "f", "g", "i"), saved);
        JSONObject row = out.getJSONArray(CM).getJSONObject(2).getJSONArray("entryentity").getJSONObject(0);
        // e is not refused for version 30, which belongs to M21, because M22 lacks the
        // version-enabled flag: the version is cleared, leaving a null reference and id 0.
        assertNull(row.get("materialversion"));
        assertEquals(0L, row.getLongValue("materialversion_id"));
    }
}
