/*
 * Validates materials before save by adding error messages to the entities being saved.
 * Unit-conversion and reference checks run only when parameter record 1 of bd_materialbgparam
 * exists and its references flag is false. Group checks come next, then, for each material, the
 * auxiliary-unit, auxiliary-property and service-attribute checks. The profit center check runs
 * last. cacheAuxPtyEntry fills the auxPty name map that checkAuxPtyEntry reads, so the cache must
 * be built before the per-material loop.
 */
package kd.bd.master.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.helper.MaterialServiceHelper;
import kd.bd.master.vo.ErrorEntity;
import kd.bd.master.vo.MaterialReturnVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class MaterialSaveValidator extends MasterDataSaveValidator {

	/**
	 * A primary key whose string form equals this value counts as unsaved, so checkUnitconvert
	 * skips it.
	 */
	public static final String NEW_NULL_FID = "0";

	private MaterialServiceHelper materialServiceHelper = new MaterialServiceHelper();

	/**
	 * Maps auxiliary property id to name for error messages. cacheAuxPtyEntry only adds entries,
	 * so names stay across validate calls on the same instance.
	 */
	private Map<Long, String> auxPty = new HashMap<>();

	public MaterialSaveValidator() {
		setEntityKey("bd_material");
	}

	/**
	 * The extra fields are read by validate: serviceattribute and its entity for the
	 * service-attribute check, and profitcenter and createorg for the profit center check.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> propertys = super.preparePropertys();
		propertys.add("serviceattribute");
		propertys.add("serviceattribute.entity");
		// 利润中心
		propertys.add("profitcenter");
		propertys.add("createorg");
		return propertys;
	}

	@Override
	public void validate() {
		// If the parameter record is missing, loadSingle yields null and the unit-conversion check
		// is skipped along with it.
		DynamicObject param = BusinessDataServiceHelper.loadSingle("bd_materialbgparam",
				new QFilter[] { new QFilter("id", "=", 1L) });
		if (param != null && !param.getBoolean("references")) {
			try (TraceSpan span = Tracer.create("MaterialSaveValidator", "checkUnitconvert")) {
				checkUnitconvert(this.dataEntities);
			}
		}
		try (TraceSpan span = Tracer.create("MaterialSaveValidator", "checkGroupNew")) {
			// checkGroupNew takes the group ids that checkGroupEffective returns, so the two calls
			// must stay in this order.
			Set<Long> groupIds = checkGroupEffective(this.dataEntities);
			checkGroupNew(this.dataEntities, groupIds);
		}
		try (TraceSpan span = Tracer.create("MaterialSaveValidator", "checkAuxptyUnit")) {
			// One query serves the whole batch, and it also fills auxPty before checkAuxPtyEntry
			// needs the names.
			Map<Long, Set<Long>> matAuxListMap = cacheAuxPtyEntry(this.dataEntities);
			for (ExtendedDataEntity dataEntity : this.dataEntities) {
				checkAuxptyUnit(dataEntity);
				checkAuxPtyEntry(dataEntity, matAuxListMap);
				DynamicObjectCollection serviceattributes = dataEntity.getDataEntity()
						.getDynamicObjectCollection("serviceattribute");
				if (serviceattributes != null && serviceattributes.size() > 0) {
					for (DynamicObject dyn : serviceattributes) {
						DynamicObject basedata = dyn.getDynamicObject("fbasedataid");
						// Rows with no base data or no entity are skipped. The first row whose
						// entity number is not bd_material adds one error, and break stops the
						// scan, so a material gets at most one such message.
						if (basedata != null && basedata.getDynamicObject("entity") != null
								&& !"bd_material".equals(basedata.getDynamicObject("entity").getString("number"))) {
							addErrorMessage(dataEntity, ResManager.loadKDString("导入业务属性的关联实体不是物料。",
									"MaterialSaveValidator_9", "bd-master-opplugin", new Object[0]));
							break;
						}
					}
				}
			}
		}
		try (TraceSpan span = Tracer.create("MaterialSaveValidator", "checkProfitCenter")) {
			checkProfitCenter(this.dataEntities);
		}
	}

	/**
	 * 检查利润中心
	 */
	private void checkProfitCenter(ExtendedDataEntity[] dataEntities) {
		// The first pass gathers org ids and the profit center ids held as plain Long, so one
		// service call and one query serve the whole batch. Profit centers already loaded as
		// DynamicObject are not queried.
		Set<Long> orgIds = new HashSet<>(dataEntities.length);
		Set<Long> profitCenterIds = new HashSet<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject material = dataEntity.getDataEntity();
			DynamicObject org = material.getDynamicObject("createorg");
			if (org != null) {
				orgIds.add(org.getLong("id"));
			}
			Object profitCenter = material.get("profitcenter");
			if (profitCenter instanceof Long) {
				profitCenterIds.add((Long) profitCenter);
			}
		}
		// The service is expected to map each org id to the profit center ids it may use. A null
		// or empty result makes every material that has an org and a usable profit center fail the
		// permission check.
		Map<Long, List<Long>> profitCenterIdMap = (Map) DispatchServiceHelper.invokeBizService("bd", "bd",
				"ProfitCenterService", "getProfitCenterIdsByOrg", new Object[] { orgIds });

		Map<Object, DynamicObject> profitCenterMap = new HashMap<>(profitCenterIds.size());
		if (!profitCenterIds.isEmpty()) {
			DynamicObjectCollection profitCenterList = QueryServiceHelper.query("bd_profitcenter",
					"id, number, status, enable", new QFilter("id", "in", profitCenterIds).toArray());
			profitCenterList.forEach(
					profitCenter -> profitCenterMap.put(profitCenter.getLong("id"), profitCenter));
		}
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject material = dataEntity.getDataEntity();
			Object pkValue = material.getPkValue();
			if (pkValue != null) {
				Object profitCenterObject = material.get("profitcenter");
				// Null and Long zero both mean no profit center, so the material is skipped.
				if (profitCenterObject != null && !profitCenterObject.equals(0L)) {
					DynamicObject profitCenter;
					if (profitCenterObject instanceof Long) {
						profitCenter = profitCenterMap.get(profitCenterObject);
					} else {
						profitCenter = (DynamicObject) profitCenterObject;
					}
					// An id that the query did not return counts as an unusable profit center.
					if (profitCenter == null) {
						addErrorMessage(dataEntity,
								ResManager.loadKDString("利润中心“{0}”不是可用且已审核状态。", "MaterialSaveValidator_10",
										"bd-master-opplugin", new Object[] { profitCenterObject }));
						continue;
					}
					String enable = profitCenter.getString("enable");
					String status = profitCenter.getString("status");
					// Both conditions are needed: enable "1" and status "C". For example, enable
					// "1" with status "A" adds the error, naming the profit center number.
					if (!"1".equals(enable) || !"C".equals(status)) {
						addErrorMessage(dataEntity,
								ResManager.loadKDString("利润中心“{0}”不是可用且已审核状态。", "MaterialSaveValidator_10",
										"bd-master-opplugin", new Object[] { profitCenter.getString("number") }));
					} else {
						DynamicObject org = material.getDynamicObject("createorg");
						if (org != null) {
							// The permission check runs only when the material has a creating org.
							// For example, if org 100 maps to [5, 7], profit center 7 passes and 9
							// fails.
							if (profitCenterIdMap == null || profitCenterIdMap.isEmpty()) {
								addErrorMessage(dataEntity,
										ResManager.loadKDString("物料组织“{0}”无权使用利润中心“{1}”。",
												"MaterialSaveValidator_11", "bd-master-opplugin",
												new Object[] { org.getString("number"),
														profitCenter.getString("number") }));
							} else {
								long orgId = org.getLong("id");
								List<Long> profidCenterIds = profitCenterIdMap.get(orgId);
								if (profidCenterIds == null || profidCenterIds.isEmpty()
										|| !profidCenterIds.contains(profitCenter.getLong("id"))) {
									addErrorMessage(dataEntity,
											ResManager.loadKDString("物料组织“{0}”无权使用利润中心“{1}”。",
													"MaterialSaveValidator_11", "bd-master-opplugin",
													new Object[] { org.getString("number"),
															profitCenter.getString("number") }));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the ids of saved materials that use auxiliary properties, then queries their
	 * auxiliary property value rows. It groups the property ids by material id and records each
	 * name in auxPty. It returns null when no material qualifies, and a material with no value
	 * rows gets no key.
	 */
	private Map<Long, Set<Long>> cacheAuxPtyEntry(ExtendedDataEntity[] dataEntities) {
		List<Object> materialIdList = new ArrayList<>();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject material = dataEntity.getDataEntity();
			Object pkValue = material.getPkValue();
			if (pkValue != null) {
				boolean isUseAuxpty = material.getBoolean("isuseauxpty");
				if (isUseAuxpty) {
					materialIdList.add(pkValue);
				}
			}
		}
		if (materialIdList.isEmpty()) {
			return null;
		}
		QFilter[] filters = { new QFilter("material", "in", materialIdList) };
		DynamicObjectCollection auxPtyValueList = QueryServiceHelper.query("bd_auxptyvalue",
				"material.id, auxpty.id, auxpty.name", filters);
		Map<Long, Set<Long>> matAuxListMap = new HashMap<>(materialIdList.size());
		for (DynamicObject matAux : auxPtyValueList) {
			Long materialId = matAux.getLong("material.id");
			Set<Long> auxIdList = matAuxListMap.get(materialId);
			// Get or create the set, then put it back, so repeated rows for one material merge
			// into one set.
			if (auxIdList == null) {
				auxIdList = new HashSet<>();
			}
			Long auxPtyId = matAux.getLong("auxpty.id");
			auxIdList.add(auxPtyId);
			matAuxListMap.put(materialId, auxIdList);
			this.auxPty.put(auxPtyId, matAux.getString("auxpty.name"));
		}
		return matAuxListMap;
	}

	/**
	 * 已启用辅助属性，请填写辅助属性；并校验辅助属性分录包含辅助属性值范围引用的辅助属性。
	 */
	private void checkAuxPtyEntry(ExtendedDataEntity dataEntity, Map<Long, Set<Long>> matAuxListMap) {
		DynamicObject material = dataEntity.getDataEntity();
		boolean isUseAuxPty = material.getBoolean("isuseauxpty");
		DynamicObjectCollection auxPtyEntry = material.getDynamicObjectCollection("auxptyentry");
		// This error depends only on the entry being empty and is raised before the cache is
		// consulted.
		if (isUseAuxPty && auxPtyEntry.isEmpty()) {
			addErrorMessage(dataEntity,
					ResManager.loadKDString("已启用辅助属性，请填写辅助属性。", "MaterialSaveValidator_8", "bd-master-opplugin", new Object[0]));
		}
		// A null map means no material in the batch uses auxiliary properties, so there is no
		// value range to check against.
		if (matAuxListMap == null || matAuxListMap.isEmpty()) {
			return;
		}
		// Materials without value rows get null here and skip the range check.
		Set<Long> auxPtyIdSet = matAuxListMap.get(material.getLong("id"));
		if (isUseAuxPty && auxPtyIdSet != null) {
			Map<Long, DynamicObject> auxptyMap = new HashMap<>();
			for (DynamicObject auxPtyRow : auxPtyEntry) {
				DynamicObject auxpty = auxPtyRow.getDynamicObject("auxpty");
				if (auxpty != null) {
					Long auxPtyId = auxpty.getLong("id");
					auxptyMap.put(auxPtyId, auxpty);
				}
			}
			// Each referenced property missing from the entry gets its own message. For example,
			// if the range references {11, 12} and the entry holds 11, one message names property
			// 12.
			for (Long auxPtyId : auxPtyIdSet) {
				if (!auxptyMap.containsKey(auxPtyId)) {
					String auxPtyName = this.auxPty.get(auxPtyId);
					addErrorMessage(dataEntity,
							ResManager.loadKDString("操作失败，辅助属性值范围引用了辅助属性“{0}”。", "BASEDATA-W-004237",
									"bd-master-formplugin", new Object[] { auxPtyName }));
				}
			}
		}
	}

	private void checkAuxptyUnit(ExtendedDataEntity dataEntity) {
		// The unit may arrive as a loaded DynamicObject or as a bare Long id. Any other value
		// leaves the id at 0, which means no auxiliary unit and no check.
		Object auxptyunit = dataEntity.getDataEntity().get("auxptyunit");
		Long auxptyunitId = 0L;
		if (auxptyunit instanceof DynamicObject) {
			auxptyunitId = Long.parseLong(((DynamicObject) auxptyunit).getPkValue().toString());
		} else if (auxptyunit instanceof Long) {
			auxptyunitId = (Long) auxptyunit;
		}
		if (auxptyunitId.longValue() != 0) {
			Long baseunitId = 0L;
			Object baseunit = dataEntity.getDataEntity().get("baseunit");
			if (baseunit instanceof DynamicObject) {
				baseunitId = Long.parseLong(((DynamicObject) baseunit).getPkValue().toString());
			} else if (baseunit instanceof Long) {
				baseunitId = (Long) baseunit;
			}
			// The auxiliary unit must not be the base unit, nor any unit the helper reports as
			// fixed-converting with it. For example, base 1 and fixed {2} reject auxiliary unit 2
			// or 1 but accept 3.
			Set<Long> desmulist = this.materialServiceHelper.getFixedonversionList(dataEntity.getDataEntity());
			desmulist.add(baseunitId);
			if (desmulist.contains(auxptyunitId)) {
				addErrorMessage(dataEntity, ResManager.loadKDString(
						"辅助单位和基本单位之间只能为浮动换算类型；和基本单位有递归固定换算关系的其他单位，与辅助单位也只能浮动换算。", "MaterialSaveValidator_6",
						"bd-master-opplugin", new Object[0]));
			}
		}
	}

	private void checkUnitconvert(ExtendedDataEntity[] dataEntitys) {
		// The ignore list is passed to the general, suite and auxiliary-property reference checks,
		// while checkRefEntityIds goes only to the configured-code check.
		List<String> ignoreRefEntityIds = new ArrayList<>();
		ignoreRefEntityIds.add("bd_multimeasureunit");
		ignoreRefEntityIds.add("bd_materialgroupdetail");
		ignoreRefEntityIds.add("im_mdc_mftproorder");
		List<String> checkRefEntityIds = new ArrayList<>();
		checkRefEntityIds.add("bd_configuredcode");

		boolean isOpenPrecision = MaterialServiceHelper.getPrecisionProperty();
		String entityNumber = "";
		Set<Object> materialIds = new HashSet<>();
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			// The entity name comes from the first entity and is reused for the whole batch.
			if (StringUtils.isBlank(entityNumber)) {
				entityNumber = dataEntity.getDataEntity().getDataEntityType().getName();
			}
			// Only records loaded from the database with a key that is neither blank nor "0" are
			// collected. Precision messages are added per record when the precision property is
			// on.
			if (dataEntity.getDataEntity().getDataEntityState().getFromDatabase()) {
				Object materialId = dataEntity.getDataEntity().getPkValue();
				if (!StringUtils.isBlank(materialId) && !NEW_NULL_FID.equals(materialId.toString())) {
					materialIds.add(materialId);
					if (isOpenPrecision) {
						List<String> errormsgs = this.materialServiceHelper.checkUnitconvertPrecision(dataEntity);
						for (String errormsg : errormsgs) {
							addMessage(dataEntity, errormsg);
						}
					}
				}
			}
		}
		// dataModifyVerification splits the collected ids into groups, and each group feeds its
		// own reference check.
		MaterialReturnVo materialReturnVo = this.materialServiceHelper.dataModifyVerification(materialIds, dataEntitys);
		List<ErrorEntity> errors = this.materialServiceHelper.checkReferences(materialReturnVo.getMaterialIds(),
				dataEntitys, entityNumber, ignoreRefEntityIds);
		List<ErrorEntity> configuredcodeErrors = this.materialServiceHelper.checkConfiguredcodeReferences(
				materialReturnVo.getConfiguredcodeMaterialIds(), dataEntitys, entityNumber, checkRefEntityIds);
		List<ErrorEntity> suiteErrors = this.materialServiceHelper.checkSuiteReferences(
				materialReturnVo.getSuitChangeMaterialIds(), materialReturnVo.getMaterialTypeIds(), dataEntitys,
				entityNumber, ignoreRefEntityIds);
		List<ErrorEntity> isuseauxptyErrors = this.materialServiceHelper.checkIsuseauxptyReferences(
				materialReturnVo.getIsuseauxptyChangeMaterialIds(), dataEntitys, entityNumber, ignoreRefEntityIds);
		// Every error list is merged into the first one, then each message of each error is added
		// to the entity it names.
		if (configuredcodeErrors.size() > 0) {
			errors.addAll(configuredcodeErrors);
		}
		if (suiteErrors.size() > 0) {
			errors.addAll(suiteErrors);
		}
		if (isuseauxptyErrors.size() > 0) {
			errors.addAll(isuseauxptyErrors);
		}
		for (ErrorEntity error : errors) {
			List<String> errmsgs = error.getErrmsgs();
			for (String errmsg : errmsgs) {
				addMessage(error.getExtendedDataEntity(), errmsg);
			}
		}
	}

}
