/*
 * Exercises the Snippets guards and tests. Each ThrowIf... method returns quietly on input it
 * accepts and throws one particular exception type otherwise, while the Is.../is... methods answer
 * a boolean. The assertions fix which type each guard throws: NullArgumentException for
 * ThrowIfNull, IllegalStateException for the lock and initialisation flags,
 * UnsupportedOperationException for ThrowIfNotSupported, IllegalAccessException for some path
 * checks, MalformedURLException for an unreadable URL, and IllegalArgumentException for most value
 * checks.
 */
package tenx.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;

import org.apache.commons.lang.NullArgumentException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SnippetsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nullAndEmptyGuardsThrowTheirDeclaredTypes() {
        assertThrows(NullArgumentException.class, () -> Snippets.ThrowIfNull(null, "x"));
        // An empty string is not null, so ThrowIfNull lets it through; only
        // ThrowIfNullOrEmptyString refuses it.
        Snippets.ThrowIfNull("", "x");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNullOrEmptyString("", "x"));
        // A single space passes ThrowIfNullOrEmptyString, yet IsStringNullOrEmpty in booleanTests
        // counts " \t" as empty, so the two checks differ on blank strings.
        Snippets.ThrowIfNullOrEmptyString(" ", "x");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNullOrEmptyCollection(Collections.emptyList(), "x"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNullOrEmptyMap(null, "x"));
        Snippets.ThrowIfNullOrEmptyMap(Collections.singletonMap("a", 1), "x");
        // Both flag guards take the current state, not the expected one: ThrowIfLocked throws on
        // true and ThrowIfNotInitialized throws on false.
        assertThrows(IllegalStateException.class, () -> Snippets.ThrowIfLocked(true));
        assertThrows(IllegalStateException.class, () -> Snippets.ThrowIfNotInitialized(false));
        assertThrows(UnsupportedOperationException.class, () -> Snippets.ThrowIfNotSupported(false, "x"));
    }

    @Test
    public void jsonNodeGuardsCheckTheNodeKind() throws Exception {
        // One document holds a node of each kind: a numeric-looking string, a number, a boolean,
        // an array and an explicit null. Each JsonNode guard can then be tried against a kind it
        // must refuse.
        JsonNode root = new ObjectMapper().readTree("{\"s\":\"5\",\"n\":5,\"b\":true,\"a\":[1],\"z\":null}");
        Snippets.ThrowIfNotObject(root, "x");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotObject(root.get("a"), "x"));
        // path() on an absent field gives a MissingNode, which is refused, whereas get("z")
        // returns a present JSON null node, which passes.
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfMissingNode(root.path("nope"), "x"));
        Snippets.ThrowIfMissingNode(root.get("z"), "x");
        Snippets.ThrowIfNotArrayNode(root.get("a"), "x");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotValueNode(root.get("a"), "x"));
        Snippets.ThrowIfNotTextualValueNode(root.get("s"), "x");
        // The text "5" and the number 5 are kept apart: the textual check refuses the number, and
        // the numeric check refuses the string.
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotTextualValueNode(root.get("n"), "x"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotNumericValueNode(root.get("s"), "x"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotBooleanValueNode(root.get("s"), "x"));
        Snippets.ThrowIfNotBooleanValueNode(root.get("b"), "x");
    }

    @Test
    public void typeTimezoneAndNumberGuards() {
        // The type match ignores case, so "JSON" passes against "json", and an empty array of
        // accepted types lets any type through.
        Snippets.ThrowIfNotAcceptedType(new String[] { "json", "csv" }, "JSON");
        Snippets.ThrowIfNotAcceptedType(new String[0], "anything");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotAcceptedType(new String[] { "csv" }, "xml"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotTheSameType("csv", "xml"));
        // A lower-case "europe/paris" is accepted, so identifiers are matched without regard to
        // case; an unknown region/city pair is refused.
        Snippets.ThrowIfNotValidTimezoneIdentifier("europe/paris");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotValidTimezoneIdentifier("Mars/Base"));

        // The arguments are minimum first, then value. The int overload names the value in its
        // message ("count cannot be less than 3"), the long overload without a name says "Value
        // can not be less than 3", and equal values such as (1, 1) pass.
        IllegalArgumentException intEx = assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfLessThan(3, 2, "count"));
        assertEquals("count cannot be less than 3", intEx.getMessage());
        IllegalArgumentException longEx = assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfLessThan(3L, 2L));
        assertEquals("Value can not be less than 3", longEx.getMessage());
        Snippets.ThrowIfLessThan(1, 1);
    }

    @Test
    public void pathGuards() throws Exception {
        File dir = tmp.getRoot();
        File file = tmp.newFile("a.txt");

        Snippets.ThrowIfNotValidDirectoryPath(dir.getPath());
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotValidDirectoryPath(file.getPath()));
        Snippets.ThrowIfNotValidFilePath(file.getPath());
        // Giving a directory where a file is expected fails with IllegalAccessException, while the
        // directory check on a file throws IllegalArgumentException.
        assertThrows(IllegalAccessException.class, () -> Snippets.ThrowIfNotValidFilePath(dir.getPath()));
        Snippets.ThrowIfPathNotReadable(file.getPath(), "x");
        // A path that does not exist is refused by the readability check with
        // IllegalAccessException.
        assertThrows(IllegalAccessException.class, () -> Snippets.ThrowIfPathNotReadable(dir.getPath() + "/none", "x"));
    }

    @Test
    public void uuidRegexAndUrlChecks() throws Exception {
        Snippets.ThrowIfNotUuid("123e4567-e89b-12d3-a456-426614174000");
        // The same 32 hex digits without hyphens are refused, so the check needs the 8-4-4-4-12
        // grouping.
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotUuid("123e4567e89b12d3a456426614174000"));
        assertTrue(Snippets.regexMatchFound("\\d+", "123"));
        // "\\d+" matches "123" but not "a123", so regexMatchFound needs the whole string to match;
        // finding a matching part is not enough.
        assertFalse(Snippets.regexMatchFound("\\d+", "a123"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotARegexMatch("\\d+", "a1"));

        String[] schemes = { "http", "https" };
        assertTrue(Snippets.isUrl(schemes, "https://example.com/a?b=1"));
        // isUrl checks the scheme against the given list, so an ftp URL fails even though it is
        // well formed.
        assertFalse(Snippets.isUrl(schemes, "ftp://example.com"));
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotUrl(schemes, "not a url"));
        // A base URL is scheme, host and an optional port with no path. With the unknown scheme
        // "nope", the guard throws MalformedURLException rather than IllegalArgumentException.
        Snippets.ThrowIfNotBaseUrl("http://www.test.com:23");
        assertThrows(IllegalArgumentException.class, () -> Snippets.ThrowIfNotBaseUrl("http://www.test.com/path"));
        assertThrows(MalformedURLException.class, () -> Snippets.ThrowIfNotBaseUrl("nope://x"));
    }

    @Test
    public void booleanTests() {
        assertTrue(Snippets.IsStringNullOrEmpty(" \t"));
        assertFalse(Snippets.IsStringNullOrEmpty("a"));
        // A null needle is found when the array holds a null entry, and "A" does not match "a":
        // the comparison is case-sensitive.
        assertTrue(Snippets.DoesListContainString(null, new String[] { "a", null }));
        assertFalse(Snippets.DoesListContainString("A", new String[] { "a" }));
        // isNumber accepts a sign, a decimal point and an exponent, but refuses trailing letters.
        assertTrue(Snippets.isNumber("-1.5e3"));
        assertFalse(Snippets.isNumber("12abc"));
        // isPeriod accepts the compact unit form such as "1h30m" and refuses free text.
        assertTrue(Snippets.isPeriod("1h30m"));
        assertFalse(Snippets.isPeriod("soon"));

        DateTime utc = new DateTime(2026, 1, 1, 0, 0, DateTimeZone.UTC);
        // IsSameTimezone compares zones, not instants: two UTC times an hour apart count as the
        // same zone.
        assertTrue(Snippets.IsSameTimezone(utc, utc.plusHours(1), null, "x"));
        // Europe/London has offset zero at this winter instant, yet it is reported as a different
        // zone from UTC, so zone identity is what counts, not the offset.
        assertFalse(Snippets.IsSameTimezone(utc, utc.withZone(DateTimeZone.forID("Europe/London")), null, "x"));
    }
}
