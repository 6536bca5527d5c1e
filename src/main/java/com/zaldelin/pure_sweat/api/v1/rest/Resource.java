/*
 * Marker type that bounds the resource parameter of RestMethod and RestMethodResult. It declares
 * no methods, only the key name for a resource id and string names for sync states such as
 * pending, created, updated, deleted and failed.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

public interface Resource {

    public static final String RESOURCE_KEY_ID = "id";
    public static final String PENDING_CONSTRUCTION = "pending_construction";
    public static final String PENDING_CREATION = "pending_creation";
    public static final String RETRIEVED = "retrieved";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String PENDING_DELETE = "pending_delete";
    public static final String FAILED_DELETE = "failed_delete";
    public static final String DELETED = "deleted";
    public static final String PENDING_UPDATE = "pending_update";
    public static final String FAILED_SYNC = "failed_sync";
}
