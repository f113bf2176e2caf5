package com.ZalviVik.Base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a function that subclasses extend, with the name of its result, its parameters and its default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface STExtensionFunction {
	/**
	 * Runtime retention lets reflection read these values while the program runs.
	 */
	String ReturnName();
	String Parameters();
	String Default();
}
