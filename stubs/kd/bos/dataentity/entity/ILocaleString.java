/*
 * Stand-in for the host platform's API (kd.bos): a text kept per language.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
