/*
 * Stand-in for the outside JSON library's field-name annotation, which no registry serves: the
 * JSON name of the field it marks, as read by the Tson stand-in beside it.
 */
package com.transsion.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TserializedName {
    String name();
}
