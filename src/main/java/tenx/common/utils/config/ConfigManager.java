/*
 * Loads one or more properties files into a composite configuration and decrypts, on read, the
 * values whose keys end in "xkcd", using crypto properties supplied at construction. It also
 * offers static tools that encrypt or decrypt such values in a file and write the result to a
 * sibling file. Encryption goes through encryptValues, which loads the file with includes off,
 * encrypts the selected encryptable keys with CryptoUtilities and saves a
 * "<name>.Encrypted.properties" copy. Decryption reads every key, decrypts the encryptable ones,
 * and either returns them as Properties or writes them into a copy of the file. getString and
 * getProperties decrypt with _cryptoProperties, which only the constructor taking cryptoProperties
 * sets.
 */
package tenx.common.utils.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import tenx.common.utils.Snippets;
import tenx.common.utils.crypto.CryptoUtilities;
import tenx.common.utils.logs.Tracer;

/**
 * Wrapper class for application configuration. Mainly acts as a wrapper on top
 * of {@link CompositeConfiguration}
 *
 */
public final class ConfigManager extends CompositeConfiguration {

    private Tracer _t;

    /**
     * A Properties object to hold the crypto properties necessary for decrypting
     * this properties file
     */
    private Properties _cryptoProperties = null;

    /**
     * Constructs the config manager with application name and property file list
     *
     * @param files
     *          list of files
     * @throws ConfigurationException
     * @throws IllegalArgumentException
     */
    public ConfigManager(String appName, String... files) throws ConfigurationException, IllegalArgumentException {
        String my_name = "ConfigManager";
        _t = new Tracer(appName, "ConfigManager");
        try {
            Snippets.ThrowIfNull(files, "files cannot be null");
            // A present but empty varargs array is rejected as well as null, so at least one file
            // is always loaded.
            if (files.length == 0)
                throw new IllegalArgumentException("files cannot be empty !");

            // list values are separated by a comma
            this.setListDelimiter(',');

            for (String f : files) {
                // This constructor loads the file at once, so a missing or unreadable file raises
                // ConfigurationException. Files are added in argument order, and
                // CompositeConfiguration answers from the first configuration holding a key, so
                // earlier files win on duplicate keys.
                PropertiesConfiguration p = new PropertiesConfiguration(f);
                this.addConfiguration(p);
            }

        } catch (ConfigurationException e) {
            _t.error(my_name, e);
            throw e;
        } catch (Exception e) {
            _t.error(my_name, e);
            throw e;
        }
    }

    /**
     * Overloaded method that allows the user to pass in the required crypto
     * properties for decrypting encrypted properties within this property file.
     *
     * Note that this constructor does not decrypt anything, its simply using the
     * cryptoProperties to decrypt the encrypted properties within the file when
     * the user req their value from this object
     */
    public ConfigManager(String appName, Properties cryptoProperties, String... files)
            throws ConfigurationException, IllegalArgumentException {
        // Files are checked and loaded before cryptoProperties is checked, so a null
        // cryptoProperties fails only after the files have been read.
        this(appName, files);

        Snippets.ThrowIfNull(cryptoProperties, "cryptoProperties cannot be null !");

        _cryptoProperties = cryptoProperties;
    }

    private static boolean isEncryptable(String key) {
        // Plain case-sensitive suffix test: "db.passwordxkcd" and "db.password.xkcd" both qualify,
        // while "db.password.XKCD" does not.
        return key.endsWith("xkcd");
    }

