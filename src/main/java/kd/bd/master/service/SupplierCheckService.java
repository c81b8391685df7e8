/*
 * Binds the master-data check service to the supplier entity bd_supplier.
 */
package kd.bd.master.service;

public class SupplierCheckService implements IMasterCheckService {

    @Override
    public String getEntityName() {
        return "bd_supplier";
    }
}
