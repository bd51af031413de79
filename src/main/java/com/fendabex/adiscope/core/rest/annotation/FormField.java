package com.fendabex.adiscope.core.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A parameter of a REST interface method sent as a form field: in the query string of a GET,
 * in the url-encoded body of a POST (String.valueOf of the argument).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FormField {
    String value();
}
