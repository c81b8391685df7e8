/*
 * Contract for a master-data check service: it names the entity it checks.
 */
package kd.bd.master.service;

public interface IMasterCheckService {

    String getEntityName();
}
