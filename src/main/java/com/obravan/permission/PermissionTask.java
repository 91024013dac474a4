/*
 * An immutable record of a deferred job: its type, one argument and the permissions it waits for.
 */
package com.obravan.permission;

/**
 * A job that waits for permissions granted on a settings screen; type 1 installs the File in param.
 */
public class PermissionTask {
    public final int type;
    public final Object param;
    public final String[] permissions;

    /**
     * Fields are stored as given, and the array is kept rather than copied.
     */
    public PermissionTask(int type, Object param, String... permissions) {
        this.type = type;
        this.param = param;
        this.permissions = permissions;
    }
}
