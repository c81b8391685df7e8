/*
 * Runs delete and save operations through Runner on an in-memory store described as JSON, then
 * checks the printed records and the operation result. Deleting a customer or supplier must remove
 * exactly the addresses that point to it. Saving product lines must refuse lines whose profit
 * center the creating org may not use or that is not enabled and audited, while still saving the
 * other lines.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

/**
 * Addresses removed with their customer or supplier, and product line save.
 */
class AddressAndProductLineTest {

    /**
     * Store template: customers 1 and 2, supplier 3, addresses 11 and 14 for customer 1, 12 for
     * customer 2 and 13 for supplier 3. String.format fills in the entity and the id to delete.
     */
    private static final String ADDRESSES = "{store:{bd_customer:[{id:1,number:'C1'},{id:2,number:'C2'}],"
        + "bd_supplier:[{id:3,number:'S1'}],bd_address:[{id:11,customerid:{id:1}},{id:12,customerid:{id:2}},"
        + "{id:13,supplierid:{id:3}},{id:14,customerid:{id:1}}]},operate:{entity:'%s',operation:'delete',ids:[%d]},"
        + "print:['bd_address']}";

    private static List<Long> addressIds(JSONObject out) {
        // Reads the ids of the printed addresses that remain after the operation, in printed
        // order.
        return out.getJSONArray("bd_address").stream().map(a -> ((JSONObject) a).getLong("id")).toList();
    }

    @Test
    void deletingCustomerOrSupplierDeletesOnlyItsAddresses() throws Exception {
        JSONObject out = Runner.run(JSON.parseObject(String.format(ADDRESSES, "bd_customer", 1)));
        assertEquals(true, out.getJSONObject("result").getBoolean("success"));
        // Deleting customer 1 leaves 12 and 13: both of its own addresses go, while those of
        // customer 2 and supplier 3 stay.
        assertEquals(List.of(12L, 13L), addressIds(out));
        // The template is parsed again, so this run starts from the full store and deleting
        // supplier 3 removes only address 13.
        out = Runner.run(JSON.parseObject(String.format(ADDRESSES, "bd_supplier", 3)));
        assertEquals(List.of(11L, 12L, 14L), addressIds(out));
    }

    @Test
    void productLineSaveRefusesUnusableProfitCenters() throws Exception {
        // L1 uses P20, which belongs to its own org 10. L2 uses P21, created by org 11. L3 uses
        // P22, which has status B, and gives its id as a plain number.
        JSONObject out = Runner.run(JSON.parseObject("{store:{bos_org:[{id:10,number:'O10'},{id:11,number:'O11'}],"
            + "bd_profitcenter:[{id:20,number:'P20',createorg:{id:10},enable:'1',status:'C'},"
            + "{id:21,number:'P21',createorg:{id:11},enable:'1',status:'C'},"
            + "{id:22,number:'P22',createorg:{id:10},enable:'1',status:'B'}]},"
            + "operate:{entity:'bd_productline',operation:'save',data:[{number:'L1',createorg:{id:10},profitcenter:{id:20}},"
            + "{number:'L2',createorg:{id:10},profitcenter:{id:21}},{number:'L3',createorg:{id:10},profitcenter:22}]},"
            + "print:['bd_productline']}"));
        // One message for each refused line, in data order: L2 for the org, then L3 for the
        // status.
        assertEquals("[\"产品线组织“O10”无权使用利润中心“P21”。\",\"利润中心“P22”不是可用且已审核状态。\"]",
            JSON.toJSONString(out.getJSONObject("result").getJSONArray("messages").stream()
                .map(m -> ((JSONObject) m).getString("message")).toList()));
        // Only L1 is stored, so refused lines are dropped while a valid line in the same batch is
        // saved.
        assertEquals("L1", out.getJSONArray("bd_productline").getJSONObject(0).getString("number"));
        assertEquals(1, out.getJSONArray("bd_productline").size());
    }
}
