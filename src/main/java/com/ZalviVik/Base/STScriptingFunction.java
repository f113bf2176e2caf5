package com.ZalviVik.Base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a function that scripts may call, with the name of its result and its parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface STScriptingFunction {
	String ReturnName();
	String Parameters();
}
