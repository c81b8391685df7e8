/*
 * Drives material import and two org control calls through Runner on a seeded store of two
 * materials and three orgs. Imports return a per-row log and the rows left to import.
 * orgPermChangeCheck returns refusals keyed by material id. unAssignCheckWitchDetail takes
 * [material, org] pairs, returns one row per refused pair and removes the bd_assign rows it
 * cancels, which the request prints back.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

class MaterialImportAndCtrlTest {

    /**
     * M1 has purchasing on and purchase info 11 created by org 91; M2 has purchasing off although
     * purchase info 14 exists.
     */
    private static final String MATERIALS = "bd_material:[{id:1,number:'M1',enablepur:true,createorg:{id:91}},"
        + "{id:2,number:'M2',enablepur:false}],bos_org:[{id:91,number:'O1',name:'总部'},{id:92,number:'O2',name:'分部'},"
        + "{id:93,number:'O3',name:'门店'}],bd_materialpurchaseinfo:[{id:11,masterid:{id:1},createorg:{id:91}},{id:14,masterid:{id:2}}]";

    private static JSONObject run(String json) throws Exception {
        return Runner.run(JSON.parseObject(json));
    }

    private static JSONObject imports(String type, String rows) throws Exception {
        // Only the result object is returned; tests read its log and rows arrays.
        return run("{store:{" + MATERIALS + "},import:{entity:'bd_material',option:{importtype:'" + type
            + "'},rows:" + rows + "}}").getJSONObject("result");
    }

    /** 取消分配：用户7有所给实体的权限 */
    private static JSONObject unassign(String store, String... grants) throws Exception {
        // Each listed entity gets one grant for user 7 with the same permission item; unlisted
        // entities get none.
        String perm = Arrays.stream(grants).map(e -> "{user:7,app:'basedata',entity:'" + e
            + "',permitem:'80513209000000ac'}").collect(Collectors.joining(","));
        // The call always unassigns material 1 from org 92 and then org 93, so result rows refer
        // to these two pairs.
        return run("{user:7,store:{" + MATERIALS + ",perm_grant:[" + perm + "]," + store
            + "},ctrl:{entity:'bd_material',call:'unAssignCheckWitchDetail',data:[[1,92],[1,93]]},print:['bd_assign']}");
    }

    @Test
    void importRefusesTurningOffGeneratedInfo() throws Exception {
        // M1 turns purchasing off while purchase info 11 exists; M2 was already off, so its false
        // value changes nothing.
        JSONObject result = imports("override", "[{number:'M1',enablepur:false,entryentity:[{id:5,x:1}]},"
            + "{number:'M2',enablepur:false,entryentity:[{id:6,x:2}]}]");
        JSONArray log = result.getJSONArray("log");
        assertEquals(1, log.size());
        // The log index of the first row, M1, is 1.
        assertEquals(1, log.getJSONObject(0).getIntValue("index"));
        assertTrue(log.getJSONObject(0).getBooleanValue("fail"));
        assertEquals("物料已生成物料采购信息，不允许关闭“可采购”。\n", log.getJSONObject(0).getString("message"));
        JSONArray rows = result.getJSONArray("rows");
        assertEquals(1, rows.size());
        assertEquals("M2", rows.getJSONObject(0).getString("number"));
        // The kept row's entry id 6 is removed before import.
        assertFalse(rows.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).containsKey("id"));
    }

    @Test
    void importNewTypeAndTurningOnPass() throws Exception {
        // Import type 'new' keeps both rows even though M1 turns purchasing off.
        assertEquals(2, imports("new", "[{number:'M1',enablepur:false},{number:'M2'}]").getJSONArray("rows").size());
        // Turning purchasing on is not refused: both rows stay and the log is empty.
        JSONObject result = imports("override", "[{number:'M1',enablepur:true},{number:'M2',enablepur:true}]");
        assertEquals(2, result.getJSONArray("rows").size());
        assertTrue(result.getJSONArray("log").isEmpty());
    }

    @Test
    void orgPermChangeCheckGivesRefusedSaves() throws Exception {
        // Profit center 5 was created by org 91; material 1 is moved to org 92 with that profit
        // center, while material 2 has none.
        JSONObject out = run("{store:{bos_org:[{id:91,number:'O1'},{id:92,number:'O2'}],"
            + "bd_profitcenter:[{id:5,number:'P1',enable:'1',status:'C',createorg:{id:91}}],"
            + "bd_material:[{id:1,number:'M1',createorg:{id:91},profitcenter:{id:5}},{id:2,number:'M2',createorg:{id:91}}]},"
            + "ctrl:{entity:'bd_material',call:'orgPermChangeCheck',ids:[1,2],org:92},print:['bd_material']}");
        // The result maps a refused material id to its message, so only id 1 appears.
        assertEquals("[1=物料组织“O2”无权使用利润中心“P1”。]", out.getJSONObject("result").entrySet().toString());
        // Material 2 passes and now has create org 92.
        assertEquals(92L, out.getJSONArray("bd_material").getJSONObject(1).getLongValue("createorg"));
    }

    @Test
    void unassignCancelsOwnOrgInfoAndRefusesUnassignedOrgInfo() throws Exception {
        // Org 92 has created sales info 12 for material 1; purchase info 11 is assigned to orgs 92
        // and 93, and sales info 12 to org 93.
        JSONObject out = unassign("bd_materialsalinfo:[{id:12,masterid:{id:1},createorg:{id:92}}],"
            + "bd_assign:[{entity:'bd_materialpurchaseinfo',dataid:11,org:92},{entity:'bd_materialpurchaseinfo',dataid:11,org:93},"
            + "{entity:'bd_materialsalinfo',dataid:12,org:93}]", "bd_materialpurchaseinfo", "bd_materialsalinfo",
            "bd_materialinventoryinfo", "bd_materialmftinfo", "bd_inspect_cfg");
        JSONArray rows = out.getJSONArray("result");
        assertEquals(1, rows.size());
        // Pair (1,92) is refused because org 92 created sales info, and pair (1,93) passes.
        assertEquals("[1,92,\"“分部”已创建“M1”的物料销售信息，请先删除物料销售信息。\"]", rows.getString(0));
        JSONArray assigns = out.getJSONArray("bd_assign");
        assertEquals(1, assigns.size());
        // Both purchase assignments are cancelled; only the sales assignment to org 93 remains.
        assertEquals(12L, assigns.getJSONObject(0).getLongValue("dataid"));
    }

    @Test
    void unassignWithoutPermissionMarksEveryPair() throws Exception {
        // No grant for sales info is given.
        JSONObject out = unassign("bd_materialinventoryinfo:[{id:13,masterid:{id:1},createorg:{id:91}}],"
            + "bd_assign:[{entity:'bd_materialpurchaseinfo',dataid:11,org:92},{entity:'bd_materialinventoryinfo',dataid:13,org:92}]",
            "bd_materialpurchaseinfo", "bd_materialinventoryinfo");
        JSONArray rows = out.getJSONArray("result");
        assertEquals(2, rows.size());
        // Pair (1,93) is reported for the missing sales info permission.
        assertEquals("[1,93,\"没有bd_materialsalinfo取消分配权限，不允许取消分配。\"]", rows.getString(1));
        JSONArray assigns = out.getJSONArray("bd_assign");
        assertEquals(1, assigns.size());
        // The purchase assignment of 11 to org 92 is cancelled; the assignment of inventory info
        // 13 remains.
        assertEquals(13L, assigns.getJSONObject(0).getLongValue("dataid"));
    }

    @Test
    void unassignFailureMarksEveryPair() throws Exception {
        // Sales info 12 has no create org, and no bd_assign rows are stored.
        JSONArray rows = unassign("bd_materialsalinfo:[{id:12,masterid:{id:1}}]", "bd_materialpurchaseinfo", "bd_materialsalinfo")
            .getJSONArray("result");
        assertEquals(2, rows.size());
        assertEquals(93L, rows.getJSONArray(1).getLongValue(1));
        // The pair for org 93 gets a message that starts with the sync error text.
        assertTrue(rows.getJSONArray(1).getString(2).startsWith("物料业务信息同步取消分配出现错误："));
    }
}
