/*
 * Stand-in for the host platform's API (kd.bos): which database a statement goes to. The stand-in has
 * one in-memory H2 database.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute basedata = new DBRoute();
}
