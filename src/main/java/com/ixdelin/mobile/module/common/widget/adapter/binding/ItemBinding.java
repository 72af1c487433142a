package com.ixdelin.mobile.module.common.widget.adapter.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the tree node class that shows a data class. TreeNodeFactory makes one node of item per
 * data object; typeKey names the data's type field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemBinding {
    Class<?> item();

    String typeKey() default "";
}
