-- Tables named by the project's SQL (CustomerAndSupplierSaveValidator, MasterDataHelper.updateInternalCompany)
create table t_bd_customer (fid bigint primary key, fmasterid bigint, fnumber varchar(100), finternalcompanyid bigint);
create table t_bd_supplier (fid bigint primary key, fmasterid bigint, fnumber varchar(100), finternalcompanyid bigint);
create table t_bd_customer_b (fid bigint primary key, finternalcompanyid bigint);
create table t_bd_supplier_b (fid bigint primary key, finternalcompanyid bigint);
