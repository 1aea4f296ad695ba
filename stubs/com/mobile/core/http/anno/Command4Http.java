// Stand-in for the maker's core library (not available): marks an interface method as an http command.
package com.mobile.core.http.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command4Http {
	String url();

	boolean isProcessUrl() default true;

	HttpMethod method() default HttpMethod.GET;
}
