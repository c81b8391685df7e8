/*
 * Checks the profit center on product lines at save time, using the same batch approach as the
 * material validator. All org and profit center ids are collected first, then one service call and
 * one query are made. Each product line then gets an error if its profit center is missing from
 * the query result, not enabled ("1"), or not in status "C". It also gets an error if its creating
 * org may not use that profit center.
 */
package kd.bd.master.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class ProductLineValidator extends MasterDataSaveValidator {

	/**
	 * profitcenter and createorg must be loaded because checkProfitCenter reads both.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> propertys = super.preparePropertys();
		// 利润中心
		propertys.add("profitcenter");
		propertys.add("createorg");
		return propertys;
	}

	@Override
	public void validate() {
		// Only the profit center check runs for product lines.
		try (TraceSpan span = Tracer.create("MaterialSaveValidator", "checkProfitCenter")) {
			checkProfitCenter(this.dataEntities);
		}
	}

	/**
	 * 检查利润中心
	 */
	private void checkProfitCenter(ExtendedDataEntity[] dataEntities) {
		// Only profit centers held as plain Long ids are queried. Those already loaded as
		// DynamicObject are used directly.
		Set<Long> orgIds = new HashSet<>(dataEntities.length);
		Set<Long> profitCenterIds = new HashSet<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject productLine = dataEntity.getDataEntity();
			DynamicObject org = productLine.getDynamicObject("createorg");
			if (org != null) {
				orgIds.add(org.getLong("id"));
			}
			Object profitCenter = productLine.get("profitcenter");
			if (profitCenter instanceof Long) {
				profitCenterIds.add((Long) profitCenter);
			}
		}
		// The service is expected to map org id to usable profit center ids. A null or empty
		// result fails every product line that has an org and a usable profit center.
		Map<Long, List<Long>> profitCenterIdMap = (Map) DispatchServiceHelper.invokeBizService("bd", "bd",
				"ProfitCenterService", "getProfitCenterIdsByOrg", new Object[] { orgIds });

		Map<Object, DynamicObject> profitCenterMap = new HashMap<>(profitCenterIds.size());
		if (!profitCenterIds.isEmpty()) {
			DynamicObjectCollection profitCenterList = QueryServiceHelper.query("bd_profitcenter",
					"id, number, status, enable", new QFilter("id", "in", profitCenterIds).toArray());
			profitCenterList.forEach(profitCenter -> profitCenterMap
					.put(profitCenter.getLong("id"), profitCenter));
		}
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject productLine = dataEntity.getDataEntity();
			Object pkValue = productLine.getPkValue();
			if (pkValue != null) {
				Object profitCenterObject = productLine.get("profitcenter");
				// Null and Long zero both mean no profit center, so the product line is skipped.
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
								ResManager.loadKDString("利润中心“{0}”不是可用且已审核状态。",
										"MaterialSaveValidator_10",
										"bd-master-opplugin",
										new Object[] { profitCenterObject }));
						continue;
					}
					String enable = profitCenter.getString("enable");
					String status = profitCenter.getString("status");
					// A profit center passes only with enable "1" and status "C". For example,
					// status "B" adds the error, naming its number.
					if (!"1".equals(enable) || !"C".equals(status)) {
						addErrorMessage(dataEntity,
								ResManager.loadKDString("利润中心“{0}”不是可用且已审核状态。",
										"MaterialSaveValidator_10",
										"bd-master-opplugin",
										new Object[] { profitCenter.getString("number") }));
					} else {
						DynamicObject org = productLine.getDynamicObject("createorg");
						if (org != null) {
							// The permission check runs only when the creating org is set. For
							// example, if org 100 maps to [5, 7], profit center 9 fails.
							if (profitCenterIdMap == null || profitCenterIdMap.isEmpty()) {
								addErrorMessage(dataEntity,
										ResManager.loadKDString("产品线组织“{0}”无权使用利润中心“{1}”。",
												"ProductLisntValidator_0",
												"bd-master-opplugin",
												new Object[] { org.getString("number"),
														profitCenter.getString("number") }));
							} else {
								long orgId = org.getLong("id");
								List<Long> profidCenterIds = profitCenterIdMap.get(orgId);
								if (profidCenterIds == null || profidCenterIds.isEmpty()
										|| !profidCenterIds.contains(profitCenter.getLong("id"))) {
									addErrorMessage(dataEntity,
											ResManager.loadKDString("产品线组织“{0}”无权使用利润中心“{1}”。",
													"ProductLisntValidator_0",
													"bd-master-opplugin",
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
}
