/*
 * Sends customer and supplier records to the save or submit operation and compares the refusal
 * messages, per record pk, with the expected ones. Each test assembles the request from an
 * optional head (seeded store, app parameters, raw SQL), the entity, the operation and records
 * built by r. run collects the result messages into a pk-sorted map, and expect builds the same
 * shape from literal pairs, so one assertEquals checks every record at once; a pk missing from the
 * map raised no message.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

/**
 * Customer and supplier save / submit validation. A record that should pass the checks
 * under test carries a linkman row without default (message L), so that every record is refused and the
 * result shows exactly the messages of each record.
 */
class CustomerSupplierSaveValidatorTest {

    /**
     * Expected when the linkman entry has no default row (record 11 in defaultLinkmanAndBankRows)
     * or two valid default rows (record 12).
     */
    private static final String L = "联系人信息中必须有且只能有一条默认的分录。";
    /**
     * The same rule applied to bank rows.
     */
    private static final String B = "银行信息中必须有且只能有一条默认的分录。";
    /**
     * Expected when a number repeats a stored record of the same create org, as C1 does against
     * stored customer 1.
     */
    private static final String NUM = "同一创建组织，存在相同编码。";
    private static final String NAME = "同一创建组织，存在相同名称。";
    /**
     * One linkman row without the default flag; it adds message L and nothing else.
     */
    private static final String NOL = "entry_linkman:[{}]";
    /**
     * Stored customer 1 is type '1' with number C1 and name A; customer 2 is type '4' with an
     * idno. Both belong to org 100 and have masterid equal to their id.
     */
    private static final String CUS = "bd_customer:[{id:1,masterid:1,number:'C1',name:'A',createorg:{id:100},type:'1'},"
            + "{id:2,masterid:2,number:'P1',name:'张三',idno:'110',createorg:{id:100},type:'4'}]";

