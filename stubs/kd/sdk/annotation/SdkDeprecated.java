/*
 * Stand-in for the host platform's API (kd.sdk): marks an API kept for older callers.
 */
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkDeprecated {
}
