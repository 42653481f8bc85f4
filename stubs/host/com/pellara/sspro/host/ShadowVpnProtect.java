// Stands in for the device's VpnService.protect(DatagramSocket), missing under Robolectric: on the
// host no socket goes through the VPN, so every socket counts as protected.
package com.pellara.sspro.host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

@Implements(VpnService.class)
public class ShadowVpnProtect extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
