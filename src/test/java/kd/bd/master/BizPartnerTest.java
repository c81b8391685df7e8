/*
 * Checks how customer and supplier operations create, update and link business partner records,
 * driven through Runner with a JSON store. Parameters in bos_appparam for app 15 decide whether
 * partners are used, at which operation they are linked, and whether business info records are
 * marked. The tests cover an audited customer getting a new partner copied from its name and
 * credit code, an audited supplier updating its linked partner, save linking partners only as the
 * relation setting allows, a failing partner save failing the whole audit with a prefixed message,
 * and business info being marked only when sync is on.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

class BizPartnerTest {

    /**
     * Parses the JSON text and runs it through Runner, returning the printed records together with
     * the operation result.
     */
    private static JSONObject run(String json) throws Exception {
        return Runner.run(JSON.parseObject(json));
    }

    @Test
    void customerAuditCreatesAndLinksPartner() throws Exception {
        // No bos_appparam row is stored, yet the audit still creates a partner.
        JSONObject out = run("{store:{bd_customer:[{id:5,number:'C1',name:'Acme',type:'1',societycreditcode:'91X'}]},"
            + "operate:{entity:'bd_customer',operation:'audit',ids:[5]},print:['bd_customer','bd_bizpartner']}");
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        JSONObject partner = out.getJSONArray("bd_bizpartner").getJSONObject(0);
        assertEquals("Acme", partner.getString("name"));
        assertEquals("91X", partner.getString("societycreditcode"));
        // The customer's bizpartner field holds the id of the new partner.
        assertEquals(partner.get("id"), out.getJSONArray("bd_customer").getJSONObject(0).get("bizpartner"));
    }

    @Test
    void supplierAuditUpdatesItsPartner() throws Exception {
        // Partner 7 shares number S1 with the supplier and is already linked through bizpartner.
        JSONObject out = run("{store:{bos_appparam:[{appid:'15',enablepartner:true,relatepartner_bd_supplier:'audit'}],"
            + "bd_bizpartner:[{id:7,number:'S1',name:'Old'}],bd_supplier:[{id:5,number:'S1',name:'New',bizpartner:{id:7}}]},"
            + "operate:{entity:'bd_supplier',operation:'audit',ids:[5]},print:['bd_bizpartner']}");
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        JSONArray partners = out.getJSONArray("bd_bizpartner");
        // Still one partner: the linked partner is renamed and no second one is created.
        assertEquals(1, partners.size());
        assertEquals("New", partners.getJSONObject(0).getString("name"));
    }

    @Test
    void saveKeepsPartnersAsRelationSays() throws Exception {
        // enablepartner, relatepartner_bd_customer -> partners kept (only C1 has status C)
        String[][] cases = {{"true", "save", "[A, B]"}, {"true", "audit", "[A]"}, {"false", "save", "[]"}};
        for (String[] c : cases) {
            // Each case runs on a fresh store with org 1 and the case's parameters; C2 has no
            // status.
            JSONObject out = run("{store:{bos_org:[{id:1}],bos_appparam:[{appid:'15',enablepartner:" + c[0] + ",relatepartner_bd_customer:'"
                + c[1] + "'}]},operate:{entity:'bd_customer',operation:'save',data:[{number:'C1',name:'A',createorg:{id:1},status:'C'},"
                + "{number:'C2',name:'B',createorg:{id:1}}]},print:['bd_bizpartner','bd_customer']}");
            assertTrue(out.getJSONObject("result").getBooleanValue("success"));
            assertEquals(c[2], out.getJSONArray("bd_bizpartner").stream().map(p -> ((JSONObject) p).getString("name")).collect(Collectors.toList()).toString());
            // The first customer is linked exactly when a partner was kept: it is linked in the
            // first two cases, and its bizpartner stays null in the third.
            assertEquals(out.getJSONArray("bd_bizpartner").isEmpty(), out.getJSONArray("bd_customer").getJSONObject(0).get("bizpartner") == null);
        }
    }

    @Test
    void failingPartnerSaveCancelsWithPrefix() throws Exception {
        // Supplier 5 links partner 7, which is not in the store; supplier 6 has no partner yet.
        JSONObject out = run("{store:{bd_supplier:[{id:5,number:'S1',name:'A',bizpartner:{id:7}},{id:6,number:'S2',name:'B'}]},"
            + "operate:{entity:'bd_supplier',operation:'audit',ids:[5,6]},print:['bd_bizpartner','bd_supplier']}");
        JSONObject result = out.getJSONObject("result");
        assertFalse(result.getBooleanValue("success"));
        // The partner error for S1 is reported after the fixed partner-save-failed prefix.
        assertEquals("商务伙伴保存失败：S1的商务伙伴不存在。", result.getJSONArray("messages").getJSONObject(0).getString("message"));
        // No partner is kept, not even one for S2, so one failure undoes the whole batch.
        assertTrue(out.getJSONArray("bd_bizpartner").isEmpty());
        // Supplier 6 also stays unlinked.
        assertNull(out.getJSONArray("bd_supplier").getJSONObject(1).get("bizpartner"));
    }

    @Test
    void bizInfoMarkedOnlyWhenSyncOn() throws Exception {
        for (boolean sync : new boolean[] {true, false}) {
            // Info 8 matches the customer by name and type 1; info 9 has the same name but type 2
            // and is already marked for suppliers.
            JSONObject out = run("{store:{bos_appparam:[{appid:'15',syncbizinfo:" + sync + "}],bd_bizinfo:[{id:8,name:'Acme',type:'1'},"
                + "{id:9,name:'Acme',type:'2',archivetype:',supplier,'}],bd_customer:[{id:5,number:'C1',name:'Acme',type:'1'}]},"
                + "operate:{entity:'bd_customer',operation:'audit',ids:[5]},print:['bd_bizinfo']}");
            JSONArray infos = out.getJSONArray("bd_bizinfo");
            // With sync on, the matching info gets the customer archive type; with sync off it
            // keeps none.
            assertEquals(sync ? ",customer," : null, infos.getJSONObject(0).getString("archivetype"));
            // Info 9 never changes, since its type differs from the customer's.
            assertEquals(",supplier,", infos.getJSONObject(1).getString("archivetype"));
        }
    }
}
