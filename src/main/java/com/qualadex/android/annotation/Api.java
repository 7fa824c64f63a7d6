package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes how a model class is fetched from and sent to the web service. Read at run time with
 * {@code getAnnotation(Api.class)} by the sync code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {

    /**
     * Endpoint path below the API base, e.g. "flashcards". It also keys the per-user sync history
     * of state types.
     */
    String path();

    /**
     * Extra query parameters in the form "key=value&key=value"; each piece must hold one '='.
     */
    String params() default "";

    /**
     * True when the service sends only the changes since the last sync, so rows are inserted or
     * deleted one by one. False when every sync replaces the whole table.
     */
    boolean deltas() default true;

    /**
     * Page size sent as the "limit" parameter; 0 sends none and leaves the page size to the
     * service.
     */
    int limit() default 0;
}
