/*
 * Tests FileUtilities against a fresh temporary folder in each test. It covers listing and
 * filtering files, reading, writing, moving and deleting them, copying streams, splitting path
 * names, and extracting zip and gzip archives. Several calls take a boolean that creates missing
 * parent folders, and the tests use both settings.
 */
package tenx.common.utils.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String root() {
		return tmp.getRoot().getPath();
	}

	@Test
	public void getValidFilesSortsByLastModifiedAndStopsAtTheLimit() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			File f = tmp.newFile("f" + i + ".txt");
			// Modification times one minute apart make f0 the oldest. setLastModified is asserted
			// because it can fail.
			assertTrue(f.setLastModified(now - (3 - i) * 60000L));
		}
		tmp.newFile("other.log");

		// The pattern is a regex on file names; true sorts newest first and the limit cuts the
		// result to 2.
		File[] newest = FileUtilities.getValidFiles(root(), "f.*\\.txt", true, 2);
		assertEquals(Arrays.asList("f2.txt", "f1.txt"), names(newest));
		File[] oldest = FileUtilities.getValidFiles(root(), "f.*\\.txt", false, 5);
		assertEquals(Arrays.asList("f0.txt", "f1.txt", "f2.txt"), names(oldest));
		// A limit larger than the match count returns all matches, no match returns null rather
		// than an empty array, and a limit of 0 is refused.
		assertNull(FileUtilities.getValidFiles(root(), "none.*", true, 1));
		assertThrows(IllegalArgumentException.class, () -> FileUtilities.getValidFiles(root(), "f.*", true, 0));
	}

	private static List<String> names(File[] files) {
		List<String> names = new ArrayList<>();
		for (File f : files)
			names.add(f.getName());
		return names;
	}

	@Test
	public void listsAndFiltersFiles() throws Exception {
		tmp.newFile("a.csv");
		tmp.newFile("B.CSV");
		tmp.newFile("c.txt");
		tmp.newFolder("sub");

		// listFiles counts only the three files, and the folder "sub" is left out.
		List<String> all = FileUtilities.listFiles(root());
		assertEquals(3, all.size());
		// listSubDirectories returns absolute paths.
		assertEquals(Arrays.asList(new File(root(), "sub").getAbsolutePath()), FileUtilities.listSubDirectories(root()));
		// the folder filter matches case-sensitively, the list splitters ignore case
		assertEquals(1, FileUtilities.filterFilesUsingWildcard(root(), "*.csv").size());

		List<String> remaining = new ArrayList<>(all);
		// splitFilesListWildcard removes the matches from the list passed in and returns them; the
		// match ignores case, so B.CSV is included.
		List<String> csv = FileUtilities.splitFilesListWildcard(remaining, "*.csv");
		assertEquals(2, csv.size());
		assertEquals(1, remaining.size());
		assertTrue(remaining.get(0).endsWith("c.txt"));
		remaining = new ArrayList<>(all);
		// The regex variant works the same way; only c.txt matches, so two entries remain.
		assertEquals(1, FileUtilities.splitFilesListRegex(remaining, "[a-c]\\.txt").size());
		assertEquals(2, remaining.size());
	}

	@Test
	public void readsWritesMovesAndDeletes() throws Exception {
		String nested = root() + "/x/y/notes.txt";
		// true creates the missing folders x and y before writing.
		FileUtilities.writeToFile(nested, "one\ntwo", true);
		assertEquals("one\ntwo", FileUtilities.readFileAsString(nested));
		assertEquals(Arrays.asList("one", "two"), FileUtilities.readFileAsList(nested));
		// The two-argument form checks the relative path under the given base.
		assertTrue(FileUtilities.isPathReadable(root() + "/x", "y/notes.txt"));

		String moved = root() + "/moved.txt";
		FileUtilities.moveFile(nested, moved);
		assertFalse(new File(nested).exists());
		// true creates the destination folder z.
		FileUtilities.moveFileToDirectory(moved, root() + "/z", true);
		assertTrue(new File(root() + "/z/moved.txt").isFile());

		assertTrue(FileUtilities.createNewFile(root() + "/new", "empty.txt"));
		// createNewFile answers true when it creates the file and false when it already exists;
		// the folder "new" is created for it.
		assertFalse(FileUtilities.createNewFile(root() + "/new", "empty.txt"));
		FileUtilities.deletePath(root() + "/new/empty.txt");
		assertFalse(FileUtilities.isPathReadable(root() + "/new/empty.txt"));
		// Reading a missing file throws IllegalAccessException.
		assertThrows(IllegalAccessException.class, () -> FileUtilities.readFileAsString(root() + "/none.txt"));
	}

	@Test
	public void copyStreamToFileReplacesOnlyWhenAsked() throws Exception {
		String target = root() + "/copy.txt";
		FileUtilities.copyStreamToFile(new ByteArrayInputStream("first".getBytes()), target, false);
		assertEquals("first", FileUtilities.readFileAsString(target));
		// Without replace, an existing target makes it throw IOException; with true, the content
		// is replaced.
		assertThrows(IOException.class,
				() -> FileUtilities.copyStreamToFile(new ByteArrayInputStream("second".getBytes()), target, false));
		FileUtilities.copyStreamToFile(new ByteArrayInputStream("third".getBytes()), target, true);
		assertEquals("third", FileUtilities.readFileAsString(target));
	}

	@Test
	public void namesAndPaths() throws Exception {
		String path = "/data/in/report.2026.csv";
		assertEquals("report.2026.csv", FileUtilities.getFilename(path));
		assertEquals("/data/in", FileUtilities.getParent(path));
		assertEquals("csv", FileUtilities.getFileExtension(path));
		// Only the last extension is removed, so the dot inside "report.2026" stays.
		assertEquals("report.2026", FileUtilities.getBaseName(path));
		assertEquals("a/b/c", FileUtilities.separatorsToUnix("a\\b\\c"));
		assertEquals(new File("/data/in/x").getAbsolutePath(), FileUtilities.joinPaths("/data/in", "x"));
		// A bare file name has no parent and is refused.
		assertThrows(IllegalArgumentException.class, () -> FileUtilities.getParent("report.csv"));
	}

	@Test
	public void unzipExtractsEntriesAndRefusesOnesOutsideTheDestination() throws Exception {
		String zip = root() + "/in.zip";
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A folder entry and a file inside it, so extraction must create docs before writing
			// a.txt.
			out.putNextEntry(new ZipEntry("docs/"));
			out.putNextEntry(new ZipEntry("docs/a.txt"));
			out.write("alpha".getBytes());
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write("beta".getBytes());
		}
		FileUtilities.unzip(zip, root() + "/out", true);
		assertEquals("alpha", FileUtilities.readFileAsString(root() + "/out/docs/a.txt"));
		assertEquals("beta", FileUtilities.readFileAsString(root() + "/out/b.txt"));

		String evil = root() + "/evil.zip";
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			// The ".." entry would land outside the destination; unzip throws IOException, and
			// nothing is written outside.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes());
		}
		assertThrows(IOException.class, () -> FileUtilities.unzip(evil, root() + "/out2", true));
		assertFalse(new File(root() + "/escaped.txt").exists());
		// With false and a missing destination, unzip throws FileNotFoundException.
		assertThrows(java.io.FileNotFoundException.class, () -> FileUtilities.unzip(zip, root() + "/absent", false));
	}

	@Test
	public void ungzipRestoresTheContent() throws Exception {
		String gz = root() + "/data.gz";
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write("gzipped text".getBytes());
		}
		// true creates the folder "plain", and the output is compared byte for byte.
		FileUtilities.ungzip(gz, root() + "/plain/data.txt", true);
		assertArrayEquals("gzipped text".getBytes(), java.nio.file.Files.readAllBytes(new File(root() + "/plain/data.txt").toPath()));
	}
}
