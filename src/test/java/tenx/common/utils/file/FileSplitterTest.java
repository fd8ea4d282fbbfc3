/*
 * Tests FileSplitter, a builder begun with newFile() and run once by split(), and the separate
 * FileUtilities.SplitByLines. FileSplitter names parts with a six-digit counter starting at
 * 000000. The source has a header and four data lines.
 */
package tenx.common.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String csv() throws Exception {
		String path = tmp.getRoot() + "/data.csv";
		FileUtilities.writeToFile(path, "id,name\n1,a\n2,b\n3,c\n4,d\n");
		return path;
	}

	@Test
	public void splitsIntoNumberedPartsRepeatingTheHeader() throws Exception {
		File parts = tmp.newFolder("parts");
		// With 2 lines per part and the header kept, the header counts toward the first part:
		// [id,name; 1,a], then [header; 2,b; 3,c], then [header; 4,d].
		new FileSplitter("test").newFile().setSourcePath(csv()).setSplitByLines(2).setDestinationPath(parts.getPath() + "/")
				.split();

		assertEquals(Arrays.asList("id,name", "1,a"), FileUtilities.readFileAsList(parts + "/data_000000.csv"));
		assertEquals(Arrays.asList("id,name", "2,b", "3,c"), FileUtilities.readFileAsList(parts + "/data_000001.csv"));
		assertEquals(Arrays.asList("id,name", "4,d"), FileUtilities.readFileAsList(parts + "/data_000002.csv"));
		assertEquals(3, parts.list().length);
	}

	@Test
	public void withoutHeaderOrDestinationPartsGoBesideTheSource() throws Exception {
		// Without the header, the first part takes id,name, 1,a and 2,b, leaving 3,c and 4,d. With
		// no destination set, the parts are written beside the source.
		new FileSplitter("test").newFile().setSourcePath(csv()).setSplitByLines(3).doNotPreserveHeaderInSplitFiles().split();
		assertEquals(Arrays.asList("3,c", "4,d"), FileUtilities.readFileAsList(tmp.getRoot() + "/data_000001.csv"));
	}

	@Test
	public void misuseIsRefused() throws Exception {
		// A setter called before newFile() throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> new FileSplitter("test").setSplitByLines(2));
		String bin = tmp.newFile("data.bin").getPath();
		// A source with a .bin extension is refused, as is a split size of 0.
		assertThrows(IllegalArgumentException.class, () -> new FileSplitter("test").newFile().setSourcePath(bin));
		assertThrows(IllegalArgumentException.class, () -> new FileSplitter("test").newFile().setSplitByLines(0));

		FileSplitter once = new FileSplitter("test").newFile().setSourcePath(csv());
		once.split();
		// A second split() on the same builder throws; a new newFile() is needed.
		assertThrows(IllegalStateException.class, once::split);
	}

	@Test
	public void splitByLinesWritesItsPartsIntoTheDestination() throws Exception {
		String parts = tmp.getRoot() + "/byLines";
		FileUtilities.SplitByLines(csv(), 2, parts);

		assertEquals("id,name\n1,a", FileUtilities.readFileAsString(parts + "/data.csv1.csv"));
		assertEquals("id,name\n2,b\n3,c", FileUtilities.readFileAsString(parts + "/data.csv2.csv"));
		assertEquals("id,name\n4,d\n", FileUtilities.readFileAsString(parts + "/data.csv3.csv"));
		// A missing source makes it throw.
		assertThrows(Exception.class, () -> FileUtilities.SplitByLines(parts + "/none.csv", 2, parts));
	}
}
