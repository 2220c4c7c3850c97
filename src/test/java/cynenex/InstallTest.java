/*
 * Runs only the install form of main, with a host, port 0 and a path, in a fresh working
 * directory, then reads the stored settings back through a new PopupSettings and checks that no
 * window was created.
 */
package cynenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class InstallTest {

	@Test
	void installRunStoresServerPortAndInstallPathAndExits() throws Exception {
		System.setProperty("user.dir", Files.createTempDirectory("install").toString());
		AbacusBillingPopupApp.main(new String[] {"printhost", "0", "/opt/popup"});
		PopupSettings settings = new PopupSettings();
		assertEquals("printhost", settings.getServerAddress());
		assertEquals(80, settings.getServerPort(), "a port of 0 or below is stored as 80");
		assertEquals("/opt/popup", settings.properties.getProperty("installpath"));
		assertEquals(null, AbacusBillingPopupApp.getApplication(), "no window is opened");
	}
}
