package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility class for manipulating JAR files.
 */
public class JarUtil
{
	/**
	 * Create zip file from disk files.
	 * <p>
	 * This method creates a zip file from existing disk files given the a directory pathname containing those
	 * files.
	 * 
	 * @param jarPath
	 *            pathname for directory containing the files to include in the zip file. Ex: doc (doc directory
	 *            at same location as program execution)
	 * @param toJarFile
	 *            the name of the zip file that will be created. Ex: jarfile.jar
	 */
	public static void zip(File jarPath, String fileName, String filePattern, File toJarFile)
		throws JarDuplicateEntryException, java.io.FileNotFoundException, IOException
	{
		Archive jarIndexer = new Archive();

		jarIndexer.add(jarPath, fileName, filePattern, false);
		jarIndexer.write(toJarFile);
	}

	/**
	 * Create zip file from disk files.
	 * <p>
	 * This method creates a zip file from existing disk files given the a directory pathname containing those
	 * files.
	 * 
	 * @param jarPath
	 *            pathname for directory containing the files to include in the zip file. Ex: doc (doc directory
	 *            at same location as program execution)
	 * @param toJarFile
	 *            the URL of the zip file that will be created.
	 */
	public static void zip(File jarPath, String fileName, String filePattern, URL toJarFile)
		throws JarDuplicateEntryException, java.io.FileNotFoundException, IOException, AgoHTTPStatusException
	{
		Archive jarIndexer = new Archive();

		jarIndexer.add(jarPath, fileName, filePattern, false);
		jarIndexer.write(toJarFile);
	}

	/**
	 * Create zip file from resources.
	 * <p>
	 * This method creates a zip file from the resources supplied by the given retriever.
	 * 
	 * @param retriever
	 *            source of the resources to include in the zip file.
	 * @param jarPath
	 *            resource location to start from.
	 * @param toJarFile
	 *            the URL of the zip file that will be created.
	 */
	public static void zip(
		AgiResourceRetriever retriever,
		String jarPath,
		String fileName,
		String filePattern,
		URL toJarFile)
		throws JarDuplicateEntryException, IOException, AgoHTTPStatusException,
		ClassNotFoundException, Exception
	{
		Archive jarIndexer = new Archive();

		jarIndexer.add(retriever, jarPath, fileName, filePattern, false);
		jarIndexer.write(toJarFile);
	}

	/**
	 * Given a jarFileName name, this method will de-jar all entries into the pathName directory and recreate the
	 * directory structure contained within the jar file. The pathName forms the base directory for resources in
	 * the jar file.
	 * 
	 * @param jarFileName
	 *            name of jar file to de-jar
	 * @param pathName
	 *            directory pathname used as the resources base directory
	 * @exception java.io.IOException
	 *                thrown if an error occurs while reading from the jar file or creating resource files.
	 */
	public static void unzip(String jarFileName, String pathName)
		throws AgoUnrecoverableSystemException, AgoSecurityException, java.io.IOException
	{
		// A null pattern extracts every entry.
		unzip(new File(jarFileName), null, new File(pathName));
	}

	/**
	 * Given a jarFileName name and a resource pattern, this method will de-jar all entries that match the
	 * supplied pattern into the pathName directory and recreate the matching directory structure contained
	 * within the jar file. The pathName forms the base directory for resources in the jar file.
	 * 
	 * @param jarFileName
	 *            name of jar file to de-jar
	 * @param resourcePattern
	 *            Expression pattern
	 * @param pathName
	 *            directory pathname used as the resources base directory
	 * @exception java.io.IOException
	 *                thrown if an error occurs while reading from the jar file or creating resource files.
	 */
	public static void unzip(String jarFileName, String resourcePattern, String pathName)
		throws AgoUnrecoverableSystemException, AgoSecurityException, java.io.IOException
	{
		unzip(new File(jarFileName), resourcePattern, new File(pathName));
	}