    /**
     * Encrypts the values of the encryptable keys among the given keys (or all
     * keys of the file if keys is null) and saves the result next to the file
     * as "*.Encrypted.properties".
     */
    private static void encryptValues(String filePath, String encryptionCode, List<String> keys) throws Exception {
        // includes are not processed while loading the file; the include keyword is static, so it
        // is kept here and given back to later loads
        String include = PropertiesConfiguration.getInclude();
        PropertiesConfiguration prop = new PropertiesConfiguration() {
            {
                // With includes off, an include line stays an ordinary key instead of pulling in
                // another file, so the saved copy contains only this file's entries.
                this.setIncludesAllowed(false);
                this.setInclude("i");
            }
        };

        prop.setFileName(filePath);
        try {
            prop.load();
        } finally {
            PropertiesConfiguration.setInclude(include);
        }

        // Crypto settings come from CryptoUtilities.getCryptoProperties, while encryptionCode is
        // supplied per call and applied to each value.
        Properties cryptoProp = CryptoUtilities.getCryptoProperties();

        // If no keys are specified, consider all the keys of the file.
        if (keys == null) {
            keys = new ArrayList<>();
            Iterator<String> allKeys = prop.getKeys();
            while (allKeys.hasNext()) {
                keys.add(allKeys.next());
            }
        }

        for (String key : keys) {
            if (isEncryptable(key)) {
                Object value = prop.getProperty(key);
                // Keys listed by the caller but absent from the file have no value and are
                // skipped.
                if (!Snippets.IsNull(value)) {
                    String encryptedValue = CryptoUtilities.encrypt(value.toString(), encryptionCode, cryptoProp);
                    prop.setProperty(key, encryptedValue);
                }
            }
        }
        File file = new File(filePath);
        String fileNameWithoutExt = FilenameUtils.getBaseName(filePath);
        // The output is written beside the input, so "conf/app.properties" becomes
        // "conf/app.Encrypted.properties", and a bare file name goes to ".". The input file itself
        // is not rewritten.
        String encryptedFile = (file.getParentFile() != null ? file.getParent() : ".")
                + "/" + fileNameWithoutExt + ".Encrypted.properties";
        prop.save(new File(encryptedFile));
    }

    /**
     * Encrypts the property value with the provided encryption code for the key
     * specified in the provided file.
     *
     * @param filePath
     *          the file where the key, value pair is located
     * @param encryptionCode
     *          the code used to encrypt the value
     * @param key
     *          the key in the property file, for which the value is encrypted
     */
    public static void encryptProperty(String filePath, String encryptionCode, String key) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(filePath, "file path cannot be null or empty!!");
        Snippets.ThrowIfNullOrEmptyString(encryptionCode, "encryption code cannot be null or empty!!");
        Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty!!");

