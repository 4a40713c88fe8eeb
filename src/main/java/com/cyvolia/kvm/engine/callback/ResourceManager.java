/*
 * Keeps a list of download records, each keyed by full file name, and fills the ImageCache maps
 * from binary resource packs. load must run before anything else here: it sets the progress
 * listener and creates the record collections that every other method uses. Records come first
 * from the bundled files.txt and then from the SD-card copy, which restores saved state onto the
 * same objects. processEntries copies, unpacks or downloads the matching records and resumes from
 * each writeIndex, and saveIndex rewrites files.txt after every finished step. readEntries and
 * readRecord decode packs into the caches, where a cached item is replaced only by a pack with a
 * higher level.
 */
package com.cyvolia.kvm.engine.callback;

import com.cyvolia.io.stream.DataStreamReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ImageData;
import com.cyvolia.kvm.engine.sprite2.Sprite;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.SpriteImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源下载管理器
 * 
 */
public final class ResourceManager {
	/** 文件下载记录，以文件全名为键 */
	private static Map entryMap = null;
	/** 文件下载记录列表，用于持久化存储 */
	private static List entryList = null;

	/** 事件回调接口,提供资源读取、解压、下载相关的进度回调 */
	private static ViewCallback progressListener = null;
	
	public static int count = 0;

	/**
	 * 返回事件回调接口
	 * 
	 * @return
	 */
	public static ViewCallback getProgressListener() {
		return ResourceManager.progressListener;
	}

