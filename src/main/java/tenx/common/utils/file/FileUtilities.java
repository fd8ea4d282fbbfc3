/*
 * Static helpers for common file tasks built on java.io, java.nio.file and Commons IO: path
 * parsing, existence checks, directory listing, reading and writing text, moving, selecting files
 * by regex or wildcard and ordering them by modification time, splitting by lines, and extracting
 * gzip and zip archives. Most methods validate their arguments through Snippets and then delegate
 * to a JDK or Commons IO call. getValidFiles chains listFiles, splitFilesListRegex and
 * sortFilesByLastModifiedDate. copyStreamToFile builds on getFileExtension, getParent,
 * separatorsToUnix and moveFile. The class holds no state.
 */
package tenx.common.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.RandomStringUtils;

import tenx.common.utils.Snippets;

public class FileUtilities {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private FileUtilities() {
    }

    public static String getFilename(String path) throws Exception {        
        Snippets.ThrowIfNullOrEmptyString(path, "path cannot be null or empty!");

        // getFileName() returns the last path element, e.g. 'dir/a.csv' gives 'a.csv'; a root such
        // as '/' has none and yields null, which leads to the exception below.
        Path file = Paths.get(path).getFileName();
        if (file != null) {
            return file.toString();
        }

        throw new IllegalArgumentException("'" + path + "' seems to have no elements!!");
    }

    public static String readInputStream(InputStream stream) throws IOException{
        Snippets.ThrowIfNull(stream, "stream cannot be null !");

        // InputStreamReader uses the platform default charset; lines are joined with '\n' with no
        // trailing newline, and closing the reader also closes the given stream.
        try (BufferedReader buffer = new BufferedReader(new InputStreamReader(stream))) {
            return buffer.lines().collect(Collectors.joining("\n"));
        }
    }

    public static String getParent(String path) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(path, "path cannot be null or empty!");

        // A bare name such as 'a.csv' has no parent, so the method throws; FileSplitter.split()
        // relies on this when no destination was set.
        Path parent = Paths.get(path).getParent();
        if (parent != null) {
            return parent.toString();
        }

