/*
 * Caches network responses as files on external storage, named by the MD5 of their URL; these are
 * JSON text, bitmaps and RSS XML. Each public getter reads the cached file when it is asked to and
 * the file is present. Otherwise it downloads into a temp directory and checks the download by
 * parsing or decoding it. It moves a download into the data or image directory only after that
 * check passes, and deletes it if the check fails. Every move also trims the data and image
 * directories below MAX_CACHE_DIR_SIZE by deleting their oldest files. The static flags
 * BiznessAppsApplication.preview and app_code pick which directory tree all of this uses.
 */
package cn.fendalor.bizapp.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.fendalor.bizapp.base.BiznessAppsApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class CacheUtil {

	/**
	 * 最大的缓存目录大小
	 */
	public static final long MAX_CACHE_DIR_SIZE = 1024 * 1024 * 100;

	/**
	 * 数据缓存文件位置
	 */
	private static final String CACHE_DIR = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "bizapp"
			+ File.separator;

	/**
	 * Preview mode shares this one tree across app codes, and deletePreviewCacheDir empties it.
	 */
	private static final String PREVIEW_CACHE_DIR = CACHE_DIR + "preview"
			+ File.separator;

	private static final String DATA_DIR = "APP_Cache";

	/**
	 * 图片缓存文件位置
	 */
	private static final String IMAGE_DIR = "APP_Images";

	/**
	 * 临时缓存文件位置
	 */
	private static final String TEMP_DIR = "APP_Temp";

	/**
	 * Chunk size for every read-and-copy loop here.
	 */
	public static final int BUFFER_SIZE = 1024;

	// 获得本地数据的缓存文件夹
	public static String getDataCacheDir() {
		return getCacheDir(DATA_DIR);
	}

	// 获得图片的缓存文件夹
	public static String getImageCacheDir() {
		return getCacheDir(IMAGE_DIR);
	}

	// 获得临时缓存文件夹
	public static String getTempCacheDir() {
		return getCacheDir(TEMP_DIR);
	}

	/**
	 * Paths end with a separator so callers can append a file name directly. For example, app_code
	 * abc outside preview gives <external storage>/bizapp/abc/APP_Cache/.
	 */
	private static String getCacheDir(String cacheDir) {
		if (BiznessAppsApplication.preview) {
			return PREVIEW_CACHE_DIR + cacheDir + File.separator;
		}
		return CACHE_DIR + BiznessAppsApplication.app_code + File.separator
				+ cacheDir + File.separator;
	}

	public static String getJson(String path, boolean useCache) {
		// The full URL, query included, is hashed, so different query strings get different files.
		// JSON and RSS both live in the data directory.
		String name = MD5Util.MD5(path);
		File jsonFile = new File(CacheUtil.getDataCacheDir() + name);
		// When useCache is false, or no cached file exists, the download result is returned even
		// if it is null. The older cached copy is kept but not used as a fallback.
		return useCache && jsonFile.exists() ? getJsonFromLocal(jsonFile)
				: getJsonFromRemote(path, jsonFile);
	}

	public static Bitmap getBitmap(String path, boolean useCache) {
		String name = MD5Util.MD5(path);
		File imgFile = new File(CacheUtil.getImageCacheDir() + name);
		return useCache && imgFile.exists() ? getImageFromLocal(imgFile)
				: getImageFromRemote(path, imgFile);
	}

	public static Document getRSSDom(String path, boolean useCache) {
		String name = MD5Util.MD5(path);
		File rssFile = new File(CacheUtil.getDataCacheDir() + name);
		return useCache && rssFile.exists() ? getDomFromLocal(rssFile)
				: getDomFromRemote(path, rssFile);
	}

	/**
	 * 从远程获得Document数据，并缓存到本地.
	 * 
	 * @param path
	 *            地址
	 * @return 获取到的数据.(W3C Document)
	 */
	private static Document getDomFromRemote(String path, File rssFile) {
		// Downloading to a temp file first means a failed or unparsable response never overwrites
		// the good cached copy.
		File tempFile = new File(CacheUtil.getTempCacheDir() + MD5Util.MD5(path));
		Document document = null;
		if (saveToTemp(path, tempFile)) {
			document = getDomFromLocal(tempFile);
			if (document != null) {
				moveFile(rssFile, tempFile);
			} else {
				CacheUtil.delete(tempFile);
			}
		}
		return document;
	}

	/**
	 * 从本地获得Document数据.
	 * 
	 * @param rssFile
	 *            本地文件
	 * @return 获取到的数据. (W3C Document)
	 */
	private static Document getDomFromLocal(File rssFile) {
		Document document = null;
		try {
			if (!rssFile.exists()) {
				return null;
			}
			// External general and parameter entities are switched off, and entity references are
			// not expanded. A parser lacking those features throws ParserConfigurationException,
			// which is ignored so that parsing still proceeds.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			document = db.parse(rssFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * 从本地获得json数据.
	 * 
	 * @param jsonFile
	 *            本地文件
	 * @return 获取到的数据.
	 */
	private static String getJsonFromLocal(File jsonFile) {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		String result = null;
		try {
			fis = new FileInputStream(jsonFile);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Bytes are decoded with the platform default charset.
			result = baos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 从远程获得json数据，并缓存到本地.
	 * 
	 * @param path
	 *            地址
	 * @return 获取到的数据.
	 */
	private static String getJsonFromRemote(String path, File jsonFile) {
		String name = MD5Util.MD5(path);
		File tempJsonFile = new File(CacheUtil.getTempCacheDir() + name);
		// A companion .expired file, if one exists in the temp directory, moves along with the
		// data file.
		File tempExpiredFile = new File(CacheUtil.getTempCacheDir() + name
				+ ".expired");
		File expiredFile = new File(CacheUtil.getDataCacheDir() + name
				+ ".expired");
		String json = null;
		if (saveToTemp(path, tempJsonFile)) {
			json = getJsonFromLocal(tempJsonFile);
			// Validity is decided by JsonUtil.isJson. On rejection both temp files are deleted and
			// null is returned instead of the text.
			if (JsonUtil.isJson(json)) {
				if (tempJsonFile.exists()) {
					moveFile(jsonFile, tempJsonFile);
				}
				if (tempExpiredFile.exists()) {
					moveFile(expiredFile, tempExpiredFile);
				}
			} else {
				CacheUtil.delete(tempJsonFile);
				CacheUtil.delete(tempExpiredFile);
				json = null;
			}
		}
		return json;
	}

	private static Bitmap getImageFromLocal(File imgFile) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			if (imgFile.exists()) {
				is = new FileInputStream(imgFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Larger files are decoded at reduced resolution. An 800 KB file falls in the
				// second band, so inSampleSize 2 decodes it at half width and half height, which
				// is a quarter of the pixels.
				if (imgFile.length() < 1024 * 500) { // 0-0.5M
					options.inSampleSize = 1;
				} else if (imgFile.length() < 1024 * 1024) { // 0.5-1M
					options.inSampleSize = 2;
				} else if (imgFile.length() < 1024 * 1024 * 2) { // 1-2M
					options.inSampleSize = 4;
				} else { // 2M+
					options.inSampleSize = 6;
				}
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据路径获得图片信息，并保存在本地.
	 * 
	 * @param path
	 *            图片的路径
	 * @return 该图片的Bitmap
	 */
	private static Bitmap getImageFromRemote(String path, File imgFile) {
		String name = MD5Util.MD5(path);
		File tempImgFile = new File(CacheUtil.getTempCacheDir() + name);
		File tempExpiredFile = new File(CacheUtil.getTempCacheDir() + name
				+ ".expired");
		File expiredFile = new File(CacheUtil.getImageCacheDir() + name
				+ ".expired");
		Bitmap bitmap = null;
		if (saveToTemp(path, tempImgFile)) {
			bitmap = getImageFromLocal(tempImgFile);
			// A successful decode is the only check that the download is an image.
			if (bitmap != null) {
				// 该文件为img的格式，返回该文件image
				moveFile(imgFile, tempImgFile);
				// 将有效期文件转存到图片缓存目录
				moveFile(expiredFile, tempExpiredFile);
			} else {
				// 该文件格式有误，将临时文件删除，返回null
				delete(tempImgFile);
				// 删除临时的有效期文件
				delete(tempExpiredFile);
			}
		}
		return bitmap;
	}

	/**
	 * 将临时文件移动到缓存目录.
	 * <p>
	 * 移动完毕后，检查并清理缓存目录.
	 * </p>
	 * 
	 * @param dest
	 *            移动到的目标的路径
	 * @param src
	 *            需要移动的文件的路径
	 */
	private static void moveFile(File dest, File src) {
		try {
			// The target directories are created first so the rename has a parent to land in, and
			// the cache is trimmed after every move. Any exception deletes the source file
			// instead.
			makesureDirIsExists();
			src.renameTo(dest);
			clearDir();
		} catch (Exception e) {
			CacheUtil.delete(src);
		}
	}

	/**
	 * 根据URI远程获取数据并保存在本地.
	 * 
	 * @param path
	 *            该目标的路径
	 * @param temp
	 *            保存的路径
	 * @return 是否保存成功
	 */
	private static boolean saveToTemp(String path, File temp) {
		InputStream is = null;
		FileOutputStream fos = null;
		// Stays true unless opening the stream, creating the file or copying throws.
		boolean pass = true;
		try {
			is = HttpUtil.getInputStreamFromNetWork(path);
			makesureDirIsExists();
			if (!temp.exists()) {
				temp.createNewFile();
			}
			fos = new FileOutputStream(temp);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
			}
		} catch (Exception e) {
			pass = false;
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pass;
	}

	/**
	 * 确保缓存文件夹存在.
	 */
	public static void makesureDirIsExists() {
		// These paths follow the current preview or app_code setting, so switching modes creates a
		// separate set.
		String[] dirs = { CacheUtil.getTempCacheDir(),
				CacheUtil.getDataCacheDir(), CacheUtil.getImageCacheDir() };
		for (String dir : dirs) {
			try {
				File file = new File(dir);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查缓存目录的大小，如果太大就清理.
	 */
	private static void clearDir() {
		// The temp directory is not trimmed.
		clearDir(CacheUtil.getDataCacheDir());
		clearDir(CacheUtil.getImageCacheDir());
	}

	/**
	 * 清理某个目录中最早的文件.
	 * <p>
	 * 通过该方法迭代，直到这个文件夹小于最大值
	 * </p>
	 * 
	 * @param dirStr
	 *            要处理的目录
	 */
	private static void clearDir(String dirStr) {
		File dir = new File(dirStr);
		// Example: a 101 MB directory whose oldest file is 2 MB loses that file and drops to 99
		// MB. That is below the 104,857,600-byte cap, so the loop ends.
		while (true) {
			long size = getDirSize(dir);
			if (size < MAX_CACHE_DIR_SIZE) {
				break;
			}
			File earliestFile = getEarliestFile(dir);
			delete(earliestFile);
		}
	}

	/**
	 * 获取指定目录中，最早的文件.
	 * 
	 * @param dir
	 *            需要处理的目录
	 * @return 这个目录中，保存时间最早的文件
	 */
	private static File getEarliestFile(File dir) {
		// Picks the entry with the smallest lastModified, keeping the first one listed on ties. If
		// that entry is a directory, the search continues inside it.
		File earliestFile = null;
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (earliestFile == null) {
					earliestFile = files[i];
				} else {
					if (earliestFile.lastModified() > files[i].lastModified()) {
						earliestFile = files[i];
					}
				}
			}
			if (earliestFile.isDirectory()) {
				earliestFile = getEarliestFile(earliestFile);
			}
		}
		return earliestFile;
	}

	/**
	 * 删除某个文件夹里面的所有文件.
	 * 
	 * @param file
	 *            需要删除的文件夹
	 */
	private static void delete(File file) {
		// Regular files are deleted recursively, while directories themselves are left in place.
		if (file.exists()) {
			File[] files = file.listFiles();
			if (file.isDirectory()) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 计算文件夹的大小.
	 * <p>
	 * 包含子文件夹
	 * </p>
	 * 
	 * @param dir
	 *            要计算大小的文件夹
	 * @return 该文件夹的大小
	 */
	private static long getDirSize(File dir) {
		// Sums file lengths through all subdirectories, and a missing directory counts as 0.
		if (!dir.exists()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				dirSize += getDirSize(files[i]);
			} else {
				dirSize = dirSize + files[i].length();
			}
		}
		return dirSize;
	}

	public static void deletePreviewCacheDir() {
		try {
			// Only the preview tree is touched, and the per-app caches stay.
			File dataDir = new File(PREVIEW_CACHE_DIR);
			if (dataDir.exists()) {
				delete(dataDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
