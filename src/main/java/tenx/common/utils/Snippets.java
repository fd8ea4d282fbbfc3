/*
 * Collects static guard checks that throw an unchecked exception (IllegalArgumentException,
 * IllegalStateException, UnsupportedOperationException or NullArgumentException), or
 * IllegalAccessException for file paths, when an argument, JSON node, path, timezone, UUID, regex
 * or URL fails a condition. It also has boolean tests that give the same verdicts without
 * throwing. Many checks build on others: the timezone, path, regex and URL checks first call
 * ThrowIfNull or ThrowIfNullOrEmptyString, and ThrowIfNotUuid and ThrowIfNotUrl wrap isUUID and
 * isUrl. No state is shared, since every method is static.
 */
package tenx.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.joda.time.DateTime;

import tenx.common.utils.datetime.DateTimeUtilities;
import tenx.common.utils.file.FileUtilities;
import tenx.common.utils.logs.Tracer;

/**
 * Utility class for some snippets of code
 */
public class Snippets {

    /**
     * Private so the class is reached only through its static methods and never instantiated.
     */
    private Snippets() {
    }

    /**
     * Throws a NullArgumentException if obj is null with the given
     * exeptionMessage
     *
     */
    public static void ThrowIfNull(Object obj, String exceptionMsg) throws NullArgumentException {
        if (obj == null)
            throw new NullArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is NOT an object node with the
     * given exeptionMessage
     *
     */
    public static void ThrowIfNotObject(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // The node itself must be non-null; a missing node, as returned by JsonNode.path for an
        // absent field, is not an object and so fails here.
        if (node.isObject() == false)
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if {@code value} is less than
     * {@code minValue}
     */
    public static void ThrowIfLessThan(long minValue, long value) {
        // minValue itself is allowed: with minValue 1, value 1 passes and 0 throws. Calls with two
        // int arguments pick the int overloads further down instead, whose message can name the
        // value.
        if (value < minValue)
            throw new IllegalArgumentException("Value can not be less than " + minValue);
    }

    /**
     * Throws an IllegalArgumentException if the value of rcvdType is not found
     * in the list of acceptedTypes.
     *
     */
    public static void ThrowIfNotAcceptedType(String[] acceptedTypes, String rcvdType) throws IllegalArgumentException {
        // Matching ignores case, so a received "JSON" passes when "json" is accepted, and a null
        // rcvdType fails against any non-empty list. An empty acceptedTypes array lets every value
        // through.
        boolean isAcceptedType = false;

        if (acceptedTypes.length != 0) {
            for (String type : acceptedTypes) {
                if (type.equalsIgnoreCase(rcvdType) == true) {
                    isAcceptedType = true;
                    break;
                }
            }
        } else {
            /*
             * If no acceptedTypes are defined, always pass the check (and set
             * isAcceptedType to true)
             */
            isAcceptedType = true;
        }

        if (isAcceptedType == false) {
            throw new IllegalArgumentException("Invalid type: " + rcvdType + " was passed. Accepted types: "
                    + StringUtils.join(acceptedTypes, ','));
        }
    }

    /**
     * Throws an IllegalArgumentException if mytype and othertype are NOT the
     * same type (they don't have to match exactly, just be equivalent)
     */
    public static void ThrowIfNotTheSameType(String mytype, String othertype) {
        // Equivalence here is only a case-insensitive string match: "Csv" and "CSV" pass. mytype
        // must be non-null, while a null othertype always throws.
        if (mytype.equalsIgnoreCase(othertype) == false) {
            throw new IllegalArgumentException(
                    "'" + mytype + "' is NOT the same type as '" + othertype + "'. They need to be the same type for this operation.");
        }
    }

    /**
     * Throws an IllegalArgumentException if node is a missing node, it throws
     * an IllegalArgumentException with the given exception message.
     *
     */
    public static void ThrowIfMissingNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // An explicit JSON null is a NullNode rather than a missing node, so a field written as
        // null passes this check.
        if (node.isMissingNode())
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is NOT an array node, it
     * throws an IllegalArgumentException with the given exception message.
     *
     */
    public static void ThrowIfNotArrayNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        if (node.isArray() == false)
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is NOT a Value Node.
     *
     */
    public static void ThrowIfNotValueNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // Objects, arrays and missing nodes fail; strings, numbers, booleans, binary and JSON null
        // count as value nodes and pass.
        if (node.isValueNode() == false)
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is NOT a String Node.
     *
     */
    public static void ThrowIfNotTextualValueNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // Only JSON strings pass: the quoted "5" passes, while the number 5, a boolean or a JSON
        // null throws.
        if ((node.isValueNode() == true) && (node.isTextual() == true))
            return;
        else
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is not a Numeric Value Node
     *
     */
    public static void ThrowIfNotNumericValueNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // Any JSON number passes, integral or floating; the string "42" throws even though it
        // holds digits.
        if ((node.isValueNode() == true) && (node.isNumber() == true))
            return;
        else
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalArgumentException if node is not a Boolean Value Node
     *
     */
    public static void ThrowIfNotBooleanValueNode(JsonNode node, String exceptionMsg) throws IllegalArgumentException {
        // Only the JSON literals true and false pass; the strings "true" and "false" throw.
        if ((node.isValueNode() == true) && (node.isBoolean() == true))
            return;
        else
            throw new IllegalArgumentException(exceptionMsg);
    }

    public static void ThrowIfNullOrEmptyString(String s, String exceptionMsg) throws IllegalArgumentException {
        // Unlike IsStringNullOrEmpty, no trimming happens here, so a whitespace-only string such
        // as " " passes.
        if ((s == null) || (s.isEmpty() == true))
            throw new IllegalArgumentException(exceptionMsg);
    }

    // Version that excepts a collection
    public static void ThrowIfNullOrEmptyCollection(Collection<?> c, String exceptionMsg) throws IllegalArgumentException {
        // Null and a zero-size collection are treated alike and throw with the same caller
        // message.
        if ((c == null) || (c.isEmpty() == true))
            throw new IllegalArgumentException(exceptionMsg);
    }

    // Version that excepts a map
    public static void ThrowIfNullOrEmptyMap(Map<?, ?> m, String exceptionMsg) throws IllegalArgumentException {
        if ((m == null) || (m.isEmpty() == true))
            throw new IllegalArgumentException(exceptionMsg);
    }

    /**
     * Throws an IllegalStateException if the caller has NOT called Initialize()
     * prior to using this object.
     *
     */
    public static void ThrowIfNotInitialized(boolean isInitialized) throws IllegalStateException {
        // The caller keeps its own initialization flag and passes it in; the message always points
        // at Initialize().
        if (isInitialized == false)
            throw new IllegalStateException("Please call Initialize() before using this object!");
    }

    /**
     * Throws an UnsupportedOperationException if the condition isSupported is
     * false.
     *
     */
    public static void ThrowIfNotSupported(boolean isSupported, String exceptionMsg)
            throws UnsupportedOperationException {
        if (isSupported == false)
            throw new UnsupportedOperationException(exceptionMsg);
    }

    public static void ThrowIfNotValidTimezoneIdentifier(String tz) throws IllegalArgumentException {
        // Stays false unless an exact case-insensitive match is found in the JVM's zone list.
        boolean match = false; // not a supported timezone identifier until
        // we find it in the supported list

        Snippets.ThrowIfNullOrEmptyString(tz, "Timezone identifier cannot be null or empty!");

        // TimeZone.getAvailableIDs gives the zone IDs this JVM knows. Because the match below
        // ignores case, "europe/paris" passes when "Europe/Paris" is listed.
        String[] validIDs = TimeZone.getAvailableIDs();

        // search the valid timezones IDs for 'tz'
        for (String str : validIDs) {
            if ((str != null) && (str.equalsIgnoreCase(tz) == true)) {
                match = true;
                break;
            }
        }

        if (match == false)
            throw new IllegalArgumentException("'" + tz + "' is not a valid timezone identifier!");
    }

    /**
     * Throws an IllegalStateException is the isLockedObject == true
     *
     */
    public static void ThrowIfLocked(boolean isLockedObject) {
        // Inverse of ThrowIfNotInitialized: here a true flag is what throws.
        if (isLockedObject == true)
            throw new IllegalStateException("This object is locked and cannot be modified!");
    }

    /**
     * Throws an IllegalArgumentException if this is NOT a valid directory path.
     * Use caution with This Check!!! When the directory doesn't exist, we let
     * the user know that the path isn't a valid directory.
     *
     */
    public static void ThrowIfNotValidDirectoryPath(String path) {
        Snippets.ThrowIfNull(path, "path cannot be null!");

        File directory = new File(path);

        // isDirectory is false both for a path that does not exist and for a regular file, so the
        // message cannot tell these cases apart. A relative path is resolved against the working
        // directory.
        if (directory.isDirectory() == false)
            throw new IllegalArgumentException("'" + path + "' is not a valid directory path!");
    }

    /**
     * Throws an Exception if this is NOT a valid file path. Use caution with
     * This Check!!! When the directory doesn't exist, we let the user know that
     * the path isn't a valid file.
     *
     */
    public static void ThrowIfNotValidFilePath(String path) throws Exception {
        Snippets.ThrowIfNull(path, "path cannot be null!");

        File file = new File(path);

        // isFile is false for directories and missing paths alike. The failure is reported as the
        // checked IllegalAccessException, which is why the method declares throws Exception.
        if (file.isFile() == false)
            throw new IllegalAccessException(path + " is not a valid file path!");
    }

    /**
     * Throws an IllegalAccessException if the provided path is NOT readable
     *
     */
    public static void ThrowIfPathNotReadable(String path, String exceptionMsg) throws Exception {
        Snippets.ThrowIfNull(path, "'path' cannot be null!");

        // The readability test itself is done by FileUtilities.isPathReadable; the caller's
        // message is used as given.
        if (FileUtilities.isPathReadable(path) == false)
            throw new IllegalAccessException(exceptionMsg);
    }

    public static void LogCurrentStackTrace(Tracer t) {
        // The Exception is created only to capture the current call stack and is never thrown. Its
        // full trace is logged at info level with an empty method name.
        t.info("", ExceptionUtils
                .getFullStackTrace(new Exception("This MAY NOT be an error. This exception is simply for getting the stack trace!")));
    }

    /**
     * Test if a String(value) is null or has no value.
     *
     */
    public static boolean IsStringNullOrEmpty(String value) {

        if (value == null)
            return true;

        // Trimming makes whitespace-only input such as "  \t" count as empty. Only the local
        // parameter is reassigned, so the caller's string is untouched.
        value = value.trim();

        if (value.isEmpty() == true)
            return true;

        return false;
    }

    public static boolean DoesListContainString(String value, String[] list) {
        boolean contains = false;

        // Comparison is exact and case-sensitive, and nulls match only nulls: value null with
        // {"a", null} gives true, while "A" with {"a"} gives false.
        for (String s : list) {
            if (value == null && s == null) {
                contains = true;
                break;
            } else if ((s != null) && (value != null) && s.equals(value)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static boolean IsNull(Object o) {
        return o == null;
    }

    public static void ThrowIfLessThan(int minValue, int value) {
        // Delegates with the default name "Value", giving messages like "Value cannot be less than
        // 3".
        ThrowIfLessThan(minValue, value, "Value");
    }

    public static void ThrowIfLessThan(int minValue, int value, String valueName) {
        if (value < minValue)
            throw new IllegalArgumentException(valueName + " cannot be less than " + minValue);
    }

    /**
     * Compares zone IDs as strings ignoring case, not offsets, so "UTC" and "Europe/London" differ
     * even in winter when both are at offset zero. The tracer is optional: with null t nothing is
     * logged, and on a mismatch errorMsg is logged at error level before false is returned.
     */
    public static boolean IsSameTimezone(DateTime left, DateTime right, Tracer t, String errorMsg) {
        String my_name = "IsSameTimezone";

        String tzLeft = left.getZone().getID();
        String tzRight = right.getZone().getID();

        // log the timezone info if we are using a tracer
        if (t != null) {
            t.info(my_name, "Comparing timezones... left=" + tzLeft + ", right=" + tzRight);
        }

        if (tzLeft.equalsIgnoreCase(tzRight) == false) {
            if (t != null) {
                t.error(my_name, errorMsg);
            }
            return false;
        }

        return true;
    }

    public static boolean isUUID(String uuid) {
        if (IsNull(uuid) == true)
            return false;

        // Accepts only the hyphenated 8-4-4-4-12 hex layout in either case. There is no brace form
        // and no version check, so "123e4567-e89b-12d3-a456-426614174000" matches while the same
        // 32 digits without hyphens do not.
        Pattern p = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
        Matcher m = p.matcher(uuid);

        // matches() must cover the whole string, so leading or trailing text such as a space makes
        // the result false.
        return m.matches();

    }

    public static boolean regexMatchFound(String regex, String input) {
        ThrowIfNullOrEmptyString(regex, "regex cannot be null or empty!");
        ThrowIfNull(input, "input cannot be null!");

        // Pattern.matches must cover the entire input: regex "\\d+" matches "123" but not "a123".
        // An invalid regex throws PatternSyntaxException.
        return Pattern.matches(regex, input);
    }

    public static void ThrowIfNotUuid(String uuid) {
        if (isUUID(uuid) == false) {
            String msg = "Invalid uuid! Cannot be '";

            // Null is spelled out so the message reads "Cannot be 'null'" instead of failing to
            // build.
            if (uuid == null)
                msg += "null'";
            else
                msg += uuid + "'";

            throw new IllegalArgumentException(msg);
        }
    }

    public static void ThrowIfNotARegexMatch(String regex, String input) {
        ThrowIfNullOrEmptyString(regex, "regex cannot be null or empty!");
        ThrowIfNull(input, "input cannot be null!");

        // Same whole-input rule as regexMatchFound, but a mismatch throws and the message includes
        // the regex.
        if (Pattern.matches(regex, input) == false)
            throw new IllegalArgumentException("input string does not match the regex=" + regex);
    }

    public static boolean isNumber(String value) {
        // Blank and whitespace-only strings are rejected first. NumberUtils.isCreatable then
        // accepts Java number literals such as "42", "-1.5e3", "0x1F" and "10L".
        if (IsStringNullOrEmpty(value) == true)
            return false;
        else
            return NumberUtils.isCreatable(value);
    }

    public static boolean isPeriod(String value) {
        try {
            // if we do not receive an exception then its a period
            DateTimeUtilities.GetPeriodFromString(value);
            // Reaching this line means GetPeriodFromString parsed the value. Any exception it
            // raises, whatever the cause, becomes false below.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true if the inputUrl is in a valid URL format and its scheme is
     * contained in the schemes array.
     */
    public static boolean isUrl(String[] schemes, String inputUrl) {
        ThrowIfNull(schemes, "schemes cannot be null!");
        ThrowIfNullOrEmptyString(inputUrl, "inputUrl cannot be null or empty!");

        try {
            UrlValidator urlValidator = new UrlValidator(schemes);

            if (urlValidator.isValid(inputUrl) == false) {
                return false;
            }
        } catch (Exception e) {
            // Any exception while building the validator or validating is reported as not-a-URL
            // rather than propagated.
            return false;
        }

        return true;
    }

    /**
     * Throws an exception if the inputUrl is NOT a valid URL, OR if its scheme
     * isn't listed in the schemes list
     * 
     */
    public static void ThrowIfNotUrl(String[] schemes, String inputUrl) throws IllegalArgumentException {
        // A null schemes array or an empty inputUrl throws from isUrl's own guards before this
        // "Invalid url!" message is built.
        if (isUrl(schemes, inputUrl) == false) {
            String msg = "Invalid url! Cannot be '";

            msg += inputUrl + "'";

            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Throws an exception if inputString is NOT a valid URL. Makes sure that
     * the inputBaseUrl only includes the basic URL: scheme://authority:port
     */
    public static void ThrowIfNotBaseUrl(String inputBaseUrl) throws IllegalArgumentException, MalformedURLException {

        ThrowIfNullOrEmptyString(inputBaseUrl, "inputBaseUrl cannot be null or empty!");

        // a MalformedURLException for bad syntax or an unknown protocol reaches the caller unchanged
        String baseUrl = TenxUtilities.getBaseUrl(inputBaseUrl);

        // the inputBaseUrl must equal the baseUrl
        if (inputBaseUrl.equals(baseUrl) == false) {
            String msg = "Invalid Base URL! Cannot be '";
            msg += inputBaseUrl + "'";
            msg += ". Expected format 'scheme://domain:port'. Example: 'http://www.test.com:23'";

            throw new IllegalArgumentException(msg);
        }
    }

}
