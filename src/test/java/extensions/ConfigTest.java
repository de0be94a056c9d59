/*
 * Checks that the three extension configs survive save followed by load, or
 * XMLMapper.updateFromXMLFile, and that secrets never appear in plain text in the XML. It also
 * checks that KFSConfig.update drops the ids of a file stamped with version 0, and that
 * buildGuiClone masks secrets while leaving the original untouched. Each test writes into a fresh
 * JUnit temporary directory.
 */
package extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.base.mapper.XMLMapper;

import extensions.epson.ers.ERSConfig;
import extensions.hp.sds.SDSConfig;
import extensions.kyocera.kfs.KFSConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
	@TempDir
	Path dir;

	private String file(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void ersConfigSurvivesSaveAndLoadWithTheSecretEncodedInTheFile() throws Exception {
		ERSConfig config = new ERSConfig();
		config.setErsId("ers-id");
		config.setErsSecret("ers-secret");
		config.setERSActivated(true);
		config.setReadTimeout(3);
		// Keys beginning with a digit are not XML names, so these ids test that XMLMapper's Base64
		// element names carry them through the file.
		config.addERSDeviceLink("7agent", "1device", "https://link/1");
		config.save(dir.toString(), true, false);

		// The file must not hold the secret as written, yet the loaded config gives it back
		// decoded.
		assertFalse(file(config.buildConfigFile()).contains("ers-secret"));
		ERSConfig loaded = new ERSConfig();
		assertTrue(loaded.load(dir.toString()));
		assertEquals("ers-id", loaded.getErsId());
		assertEquals("ers-secret", loaded.getErsSecret());
		assertTrue(loaded.isERSActivated());
		assertEquals(3, loaded.getReadTimeout());
		assertEquals("https://link/1", loaded.getERSDeviceLink("7agent", "1device"));
		// A directory without the file makes load return false.
		assertFalse(new ERSConfig().load(dir.resolve("missing").toString()));
	}

	@Test
	void kfsConfigSurvivesSaveAndLoadWithCredentialsEncodedInTheFile() throws Exception {
		KFSConfig config = new KFSConfig();
		config.setKfsApiId("api-id");
		config.setKfsApiPasswd("api-pass");
		config.setKfsUserId("user");
		config.setKfsPasswd("user-pass");
		config.setKfsFrom("from");
		config.addKFSGroupId("1agent", "9group");
		config.addKFSDeviceId("9group", "2device", "kfs-device");
		config.save(dir.toString(), true, true);
		// The first save finds no file, so it writes no backup; the second copies the first
		// KFSConfig.xml to KFSConfig.xml.bak.
		config.save(dir.toString(), true, true);

		String xml = file(config.buildConfigFile());
		assertFalse(xml.contains("api-pass") || xml.contains("user-pass"));
		assertTrue(Files.exists(dir.resolve(config.buildConfigFile() + ".bak")));
		KFSConfig loaded = new KFSConfig();
		assertTrue(loaded.load(dir.toString()));
		assertEquals("api-id", loaded.getKfsApiId());
		assertEquals("api-pass", loaded.getKfsApiPasswd());
		assertEquals("user", loaded.getKfsUserId());
		assertEquals("user-pass", loaded.getKfsPasswd());
		assertEquals("from", loaded.getKfsFrom());
		// The ids are copied into a List so the comparison does not depend on the collection type
		// getKFSGroupIds returns.
		assertEquals(List.of("9group"), List.copyOf(loaded.getKFSGroupIds("1agent")));
		assertEquals("kfs-device", loaded.getKFSDeviceId("9group", "2device"));
	}

	@Test
	void sdsConfigKeepsCustomerConnectorAndDeviceIds() throws Exception {
		SDSConfig config = new SDSConfig();
		config.setDealerProviderId(42);
		config.addSDSCustomerId("3agent", 1001);
		config.addSDSConnectorKey(1001, "KEY-1");
		config.addSDSDeviceId(1001, "4device", 77);
		// Saved with neither a timestamp nor a backup, since only the values are checked.
		config.save(dir.toString(), false, false);

		// SDSConfig has no load of its own: the file is read into it as the others' load does
		SDSConfig loaded = new SDSConfig();
		XMLMapper.updateFromXMLFile(dir.resolve(config.buildConfigFile()).toString(), loaded);
		assertEquals(42, loaded.getDealerProviderId());
		assertEquals(1001, loaded.getSDSCustomerId("3agent"));
		assertEquals("KEY-1", loaded.getSDSConnectorKey("3agent"));
		assertEquals(77, loaded.getSDSDeviceId(1001, "4device"));
	}

	@Test
	void kfsUpdateClearsTheIdsOfAFileOlderThanVersionOneAndRewritesIt() throws Exception {
		KFSConfig old = new KFSConfig();
		old.addKFSGroupId("agent", "group");
		old.addKFSDeviceId("group", "device", "kfs-device");
		old.save(dir.toString(), false, false);
		Path file = dir.resolve(old.buildConfigFile());
		// as a file written before version 1
		Files.writeString(file, Files.readString(file).replaceAll("<version>\\d+</version>", "<version>0</version>"));

		KFSConfig config = new KFSConfig();
		// Loading alone keeps the ids of a version-0 file; only update drops them.
		config.load(dir.toString());
		assertEquals(List.of("group"), List.copyOf(config.getKFSGroupIds("agent")));
		config.update(dir.toString(), false, false);
		assertNull(config.getKFSGroupIds("agent"));
		assertNull(config.getKFSDeviceId("group", "device"));

		KFSConfig reread = new KFSConfig();
		reread.load(dir.toString());
		// The reread file has no ids either, which shows that update also wrote the cleared config
		// back.
		assertNull(reread.getKFSGroupIds("agent"));
		reread.addKFSGroupId("agent", "group");
		reread.save(dir.toString(), false, false);
		// A file saved at the current version keeps its ids through update.
		reread.update(dir.toString(), false, false);
		assertEquals(List.of("group"), List.copyOf(reread.getKFSGroupIds("agent")));
	}

	@Test
	void buildGuiCloneMasksTheSecrets() throws Exception {
		ERSConfig ers = new ERSConfig();
		ers.setErsId("ers-id");
		ers.setErsSecret("ers-secret");
		ERSConfig ersClone = ers.buildGuiClone();
		assertEquals("ers-id", ersClone.getErsId());
		assertEquals("############", ersClone.getErsSecret());
		// The clone is masked, while the original still holds its real secret.
		assertEquals("ers-secret", ers.getErsSecret());

		KFSConfig kfs = new KFSConfig();
		kfs.setKfsUserId("user");
		kfs.setKfsPasswd("user-pass");
		kfs.setKfsApiPasswd("api-pass");
		KFSConfig kfsClone = kfs.buildGuiClone();
		assertEquals("user", kfsClone.getKfsUserId());
		assertEquals("############", kfsClone.getKfsPasswd());
		assertEquals("############", kfsClone.getKfsApiPasswd());
	}
}
