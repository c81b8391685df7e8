/*
 * Saves materials through Runner against seeded units, conversions and referencing documents, then
 * checks the refusal messages in order along with what is stored afterwards. The unit-change
 * fixture is a format string taking two booleans, the references flag of the material parameter
 * and the unit conversion precision parameter, so one fixture covers each combination; the other
 * tests pass complete JSON. messages reduces the result to its texts, and printed bd_material rows
 * show which records were saved.
 */
package kd.bd.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Runner;

/**
 * Material save checks and variant material save: bd_material save as bound.
 */
class MaterialSaveTest {

    /**
     * Units 20 and 22 have precision 2 and 3 decimals; units 21 and 23 have precision 0.
     */
    private static final String UNITS = "bd_measureunits:[{id:20,name:'千克',precision:2},{id:21,name:'克',precision:0},"
        + "{id:22,name:'吨',precision:3},{id:23,name:'箱',precision:0}]";

    /** Material 2 (base unit 20), stored conversions and a sales order using it; saved with base unit 22. */
    private static final String UNIT_CHANGE = "{store:{bd_materialbgparam:[{id:1,references:%s}],"
        + "bos_appparam:[{appid:'15',unitconvertprecision:%s}]," + UNITS + ",bd_material:[{id:2,number:'M2',baseunit:{id:20}}],"
        + "bd_multimeasureunit:[{id:3,materialid:{id:2},measureunitid:{id:21},desmuid:{id:20},converttype:'1',numerator:1,denominator:3},"
        + "{id:4,materialid:{id:2},measureunitid:{id:22},desmuid:{id:20},converttype:'1',numerator:1000,denominator:1},"
        + "{id:5,materialid:{id:2},measureunitid:{id:21},desmuid:{id:23},converttype:'2',numerator:1,denominator:3}],"
        + "sm_salorder:[{id:6,billentry:[{material:{id:2}}]}]},"
        + "operate:{entity:'bd_material',operation:'save',data:[{id:2,number:'M2',baseunit:{id:22}}]},print:['bd_material']}";

    private static JSONObject run(String json, Object... args) throws Exception {
        // Every request goes through String.format, so a literal % in a request without
        // placeholders would be read as a format directive.
        return Runner.run(JSON.parseObject(String.format(json, args)));
    }

    private static List<String> messages(JSONObject out) {
        // Message texts only, in result order, so assertions check both which refusals occur and
        // their sequence.
        return out.getJSONObject("result").getJSONArray("messages").stream()
            .map(m -> ((JSONObject) m).getString("message")).toList();
    }

    @Test
    void baseUnitOfReferencedMaterialCannotChange() throws Exception {
        // With both flags false, only the reference by sales order 6 refuses the change, and base
        // unit 20 stays stored.
        JSONObject out = run(UNIT_CHANGE, false, false);
        assertEquals(List.of("物料“M2”已被“销售订单”引用，不能修改基本单位。"), messages(out));
        assertEquals(20L, out.getJSONArray("bd_material").getJSONObject(0).getLongValue("baseunit"));
    }

    @Test
    void unitChecksFollowBgParamAndPrecisionParameter() throws Exception {
        // With precision checking on, conversion 3 from unit 21 to 20 is 1/3 = 0.333…, which
        // cannot be held in the 2 decimals of unit 20, so that message comes before the reference
        // one. Conversion 4, 1000/1, is exact, and type '2' conversion 5 is not named.
        assertEquals(List.of("“克”到“千克”的固定换算率按“千克”的精度（2位小数）不能精确表示。",
            "物料“M2”已被“销售订单”引用，不能修改基本单位。"), messages(run(UNIT_CHANGE, false, true)));
        // With references also true, neither message appears and base unit 22 is stored.
        JSONObject out = run(UNIT_CHANGE, true, true);
        assertEquals(List.of(), messages(out));
        assertEquals(22L, out.getJSONArray("bd_material").getJSONObject(0).getLongValue("baseunit"));
    }