	/**
	 * Given a jar file, this method will de-jar all entries into the path directory and recreate the
	 * directory structure contained within the jar file. The path forms the base directory for resources in
	 * the jar file.
	 * 
	 * @param jarFile
	 *            jar file to de-jar
	 * @param path
	 *            directory used as the resources base directory
	 * @exception java.io.IOException
	 *                thrown if an error occurs while reading from the jar file or creating resource files.
	 */
	public static void unzip(File jarFile, File path) throws java.io.FileNotFoundException, IOException
	{
		unzip(jarFile, null, path);
	}

	/**
	 * Given a jar file and a resource pattern, this method will de-jar all entries that match the
	 * supplied pattern into the path directory and recreate the matching directory structure contained
	 * within the jar file. The path forms the base directory for resources in the jar file.
	 * 
	 * @param jarFile
	 *            jar file to de-jar
	 * @param resourcePattern
	 *            Expression pattern
	 * @param path
	 *            directory used as the resources base directory
	 * @exception java.io.IOException
	 *                thrown if an error occurs while reading from the jar file or creating resource files.
	 */
	public static void unzip(File jarFile, String resourcePattern, File path)
		throws java.io.FileNotFoundException, IOException
	{
		// Closed in finally even when extraction fails; files written before the failure stay on
		// disk.
		ZipInputStream jarInput =
			new ZipInputStream(new BufferedInputStream(new FileInputStream(jarFile)));

		try
		{
			unzip(jarInput, resourcePattern, path);
		}
		finally
		{
			jarInput.close();
		}
	}

