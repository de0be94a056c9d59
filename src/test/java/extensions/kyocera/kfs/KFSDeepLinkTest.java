package extensions.kyocera.kfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class KFSDeepLinkTest {
	@Test
	void deepLinkComesFromTheConfigsGroupAndDeviceIds() throws Exception {
		KFSConfig config = new KFSConfig();
		config.addKFSGroupId("agent", "group-1");
		config.addKFSDeviceId("group-1", "device", "kfs-device-1");
		KFSHandler handler = KFSHandler.getInstance(config);

		assertEquals(KFSConfig.path_DeepLink + "kfs-device-1", handler.getDeepLinkUrl("agent", "device"));
		assertEquals("101 - Invalid or unknown agentId",
				assertThrows(KFSException.class, () -> handler.getDeepLinkUrl("other-agent", "device")).getMessage());
		assertEquals("102 - Invalid or unknown device",
				assertThrows(KFSException.class, () -> handler.getDeepLinkUrl("agent", "other-device")).getMessage());
	}
}
