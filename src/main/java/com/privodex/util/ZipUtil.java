package com.privodex.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Thin wrappers over zip4j for packing and extracting archives.
 */
public class ZipUtil {

	/**
     * compress a file or folder
     * @param path the path to paste. ex) "test.png" or "test"
     * @param zipFilePath the path of zip-file. ex) "test.zip"
     * @param compressionLevel compression level when save file. NONE -> ULTRA
     * @param password the password for zip. if password is null, it does not set.
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void zip(File path, String zipFilePath, CompressionLevel compressionLevel, char[] password) throws ZipException {
		
		// DEFLATE is always used. Only the level varies between calls.
		ZipParameters zipParameters = new ZipParameters();
		zipParameters.setCompressionLevel(compressionLevel);
		zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
		
		// AES-256 is turned on only when a password is given. Without one, entries are stored
		// unencrypted.
		if (password != null) {
			zipParameters.setEncryptFiles(true);
			zipParameters.setEncryptionMethod(EncryptionMethod.AES);
			zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
		zipFile.setPassword(password);
		
		// Anything that is not a regular file goes to addFolder, including a path that does not
		// exist. A ZipException here is printed and rethrown.
		try {
			if (path.isFile()) {
				zipFile.addFile(path, zipParameters);
			} else {
				zipFile.addFolder(path, zipParameters);
			}
		} catch (ZipException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
     * compress a file or folder with password. if password is null, it does not set and compression level default.
     * @param path the path to paste. ex) "test.png" or "test"
     * @param zipFilePath the path of zip-file. ex) "test.zip"
     * @param password the password for zip. if password is null, it does not set.
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void zip(File path, String zipFilePath, char[] password) throws ZipException {
		zip(path, zipFilePath, CompressionLevel.NORMAL, password);
	}
	
	/**
     * compress a file or folder without password.
     * @param path the path to paste. ex) "test.png" or "test"
     * @param zipFilePath the path of zip-file. ex) "test.zip"
     * @param compressionLevel compression level when save file. NONE -> ULTRA
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void zip(File path, String zipFilePath, CompressionLevel compressionLevel) throws ZipException {
		zip(path, zipFilePath, compressionLevel, null);
	}
	
	/**
     * compress a file or folder without password and with default compression level.
     * @param path the path to paste. ex) "test.png" or "test"
     * @param zipFilePath the path of zip-file. ex) "test.zip"
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void zip(File path, String zipFilePath) throws ZipException {
		// The cast picks the password overload, because a bare null would also match the
		// CompressionLevel overload.
		zip(path, zipFilePath, (char[]) null);
	}
	
	/**
     * Unzip a zip file with password. if password is null, it does not use password.
     * @param zipFilePath the path to paste. ex) "test.zip"
     * @param password the password for zip. if password is null, it does not set.
     * @param removeZipFileAfterUnzip remove zip file after unzipping.
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void unzip(String zipFilePath, char[] password, boolean removeZipFileAfterUnzip) throws ZipException {
		// Extracts next to the archive, into its parent directory, overwriting same-named entries
		// as zip4j does.
		File zipFile = new File(zipFilePath);
		ZipFile zip = new ZipFile(zipFile);
		// The password is applied only to an encrypted archive, so passing one for a plain archive
		// has no effect.
		if (zip.isEncrypted()) {
			zip.setPassword(password);
		}
		zip.extractAll(zipFile.getAbsoluteFile().getParent());

		// Deletion runs only if extraction did not throw. The result of delete() is not checked.
		if (removeZipFileAfterUnzip) {
			zipFile.delete();
		}

	}

	/**
     * Unzip a zip file without password.
     * @param zipFilePath the path to paste. ex) "test.zip"
     * @param removeZipFileAfterUnzip remove zip file after unzipping.
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void unzip(String zipFilePath, boolean removeZipFileAfterUnzip) throws ZipException {
		unzip(zipFilePath, null, removeZipFileAfterUnzip);
	}

	/**
     * Unzip a zip file without password and keep the zip file.
     * @param zipFilePath the path to paste. ex) "test.zip"
     * @exception ZipException the zip exception occurs when problem error of creating file.
     */
	public static void unzip(String zipFilePath) throws ZipException {
		unzip(zipFilePath, null, false);
	}
	
}