        throw new IllegalArgumentException("'" + path + "' does not seem to have a parent!!");
    }

    public static boolean isPathReadable(String path) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(path, "path cannot be null or empty!");

        File f = new File(path);
        // A missing or unreadable path returns false rather than throwing; only a null or empty
        // argument throws.
        if (f.exists() && (f.isFile() || f.isDirectory()) && f.canRead()) {
            return true;
        }
        return false;
    }

    public static boolean isPathReadable(String parent, String child) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(child, "child cannot be null or empty!");

        // parent is not checked, and the File(String, String) constructor treats a null parent as
        // if only child were given.
        File f = new File(parent, child);
        return isPathReadable(f.getAbsolutePath());
    }

    public static ArrayList<File> filterFilesUsingWildcard(String path, String wildcard) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(path                , "path cannot be null or empty!"                  );
        Snippets.ThrowIfNullOrEmptyString(wildcard            , "wildcard cannot be null or empty!"             );

        if (!FileUtilities.isPathReadable(path)) {
            throw new IllegalArgumentException("Path does not exist - " + path);
        }

        File dir = new File(path);
        FileFilter wildcardFilter = new WildcardFileFilter(wildcard);

        ArrayList<File> filtered = new ArrayList<File>();
        // Only the direct entries of the directory are tested against the wildcard; listFiles
        // returns null when path is a readable file rather than a directory, which leaves the
        // result empty.
        File[] filteredList = dir.listFiles(wildcardFilter);
        if(filteredList!=null){
            filtered.addAll(Arrays.asList(filteredList));
        }
        return filtered;
    }

    public static ArrayList<String> listSubDirectories(String dir) {
        Snippets.ThrowIfNotValidDirectoryPath(dir);

        ArrayList<String> subDirs = new ArrayList<String>();
        File root = new File(dir);
        // Only immediate children are examined, in whatever order the file system returns them.
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    subDirs.add(file.getAbsolutePath());
                }
            }
        }

        return subDirs;
    }

    public static ArrayList<String> listFiles(String dir) throws Exception {
        Snippets.ThrowIfNotValidDirectoryPath(dir);

        File root = new File(dir);
        ArrayList<String> files = new ArrayList<String>();
        File[] allFiles = root.listFiles();

        if (allFiles != null) {
            for (File file : allFiles) {
                // Anything that is not a directory is kept, and each entry is returned as an
                // absolute path.
                if (!file.isDirectory()) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    public static void moveFile(String sourceFullPath, String destinationFullPath) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(sourceFullPath,        "sourceFullPath cannot be null or empty!"         ); 
        Snippets.ThrowIfNullOrEmptyString(destinationFullPath,   "destinationFullPath cannot be null or empty!"    ); 

        File source = new File(sourceFullPath);
        File target = new File(destinationFullPath);

        // Commons IO refuses to move onto an existing destination, so callers that want to
        // overwrite must delete the target first, as copyStreamToFile does.
        FileUtils.moveFile(source, target);
    }

    public static void moveFileToDirectory(String sourceFullPath, String destinationDir, boolean createDestinationDir) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(sourceFullPath,        "sourceFullPath cannot be null or empty!"         ); 
        Snippets.ThrowIfNullOrEmptyString(destinationDir,        "destinationDir cannot be null or empty!"         ); 

        File source = new File(sourceFullPath);
        File target = new File(destinationDir);

        // With createDestinationDir false the destination directory must already exist; the file
        // keeps its own name inside it.
        FileUtils.moveFileToDirectory(source, target, createDestinationDir);
    }

    public static String readFileAsString(String filePath) throws Exception {
        Snippets.ThrowIfNotValidFilePath(filePath);

        Path file = Paths.get(filePath);
        byte[] fileContents = Files.readAllBytes(file);

        // The bytes are decoded with the platform default charset.
        return new String(fileContents);
    }

    public static ArrayList<String> readFileAsList(String filePath) throws Exception {
        Snippets.ThrowIfNotValidFilePath(filePath);

        ArrayList<String> fileContents = new ArrayList<String>();
        // FileReader also uses the platform default charset; line terminators are dropped, and an
        // empty file gives an empty list.
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                fileContents.add(line);
            }
        }
        return fileContents;
    }

    public static String getFileExtension(String fileName) {
        Snippets.ThrowIfNullOrEmptyString(fileName, "fileName cannot be null or empty!");

        // Returns the text after the last dot of the last name, e.g. 'logs/a.tar.gz' gives 'gz',
        // and an empty string when there is no dot.
        return FilenameUtils.getExtension(fileName);
    }

    public static String getBaseName(String fileName) {
        Snippets.ThrowIfNullOrEmptyString(fileName, "fileName cannot be null or empty!");

        // Drops the directories and the last extension, e.g. 'logs/a.tar.gz' gives 'a.tar'.
        return FilenameUtils.getBaseName(fileName);
    }

    public static String joinPaths(String path1, String path2) {
        File p1 = new File(path1);
        // path2 is resolved under path1, and the result is made absolute against the working
        // directory when path1 is relative.
        File p2 = new File(p1, path2);
        return p2.getAbsolutePath();
    }

    public static void writeToFile(String fileName, String data) throws IOException {
        writeToFile(fileName, data, false);
    }

    public static void writeToFile(String fileName, String data, boolean createDirs) throws IOException {
        Snippets.ThrowIfNullOrEmptyString(fileName, "fileName cannot be null or empty!");

        File file = new File(fileName);
        if (createDirs) {
            file.getParentFile().mkdirs();
        }

        Charset c = null;
        // A null Charset makes Commons IO write with the platform default charset; an existing
        // file is overwritten, not appended to.
        FileUtils.writeStringToFile(file, data, c);
    }

    public static List<String> splitFilesListRegex(List<String> remainingFiles, String regexMask) throws Exception {
        Snippets.ThrowIfNull(remainingFiles              , "remainingFiles cannot be null!"                 );
        Snippets.ThrowIfNullOrEmptyString(regexMask              , "matchMask cannot be null or empty!"   );

        // Partitions the caller's list: matches are collected here and then removed from
        // remainingFiles, which therefore must be modifiable. removeAll drops every equal copy, so
        // duplicated matching paths all leave the list.
        List<String> matching = new ArrayList<String>();

        // RegexFileFilter requires the whole file name to match, ignoring case; only the name
        // argument is tested, so the null directory is not used.
        final RegexFileFilter fileFilter = new RegexFileFilter(regexMask, IOCase.INSENSITIVE);

        // Each path is reduced to its file name first, e.g. with mask '.*\.csv' the list
        // ['/d/a.CSV', '/d/b.log'] returns ['/d/a.CSV'] and leaves only '/d/b.log'.
        for (String file : remainingFiles) {
            if (fileFilter.accept(null, getFilename(file))) {
                matching.add(file);
            }
        }

        // remove the matching from the above 'remainingFiles'
        remainingFiles.removeAll(matching);

        return matching;
    }

    public static List<String> splitFilesListWildcard(List<String> remainingFiles, String wildMask) throws Exception {
        Snippets.ThrowIfNull(remainingFiles, "remainingFiles cannot be null!");
        Snippets.ThrowIfNullOrEmptyString(wildMask, "matchMask cannot be null or empty!");

        List<String> matching = new ArrayList<String>();

        // Wildcards '*' and '?' are matched against the file name only, ignoring case, e.g.
        // '*.LOG' matches '/d/app.log'.
        final WildcardFileFilter fileFilter = new WildcardFileFilter(wildMask, IOCase.INSENSITIVE);

        for (String file : remainingFiles) {
            if (fileFilter.accept(null, getFilename(file))) {
                matching.add(file);
            }
        }

        // remove the matching from the above 'remainingFiles'
        remainingFiles.removeAll(matching);

        return matching;
    }

    public static File[] sortFilesByLastModifiedDate(File[] unorderedFiles, boolean sortLatestFirst) throws Exception {
        Snippets.ThrowIfNull(unorderedFiles, "unorderedFiles cannot be null!");

        // The array is sorted in place and returned as the same object, so the caller's array
        // order changes.
        if (unorderedFiles.length > 0) {
            if (sortLatestFirst) {
                // LASTMODIFIED_REVERSE puts the newest file first, and LASTMODIFIED_COMPARATOR
                // puts the oldest first.
                Arrays.sort(unorderedFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } else {
                Arrays.sort(unorderedFiles, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            }
        }
        return unorderedFiles;
    }

    public static File[] sortFilesByLastModifiedDate(List<String> unorderedFiles, boolean ascendingOrder) throws Exception {
        Snippets.ThrowIfNullOrEmptyCollection(unorderedFiles, "disOrderFiles cannot be null  or empty!");

        File[] files = new File[unorderedFiles.size()];

        int i = 0;
        for (String file : unorderedFiles) {
            files[i] = new File(file);
            i++;
        }

        // ascendingOrder is passed on as sortLatestFirst, so true returns the newest file first.
        return sortFilesByLastModifiedDate(files, ascendingOrder);
    }

    public static File[] getValidFiles(String sourcePath, String includeMask, boolean sortLatestFirst, int limitFiles) throws Exception {
        Snippets.ThrowIfNotValidDirectoryPath(sourcePath);
        Snippets.ThrowIfNullOrEmptyString(includeMask, "'includeMask' cannot be null or empty!");
        Snippets.ThrowIfLessThan(1, limitFiles);

        File[] validFiles = null;
        // foundFiles are all those in 'sourcePath' matching the filename mask
        List<String> foundFiles = splitFilesListRegex(listFiles(sourcePath), includeMask);
        // When no file name matches, the result stays null rather than an empty array, so callers
        // must check for null.
        if (foundFiles.size() > 0) {
            File[] unorderedFiles = new File[foundFiles.size()];
            int i = 0;
            for (String file : foundFiles) {
                unorderedFiles[i] = new File(file);
                i++;
            }

            // orderedFiles are all files that match the criteria
            File[] orderedFiles = FileUtilities.sortFilesByLastModifiedDate(unorderedFiles, sortLatestFirst);

            // Keeps the first limitFiles entries of the sorted order, e.g. five matches sorted
            // newest first with limitFiles 3 return the three newest; fewer matches are returned
            // as they are.
            if (orderedFiles.length >= limitFiles) {
                validFiles = Arrays.copyOfRange(orderedFiles, 0, limitFiles);
            } else {
                validFiles = orderedFiles;
            }
        }

        return validFiles;
    }

    public static boolean createNewFile(String parentFolder, String childFile) throws Exception 
    {
        // The return value reflects the last action taken. It is the createNewFile result when
        // childFile is given, which is false if that file already exists. Otherwise it is the
        // mkdirs result, or false when the folder already existed.
        boolean retVal = false;
        Snippets.ThrowIfNullOrEmptyString(parentFolder, "parent cannot be null or empty!");

        File parent = new File(parentFolder);

        if (!parent.isDirectory()) {
            retVal = parent.mkdirs();
        }

        if (childFile != null && !childFile.isEmpty()) {
            File newFile = new File(parentFolder, childFile);
            retVal = newFile.createNewFile();
        }

        return retVal;
    }

    public static void deletePath(String path) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(path, "path cannot be null or empty!");

        Path p = Paths.get(path);
        // A missing path is not an error; a directory is deleted only if it is empty, otherwise
        // Files throws DirectoryNotEmptyException.
        Files.deleteIfExists(p);
    }

    public static String separatorsToUnix(String path) throws Exception {
        Snippets.ThrowIfNullOrEmptyString(path, "path cannot be null or empty!");

        // Replaces every backslash with '/', e.g. 'a\b\c.txt' becomes 'a/b/c.txt'.
        return FilenameUtils.separatorsToUnix(path);
    }

    public static void SplitByLines(String file_path, int no_lines_to_split_by, String destination_dir) throws Exception {
        try {
            File fileDirectory = new File(destination_dir);
            if (!fileDirectory.exists()) {
                // mkdir creates only the last directory level.
                fileDirectory.mkdir();
            }

            File inputFile = new File(file_path);
            if (!inputFile.exists())
                throw new Exception("File Not Found :" + file_path);
            String inputfile            = file_path;
            double nol                  = no_lines_to_split_by;
            File file                   = new File(inputfile);
            int noOfLinesInFile         = 0;
            BufferedReader br           = new BufferedReader(new FileReader(file));
            // The first pass only counts lines, so the number of parts is known before anything is
            // written; the file is then read again from the start.
            String available = br.readLine();

            while (available != null) {
                noOfLinesInFile++;
                available = br.readLine();
            }

            // The division is done in double so that ceil rounds up, e.g. 2500 lines split by 1000
            // give 2.5 and thus 3 parts; an empty file gives 0 parts and writes nothing.
            double temp = noOfLinesInFile/nol;
            // the last split file takes the remaining lines
            int nof     = (int)Math.ceil(temp);

            FileInputStream fstream = new FileInputStream(inputfile);
            DataInputStream in      = new DataInputStream(fstream);
            br.close();

            br                      = new BufferedReader(new InputStreamReader(in));
            String strLine          = null;
            String header           = null;

            for (int j=1;j<=nof;j++) {

                // Parts are named from the full source name plus the part number and ".csv", e.g.
                // a.txt gives a.txt1.csv, a.txt2.csv, joined to the directory with a slash.
                FileWriter fstream1     = new FileWriter(destination_dir +'/'+ file.getName()+j+".csv");
                BufferedWriter out      = new BufferedWriter(fstream1);
                // Each part after the first starts with the source's first line, captured when j
                // == 1 and i == 1, followed by up to nol further lines.
                if(j!=1){
                    out.append(header);
                    out.newLine();
                }
                for (int i=1;i<=nol;i++)
                {
                    strLine=br.readLine();
                    if(j==1&&i==1){
                        header = strLine;
                    }
                    if(strLine != null){
                        out.append(strLine);
                        // A newline follows every line except the nol-th, so full parts end
                        // without a trailing newline, while a shorter last part ends with one.
                        if (i!=nol)
                            out.newLine();
                    }
                }
                out.close();
            }
            in.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void copyStreamToFile(InputStream stream, String filePath, boolean replaceIfFileExists) throws Exception {
        Snippets.ThrowIfNull(stream, "InputStream cannot be null empty!");
        Snippets.ThrowIfNullOrEmptyString(filePath, "'filePath' cannot be null or empty!");

        String fileExtension     = getFileExtension(filePath);
        String fileParentPath    = getParent(filePath);
        // The stream is first written to a temporary file in the target's folder, named 'tmp-'
        // plus 8 random letters or digits plus the target's extension, so the target is only
        // replaced after the copy has finished.
        String randomFilePath    = new StringBuilder().append(fileParentPath).append("/").append("tmp-").append(RandomStringUtils.randomAlphanumeric(8)).append(".").append(fileExtension).toString();
        randomFilePath           = separatorsToUnix(randomFilePath);

        Path p                    = Paths.get(randomFilePath);
        // Files.copy fails if the temporary path already exists.
        Files.copy(stream, p);
        // Without replaceIfFileExists, an existing target makes moveFile fail.
        if (replaceIfFileExists) {
            Files.deleteIfExists(Paths.get(filePath));
        }
        moveFile(randomFilePath, filePath);
    }

    public static void ungzip(String sourceFullPath, String destinationFullPath, boolean createDestinationDir) throws Exception {
        // Only the parent of the output file is checked or created, and mkdir creates just one
        // level; FileOutputStream creates or truncates the output file itself.
        File destDir = new File(separatorsToUnix(getParent(destinationFullPath)));
        if (!destDir.exists() && createDestinationDir) {
            destDir.mkdir();
        }

        if (!destDir.exists()) {
            throw new java.io.FileNotFoundException("Destination directory '" + destDir + "' does not exist [createDestDir=" + createDestinationDir + "]");
        }

        byte[] buffer = new byte[1024];

        try (FileInputStream in      = new FileInputStream(sourceFullPath);
             GZIPInputStream gzis    = new GZIPInputStream(in);
             FileOutputStream out    = new FileOutputStream(destinationFullPath)) {

            int len;
            // GZIPInputStream.read returns -1 at the end of the data, which ends the loop; output
            // is written in chunks of at most 1024 bytes.
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

        }catch(IOException ex){
            throw ex;
        }
    }

    public static void unzip(String sourceFullPath, String destinationDir, boolean createDestinationDir) throws Exception {
        // destinationDir is the folder that receives every entry, unlike ungzip, which takes the
        // output file path.
        File destDir = new File(separatorsToUnix(destinationDir));
        if (!destDir.exists() && createDestinationDir) {
            destDir.mkdir();
        }

        if (!destDir.exists()) {
            throw new java.io.FileNotFoundException("Destination directory '" + destDir + "' does not exist [createDestDir=" + createDestinationDir + "]");
        }

        FileInputStream fis         = null;
        ZipInputStream zis                 = null;
        ZipEntry zEntry                 = null;
        try {
            fis     = new FileInputStream(separatorsToUnix(sourceFullPath));
            zis     = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zis.getNextEntry()) != null) {
                FileOutputStream fos         = null;
                try {
                    File opFile                     = new File(destDir.getAbsolutePath(), zEntry.getName());
                    // reject entries that would end up outside the destination directory
                    String destCanonicalPath          = destDir.getCanonicalPath();
                    String opCanonicalPath            = opFile.getCanonicalPath();
                    // Comparing canonical paths resolves '..' and links, and the separator suffix
                    // stops a sibling such as '/out2' from passing for '/out'. For example, an
                    // entry '../x.txt' under '/out' resolves to '/x.txt' and is rejected.
                    if (!opCanonicalPath.equals(destCanonicalPath)
                            && !opCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                        throw new IOException("Zip entry '" + zEntry.getName() + "' is outside of the destination directory!");
                    }
                    String opFilePath                 = separatorsToUnix(opFile.getAbsolutePath());
                    // Directory entries are created with mkdir and skipped, since they carry no
                    // data.
                    if (zEntry.isDirectory()) {
                        opFile.mkdir();
                        continue;
                    }

                    byte[] tmp         = new byte[4096];
                    fos = new FileOutputStream(opFilePath);
                    int size = 0;
                    // zis.read returns -1 at the end of the current entry, not of the archive;
                    // getNextEntry then moves on to the next entry.
                    while ((size = zis.read(tmp)) != -1) {
                        fos.write(tmp, 0, size);
                    }
                    fos.flush();
                    fos.close();
                } catch (Exception ex) {
                    if (fos != null)
                        fos.close();
                    fis.close();
                    zis.close();
                    throw ex;
                }
            }
            fis.close();
            zis.close();
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }
}
