package com.facebook.react.uimanager.n0;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method as the setter for the props listed in {@code names}. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface b {

  /**
   * @return array of the property names set by the method
   */
  String[] names();

  /** Default property value if the prop does not exist. */
  float defaultFloat() default 0.0f;

  /**
   * Like defaultFloat, these numeric defaults apply when the prop is absent and are zero unless
   * overridden.
   */
  double defaultDouble() default 0.0;

  int defaultInt() default 0;

  String customType() default "__default_type__";
}
