/*
 * Checks that launching GameActivity as declared in the manifest also brings up GameApplication,
 * initialises UMConfigure and the SdkManager channel, and shows the PermissionDialog first. It
 * also checks that the launched activity is the one GameActivity.getInstance returns.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.permission.PermissionDialog;
import com.qmwan.merge.SdkManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends GameTest {

    @Test
    public void startsFromTheManifestThroughTheProvider() {
        GameActivity activity = startGame();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // Application set-up: Umeng through the QM stand-in; activity set-up: the SDK's channel.
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("qm_channel", SdkManager.getChannel());
        // The dialog is shown during setup, before any permission request, so it is the latest
        // dialog once startGame returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertEquals(activity, GameActivity.getInstance());
    }
}
