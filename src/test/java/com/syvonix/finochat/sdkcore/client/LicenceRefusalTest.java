package com.syvonix.finochat.sdkcore.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvonix.finochat.sdkcore.model.FinoFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {

    /**
     * The licence client refuses as its callers meet it: not licensed, no app key decodes (the
     * applet check then fails), every feature is off, and turning one on in a read copy does not
     * reach the next reader.
     */
    @Test
    public void clientRefusesAndFeaturesStayOff() {
        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        assertFalse(service.isLicensed());
        assertNull(service.decodeKeyBySMx("any-key", 7));
        assertNull(service.decodeKey("any-key", 7));
        assertTrue(service.getSDKKey().isEmpty());

        FinoFeature feature = service.getFeature();
        assertFalse(feature.isSwan());
        assertFalse(feature.isTheme());
        assertFalse(feature.isNetDisk());
        feature.setSwan(true);
        assertFalse(FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan());
    }
}