    @Test
    void onlyCountedReferencesRefuseTheirChange() throws Exception {
        // Each record changes one attribute: M2 its base unit, M3 and M4 drop config property 40,
        // M5 and M6 change material type from '1', and M7 turns auxiliary properties off. M3 is
        // referenced by a purchase order, M4 by a configured code, M5 to M7 by sales order 11, and
        // M2 by nothing.
        JSONObject out = run("{store:{bd_materialbgparam:[{id:1,references:false}]," + UNITS + ",bd_auxproperty:[{id:40}],"
            + "bd_material:[{id:2,number:'M2',baseunit:{id:20}},{id:3,number:'M3',configproperties:[{fbasedataid:{id:40}}]},"
            + "{id:4,number:'M4',configproperties:[{fbasedataid:{id:40}}]},{id:5,number:'M5',materialtype:'1'},"
            + "{id:6,number:'M6',materialtype:'1'},{id:7,number:'M7',isuseauxpty:true,auxptyentry:[{auxpty:{id:40}}]}],"
            + "bd_multimeasureunit:[{id:8,materialid:{id:2},measureunitid:{id:20},desmuid:{id:21},converttype:'2'}],"
            + "pm_purorder:[{id:9,billentry:[{material:{id:3}}]}],bd_configuredcode:[{id:10,material:{id:4}}],"
            + "sm_salorder:[{id:11,billentry:[{material:{id:5}},{material:{id:6}},{material:{id:7}}]}]},"
            + "operate:{entity:'bd_material',operation:'save',data:[{id:2,number:'M2',baseunit:{id:21}},{id:3,number:'M3'},"
            + "{id:4,number:'M4'},{id:5,number:'M5',materialtype:'9'},{id:6,number:'M6',materialtype:'2'},"
            + "{id:7,number:'M7',isuseauxpty:false}]}}");
        // M3's purchase order reference does not block its config property change, and M5's change
        // to type '9' gets a different message from M6's change to '2'.
        assertEquals(List.of("物料“M4”已被“配置号”引用，不能修改变式特征属性。",
            "物料“M5”已被“销售订单”引用，物料类型不能改为套件或由套件改为其他类型。",
            "物料“M6”已被“销售订单”引用，不能修改物料类型。",
            "物料“M7”已被“销售订单”引用，不能修改是否启用辅助属性。"), messages(out));
        // Only M2 and M3 are saved.
        assertEquals("[2,3]", out.getJSONObject("result").getJSONArray("successPkIds").toJSONString());
    }

    @Test
    void auxiliaryUnitMayNotBeTiedToBaseUnitByFixedConversions() throws Exception {
        // Base unit 20 has a fixed conversion to 21, unit 22 has a fixed conversion to 21, and 20
        // reaches 23 only by floating type '2'; %d is the auxiliary unit id.
        String json = "{store:{" + UNITS + ",bd_material:[{id:2,number:'M2',baseunit:{id:20}}],"
            + "bd_multimeasureunit:[{id:3,materialid:{id:2},measureunitid:{id:20},desmuid:{id:21},converttype:'1'},"
            + "{id:4,materialid:{id:2},measureunitid:{id:22},desmuid:{id:21},converttype:'1'},"
            + "{id:5,materialid:{id:2},measureunitid:{id:20},desmuid:{id:23},converttype:'2'}]},"
            + "operate:{entity:'bd_material',operation:'save',data:[{id:2,number:'M2',baseunit:{id:20},auxptyunit:{id:%d}}]}}";
        String refused = "辅助单位和基本单位之间只能为浮动换算类型；和基本单位有递归固定换算关系的其他单位，与辅助单位也只能浮动换算。";
        // Unit 21 is fixed directly to base unit 20.
        assertEquals(List.of(refused), messages(run(json, 21)));
        // Unit 22 is fixed to 21, which is fixed to 20, so it is tied to the base unit through a
        // chain.
        assertEquals(List.of(refused), messages(run(json, 22)));
        // Unit 23 is linked only by a floating conversion and passes.
        assertEquals(List.of(), messages(run(json, 23)));
    }

