/*
 * A runtime-retained marker for fields, parameters and locals that hold result-kind strings. Its
 * value element is plain data that defaults to Kotlin's SOURCE constant.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface SearchResultType {
    AnnotationRetention value() default AnnotationRetention.SOURCE;
}
