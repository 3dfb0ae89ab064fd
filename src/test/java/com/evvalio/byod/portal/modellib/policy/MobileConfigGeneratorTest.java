/*
 * Checks that MobileConfigGenerator reads an XML plist profile into typed lists. Managed Wi-Fi
 * payloads become WifiCfg objects, root certificate and PKCS#12 payloads become Payload objects
 * carrying their data bytes, and the top-level settings become the common config. The profile text
 * is written to a JUnit temporary file and loaded in two ways. The first test loads it by path.
 * The second loads it as a File and shows that a profile loaded that way has no path for
 * saveConfig.
 */
package com.evvalio.byod.portal.modellib.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvalio.byod.portal.modellib.policy.model.Payload;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWPA2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A device policy profile (the plist the server hands out) read into the policy models.
 */
public class MobileConfigGeneratorTest {

    /**
     * The profile is one top-level Configuration dict whose PayloadContent array holds one payload
     * of each handled type. Its data elements are base64 as plist requires, and the assertions
     * list the bytes they must yield.
     */
    private static final String PROFILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<plist version=\"1.0\"><dict>\n"
            + "<key>PayloadType</key><string>Configuration</string>\n"
            + "<key>PayloadDisplayName</key><string>Office</string>\n"
            + "<key>PayloadUUID</key><string>P-1</string>\n"
            + "<key>PayloadVersion</key><integer>1</integer>\n"
            + "<key>PayloadContent</key><array>\n"
            + " <dict><key>PayloadType</key><string>com.apple.wifi.managed</string>"
            + "<key>SSID_STR</key><string>corp</string><key>EncryptionType</key><string>WPA</string>"
            + "<key>Password</key><string>secret</string>"
            + "<key>ProxyType</key><string>Manual</string><key>ProxyServer</key><string>proxy.local</string>"
            + "<key>ProxyServerPort</key><integer>8080</integer></dict>\n"
            + " <dict><key>PayloadType</key><string>com.apple.security.root</string>"
            + "<key>PayloadDisplayName</key><string>Root CA</string><key>PayloadUUID</key><string>CA-1</string>"
            + "<key>PayloadContent</key><data>AQID</data></dict>\n"
            + " <dict><key>PayloadType</key><string>com.apple.security.pkcs12</string>"
            + "<key>PayloadDisplayName</key><string>Client</string><key>PayloadUUID</key><string>P12-1</string>"
            + "<key>PayloadContent</key><data>BAUG</data><key>Password</key><string>p12pw</string></dict>\n"
            + "</array></dict></plist>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates office.mobileconfig in the rule's folder. TemporaryFolder.newFile throws if that
     * name already exists, so each test calls this once.
     */
    private File profile() throws IOException {
        File file = folder.newFile("office.mobileconfig");
        FileOutputStream out = new FileOutputStream(file);
        out.write(PROFILE.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }

    @Test
    public void profileParsesIntoWifiAndCertificatePayloads() throws Exception {
        MobileConfigGenerator config = new MobileConfigGenerator();
        config.loadConfig(profile().getAbsolutePath());

        List<WifiCfg> wifis = config.getConfigWIFI();
        assertEquals(1, wifis.size());
        // EncryptionType WPA in the profile yields the WifiCfgWPA2 subclass. ProxyType Manual
        // together with a server and port yields a non-null manual proxy object.
        assertTrue(wifis.get(0) instanceof WifiCfgWPA2);
        assertEquals("corp", wifis.get(0).getSSID_STR());
        assertEquals("Manual", wifis.get(0).getProxyType());
        assertNotNull(wifis.get(0).getProxyManual());

        List<Payload> ca = config.getConfigCA();
        assertEquals(1, ca.size());
        assertEquals("CA-1", ca.get(0).getPayloadUUID());
        // getData returns the decoded bytes of the data element, not its base64 text.
        assertArrayEquals(new byte[]{1, 2, 3}, ca.get(0).getData());

        List<Payload> p12 = config.getConfigP12();
        assertEquals(1, p12.size());
        assertEquals("P12-1", p12.get(0).getPayloadUUID());
        // The PKCS#12 payload keeps its own Password key, separate from the Password in the Wi-Fi
        // dict.
        assertEquals("p12pw", p12.get(0).getPassword());
        assertArrayEquals(new byte[]{4, 5, 6}, p12.get(0).getData());
        assertNotNull(config.getConfigCommon());
    }

    @Test
    public void savingAProfileLoadedWithoutAPathIsRefused() throws Exception {
        MobileConfigGenerator config = new MobileConfigGenerator();
        // The File overload reads the same content but leaves the save path unset, so saveConfig
        // throws ConfigException with exactly the message asserted below.
        config.loadConfig(profile());
        try {
            config.saveConfig();
            fail("saved without a path");
        } catch (ConfigException e) {
            assertEquals("configPath is null", e.getMessage());
        }
    }
}