    @Test
    void auxPropertyServiceAttributeAndProfitCenterChecks() throws Exception {
        // A1 turns on aux properties without rows. A2 lists only property 40, while its stored aux
        // values also use 41. S1's service attribute points at a bd_customer entity. P2 to P4 use
        // a profit center of another org, one with status 'B', and the unknown id 99.
        JSONObject out = run("{store:{bos_org:[{id:10,number:'O10'},{id:11,number:'O11'}],"
            + "bd_profitcenter:[{id:12,number:'P12',createorg:{id:10},enable:'1',status:'C'},"
            + "{id:13,number:'P13',createorg:{id:11},enable:'1',status:'C'},{id:14,number:'P14',createorg:{id:10},enable:'1',status:'B'}],"
            + "bd_auxproperty:[{id:40,name:'颜色'},{id:41,name:'尺码'}],bd_material:[{id:5,number:'A2'}],"
            + "bd_auxptyvalue:[{id:42,material:{id:5},auxpty:{id:40}},{id:43,material:{id:5},auxpty:{id:41}}]},"
            + "operate:{entity:'bd_material',operation:'save',data:[{number:'A1',isuseauxpty:true},"
            + "{id:5,number:'A2',isuseauxpty:true,auxptyentry:[{auxpty:{id:40}}]},"
            + "{number:'S1',serviceattribute:[{fbasedataid:{id:50,entity:{number:'bd_customer'}}}]},"
            + "{number:'P1',createorg:{id:10},profitcenter:{id:12}},{number:'P2',createorg:{id:10},profitcenter:{id:13}},"
            + "{number:'P3',createorg:{id:10},profitcenter:{id:14}},{number:'P4',createorg:{id:10},profitcenter:99}]},print:['bd_material']}");
        assertEquals(List.of("已启用辅助属性，请填写辅助属性。", "操作失败，辅助属性值范围引用了辅助属性“尺码”。",
            "导入业务属性的关联实体不是物料。", "物料组织“O10”无权使用利润中心“P13”。", "利润中心“P14”不是可用且已审核状态。",
            "利润中心“99”不是可用且已审核状态。"),
            messages(out));
        // Of the new records only P1 is saved; A2 appears because it was already stored.
        assertEquals(List.of("A2", "P1"), out.getJSONArray("bd_material").stream()
            .map(m -> ((JSONObject) m).getString("number")).toList());
    }

    @Test
    void variantMaterialIsMarkedAndNeedsPropertiesAndConfiguredBaseUnit() throws Exception {
        // V1 names CFG as config material, with properties and the same base unit. N1 sets
        // isvariant without a config material. V2 has no config properties, and V3 uses base unit
        // 21 against CFG's 20.
        JSONObject out = run("{store:{" + UNITS + ",bd_auxproperty:[{id:40}],bd_material:[{id:2,number:'CFG',baseunit:{id:20}}]},"
            + "operate:{entity:'bd_material',operation:'save',data:[{number:'V1',baseunit:{id:20},relconfigmaterial:{id:2},"
            + "configproperties:[{fbasedataid:{id:40}}]},{number:'N1',isvariant:'1'},{number:'V2',baseunit:{id:20},"
            + "relconfigmaterial:{id:2}},{number:'V3',baseunit:{id:21},relconfigmaterial:{id:2},configproperties:[{fbasedataid:{id:40}}]}]},"
            + "print:['bd_material']}");
        assertEquals(List.of("变式物料的变式特征属性不能为空。", "变式物料的基本单位须与配置物料“CFG”的基本单位一致。"), messages(out));
        // N1's isvariant of '1' is stored as '0' and V1 gets '1'. String.valueOf turns CFG's
        // missing value into "null", since List.of rejects null elements.
        assertEquals("[[\"CFG\",\"null\"],[\"V1\",\"1\"],[\"N1\",\"0\"]]", JSON.toJSONString(out.getJSONArray("bd_material").stream()
            .map(m -> List.of(((JSONObject) m).getString("number"), String.valueOf(((JSONObject) m).getString("isvariant")))).toList()));
    }
}
