/*
 * Outcome categories that PermissionsResultAction maps numeric results into before dispatching
 * them.
 */
package com.brivovia.payment.sdk.permission;

/**
 权限定义
 PermissionStatus
 */
enum PermissionStatus {
    GRANTED,
    DENIED,
    FORBIDDEN,
    NOT_FOUND
}
