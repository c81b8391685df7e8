/*
 * Runs customer and supplier saves through Runner against a seeded store and checks what each save
 * writes: ids pointing back at the record, status and enable values, group detail rows keyed by
 * grouping standard, linkman rows and the internal company column. Each request's store part seeds
 * tables, its operate part names the entity, operation and records, and its print part lists the
 * tables or SQL queries whose rows come back under the same keys in the output. run fills the
 * shared group fixture in for the entity under test before parsing.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

class CustomerSupplierSavePluginTest {

    /** 分类标准 10、11、12；分组 20(10)、21(11)、22(10)、23(12) */
    private static final String GROUPS = "bos_org:[{id:1}],bd_%1$sgroupstandard:[{id:10,name:'S1'},{id:11,name:'S2'},{id:12,name:'S3'}],"
        + "bd_%1$sgroup:[{id:20,name:'G1',standard:{id:10}},{id:21,name:'G2',standard:{id:11}},{id:22,name:'G3',standard:{id:10}},"
        + "{id:23,name:'G4',standard:{id:12}}]";

    private static JSONObject run(String entity, String json) throws Exception {
        // The fixture is formatted with the entity name, then every "}}" is widened so each group
        // also gets createorg 1, enable '1' and status 'C'. Only a group's closing standard
        // reference contains "}}": {id:20,name:'G1',standard:{id:10}} becomes
        // {id:20,name:'G1',standard:{id:10},createorg:{id:1},enable:'1',status:'C'}. Standards and
        // the org get none of these fields.
        String groups = String.format(GROUPS, entity).replace("}}", "},createorg:{id:1},enable:'1',status:'C'}");
        // The literal placeholder GROUPS in the request is swapped for the formatted fixture, so
        // callers write store:{GROUPS,...} to put their own tables beside it.
        return Runner.run(JSON.parseObject(json.replace("GROUPS", groups)));
    }

    /** 分类明细：分类标准 -> 分组 */
    private static Map<Long, Long> details(JSONArray details, String masterField, long masterId) {
        Map<Long, Long> map = new HashMap<>();
        // Rows of other masters are skipped; if one master has two rows for the same standard, the
        // later row's group wins.
        details.stream().map(d -> (JSONObject) d).filter(d -> d.getLongValue(masterField) == masterId)
            .forEach(d -> map.put(d.getLong("standard"), d.getLong("group")));
        return map;
    }

    @Test
    void newCustomerSaved() throws Exception {
        // The head group 20 belongs to standard 10 and the entry adds standard 11 with group 21,
        // so two detail rows are expected.
        JSONObject out = run("customer", "{store:{GROUPS},operate:{entity:'bd_customer',operation:'save',data:[{number:'C1',"
            + "name:'Acme Ltd',createorg:{id:1},group:{id:20},entry_groupstandard:[{standard:{id:11},group:{id:21}}],"
            + "entry_linkman:[{contactperson:'Li',isdefault_linkman:true}]}]},"
            + "print:['bd_customer','bd_customergroupdetail','bd_customerlinkman']}");
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        JSONObject c = out.getJSONArray("bd_customer").getJSONObject(0);
        long id = c.getLongValue("id");
        assertEquals(out.getJSONObject("result").getJSONArray("successPkIds"), JSON.parseArray("[" + id + "]"));
        // A new customer points its master id and its invoice, deliver and payment customer ids at
        // its own id.
        assertEquals(id, c.getLongValue("masterid"));
        for (String f : new String[] {"invoicecustomerid", "delivercustomerid", "paymentcustomerid"}) {
            assertEquals(id, c.getLongValue(f));
        }
        // Status, enable and the lowercased name are joined so one assert covers all three: 'A' +
        // '1' + 'acme ltd'.
        assertEquals("A1acme ltd", c.getString("status") + c.getString("enable") + c.getString("lowername"));
        assertEquals(Map.of(10L, 20L, 11L, 21L), details(out.getJSONArray("bd_customergroupdetail"), "customer", id));
        // Detail rows take the customer's create org, org 1.
        assertEquals(1L, out.getJSONArray("bd_customergroupdetail").getJSONObject(0).getLongValue("createorg"));
        JSONObject linkman = out.getJSONArray("bd_customerlinkman").getJSONObject(0);
        // The linkman entry row and the stored linkman row share one id.
        assertEquals(c.getJSONArray("entry_linkman").getJSONObject(0).get("id"), linkman.get("id"));
        assertEquals(id, linkman.getLongValue("customerid"));
        assertEquals("LiA1", linkman.getString("contactperson") + linkman.getString("status") + linkman.getString("enable"));
    }

    @Test
    void newSupplierSavedWithDefaultStatus() throws Exception {
        JSONObject out = run("supplier", "{store:{GROUPS,bd_supplierstatus:[{id:99,name:'正常'}],"
            + "bos_appparam:[{appid:'15',enablepartner:true}]},operate:{entity:'bd_supplier',operation:'save',"
            + "data:[{number:'S1',name:'Sup',createorg:{id:1},group:{id:20}}]},print:['bd_supplier','bd_suppliergroupdetail']}");
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        JSONObject s = out.getJSONArray("bd_supplier").getJSONObject(0);
        long id = s.getLongValue("id");
        // The only stored supplier status, id 99, is expected as the default when the record gives
        // none.
        assertEquals(99L, s.getLongValue("supplier_status"));
        for (String f : new String[] {"invoicesupplierid", "receivingsupplierid", "deliversupplierid", "masterid"}) {
            assertEquals(id, s.getLongValue(f));
        }
        // With no entry rows, only the head group's standard 10 yields a detail row.
        assertEquals(Map.of(10L, 20L), details(out.getJSONArray("bd_suppliergroupdetail"), "supplier", id));
    }

    @Test
    void groupDetailsChangedOnSecondSaveAndErrorsPerRecord() throws Exception {
        // Customer 5 already has details 10 to 20 (id 40) and 11 to 21 (id 41); the save moves
        // standard 10 to group 22, adds 12 to 23 and drops standard 11. Record 6 gives standard 11
        // no group, and record 7 gives it group 20, which belongs to standard 10.
        JSONObject out = run("customer", "{store:{GROUPS,bd_customer:[{id:5,number:'C1',name:'A',createorg:{id:1}}],"
            + "bd_customergroupdetail:[{id:40,customer:{id:5},standard:{id:10},group:{id:20}},{id:41,customer:{id:5},standard:{id:11},group:{id:21}}]},"
            + "operate:{entity:'bd_customer',operation:'save',data:[{id:5,number:'C1',name:'A',createorg:{id:1},group:{id:22},"
            + "entry_groupstandard:[{standard:{id:12},group:{id:23}}]},{id:6,number:'C2',name:'B',createorg:{id:1},"
            + "entry_groupstandard:[{standard:{id:11}}]},{id:7,number:'C3',name:'C',createorg:{id:1},"
            + "entry_groupstandard:[{standard:{id:11},group:{id:20}}]}]},print:['bd_customergroupdetail']}");
        JSONArray details = out.getJSONArray("bd_customergroupdetail");
        assertEquals(Map.of(10L, 22L, 12L, 23L), details(details, "customer", 5));
        // The row for standard 10 keeps id 40; a size of 2 shows row 41 was removed and records 6
        // and 7 wrote nothing.
        assertEquals(40L, details.getJSONObject(0).getLongValue("id"));
        assertEquals(2, details.size());
        // The message array is compared in order: pk 6 first, then pk 7, as in the data.
        assertEquals(JSON.parseArray("[{pk:6,message:'保存客户失败。分类标准“S2”的分组不能为空。'},"
            + "{pk:7,message:'保存客户失败。分组“G1”不属于分类标准“S2”。'}]"), out.getJSONObject("result").getJSONArray("messages"));
    }

    @Test
    void linkmansFollowEntryAndMasterStatusAndInternalCompanyWritten() throws Exception {
        // Stored linkmans 30 and 31 belong to customer 5; the save keeps 31 with a new contact,
        // adds one row without id and leaves 30 out. The option status 'C' and the record's enable
        // '0' should reach every linkman, and the SQL row seeds the table read back after the
        // save.
        JSONObject out = run("customer", "{store:{bos_org:[{id:1}],bd_customerlinkman:[{id:30,customerid:{id:5}},{id:31,"
            + "customerid:{id:5},contactperson:'A'}]},sql:['insert into t_bd_customer_b values (5, 0)'],"
            + "operate:{entity:'bd_customer',operation:'save',option:{status:'C'},data:[{id:5,number:'C1',name:'A',"
            + "createorg:{id:1},internal_company:{id:1},enable:'0',entry_linkman:[{id:31,contactperson:'B',isdefault_linkman:true},"
            + "{contactperson:'C'}]}]},print:['bd_customerlinkman','select finternalcompanyid from t_bd_customer_b']}");
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        JSONArray linkmans = out.getJSONArray("bd_customerlinkman");
        // Linkman 30 is gone because the entry no longer lists it.
        assertEquals(2, linkmans.size());
        for (int i = 0; i < 2; i++) {
            JSONObject l = linkmans.getJSONObject(i);
            // Expected strings: row 0 is '31BC0'; row 1 is its new id followed by 'CC0'.
            assertEquals((i == 0 ? "31B" : l.get("id") + "C") + "C0", l.get("id") + l.getString("contactperson") + l.get("status") + l.get("enable"));
        }
        // The record's internal company id 1 replaces the 0 inserted for customer 5.
        assertEquals(1L, out.getJSONArray("select finternalcompanyid from t_bd_customer_b").getJSONObject(0).getLongValue("finternalcompanyid"));
    }
}
