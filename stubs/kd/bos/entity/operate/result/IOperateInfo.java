/*
 * Stand-in for the host platform's API (kd.bos): one message of an operation's result.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
