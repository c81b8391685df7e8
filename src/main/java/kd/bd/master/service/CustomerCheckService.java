/*
 * Binds the master-data check service to the customer entity bd_customer.
 */
package kd.bd.master.service;

public class CustomerCheckService implements IMasterCheckService {

    @Override
    public String getEntityName() {
        return "bd_customer";
    }
}
