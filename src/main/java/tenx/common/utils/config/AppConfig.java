/*
 * Holds process-wide application settings in one static Properties table used in two phases. First
 * callers load values with set, setConfigPath and setApplicationName; then they call lock. After
 * lock, set throws and the typed getters become usable. Every typed getter checks the lock first,
 * so reading before lock throws IllegalStateException, while getConfigPath and contains read
 * without that check.
 */
package tenx.common.utils.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import tenx.common.utils.Snippets;

public class AppConfig {

    /**
     * One-way switch: lock sets it and nothing here clears it.
     */
    private static boolean _lock = false;
    private static String _appName;
    private static Properties _properties = new Properties();

    /**
     * If the config is locked(lock() method is called), Any attempt to set the
     * value will throw an {@link IllegalStateException}
     *
     * @param prop
     *          the prop to set
     */
    public static void set(Properties prop) {
        if (_lock)
            throw new IllegalStateException("Can not modify the locked Appconfig  !!");
        Snippets.ThrowIfNull(prop, "prop cannot be null !");
        // putAll merges rather than replaces: keys repeated in a later call overwrite earlier
        // values, and other earlier keys remain.
        _properties.putAll(prop);
    }

    /**
     * Sets the root config path.
     *
     * @param value
     *          the values for the key to set
     */
    public static void setConfigPath(String value) {
        String key = "root-config-path";
        // No lock check here, so the config path can still be changed after lock.
        _properties.put(key, value);
    }

    /**
     * Name of the application.
     *
     * @param appName
     *          the app name to set
     */
    public static void setApplicationName(String appName) {
        Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty");
        _appName = appName;
    }

    /**
     * Get the application name
     */
    public static String getApplicationName() {
        return _appName;
    }

    public static boolean contains(String key) {
        return _properties.containsKey(key);
    }

    public static void lock() {
        _lock = true;
    }

    private static void throwIfNotLocked() {
        if (!_lock)
            throw new IllegalStateException("Application configuration is not set !");
    }

    private static Object get(String key) {
        return _properties.get(key);
    }

    public static String getConfigPath() {
        String key = "root-config-path";
        return get(key).toString();
    }

    public static String getString(String key) {
        throwIfNotLocked();
        return get(key).toString();
    }

    public static Object getObject(String key) {
        throwIfNotLocked();
        return get(key);
    }

    public static int getInt(String key) {
        throwIfNotLocked();
        Object o = get(key);
        try {
            // "12" gives 12; "12.0" or "abc" fails to parse and is rethrown as
            // IllegalStateException naming the value.
            return Integer.parseInt(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException("Failed to convert the value : " + o + " to integer !");
        }

    }

    public static long getLong(String key) {
        throwIfNotLocked();
        Object o = get(key);
        try {
            return Long.parseLong(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException("Failed to convert the value : " + o + " to long !");
        }

    }

    public static boolean getBoolean(String key) {
        throwIfNotLocked();
        Object o = get(key);
        try {
            // Boolean.parseBoolean does not throw; any text other than "true" in any case, such as
            // "yes" or "1", gives false.
            return Boolean.parseBoolean(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException("Failed to convert the value : " + o + " to boolean !");
        }

    }

    public static List<String> getList(String key) {
        throwIfNotLocked();
        Object o = get(key);
        List<String> vals = new ArrayList<>();
        if (!Snippets.IsNull(o)) {
            // Splits on commas without trimming, so "a, b" gives "a" and " b". An absent key
            // yields an empty list rather than an error.
            String[] split = o.toString().split(",");
            vals.addAll(Arrays.asList(split));
        }
        return vals;
    }
}
