package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	/**
	 * Creates a zipped copy of the given file. The zipped file is stored in the
	 * same directory as the given file, named after the given file's name with
	 * dots replaced by underscores and .zip appended.
	 * 
	 * @param file
	 *            the file to zip
	 * @return the absolute path of the newly created file
	 * @throws IOException
	 * @see {@link #zipFile(File, File)}
	 */
	public static String zipFile(File file) throws IOException {
		// Every dot becomes an underscore, so "log.txt" turns into "log_txt.zip" in the same
		// directory.
		File zipFile =
				new File(file.getParentFile(),
						file.getName().replace(".", "_") + ".zip");
		return zipFile(file, zipFile);
	}

	/**
	 * Creates a zipped copy of the given file. The zipped file is stored in the
	 * same directory as the given file, but with the given zipName instead of
	 * the given file's name (with the .zip appended).
	 * 
	 * @param file
	 *            the file to zip
	 * @param zipName
	 *            name for the new zip file, without .zip extension
	 * @return the absolute path of the newly created file
	 * @throws IOException
	 * @see {@link #zipFile(File, File)}
	 */
	public static String zipFile(File file, String zipName) throws IOException {
		File zipFile =
				new File(file.getParentFile(), zipName.replace(".", "_")
						+ ".zip");
		return zipFile(file, zipFile);
	}

	/**
	 * Creates a zip file that contains the given input file.
	 * 
	 * @param file
	 *            the file to zip
	 * @return the absolute path of the zip file
	 * @throws IOException
	 * @see {@link #zipFile(File, File)}
	 */
	public static String zipFile(String file) throws IOException {
		return zipFile(new File(file));
	}

	/**
	 * Creates a zip file that contains the given input file.
	 * 
	 * @param file
	 *            the input file to be zipped
	 * @param zipFile
	 *            the zip file
	 * @return the absolute path of the zip file
	 * @throws IOException
	 */
	public static String zipFile(File file, File zipFile) throws IOException {
		// Input file
		FileInputStream in = new FileInputStream(file);

		// Output file
		FileOutputStream out;
		try {
			out = new FileOutputStream(zipFile);
		}
		catch (IOException e) {
			in.close();
			throw e;
		}
		ZipOutputStream outZip = new ZipOutputStream(out);

		try {
			// The entry is named after the file only, so the archive holds no directory path.
			outZip.putNextEntry(new ZipEntry(file.getName()));

			// Transfer bytes from the input file to the ZIP file
			int length;
			byte[] buf = new byte[1024];

			while ((length = in.read(buf)) > 0) {
				outZip.write(buf, 0, length);
			}

			// Complete the entry
			outZip.closeEntry();
		}
		finally {
			// Closing the zip stream also closes the FileOutputStream underneath it.
			outZip.close();
			in.close();
		}

		return zipFile.getAbsolutePath();
	}

	/**
	 * Appends one line at the end of the specified file
	 * 
	 * @param line
	 * @param file
	 * @throws IOException
	 */
	public static void appendLine(String line, File file) throws IOException {
		FileWriter fileWriter = null;
		try {
			// true opens the file in append mode and creates it if it does not exist; the text is
			// written in the platform default charset.
			fileWriter = new FileWriter(file, true);
			fileWriter.write(line);
			fileWriter.write("\n");
		}
		finally {
			if (fileWriter != null) {
				fileWriter.close();
			}
		}
	}

	/**
	 * Unzips the given file into the directory containing it. This method is
	 * equivalent to calling {@link #unzip(File, File)} as follows:<br>
	 * 
	 * <code> unzip(zipFile, zipFile.getParentFile())</code>
	 * 
	 * @param zipFile
	 *            the zip file to unzip
	 * @throws IOException
	 * @see {@link #unzip(File, File)}
	 */
	public static void unzip(File zipFile) throws IOException {
		unzip(zipFile, zipFile.getParentFile());
	}

	/**
	 * Unzips the given zip file to the given output directory.
	 * 
	 * @param zipFile
	 *            the zip file to unzip
	 * @param outDir
	 *            the output directory, where the contents of the zip file are
	 *            extracted to
	 * @throws IOException
	 */
	public static void unzip(File zipFile, File outDir) throws IOException {
		if ((zipFile == null) || !zipFile.isFile()) {
			throw new IllegalArgumentException(
					"zipFile is NULL or not a valid zip file");
		}

		// The directory must already exist, so the mkdirs branch below is only reached if it is
		// removed between these checks.
		if ((outDir == null) || !outDir.isDirectory()) {
			throw new IllegalArgumentException(
					"outDir is NULL or not a valid directory");
		}

		// Create output directory if it does not exist
		if (!(outDir.exists() || outDir.mkdirs())) {
			throw new IOException("Cannot create directory: "
					+ outDir.getAbsolutePath());
		}

		// Open Zip file for reading
		FileInputStream fileInputStream = new FileInputStream(zipFile);
		ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);

		try {
			ZipEntry zipEntry = null;

			// Create a new output file for every zipEntry
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// If the entry is a directory, skip it
				if (zipEntry.isDirectory()) {
					zipInputStream.closeEntry();
					continue;
				}

				FileOutputStream outputStream = null;

				try {
					// Prepare output file
					File outputFile = new File(outDir, zipEntry.getName());

					// Refuse entries that would be written outside the output directory
					if (!outputFile.getCanonicalPath().startsWith(
							outDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Zip entry is outside of the output directory: "
								+ zipEntry.getName());
					}

					// Ensure directory exists
					if (!outputFile.getParentFile().exists()) {
						Log.d("FileUtils", "Create parent directory: "
								+ outputFile.getParentFile().mkdirs());
					}

					outputStream = new FileOutputStream(outputFile);

					// Transfer bytes from the ZIP file to the output file
					int length;
					byte[] buf = new byte[1024];

					while ((length = zipInputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, length);
					}
				}
				finally {
					// Close the output stream
					if (outputStream != null) {
						try {
							outputStream.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Called once after the loop; each file entry is ended implicitly when getNextEntry
			// moves to the next one.
			zipInputStream.closeEntry();
		}
		finally {
			// Close the input stream
			zipInputStream.close();
		}
	}

	/**
	 * MD5 verifies the given file's contents with the md5 string given by md5
	 * 
	 * @param file
	 * @param md5
	 * @return
	 */
	public static boolean verifyMd5(File file, String md5) {
		boolean ok = false;

		if (md5 != null) {
			// md5() produces lowercase hex, so the case of the given digest is ignored; a failed
			// hash gives "" and so fails.
			ok = md5.trim().equalsIgnoreCase(md5(file).trim());
		}

		return ok;
	}

	public static String readString(File file) throws IOException {
		byte[] bytes = readBytes(file);

		if (bytes != null) {
			return new String(bytes);
		}

		// null is returned only when the file does not exist; bytes are decoded with the platform
		// default charset.
		return null;
	}

	public static byte[] readBytes(File file) throws IOException {
		byte[] body = null;

		if (file.exists()) {
			// Sized from file.length(), and only one read call fills it, so a short read leaves
			// the trailing bytes as zero; files over 2 GB overflow the int cast.
			body = new byte[(int) file.length()];

			FileInputStream in = null;

			try {
				in = new FileInputStream(file);
				in.read(body);
			}
			catch (FileNotFoundException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return body;
	}

	/**
	 * Computes the MD5 hex digest of the given file's contents.
	 * 
	 * @param file
	 * @return the digest, or an empty string if it could not be computed
	 */
	public static String md5(File file) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// readBytes returns null for a missing file, whose digest cannot be computed.
			byte[] bytes = readBytes(file);
			if (bytes == null) {
				return "";
			}
			messageDigest.update(bytes);

			byte[] hash = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff treats the byte as unsigned, so -1 becomes "ff" rather than a
				// sign-extended value; the loop pads to two digits, so 0x0a becomes "0a".
				String hex = Integer.toHexString(0xff & hash[i]);

				while (hex.length() < 2) {
					hex = "0" + hex;
				}

				hexString.append(hex);
			}

			return hexString.toString().trim();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}
}