	/**
	 * 处理指定模式的下载记录。<br>
	 * 本地模式：解压或复制内部资源到SD卡<br>
	 * 在线模式：下载远程文件，之后解压zip或安装apk<br>
	 * 
	 * @param mode
	 *            0本地模式，其他为在线模式
	 */
	public static void processEntries(int mode) {
		// isLocal() is compared with this flag, so mode 0 selects local records and any other
		// value selects remote ones.
		boolean flag = (mode == 0);// 指定模式为本地下载
		// The records are filtered first so the processing loop below sees only one kind.
		List subEntryList = new ArrayList();// 本地或在线下载列表
		for (int i = 0; i < entryList.size(); i++) {
			DownloadFile entry = (DownloadFile) entryList.get(i);
			if (entry.isLocal() == flag) {
				subEntryList.add(entry);
			}
		}

		for (int i = 0; i < subEntryList.size(); i++) {
			DownloadFile entry = (DownloadFile) subEntryList.get(i);

			if (entry.isLocal()) {
				// Local records in special mode are skipped completely.
				if (entry.isSpecialMode())
					continue;

				// Non-resumable zips are unpacked straight from the bundled resource (open mode 0)
				// into the SD root. All other local records are copied byte for byte through
				// copyStream, which continues from writeIndex.
				if (entry.isZip() && !entry.isResumable()) {
					try {
						unzipEntry(entry, entry.getFullName(), 0, FileStorage
								.getSdPath());
						// downloadMode 2 marks the record as unpacked, and it is saved at once so
						// a restart sees it. A failure returns, so the remaining records are not
						// processed.
						entry.downloadMode = 2;
						saveIndex();
					} catch (Exception e) {
						e.printStackTrace();
						Platform.showMessage("解压资源异常", "无法找到SD卡或者 SD卡空间已满!");
						return;
					}

				} else {
					try {
						InputStream is = FileStorage.openResourceStream(entry
								.getFullName(), 0);
						// If the bundled resource is missing, the record is left unchanged without
						// a message.
						if (is != null) {
							copyStream(entry, is);

							entry.downloadMode = 1;
							saveIndex();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Platform.showMessage("解压资源异常", "无法找到SD卡或者 SD卡空间已满!");
					} catch (IOException e) {
						e.printStackTrace();
						Platform.showMessage("解压资源异常", "无法找到SD卡或者 SD卡空间已满!");
					}
				}
			} else {
				// Remote records in special mode skip the download but still reach the unzip or
				// apk step below.
				if (!entry.isSpecialMode()) {
					try {
						// 先获取远程文件长度和修改时间
						HttpURLConnection conn = (HttpURLConnection) new URL(
								entry.downUrl).openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5000);
						// This first connection is used only for its headers. A length of -1
						// (unknown) is handled like a missing file and shows error code 2.
						int contentLength = conn.getContentLength();
						if (contentLength == -1)
							throw new FileNotFoundException();

						// The server length is stored before copyStream runs, because copyStream
						// uses targetFileLength both for its stop check and as the progress total.
						entry.setTargetInfo(contentLength, conn.getLastModified());
						// Opening with "rwd" creates the target file if it is absent. The seek
						// only probes the position and the file is closed at once; the actual
						// writing happens in copyStream.
						RandomAccessFile seekFile = new RandomAccessFile(FileStorage.getSdPath()
								+ File.separator + entry.getFullName(), "rwd");
						try {
							seekFile.seek(entry.writeIndex);
						} finally {
							seekFile.close();
						}

						// 从已写入位置继续下载
						HttpURLConnection rangeConn = (HttpURLConnection) new URL(
								entry.downUrl).openConnection();
						rangeConn.setRequestMethod("GET");
						rangeConn.setConnectTimeout(5000);
						// This asks only for the bytes not yet written. For example, writeIndex
						// 300 and a length of 1000 give "bytes=300-1000".
						rangeConn.setRequestProperty("Range", "bytes="
								+ entry.writeIndex + "-"
								+ entry.targetFileLength);
						copyStream(entry, rangeConn.getInputStream());
						entry.downloadMode = 1;
						saveIndex();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						Platform.showMessage("下载异常", "网络异常，无法找到远程目标文件!错误码=1");
						return;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Platform.showMessage("下载异常", "无法找到远程目标文件!错误码=2");
						return;
					} catch (IOException e) {
						e.printStackTrace();
						Platform.showMessage("下载异常", "无法找到SD卡或者 SD卡空间已满!错误码=3");
						return;
					} catch (Exception e) {
						e.printStackTrace();
						Platform.showMessage("下载异常", "未知错误!错误码=5");
						return;
					}
				}

				// A downloaded zip is read from disk (open mode 1), and the record is marked 2
				// before the archive file is deleted.
				if (entry.isZip() && !entry.isResumable()) {
					try {
						unzipEntry(entry, entry.getFullName(), 1, FileStorage
								.getSdPath());
						entry.downloadMode = 2;
						saveIndex();

						File file = new File(entry.getFullName());
						file.delete();
					} catch (Exception e) {
						Platform.showMessage("解压资源异常", "无法找到SD卡或者 SD卡空间已满!");
						return;
					}
				} else if (entry.isApk()) {
					// The apk is installed and the process exits, so no later record is handled.
					Platform.getApp().installApk(
							FileStorage.getSdPath() + File.separator
									+ entry.getFullName());
					Platform.exit();
					return;
				}
			}
		}
	}

