/*
 * Kept at run time and allowed on classes only, so the type string can be read by reflection from
 * a model's class. Its one value has no default, so every use must supply it.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type name under which the service and the local state tables refer to a model, e.g.
 * "Flashcard" in bookmarkable_type or resource_type. A class without it has no such name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssetType {

    String type();
}