        List<String> keys = new ArrayList<>();
        keys.add(key);
        // A single key is wrapped in a one-element list so the shared encryptValues path handles
        // it.
        encryptValues(filePath, encryptionCode, keys);
    }

    /**
     * Encrypt all the encryptable property values of the file with the given
     * encryption code
     *
     * @param filePath
     *          the file where the key, value pairs are located
     * @param encryptionCode
     *          the code used to encrypt the values
     */
    public static void encryptProperties(String filePath, String encryptionCode) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(filePath, "file path cannot be null or empty!!!");
        Snippets.ThrowIfNullOrEmptyString(encryptionCode, "encryption code cannot be null or empty!!");

        // Passing null tells encryptValues to take every key in the file.
        encryptValues(filePath, encryptionCode, null);
    }

    /**
     * Encrypt the given list of property values with the given encryption code
     *
     * @param filePath
     *          the file where the key, value pairs are located
     * @param encryptionCode
     *          the code used to encrypt the values
     * @param properties
     *          the keys whose values are encrypted
     */
    public static void encryptProperties(String filePath, String encryptionCode, List<String> properties)
            throws Exception {
        Snippets.ThrowIfNullOrEmptyString(filePath, "file path cannot be null or empty!!");
        Snippets.ThrowIfNullOrEmptyString(encryptionCode, "encryption code cannot be null or empty!!");
        // An empty list is rejected here; only the two-argument form reaches encryptValues with
        // null, meaning all keys.
        Snippets.ThrowIfNullOrEmptyCollection(properties, "Properties cannot be null or empty!!");

        encryptValues(filePath, encryptionCode, properties);
    }

    /**
     * Convenience method for decrypting the given properties file using file path.
     *
     * @param filePath
     *          the path of the file we want to decrypt
     * @param cryptoProperties
     *          the necessary crypto properties for decrypting
     */
    public static void decryptProperties(String filePath, Properties cryptoProperties) throws Exception {
        // A null saveAsfile selects the default ".dncrypted.properties" name beside the input.
        decryptProperties(filePath, null, cryptoProperties);
    }

    /**
     * Convenience method for decrypting the given properties file using file path
     * and specify save file path.
     *
     * @param filePath
     *          the path of the file we want to decrypt
     * @param saveAsfile
     *          the path name to save as for decrypted properties
     * @param cryptoProperties
     *          the necessary crypto properties for decrypting
     */
    public static void decryptProperties(String filePath, String saveAsfile, Properties cryptoProperties)
            throws Exception {

        // The file is loaded a second time as an editable configuration, so decrypted values can
        // overwrite the encrypted ones in memory and then be saved to another file.
        PropertiesConfiguration propsFile = new PropertiesConfiguration(filePath);

        // ensure that we do not save changes automatically
        propsFile.setAutoSave(false);

        // the returned values are already decrypted
        Properties props = decryptProperties(filePath, false, cryptoProperties);

        for (String key : props.stringPropertyNames()) {

            String value = props.getProperty(key);

            propsFile.setProperty(key, value);
        }

        File file = new File(filePath);
        String fileNameWithoutExt = FilenameUtils.getBaseName(filePath);
        String decryptedFile = "";

        if (Snippets.IsStringNullOrEmpty(saveAsfile) == false)
            decryptedFile = saveAsfile;
        else {
            // Default name: "conf/app.properties" becomes "conf/app.dncrypted.properties"; an
            // empty or whitespace-only saveAsfile also falls back to it.
            decryptedFile = (file.getParentFile() != null ? file.getParent() : ".")
                    + "/" + fileNameWithoutExt + ".dncrypted.properties";
        }

        propsFile.save(new File(decryptedFile));
    }

    /**
     * Decrypts keys ending with “.xkcd” and keep the value decrypted,ignore rest.
     * Then return a Properties.
     *
     * @param filePath
     *          the path of the file we want to decrypt
     * @param stripEncryptId
     *          if true, strip the encrypt identifier (xkcd or .xkcd) from the end of the key
     * @param cryptoProperties
     *          the necessary crypto properties for decrypting
     */
    public static Properties decryptProperties(String filePath, boolean stripEncryptId, Properties cryptoProperties)
            throws Exception {
        Snippets.ThrowIfNullOrEmptyString(filePath, "file path cannot be null or empty!!");

        PropertiesConfiguration propsFile = new PropertiesConfiguration(filePath);
        Properties properties = new Properties();
        Iterator<String> allKeys = propsFile.getKeys();
        // Keys whose value is null are left out of the result; every other key is copied, and the
        // encryptable ones are decrypted.
        while (allKeys.hasNext()) {
            String key = allKeys.next();
            Object value = propsFile.getProperty(key);
            if (value != null) {
                // a list value is joined back with ',' so that it stays as written
                value = StringUtils.join(propsFile.getStringArray(key), ',');
                if (isEncryptable(key)) {
                    if (stripEncryptId)
                        key = StringUtils.removeEnd(StringUtils.removeEnd(key, "xkcd"), ".");
                    String decryptedValue = CryptoUtilities.decrypt(value.toString(), cryptoProperties);
                    properties.setProperty(key, decryptedValue);
                } else {
                    properties.setProperty(key, value.toString());
                }
            }
        }
        return properties;
    }

    @Override
    public String getString(String key) {
        String my_name = "getString";
        // Non-encryptable keys are returned as stored. For encryptable ones, a decryption failure
        // is logged and null is returned instead of an exception.
        String value = super.getString(key);
        try {
            if (!isEncryptable(key))
                return value;
            return CryptoUtilities.decrypt(value, _cryptoProperties);
        } catch (Exception e) {
            _t.error(my_name, e);
            return null;
        }
    }

    public Properties getProperties() throws Exception {
        String my_name = "getProperties";
        Properties prop = new Properties();
        try {
            Iterator<String> itr = this.getKeys();
            while (itr.hasNext()) {
                String key = itr.next();
                // getStringArray splits comma lists, so each element is decrypted on its own and
                // the results are joined back with commas. Two encrypted elements stored as "x,y"
                // come back as "a,b".
                String[] vals = this.getStringArray(key);
                if (isEncryptable(key)) {
                    for (int i = 0; i < vals.length; i++)
                        vals[i] = CryptoUtilities.decrypt(vals[i], _cryptoProperties);
                }
                prop.put(key, StringUtils.join(vals, ','));
            }
            return prop;
        } catch (Exception e) {
            // Failures are logged and then rethrown, unlike getString, which returns null.
            _t.error(my_name, e);
            throw e;
        }
    }
}