	/**
	 * 保存文件流，包括两种文件流
	 * 1、本地资源复制流(使用502400字节缓冲区)
	 * 2、在线下载文件流(使用100KB缓冲区)
	 * 
	 * 每写入一次根据不同模式刷新进度条，每写满1MB保存一次下载记录<br>
	 * 
	 * @param entry
	 * @param is
	 * @throws IOException
	 */
	private static void copyStream(DownloadFile entry, InputStream is)
			throws IOException {
		// 1、打开目标文件,设置写入起点
		RandomAccessFile raf = new RandomAccessFile(FileStorage.getSdPath()
				+ File.separatorChar + entry.getFullName(), "rwd");
		// A fresh file (writeIndex 0) is written from its start. "rwd" mode writes each block's
		// content to storage synchronously.
		try {
		if (entry.writeIndex > 0)
			raf.seek(entry.writeIndex);

		// The total is cast to int because the progress callbacks take int values.
		int target = (int) entry.targetFileLength;// 目标值

		// 2、通知初始进度
		if (entry.isLocal()) {
			// Local copies report through onRelease, while downloads report through onEvent
			// together with their record.
			progressListener.onRelease((int) entry.writeIndex, target);
		} else {
			progressListener.onEvent(entry, (int) entry.writeIndex, target);
		}
		// 记录读取的长度
		int len = 0;
		// The buffer size depends on the source: 502400 bytes for local copies and 100 KB for
		// downloads.
		int buffLen = entry.isLocal() ? 502400 : 100 * 1024;
		byte[] buffer = new byte[buffLen];
		int bChanged = 0;
		boolean stop = false;

		// The loop also ends when read returns -1 at the end of the stream.
		while ((len = is.read(buffer, 0, buffLen)) > 0) {
			// 3、如果本次写入结束
			if (len < buffLen && entry.writeIndex + len >= entry.targetFileLength)
				stop = true;

			// 4、写缓冲区
			entry.writeIndex += len;
			raf.write(buffer, 0, len);

			if (entry.isLocal()) {
				progressListener.onRelease((int) entry.writeIndex, target);
			} else {
				progressListener.onEvent(entry, (int) entry.writeIndex, target);
			}

			// 5、如果需要覆盖记录
			int bMB = (int) (entry.writeIndex / 1024.0F / 1024.0F);
			if (bChanged != bMB) {
				bChanged = bMB;
				try {
					saveIndex();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 6、判断是否继续提供流
			if (stop)
				break;
		}
		} finally {
			// The nested finally closes the input even if closing the file throws. Both streams
			// are closed here, so the caller must not reuse is.
			try {
				raf.close();
			} finally {
				is.close();
			}
		}
	}

	/**
	 * 解压zip文件写入外部存储SDcard操作
	 * 
	 * @param entry
	 * @param path
	 * @param mode
	 * @param unZipFilePath
	 * @throws IOException
	 */
	private static void unzipEntry(DownloadFile entry, final String path,
			final int mode, final String unZipFilePath) throws IOException {
		// 1、建立文件夹
		int totals = 0;
		// totals counts uncompressed bytes written, while target is the record's targetFileLength.
		int target = (int) entry.targetFileLength;
		progressListener.onPress(totals, target);
		
		File outfile = null;
		File fileDis = new File(unZipFilePath);
		if (!fileDis.exists()) {
			fileDis.mkdirs();
		}
		// Callers pass mode 0 for local records and mode 1 for downloaded ones.
		InputStream in = FileStorage.openResourceStream(path, mode);
		// 2、写入文件流
		ZipInputStream in2 = new ZipInputStream(in);
		ZipEntry entry2 = null;
		byte[] b = new byte[1024 * 1024];
		try {
			entry2 = in2.getNextEntry();
			while (entry2 != null) {
				if (!entry2.isDirectory()) {
					// A name that resolves outside the destination makes resolveZipEntry throw,
					// which aborts the whole unzip.
					outfile = resolveZipEntry(unZipFilePath, entry2.getName());
					// Any earlier file at this path is replaced.
					if (outfile.exists()) {
						outfile.delete();
					}
					outfile.createNewFile();
					FileOutputStream out = new FileOutputStream(outfile);
					try {
					int len = 0;
					// ZipInputStream.read returns -1 at the end of the current entry, which ends
					// this inner loop.
					while ((len = in2.read(b)) > 0) {
						try {
							out.write(b, 0, len);

							totals += len;
							progressListener.onPress(totals, target);
						} catch (Exception e) {
							// 空间不足，停止解压
							Platform.showMessage("解压资源",
									"解压资源失败：SDCar空间不足！");
							// A write failure is shown to the user and rethrown as IOException, so
							// processEntries stops.
							throw new IOException(e.toString());
						}
					}
					} finally {
						out.close();
					}
				} else {
					File diskdir = resolveZipEntry(unZipFilePath, entry2.getName());
					if (!diskdir.exists()) {
						// mkdir creates only the last level of the path.
						diskdir.mkdir();
					}
				}
				entry2 = in2.getNextEntry();
			}
		} finally {
			try {
				// in2 wraps the source stream, so closing it also closes the source. Errors while
				// closing are ignored.
				in2.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据解压目录和zip条目名生成目标文件，条目必须位于解压目录之内
	 * 
	 * @param unZipFilePath
	 * @param name
	 * @return
	 * @throws IOException
	 */
	private static File resolveZipEntry(String unZipFilePath, String name)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links. For example, with base /sd and name
		// "../x", the target is /x, which does not start with "/sd/", so an IOException is thrown.
		String basePath = new File(unZipFilePath + File.separator)
				.getCanonicalPath();
		File target = new File(unZipFilePath + File.separator + name);
		String targetPath = target.getCanonicalPath();
		// The prefix ends with a separator so that a sibling such as /sd2 does not pass as being
		// inside /sd.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("zip entry outside target directory: " + name);
		}
		return target;
	}

	/**
	 * 读取下载记录，开始读取图片，读取加载引导图
	 */
	public static void load(ViewCallback callback) {
		// 回调事件绑定
		ResourceManager.progressListener = callback;

		// Each call starts from empty collections. Assets are read before the SD file so that
		// saved state is applied to the records created from assets.
		entryList = new ArrayList();
		entryMap = new HashMap();

		// 将文件目录缓存到内存
		readIndexFromAssets();
		readIndexFromFile();

		// 更新所有记录的状态
		for (int i = 0; i < entryList.size(); i++) {
			DownloadFile entry = (DownloadFile) entryList.get(i);
			// checkState brings each record's status up to date before any lookup through isReady.
			entry.checkState();
		}

		// 读取引导条
		DataInputStream is = null;
		try {
			InputStream inputStream = null;

			// 优先从磁盘读取引导图
			if (isReady("apk_head.png")) {
				inputStream = FileStorage
						.openResourceStream("apk_head.png", 1);
			}
			if (inputStream == null)
				inputStream = FileStorage.openResourceStream("apk_head.png", 0);

			is = new DataInputStream(inputStream);
			// Records from this pack are tagged with from = 1. Any error is only logged, so load
			// itself never fails.
			readEntries(is, (byte) 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 读取文件索引，遍历读取资源，并设置缓存
	 * 
	 * @param is
	 * @param from
	 * @throws IOException
	 */
	private static void readEntries(DataInputStream is, byte from)
			throws IOException {
		// 版本
		int level = is.readInt();

		// The ImageCache level only ever rises, to the highest level read so far.
		if (level > ImageCache.getLevel()) {
			ImageCache.setLevel(level);
		}

		// 资源条目
		int count = is.readInt();
		// Pack layout: an int level, an int count, then records of int id, byte type, int len and
		// payload, until an id of -1. count is used only for progress.
		progressListener.onDrag(0, count);

		int id = -1;
		// i starts at 1, so progress reads 1/count after the first record.
		int i = 1;

		while (true) {
			id = is.readInt();

			if (id == -1)
				break;

			byte type = is.readByte();
			int len = is.readInt();
			readRecord(is, id, type, len, level, from);
			progressListener.onDrag(i, count);

			i++;
		}
	}

	/**
	 * 根据条目参数读取资源二进制文件，并设置进资源缓存<br>
	 * 资源类型定义如下:<br>
	 * 0 : SpriteImage<br>
	 * 1 : PartContainer<br>
	 * 2 : Sprite<br>
	 * 3 : ImageData<br>
	 * 
	 * @param is
	 * @param id
	 * @param type
	 * @param len
	 * @param level
	 * @param from
	 * @throws IOException
	 */
	private static void readRecord(DataInputStream is, int id, int type,
			int len, int level, byte from) throws IOException {
		System.err.println("当前读取：" + id + ", " + type + ", " + len + ", " + level
				+ ", " + from);
		// For each type, if a cached item's version field (scale, offset, flags or size) is at
		// least level, the len payload bytes are skipped; otherwise the item is replaced. For
		// example, a cached scale of 2 with level 3 is replaced, while a cached scale of 2 with
		// level 2 is skipped. The decoders must consume exactly len bytes, or the next record
		// header is misread.
		switch (type) {
		case 0: {
			SpriteImage bitmap = (SpriteImage) ImageCache.spriteCache
					.get(id);

			if (bitmap != null) {
				boolean needReplace = bitmap.scale < level;

				if (!needReplace) {
					try {
						is.skipBytes(len);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					bitmap.freeBitmap();
					ImageCache.spriteCache.remove(id);
					System.err.println("替换Pngc！！！" + id);
				}
			}

			// 读取头部和图片数据
			SpriteImage png = new SpriteImage();
			png.imageId = id;
			png.scale = level;
			// The new image stores the pack's level as its scale and the source tag as its flags.
			png.flags = from;

			// This int is part of the payload and is read before the header.
			int index = is.readInt();// 状态
			png.index = index;
			DataStreamReader dsr = new DataStreamReader(is);
			png.readHeader(dsr);

			ImageCache.spriteCache.put(id, png);
			break;
		}
		case 1: {
			PartContainer particle = (PartContainer) ImageCache.tileCache
					.get(id);
			if (particle != null) {
				boolean replace = particle.offset < level;
				if (!replace) {
					try {
						is.skipBytes(len);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					ImageCache.tileCache.remove(id);
				}
			}
			// 二进制读取并添加
			PartContainer layer = new PartContainer();
			layer.layer = id;
			DataStreamReader dsr = new DataStreamReader(is);
			layer.readParts(dsr);

			ImageCache.tileCache.put(id, layer);
			break;
		}
		case 2: {
			Sprite anm = (Sprite) ImageCache.animationCache
					.get(id);
			if (anm != null) {
				boolean replace = anm.flags < level;
				if (!replace) {
					try {
						is.skipBytes(len);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					ImageCache.animationCache.remove(id);
				}
			}

			// 二进制读取精灵
			Sprite animation = new Sprite();
			animation.playMode = id;

			DataStreamReader dsr = new DataStreamReader(is);
			animation.load(dsr);

			ImageCache.animationCache.put(id, animation);
			break;
		}
		case 3: {
			ImageData data = (ImageData) ImageCache.streamCache
					.get(id);
			if (data != null) {
				boolean replace = data.size < level;
				if (!replace) {
					try {
						is.skipBytes(len);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					ImageCache.streamCache.remove(id);
				}
			}

			// 流读取
			ImageData image = new ImageData();
			// Type 3 payloads are kept as raw bytes of exactly len.
			image.data = new byte[len];
			is.readFully(image.data, 0, image.data.length);
			
			// 流模式写入缓存
			ImageCache.streamCache.put(id, image);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 递归读取目录下以零散文件形式存储的资源
	 * 
	 * @param file
	 */
	private static void loadFromFile(File file) {
		// Directories are walked recursively. Each file holds one record (int level, int id, byte
		// type, int len, payload) and is tagged with from = 2.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read.
			if (files == null) {
				return;
			}
			progressListener.onDrag(0, files.length);

			for (int i = 0; i < files.length; i++) {
				loadFromFile(files[i]);
				progressListener.onDrag(i, files.length);
			}
		} else {
			DataInputStream is = null;
			try {
				is = new DataInputStream(new FileInputStream(file));

				int level = is.readInt();
				int id = is.readInt();
				byte type = is.readByte();
				int len = is.readInt();
				readRecord(is, id, type, len, level, (byte) 2);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// If the file never opened, is is null; that error and any other close error
					// are ignored.
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 查询指定文件的下载记录
	 * 
	 * @param path
	 * @return 记录存在且 isDone() 为 false 时返回 true
	 */
	public static boolean isReady(String path) {
		// The lookup key is the record's full name.
		DownloadFile entry = (DownloadFile) entryMap.get(path);
		return (entry != null && !entry.isDone());
	}

	/**
	 * 请求资源，返回资源当前的状态
	 * 
	 * @param path
	 * @return
	 */
	public static ResourceEntry requestResource(String path) {
		// 1、构建资源
		DownloadFile entry = new DownloadFile();
		// A path that cannot be turned into a record gives status -1.
		if (!entry.initFromUrl(path)) {
			// 程序错误，提醒下载目标尚未配置
			Platform.showMessage("下载失败", "下载目标文件不存在：" + path);
			return new ResourceEntry(-1, null);
		}

		// 2、判断资源已经存在情况
		String fullPath = entry.getFullName();
		DownloadFile tmp = (DownloadFile) entryMap.get(fullPath);
		// A known record is re-initialised from the path and refreshed, and gives status 0 with
		// its progress text if it is done.
		if (tmp != null) {
			// 资源配置替换
			tmp.initFromUrl(path);
			tmp.checkState();

			if (tmp.isDone())
				return new ResourceEntry(0, tmp.getProgressText());
		} else {
			entry.checkState();
			// A new record is stored only if it is already done. A new record that is not done is
			// not added to entryMap or entryList.
			if (entry.isDone()) {
				entryMap.put(fullPath, entry);
				entryList.add(entry);
				return new ResourceEntry(0, entry.getProgressText());
			}

			tmp = entry;
		}

		// 3、不可续传的zip资源返回1，其他返回100
		if (tmp.isZip() && !tmp.isResumable()) {
			return new ResourceEntry(1, null);
		}

		return new ResourceEntry(100, null);
	}

	/**
	 * 在app启动时，读取头像等图片资源
	 * 
	 */
	public static void loadHeadImages() {
		// 1、查找头像目录,来自 SD卡/head_imgs
		File dir = new File(FileStorage.getSdPath() + File.separator
				+ "head_imgs");
		if (dir.exists() && dir.isDirectory()) {
			// 2、将头像目录下的所有资源按照优先序排序
			List list = new ArrayList();
			File[] files = dir.listFiles();
			// Only names of the form head_<number>.png are accepted, and the extension must be
			// exactly "png". For example, "head_3.png" splits into ["head","3"] and gets order 3.
			// A name without a number after "_" is skipped.
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				int extIndex = fileName.lastIndexOf(".");
				int flagIndex = fileName.indexOf("_");
				if (extIndex == -1 || flagIndex == -1)
					continue;

				String extName = fileName.substring(extIndex + 1, fileName
						.length());
				if (!extName.equals("png")) {
					continue;
				}

				int index = -1;
				String name = null;
				String[] slices = null;
				try {
					slices = fileName.substring(0, extIndex).split("_");
					index = Integer.parseInt(slices[1]);
				} catch (Exception e2) {
					continue;
				}
				name = slices[0];
				if (name.equals("head")) {
					HeadImageEntry entry = new HeadImageEntry();
					entry.file = file;
					entry.order = index;
					list.add(entry);
				}
			}

			// 2.1 使用插入排序法，按序号降序排序
			if (list.size() > 1) {
				for (int i = 1; i < list.size(); i++) {
					HeadImageEntry entry = (HeadImageEntry) list.get(i);
					// 插入
					int j = i;
					for (; j > 0
							&& ((HeadImageEntry) list.get(j - 1)).order < entry.order; j--) {
						list.set(j, list.get(j - 1));
					}
					list.set(j, entry);
				}
			}

			// 3、遍历文件，进行资源数据读取
			for (int i = 0; i < list.size(); i++) {
				HeadImageEntry entry = (HeadImageEntry) list.get(i);

				DataInputStream is = null;
				try {
					is = new DataInputStream(new FileInputStream(entry.file));
					// Higher orders are loaded first. Since a cached item is replaced only by a
					// strictly higher level, the first pack loaded wins when levels are equal.
					readEntries(is, (byte) 0);
				} catch (Exception e) {
					Platform.showMessage("读取资源异常", "对不起，资源损坏或无效，请重新下载游戏包进行游戏");
					e.printStackTrace();
					// Any failed pack stops the remaining packs and the one_file load as well.
					return;
				} finally {
					try {
						is.close();
					} catch (Exception e2) {
					}
				}
			}

			// 4、加载sd卡上one_file目录所有文件
			File oneFile = new File(FileStorage.getSdPath() + File.separator
					+ "one_file");
			// one_file is loaded only when the head_imgs directory exists.
			if (oneFile.exists() && oneFile.isDirectory()) {
				loadFromFile(oneFile);
			}
		}
	}

	/**
	 * 从内部资源读取files.txt下载记录
	 */
	private static void readIndexFromAssets() {
		BufferedReader br = null;
		try {
			InputStream is = FileStorage.openResourceStream("files.txt", 0);
			if (is == null)
				return;

			br = new BufferedReader(new InputStreamReader(is));
			String head = null;
			while ((head = br.readLine()) != null) {
				// Each line needs at least two space-separated tokens, and the lookup key joins
				// them. For example, "data zip ..." gives the key "data.zip". Any bad line throws,
				// which ends reading for the rest of the file.
				String[] tmp = head.trim().split(" ");
				String path = tmp[0] + "." + tmp[1];

				DownloadFile entry = (DownloadFile) entryMap
						.get(path);

				if (entry == null) {
					entry = new DownloadFile();
					// 新建并添加
					entry.initLocalFile(tmp);
					entryMap.put(entry.getFullName(), entry);
					entryList.add(entry);
				} else {
					// 恢复原有节点状态
					entry.initLocalFile(tmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 从SD卡读取files.txt下载记录
	 */
	private static void readIndexFromFile() {
		BufferedReader br = null;
		try {
			// 从SD卡目录中读取所有下载记录
			File file = FileStorage.findSdFile("files.txt");
			if (file == null)
				return;

			br = new BufferedReader(new FileReader(file));

			String head = null;
			while ((head = br.readLine()) != null) {
				String[] tmp = head.trim().split(" ");
				String path = tmp[0] + "." + tmp[1];

				DownloadFile entry = (DownloadFile) entryMap
						.get(path);

				if (entry == null) {
					entry = new DownloadFile();
					// 新建并添加
					entry.restoreFromRecord(tmp);
					entryMap.put(entry.getFullName(), entry);
					entryList.add(entry);
				} else {
					// 恢复原有节点状态
					entry.restoreFromRecord(tmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 覆盖SD卡上的files.txt文件，写入当前所有下载记录
	 * 
	 * @throws IOException
	 */
	private static void saveIndex() throws IOException {
		// 生成当前存储所有结点的索引文件
		BufferedWriter out = null;
		try {
			// 1、开文件流
			File file = FileStorage.findSdFile("files.txt");
			// If no files.txt is found, a new one is created at the SD root; a file that is found
			// is written in place.
			if (file == null) {
				file = new File(FileStorage.getSdPath() + File.separator
						+ "files.txt");
				file.createNewFile();
			}
			// FileWriter truncates the file, so each call rewrites every record, one line each, in
			// entryList order.
			out = new BufferedWriter(new FileWriter(file));

			// 2、对于目标链表中的所有资源，逐行写入
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < entryList.size(); i++) {
				DownloadFile sub = (DownloadFile) entryList
						.get(i);
				out.write(sub.serialize());
				out.newLine();
				sb.delete(0, sb.length());
			}

			// 3、刷新管道，关闭输出流
			out.flush();
			out.close();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e2) {
			}
		}
	}

}
