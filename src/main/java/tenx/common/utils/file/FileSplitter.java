/*
 * Splits a csv, log or txt file into numbered files of a fixed number of lines, configured through
 * chained setters. newFile() must be called first: it resets the paths, sets 1000 lines per file,
 * turns header copying on, and unlocks the setters and split(). setSourcePath validates the
 * source. split() then streams it line by line into files in the destination folder, or beside the
 * source when none was set, and may run only once per newFile().
 */
package tenx.common.utils.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import tenx.common.utils.Snippets;

public class FileSplitter {
	private final String _appName;
	private String _srcFullPath, _destFolderPath;
	private int _splitSizeByLines;
	private boolean _preserveHeaderInSplitFiles = false;
	/**
	 * _splitted blocks a second split() until newFile() clears it; _newFile is set only by
	 * newFile() and gates every setter and split().
	 */
	private boolean _splitted = false, _newFile = false;
	/**
	 * Extensions are compared exactly as FilenameUtils returns them, so 'a.CSV' yields 'CSV' and
	 * is rejected.
	 */
	private final List<String> _supportFileTypes = Arrays.asList("csv", "log", "txt");

	public FileSplitter(String appName) {
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!!");

		_appName = appName;
	}

	public FileSplitter newFile() {
		_srcFullPath = null;
		_destFolderPath = null;
		// These defaults override the field initializers, so after newFile() headers are preserved
		// unless doNotPreserveHeaderInSplitFiles() is called.
		_splitSizeByLines = 1000;
		_preserveHeaderInSplitFiles = true;
		_splitted = false;
		_newFile = true;

		return this;
	}

	public FileSplitter setSourcePath(String srcFullPath) throws Exception {
		throwIfNotNewFile();
		Snippets.ThrowIfNotValidFilePath(srcFullPath);

		_srcFullPath = srcFullPath;
		if (!_supportFileTypes.contains(FileUtilities.getFileExtension(_srcFullPath))) {
			throw new IllegalArgumentException(
					"'" + _srcFullPath + "' is not a supported extension! Supported extensions are: " + StringUtils.join(_supportFileTypes, ","));
		}

		if (!FileUtilities.isPathReadable(_srcFullPath)) {
			throw new IllegalArgumentException("'" + _srcFullPath + "' is not accessible or does not exist!");
		}

		return this;
	}

	public FileSplitter setSplitByLines(int numOflines) {
		throwIfNotNewFile();

		Snippets.ThrowIfLessThan(1, numOflines);
		_splitSizeByLines = numOflines;

		return this;
	}

	public FileSplitter setDestinationPath(String destFolderPath) {
		throwIfNotNewFile();

		Snippets.ThrowIfNotValidDirectoryPath(destFolderPath);

		// Strips one trailing '/' and then one trailing '\', e.g. 'out/' becomes 'out', because
		// split() joins folder and file name with its own '/'.
		_destFolderPath = StringUtils.removeEnd(StringUtils.removeEnd(destFolderPath, "/"), "\\");

		return this;
	}

	public FileSplitter preserveHeaderInSplitFiles() {
		throwIfNotNewFile();

		_preserveHeaderInSplitFiles = true;

		return this;
	}

	public FileSplitter doNotPreserveHeaderInSplitFiles() {
		throwIfNotNewFile();

		_preserveHeaderInSplitFiles = false;

		return this;
	}

	public void split() throws Exception {
		// The below code doesn't quite guarantees a perfect split, the last file count/size might differ!!

		throwIfNotNewFile();

		if (_splitted) {
			throw new IllegalStateException("File has beeen splitted already! Please call newFile() to start over!");
		}

		// without a destination, split files go next to the source file
		if (_destFolderPath == null || _destFolderPath.isEmpty()) {
			_destFolderPath = FileUtilities.getParent(_srcFullPath);
		}

		File fileDirectory = new File(_destFolderPath);
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();
		}

		File src = new File(_srcFullPath);
		BufferedReader in = new BufferedReader(new FileReader(src));

		int fileNum = 0;
		String header = null;
		boolean done = false;

		while (!done) {
			// to ensure the initial value of out is set to something
			BufferedWriter out = null;

			// Each file counts only source lines, so with 1000 lines per file every file after the
			// first holds the header plus 1000 lines. If the source ends exactly at a boundary,
			// the next pass reads null at lineNum 0 and out stays null, so no empty file is made.
			for (int lineNum = 0; lineNum < _splitSizeByLines; lineNum++) {
				String nextLine = in.readLine();
				if (nextLine == null) {
					done = true;
					break;
				}

				if (fileNum == 0 && lineNum == 0) {
					header = nextLine;
				}

				if (lineNum == 0) {
					// Names are the source base name, an underscore, the zero-padded file number
					// and the source extension, e.g. for 'data.csv' the third file is
					// 'data_000002.csv'.
					String newestFile = _destFolderPath + "/" + FileUtilities.getBaseName(_srcFullPath) + "_"
							+ StringUtils.leftPad(String.valueOf(fileNum), 6, "0") + "." + FileUtilities.getFileExtension(_srcFullPath);
					FileWriter newStream = new FileWriter(newestFile);
					out = new BufferedWriter(newStream);
				}

				// The first file already starts with the header as its own first line, so the
				// header is only prepended to later files.
				if (fileNum > 0 && lineNum == 0 && _preserveHeaderInSplitFiles) {
					out.append(header);
					out.newLine();
				}

				out.append(nextLine);
				out.newLine();
			}

			if (out != null) {
				out.close();
			}

			fileNum++;
		}

		in.close();

		_splitted = true;
	}

	// PRIVATE
	private void throwIfNotNewFile() {
		if (!_newFile){
			throw new IllegalStateException("Please call newFile() before calling this method!");
		}
	}
}
