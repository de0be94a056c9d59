package components.base.config;

import components.base.mapper.XMLMapper;
import components.base.utils.Base64;
import components.base.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the extension configs. A config is written as XML through XMLMapper into
 * path/buildConfigFile() and read back by the subclasses' load.
 */
//####################################################################################################################################################
public abstract class Config
{
	/**
	 * Version of the file the values were read from; save stamps it with currentVersion().
	 */
	@XmlElement
	protected int version = 0;

	/**
	 * When the config was last saved with updateTimestamp set.
	 */
	@XmlElement
	protected Date timestamp;

	/**
	 * Save stamps this into the file, so a load can tell files written at an older version, as
	 * KFSConfig's update does for files before version 1.
	 */
	protected abstract int currentVersion();

	//################################################################################################################################################

	public String buildConfigFile()
	{
		// Each subclass gets its own file, e.g. KFSConfig.xml, so configs saved to one directory
		// do not overwrite each other.
		return getClass().getSimpleName() + ".xml";
	}

	//################################################################################################################################################

	/**
	 * Writes the config into path/buildConfigFile(); with writeBak the file it replaces is kept
	 * beside it with the ending .bak.
	 */
	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws Exception
	{
		// The directory need not exist yet; its parents are created first.
		Path file = Paths.get(path, buildConfigFile());
		Files.createDirectories(file.getParent());
		// The backup is copied before the new write, so a failed write still leaves the previous
		// file as .bak. Each save replaces the backup, so only one generation is kept.
		if(writeBak && Files.exists(file))
			Files.copy(file, Paths.get(file + ".bak"), StandardCopyOption.REPLACE_EXISTING);

		version = currentVersion();
		if(updateTimestamp)
			timestamp = new Date();
		XMLMapper.toXMLFile(file.toString(), this);
	}

	//################################################################################################################################################

	public String encodePassword(String password)
	{
		// Null and "" pass through unchanged, so an unset password stays unset in the file.
		if(StringUtils.isNullOrEmpty(password))
			return password;
		return Base64.encode(password.getBytes(StandardCharsets.UTF_8));
	}

	//################################################################################################################################################

	public String decodePassword(String password)
	{
		if(StringUtils.isNullOrEmpty(password))
			return password;
		// This is the reverse of encodePassword. A text that is not Base64 throws
		// IllegalArgumentException.
		return new String(java.util.Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
	}
}
//####################################################################################################################################################
