/*
 * Stand-in for the device SDK's error-text annotation (com.lib.ErrorLink): marks an EFUN_ERROR
 * code with the string APP.GetSDKStrErrorByNO shows for it.
 */
package com.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErrorLink {
    /** The R.string id of the code's text (0: none). */
    int resId();
}
