package tenx.common.utils.crypto;

import java.io.File;
import java.util.Properties;

import tenx.common.utils.file.FileUtilities;

/** Test helper: a key pair and a crypto.properties in a temporary folder, none in the project. */
public class TestKeys {

	public static final String CODE = "testcode";

	/** Makes a key pair, moves its files into dir and maps CODE to them in dir/crypto.properties. */
	public static Properties create(File dir) throws Exception {
		String name = new KeyGenerator("test").generateKeys().CreateKeyFiles();
		for (String type : new String[] { "public", "private" })
			FileUtilities.moveFileToDirectory(name + "." + type + ".key", dir.getPath(), false);
		FileUtilities.writeToFile(dir + "/crypto.properties", CODE + "=" + dir + "/" + name + "\n");
		return CryptoUtilities.getCryptoProperties(dir + "/crypto.properties");
	}
}