    /** A record of org 100, type company, with number N<id> and name n<id>; extra adds or replaces values. */
    private static String r(long id, String extra) {
        // Extra values come after the defaults, so a repeated key overrides the earlier one when
        // parsed: r(11, "number:'C1'") keeps id 11 and name n11 but takes number C1.
        return "{id:" + id + ",number:'N" + id + "',name:'n" + id + "',createorg:{id:100},type:'1'" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** Runs the operation as bound; gives each refused record's messages, joined by "|", by pk. */
    private static Map<Long, String> run(String head, String entity, String op, String... data) throws Exception {
        // The head is pasted in front of operate as is, so a non-empty head must end with a comma;
        // an empty head sends no store.
        JSONObject out = Runner.run(JSON.parseObject("{" + head + "operate:{entity:'" + entity + "',operation:'" + op
                + "',data:[" + String.join(",", data) + "]}}"));
        Map<Long, String> messages = new TreeMap<>();
        // Several messages for one pk are joined in arrival order, e.g. L|B for record 12; the
        // TreeMap makes the comparison independent of pk order.
        out.getJSONObject("result").getJSONArray("messages").forEach(m -> messages.merge(((JSONObject) m).getLong("pk"),
                ((JSONObject) m).getString("message"), (a, b) -> a + "|" + b));
        return messages;
    }

    private static Map<Long, String> expect(Object... pkAndMessage) {
        Map<Long, String> map = new TreeMap<>();
        for (int i = 0; i < pkAndMessage.length; i += 2) {
            // Arguments alternate pk and message. Int literals arrive boxed as Integer, hence the
            // Number conversion; an odd count runs past the end of the array.
            map.put(((Number) pkAndMessage[i]).longValue(), (String) pkAndMessage[i + 1]);
        }
        return map;
    }

    @Test
    void customerSaveRefused() throws Exception {
        assertEquals(expect(11, NUM), run("store:{" + CUS + "},", "bd_customer", "save", r(11, "number:'C1'")));
    }

    @Test
    void supplierSubmitRefused() throws Exception {
        String store = "store:{bos_appparam:[{appid:'15',enablepartner:true}],bd_supplier:[{id:2,masterid:2,number:'P1',"
                + "name:'张三',idno:'110',createorg:{id:100},type:'4'}]},";
        // Type '4' with the same name and idno as stored supplier 2 is refused on submit, and this
        // is the record's only message.
        assertEquals(expect(11, "存在名称和身份证号相同的供应商，禁止提交。"),
                run(store, "bd_supplier", "submit", r(11, "type:'4',name:'张三',idno:'110'")));
    }

    @Test
    void defaultLinkmanAndBankRows() throws Exception {
        String two = "entry_linkman:[{isdefault_linkman:true},{isdefault_linkman:true}],entry_bank:[{isdefault_bank:true},{isdefault_bank:true}]";
        // Record 11 has one non-default linkman; 12 has two defaults in both entries, with the
        // linkman message first; 13 has two default linkmans, one of them invalid, which passes,
        // plus one bank row without default; 14 sets deleteidentity without invalid. With
        // cus_linkdefault_save false, the same record 12 then shows only B.
        assertEquals(expect(11, L, 12, L + "|" + B, 13, B, 14, "删除标识与失效标识必须同时开启。"),
                run("", "bd_customer", "save",
                        r(11, "entry_linkman:[{isdefault_linkman:false}],entry_bank:[{isdefault_bank:true}]"),
                        r(12, two),
                        r(13, "entry_linkman:[{isdefault_linkman:true},{isdefault_linkman:true,invalid:true}],entry_bank:[{}]"),
                        r(14, "entry_linkman:[{deleteidentity:true}]")));
        // 参数关闭保存时的联系人默认校验
        assertEquals(expect(12, B), run("store:{bos_appparam:[{appid:'15',cus_linkdefault_save:false}]},", "bd_customer", "save", r(12, two)));
    }

    @Test
    void internalCompany() throws Exception {
        String head = "store:{bos_appparam:[{appid:'15',enablepartner:true}]},sql:[\"insert into t_bd_customer values (1,1,'C9',200)\","
                + "\"insert into t_bd_customer values (2,5,'C8',300)\"],";
        // Record 11 collides with the seeded row C9 holding 200. Record 12 also uses 200 and is
        // refused for clashing with N11 in the same batch. Record 13 uses 300, held by the seeded
        // row that also carries 5, its own masterid, and gets only L. Record 14 turns on
        // chkisinternalcompany without an internal company.
        assertEquals(expect(11, "与客户编码为C9的内部业务单元重复。", 12, "导入文件中客户编码为N11的内部业务单元重复。", 13, L,
                14, "内部客户属性开启时，客户的内部业务单元属性需要维护。"),
                run(head, "bd_customer", "save", r(11, "internal_company:{id:200}"), r(12, "internal_company:{id:200}"),
                        r(13, "masterid:5,internal_company:{id:300}," + NOL), r(14, "chkisinternalcompany:true")));
    }

    @Test
    void bankRowsOfInternalPartner() throws Exception {
        String in = "chkisinternalcompany:true,internal_company:{id:200},entry_bank:[";
        // Stored customers 1 to 3 are internal partners, each with one default bank row (51, 52,
        // 53), and internalaccsource is on for org 100.
        String head = "store:{bos_appparam:[{appid:'15',org:100,internalaccsource:true}],bd_customer:["
                + r(1, in + "{id:51,isdefault_bank:true}]") + "," + r(2, in + "{id:52,isdefault_bank:true}]") + ","
                + r(3, in + "{id:53,isdefault_bank:true}]") + "]},";
        String msg = "内部客商交易账户取值来源为银行账户基础资料，%s不允许维护内部客商的银行信息。";
        // Record 1 adds a second bank row and record 2 swaps row 52 for 59, so both are refused
        // with their own number in the message; record 3 keeps row 53 unchanged and shows only L.
        assertEquals(expect(1, String.format(msg, "N1"), 2, String.format(msg, "N2"), 3, L),
                run(head, "bd_customer", "save",
                        r(1, in + "{id:51,isdefault_bank:true},{}]"), r(2, in + "{id:59,isdefault_bank:true}]"),
                        r(3, in + "{id:53,isdefault_bank:true}]," + NOL)));
    }

    @Test
    void taxCertificates() throws Exception {
        // Certificate 400 is the only one of country 300 with enable '1' and status 'C'; 401 is of
        // country 301, 402 has enable '0' and 403 has status 'A'.
        String head = "store:{bd_taxcertificate:[{id:400,name:'T0',country:{id:300},enable:'1',status:'C'},"
                + "{id:401,name:'T1',country:{id:301},enable:'1',status:'C'},{id:402,name:'T2',country:{id:300},enable:'0',status:'C'},"
                + "{id:403,name:'T3',country:{id:300},enable:'1',status:'A'}]},";
        String msg = "税务资质[%s]不合法，请检查数据。";
        // Record 11 lists a certificate but no taxregistplace. Records 12 to 14 each pair the good
        // 400 with one bad certificate, and only the bad one is named. Record 15 is fully valid.
        assertEquals(expect(11, "请先维护税务注册地。", 12, String.format(msg, "T1"), 13, String.format(msg, "T2"),
                14, String.format(msg, "T3"), 15, L),
                run(head, "bd_customer", "save", r(11, "entry_tax:[{taxcertificate:{id:400}}]"), tax(12, 401), tax(13, 402),
                        tax(14, 403), r(15, "taxregistplace:{id:300},entry_tax:[{taxcertificate:{id:400}}]," + NOL)));
    }

    private static String tax(long id, long certificate) {
        // Sets country 300 and lists certificate 400 ahead of the one under test.
        return r(id, "taxregistplace:{id:300},entry_tax:[{taxcertificate:{id:400}},{taxcertificate:{id:" + certificate + "}}]");
    }

    @Test
    void uniqueness() throws Exception {
        // Record 11 repeats number C1 and record 12 repeats name A. Record 13 repeats both in org
        // 101, record 1 is stored record 1 itself, and record 15 shares its masterid 1, so none of
        // these three is a duplicate. Record 16 has no create org. Records 17 to 19 are type '4':
        // 17 matches stored 2 in name and idno, 18 has no idno, and 19 repeats C1 and the name of
        // 2 with another idno, yet gets only L.
        assertEquals(expect(11, NUM, 12, NAME, 13, L, 1, L, 15, L, 16, "创建组织不能为空。",
                17, "存在名称和身份证号相同的客户，禁止保存。", 18, "“身份证号”不能为空。", 19, L),
                run("store:{" + CUS + "},", "bd_customer", "save", r(11, "number:'C1'"), r(12, "name:'A'"),
                        r(13, "number:'C1',name:'A',createorg:{id:101}," + NOL), r(1, "number:'C1',name:'A'," + NOL),
                        r(15, "number:'C1',name:'A',masterid:1," + NOL), r(16, "createorg:null"),
                        r(17, "type:'4',name:'张三',idno:'110'"), r(18, "type:'4'"),
                        r(19, "type:'4',number:'C1',name:'张三',idno:'111'," + NOL)));
    }

    @Test
    void groupEnabledAndLeaf() throws Exception {
        // Group 500 has enable '1' and status 'C' but is the parent of 503; 501 has enable '0' and
        // 502 has status 'A'.
        String head = "store:{bd_customergroup:[{id:500,name:'G0',enable:'1',status:'C'},{id:501,name:'G1',enable:'0',status:'C'},"
                + "{id:502,name:'G2',enable:'1',status:'A'},{id:503,name:'G3',enable:'1',status:'C',parent:{id:500}}]},";
        // Only 503, a child of 500 with no children of its own, is accepted.
        assertEquals(expect(11, "分组“G1”不是可用且已审核状态。", 12, "分组“G2”不是可用且已审核状态。",
                13, "分组“G0”不是末级分组，请选择末级分组。", 14, L),
                run(head, "bd_customer", "save", r(11, "group:{id:501}"), r(12, "group:{id:502}"), r(13, "group:{id:500}"),
                        r(14, "group:{id:503}," + NOL)));
    }

    @Test
    void supplierNeedsBizpartnerWhenPartnersNotKept() throws Exception {
        String bizpartner = "保存客商商务伙伴必须录入，请检查。";
        // With enablepartner false, a supplier without bizpartner is refused; with it true, the
        // same bizpartner-less record shows only L.
        assertEquals(expect(11, bizpartner, 12, L), run("store:{bos_appparam:[{appid:'15',enablepartner:false}]},",
                "bd_supplier", "save", r(11, ""), r(12, "bizpartner:{id:600}," + NOL)));
        assertEquals(expect(11, L), run("store:{bos_appparam:[{appid:'15',enablepartner:true}]},", "bd_supplier", "save", r(11, NOL)));
    }
}
