/*
 * Receives the result of one XXPermissions request. Both methods can be called for the same
 * request, with onGranted first.
 */
package com.obravan.permission.lib;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param all every permission asked for was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never a denied permission may not be asked for again
     */
    void onDenied(List<String> permissions, boolean never);
}