	/**
	 * Unzip the specified jar file into the given local path.
	 * 
	 * @param jarURL
	 *            url of the jar file to unzip
	 * @param path
	 *            path to unzip to
	 */
	public static void unzip(URL jarURL, File path)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		unzip(jarURL, null, path);
	}

	/**
	 * Unzip the specified jar file into the given local path.
	 * 
	 * @param jarURL
	 *            url of the jar file to unzip
	 * @param resourcePattern
	 *            Expression pattern
	 * @param path
	 *            path to unzip to
	 */
	public static void unzip(URL jarURL, String resourcePattern, File path)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		ZipInputStream jarInput =
			new ZipInputStream(new BufferedInputStream(AgoURLHelper.openStream(jarURL)));

		try
		{
			unzip(jarInput, resourcePattern, path);
		}
		finally
		{
			jarInput.close();
		}
	}

	/**
	 * Unzip the specified jar file stream into the given local path.
	 * 
	 * @param jarInput
	 *            input zip stream to uncompress.
	 * @param path
	 *            path to unzip to
	 */
	public static void unzip(ZipInputStream jarInput, File path) throws java.io.IOException
	{
		unzip(jarInput, null, path);
	}

	/**
	 * Unzip the specified jar file stream into the given local path if the jar entry matches the supplied
	 * resourcePattern.
	 * 
	 * @param jarInput
	 *            input zip stream to uncompress.
	 * @param resourcePattern
	 *            Expression pattern
	 * @param path
	 *            path to unzip to
	 */
	public static void unzip(ZipInputStream jarInput, String resourcePattern, File path)
		throws java.io.IOException
	{
		// Created up front, so even an archive with no matching entries leaves the target
		// directory in place.
		path.mkdirs();

		ZipEntry ent = null;
		ExprEvaluator eval = null;
		ExprEvalArgs evalArgs = null;
		StrExprHandler strExprHandler = null;

		if (resourcePattern != null)
		{
			// The pattern is parsed once and reused for every entry. The true flag matches
			// ListFilter's bOrForSlash, letting '/' and '\' match each other.
			eval = new ExprEvaluator(resourcePattern);
			evalArgs = new ExprEvalArgs(eval, true);
			strExprHandler = new StrExprHandler();
		}

		while ((ent = jarInput.getNextEntry()) != null)
		{
			// closeEntry in finally moves the stream to the next entry whether this one was
			// extracted, skipped or failed.
			try
			{
				String sEntryName = ent.getName();

				if (resourcePattern != null)
				{
					// The raw entry name, with the zip's '/' separators, is matched before
					// localization.
					evalArgs.setName(sEntryName);
					if (eval.eval(strExprHandler, evalArgs))
						createJarEntryFile(jarInput, ent, path);
				}
				else
					createJarEntryFile(jarInput, ent, path);
			}
			finally
			{
				// close the current input entry
				jarInput.closeEntry();
			}
		}
	}

	/**
	 * Read the jar file from the supplied file and update any zip file entries in path that are older then the
	 * zip file entries.
	 * 
	 * @param file
	 *            zip file to use to update the path.
	 * @param path
	 *            path to update.
	 * @return a Collection (array list) of resource names that were updated. If a file in the path did not
	 *         exist in the zip file, then the file in the path is returned in the list. This list can be
	 *         used to delete any app server cache entries that use these resources.
	 */
	public static Collection update(File file, File path)
		throws java.io.FileNotFoundException, IOException
	{
		ZipInputStream jarInput =
			new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));

		return update(jarInput, path);
	}

	/**
	 * Read the jar file from the supplied stream and update any zip file entries in path that are older then the
	 * zip file entries.
	 * 
	 * @param jarInput
	 *            zip stream to use to update the path.
	 * @param path
	 *            path to update.
	 * @return a Collection (array list) of resource names that were updated. If a file in the path did not
	 *         exist in the zip file, then the file in the path is returned in the list. This list can be
	 *         used to delete any app server cache entries that use these resources.
	 */
	public static Collection update(ZipInputStream jarInput, File path) throws IOException
	{
		// Holds entry names as Strings and, for left-over files, File objects.
		List updatedFiles = new ArrayList();
		ZipEntry ent = null;

		if (path.exists() == false)
			path.mkdirs();

		// Collect all current files
		File[] fileList = path.listFiles();

		// Only direct children of path are collected, since listFiles does not recurse. A null
		// listing counts as empty.
		java.util.Set fileNames = new HashSet();

		for (int i = 0, size = fileList == null ? 0 : fileList.length; i < size; ++i)
		{
			fileNames.add(fileList[i]);
		}

		while ((ent = jarInput.getNextEntry()) != null)
		{
			try
			{
				String sEntryName = PathHelper.localizePath(ent.getName());

				// An entry resolving outside path throws and aborts the whole update.
				File file = resolveEntryFile(path, sEntryName);

				// Only a File equal to one built from an entry name leaves the leftovers. A
				// top-level directory with no entry of its own stays and is reported.
				if (file.exists() == true)
				{
					// Remove from list of files
					fileNames.remove(file);

					// Can't compare dates on directories
					if (file.isDirectory() == true)
						continue;

					// Equal times count as current, so the local file is kept.
					if (file.lastModified() >= ent.getTime())
						continue; // Keep newest

					// Delete older file
					file.delete();
				}

				// Reached for missing files, missing directories and older files; existing
				// directories skip ahead via continue.
				createJarEntryFile(jarInput, ent, path);

				// Directories are not reported, and the name is given in its zip form, not
				// localized.
				if (file.isDirectory() == false)
					updatedFiles.add(ent.getName());
			}
			finally
			{
				// close the current input entry
				jarInput.closeEntry();
			}
		}

		// Report any left over files in path as these were not in jar
		// file.
		if (fileNames.size() != 0)
			updatedFiles.addAll(fileNames);

		return updatedFiles;
	}

	/**
	 * Create the local file represented by this ZipEntry and store it in the given rootDir.
	 * 
	 * @param entryFile
	 *            ZipEntry to instantiate.
	 * @param rootDir
	 *            the root path to prepend to the name in <code>entryFile</code>.
	 */
	private static void createJarEntryFile(ZipInputStream jarInput, ZipEntry entryFile, File rootDir)
		throws java.io.IOException
	{
		String sEntryName = PathHelper.localizePath(entryFile.getName());

		// The name is checked against rootDir before any directory or file is created.
		File file = resolveEntryFile(rootDir, sEntryName);
		OutputStream bos;

		if (entryFile.isDirectory())
		{
			file.mkdirs();
		}
		else
		{
			File dir = file.getParentFile();

			// getParentFile is null only for a name with no parent part.
			if (dir != null)
				dir.mkdirs();

			bos = new BufferedOutputStream(new FileOutputStream(file));

			try
			{
				// ZipEntry.getSize is -1 when the stream does not give the size, in which case the
				// data is copied until the entry ends.
				int iSize = (int)entryFile.getSize();

				if (iSize != -1)
				{
					// The buffer holds the whole entry.
					byte[] buf = new byte[iSize];
					int bytesRead;

					while (iSize > 0)
					{
						bytesRead = jarInput.read(buf, 0, iSize);
						bos.write(buf, 0, bytesRead);
						iSize -= bytesRead;
					}
				}
				else
				{
					StreamHelper.copyOut(jarInput, bos);
				}
			}
			finally
			{
				bos.close();
				// Set after close, because writing would move the timestamp. update compares local
				// times against these entry times.
				file.setLastModified(entryFile.getTime());
			}
		}
	}

	/**
	 * Resolve a zip entry name against the given root directory, making sure the result stays inside it.
	 * 
	 * @param rootDir
	 *            the root path to prepend to the entry name.
	 * @param sEntryName
	 *            localized entry name.
	 */
	private static File resolveEntryFile(File rootDir, String sEntryName) throws java.io.IOException
	{
		// Canonical paths resolve ".." and symbolic links. Example: with root /tmp/out, entry
		// "../etc/x" becomes /tmp/etc/x and is rejected.
		File file = new File(rootDir, sEntryName);
		String base = new File(rootDir, "").getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/outside from passing as inside
		// /tmp/out.
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;

		// A name resolving to the root itself is accepted.
		if (!target.equals(base) && !target.startsWith(basePrefix))
			throw new IOException("Zip entry is outside of the target directory: " + sEntryName);

		return file;
	}

	private AgoRsrcMgr m_IC = Resources.getIC();

	public static void main(String[] args)
	{
		try
		{
			// Set the stream handler fetcher for "ag" protocol
			AgiURLStreamHandlerFactory factory =
				(AgiURLStreamHandlerFactory)AGC.createObjectInstanceT(
					"com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
					"com.syrorio.rt.util.AgiURLStreamHandlerFactory");

			// Installed before createAgHttpURL below creates any ag URL.
			AGC.setURLStreamHandlerFactory(factory);

			AGC.initFromApplication(null, null, args);

			DataInputStream stdin = new DataInputStream(System.in);

			while (true)
			{
				// A failing round prints its stack trace and the loop asks again.
				try
				{
					System.out.print("Enter dir to zip: ");

					String dir = stdin.readLine();

					if (dir.equals("done"))
						break;

					System.out.print("Enter jar URL to save to: ");

					String jar = stdin.readLine();

					System.out.print(
						"Enter file pattern or 'none' to match all: ");

					String pattern = stdin.readLine();

					// 'none' becomes null, which zips all files.
					if (pattern.equals("none") == true)
						pattern = null;

					URL url = AgoURLHelper.createAgHttpURL(jar);

					zip(new File(dir), null, pattern, url);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}

			while (true)
			{
				try
				{
					System.out.print("Enter jar URL to unzip: ");

					String jar = stdin.readLine();

					if (jar.equals("done"))
						break;

					System.out.print("Enter path to unzip to: ");

					String path = stdin.readLine();

					if (path.equals("done"))
						break;

					System.out.print(
						"Enter a resource pattern to match or null: ");

					String resourcePattern = stdin.readLine();

					// The literal "null" selects every entry.
					if (resourcePattern.equals("null"))
						resourcePattern = null;

					URL url = AgoURLHelper.createAgHttpURL(jar);

					unzip(url, resourcePattern, new File(path));
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
