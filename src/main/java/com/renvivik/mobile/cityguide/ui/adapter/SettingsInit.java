/*
 * Keeps the download state of three content slots, numbered 0 to 2 and mapped through
 * ContentType.get, and reports each change to an optional UI Handler. The singleton's constructor
 * reads each slot's saved FileInfo through DownloadLog2FileAction, classifies it, and may start a
 * remote version check. setDownStatus then writes icon, text, ratio and status into the matching
 * DownloadInfo and posts a message carrying the pid and FileInfo. initData reads the static
 * Context and Handler, so init must set them before the singleton is first built. Slot 2 compares
 * its ratio against its length, while the other slots treat ratio as a percentage out of 100.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.entity.DownloadInfo;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.util.AppUtil;
import com.mobile.core.util.DateUtil;
import com.mobile.core.util.SharedUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SettingsInit {

	private static SettingsInit setInit = null;
	/**
	 * After construction each list holds exactly three entries, one per pid, and callers index
	 * them by pid, so the order must match ContentType.get.
	 */
	public static ArrayList<DownloadInfo> downloadInfos = null;
	public static ArrayList<FileInfo> fileInfos = null;

	/**
	 * These values also serve as message what codes; setDownStatus also accepts the literal
	 * statuses -1, 4, 7, 8 and 9, which have no named constant here.
	 */
	private static final int UPDATE_OTHER = 0;
	private static final int UPDATE_SUCESS = 1;
	private static final int UPDATE_UNZIP = 2;
	private static final int UPDATE_PAUSED = 3;
	private static final int UPDATE_PROCESS = 5;
	private static final int UPDATE_NOT_DOWN = 6;

	private static Context mthis = null;

	/**
	 * Stays null until init receives a non-null handler, and a later init with null keeps the
	 * earlier one. While it is null, status changes only update downloadInfos and send nothing.
	 */
	private static Handler refreshHandler = null;

	private DownloadLog2FileAction fileUtil = null;

	/**
	 * Builds the singleton on the first call, which also loads all three slots and may start
	 * version checks.
	 */
	public static SettingsInit getInstance() {
		if (setInit == null) {
			setInit = new SettingsInit();
		}
		return setInit;
	}

	/**
	 * A second call does not reload the slots, because the instance already exists by then.
	 */
	public static void init(Context con, Handler handler) {
		mthis = con;
		if (handler != null) {
			refreshHandler = handler;
		}
		setInit = getInstance();
	}

	private SettingsInit() {
		downloadInfos = new ArrayList<DownloadInfo>();
		fileInfos = new ArrayList<FileInfo>();
		fileUtil = DownloadLog2FileAction.getInstance();
		for (int i = 0; i < 3; i++) {
			downloadInfos.add(new DownloadInfo());
			FileInfo fileInfo = new FileInfo();
			fileInfos.add(fileInfo);
			initData(fileInfo, i);
		}
	}

	/**
	 * Chooses the slot's starting status from its saved JSON record. A missing or empty record
	 * falls to the final branch, which sets UPDATE_OTHER and checks the remote version.
	 */
	private void initData(FileInfo fileInfo, int pid) {
		ContentType contentType = ContentType.get(pid);
		String json = null;
		IData data = fileUtil.getData(contentType);
		if (data != null) {
			json = data.getString();
		}
		if (json != null && json.length() > 0) {
			JsonUtil.toBean(json, fileInfo);
			int length = 0;
			if (fileInfo.getLength() != null) {
				// The length is stored as a decimal string, and a value that is not a number
				// throws NumberFormatException.
				length = Integer.parseInt(fileInfo.getLength());
			}
			// For slot 2, a ratio strictly between 0 and length, or a ratio of exactly 0, counts
			// as paused. For example, length 50 and ratio 20 give paused, while ratio 50 with an
			// update time set gives success.
			if (pid == 2) {
				if (((length >= 0 && fileInfo.getRatio() > 0 && fileInfo
						.getRatio() < length) || fileInfo.getRatio() == 0)) {
					// If ComSer holds no download URLs, its list is rebuilt from the string that
					// checkUpdate saved under photo_updata_json.
					if (ComSer.getInstance().listDownUrl.size() == 0) {
						String result = SharedUtil.getPreferStr(mthis,
								"photo_updata_json",
								"photo_updata_json");
						ComSer.getInstance().getDownPhotoList(result);
					}
					setDownStatus(UPDATE_PAUSED, pid, fileInfo);
				}
				else if (fileInfo.getUpdateTime() != null
						&& fileInfo.getRatio() == length) {
					setDownStatus(UPDATE_SUCESS, pid, fileInfo);
				}
			} else {
				// Other slots: a ratio below 100 is paused. At 100 with a file name but no update
				// time, the slot is marked UPDATE_UNZIP and an extra UPDATE_UNZIP message hands
				// the FileInfo to the handler.
				if (fileInfo.getRatio() >= 0 && fileInfo.getRatio() < 100) {
					setDownStatus(UPDATE_PAUSED, pid, fileInfo);
				} else if (fileInfo.getFileName() != null
						&& fileInfo.getUpdateTime() == null) {
					setDownStatus(UPDATE_UNZIP, pid, fileInfo);
					if (refreshHandler != null) {
						Message msg = refreshHandler.obtainMessage();
						msg.what = UPDATE_UNZIP;
						msg.arg1 = pid;
						msg.obj = fileInfo;
						msg.sendToTarget();
					}
				} else if (fileInfo.getUpdateTime() != null) {
					setDownStatus(UPDATE_SUCESS, pid, fileInfo);
				}
			}
			// This step runs after the classification above and can override it. With no network
			// and no update time the slot gets status 4. Otherwise a complete slot (ratio 100, or
			// ratio equal to length for slot 2) checks for a newer version.
			if (!AppUtil.checkNetWork(mthis) && fileInfo.getUpdateTime() == null) {
				setDownStatus(4, pid, fileInfo);
			} else if ((pid != 2 && fileInfo.getRatio() == 100)
					|| (fileInfo.getLength() != null && pid == 2 && fileInfo
							.getRatio() == Integer.parseInt(fileInfo.getLength()))) {
				checkUpdate(fileInfo, pid, UPDATE_SUCESS);
			}
		} else {
			setDownStatus(UPDATE_OTHER, pid, fileInfo);
			checkUpdate(fileInfo, pid, UPDATE_OTHER);
		}
	}

	/**
	 * Asks the slot's download object for the remote version, passing the local one. A null result
	 * is ignored. An update is accepted only when the remote version differs from both the current
	 * version and errVersion. Both values are unboxed, so neither may be null.
	 */
	public void checkUpdate(final FileInfo fileInfo, final int pid,
			final int type) {
		ContentType.get(pid).getDownload()
				.checkVersion(new IDataEvent<FileInfo>() {

					@Override
					public void onProcessFinish(int what, FileInfo result) {
						if (result == null) {
							return;
						}
						if (fileInfo.getErrVersion().intValue() != result.getVersion().intValue()
								&& fileInfo.getVersion().intValue() != result.getVersion().intValue()) {
							// Saving ComSer's current result string lets initData rebuild slot 2's
							// URL list whenever that list is empty.
							if (pid == 2) {
								SharedUtil.setPreferStr(mthis,
										"photo_updata_json",
										"photo_updata_json",
										ComSer.getInstance().strResult);
							}
							// The old version is kept so that a failed SQL import can roll back to
							// it. The remote file name, URL, length and total size replace the
							// local ones.
							fileInfo.setOldVersion(fileInfo.getVersion());
							fileInfo.setVersion(result.getVersion());
							fileInfo.setFileName(result.getFileName());
							fileInfo.setUrl(result.getUrl());
							fileInfo.setLength(result.getLength());
							fileInfo.setTotalSize(result.getTotalSize());
							// Slot 0 always gets status 8. Other slots map UPDATE_OTHER to 7 and
							// UPDATE_SUCESS to 8, while UPDATE_UNZIP only posts an UPDATE_NOT_DOWN
							// message and leaves the status unchanged.
							if (pid == 0)
							{
								setDownStatus(8, pid, fileInfo);
							} else {
								if (type == UPDATE_OTHER) {
									setDownStatus(7, pid,
											fileInfo);
								}
								if (type == UPDATE_SUCESS) {
									setDownStatus(8, pid,
											fileInfo);
								}
								if (type == UPDATE_UNZIP) {
									if (refreshHandler != null) {
										Message msg = refreshHandler
												.obtainMessage();
										msg.what = UPDATE_NOT_DOWN;
										msg.arg1 = pid;
										msg.obj = fileInfo;
										msg.sendToTarget();
									}
								}
							}
						}
					}
				}, fileInfo.getVersion());
	}

	public void setDownStatus(int status, int pid, FileInfo fileInfo) {
		// For slot 2 the length becomes the progress maximum that countMax and countRation compare
		// against; other slots keep their existing max.
		if (pid == 2 && fileInfo.getLength() != null
				&& fileInfo.getLength().length() > 0)
		{
			downloadInfos.get(pid).max = Integer.parseInt(fileInfo.getLength());
		}
		// With no handler, a bare Message is filled in but never sent.
		Message msg = null;
		if (refreshHandler != null) {
			msg = refreshHandler.obtainMessage();
		} else {
			msg = new Message();
		}
		// The stored status can differ from the case value: UPDATE_PAUSED and 8 store
		// UPDATE_OTHER, 9 stores UPDATE_PROCESS, and 7 leaves the status unchanged.
		switch (status) {
		case -1:
			downloadInfos.get(pid).img = R.drawable.download;
			downloadInfos.get(pid).txt = "检查更新中";
			downloadInfos.get(pid).status = -1;
			msg.what = UPDATE_OTHER;
			break;
		case UPDATE_OTHER:
			downloadInfos.get(pid).img = R.drawable.download;
			downloadInfos.get(pid).status = UPDATE_OTHER;
			msg.what = UPDATE_OTHER;
			break;
		case UPDATE_SUCESS:
			downloadInfos.get(pid).img = R.drawable.done;
			downloadInfos.get(pid).txt = "更新于" + fileInfo.getUpdateTime();
			downloadInfos.get(pid).status = UPDATE_SUCESS;
			// Slot 2 keeps its counted ratio, while the other slots show 100 as complete.
			if (pid == 2) {
				downloadInfos.get(pid).ratio = fileInfo.getRatio();
			} else {
				downloadInfos.get(pid).ratio = 100;
			}
			msg.what = UPDATE_SUCESS;
			break;
		case UPDATE_UNZIP:
			downloadInfos.get(pid).txt = "解压中,请稍候";
			downloadInfos.get(pid).status = UPDATE_UNZIP;
			if (pid == 2) {
				// Slot 2 gets its update time here, and initData needs that time to classify the
				// slot as done.
				fileInfo.setUpdateTime(DateUtil.getNow());
			}
			msg.what = UPDATE_OTHER;
			break;
		case UPDATE_PAUSED:
			downloadInfos.get(pid).img = R.drawable.download;
			// A ratio of 0 shows a fixed text instead of progress text; getRatio is unboxed, so it
			// must be non-null.
			downloadInfos.get(pid).txt = fileInfo.getRatio() > 0 ? getUpdateTxt(
					fileInfo, pid) : "尚未下载";
			downloadInfos.get(pid).ratio = fileInfo.getRatio() > 0 ? fileInfo
					.getRatio() : 0;
			downloadInfos.get(pid).status = UPDATE_OTHER;
			msg.what = UPDATE_PAUSED;
			break;
		case 4:
			downloadInfos.get(pid).img = R.drawable.download_retry;
			downloadInfos.get(pid).txt = "下载中断";
			downloadInfos.get(pid).status = 4;
			downloadInfos.get(pid).ratio = fileInfo.getRatio() > 0 ? fileInfo
					.getRatio() : 0;
			// This needs mthis to be set, because the tip text is read from R.string.nonet through
			// it.
			Tools.showTip(mthis,
					mthis.getString(com.renvivik.mobile.cityguide.fuzhou164.R.string.nonet));
			msg.what = UPDATE_PAUSED;
			break;
		case UPDATE_PROCESS:
			downloadInfos.get(pid).img = R.drawable.download_pause;
			downloadInfos.get(pid).txt = getUpdateTxt(fileInfo, pid);
			downloadInfos.get(pid).ratio = fileInfo.getRatio();
			downloadInfos.get(pid).status = UPDATE_PROCESS;
			msg.what = UPDATE_PROCESS;
			break;
		case 7:
			downloadInfos.get(pid).img = R.drawable.download;
			downloadInfos.get(pid).txt = "尚未下载";
			downloadInfos.get(pid).ratio = 0;
			msg.what = UPDATE_OTHER;
			break;
		case 8:
			downloadInfos.get(pid).img = R.drawable.download;
			downloadInfos.get(pid).txt = "有可用更新";
			downloadInfos.get(pid).ratio = 0;
			downloadInfos.get(pid).status = UPDATE_OTHER;
			msg.what = UPDATE_OTHER;
			break;
		case 9:
			downloadInfos.get(pid).img = R.drawable.download_pause;
			downloadInfos.get(pid).txt = "下载正在开始";
			downloadInfos.get(pid).ratio = fileInfo.getRatio() > 0 ? fileInfo
					.getRatio() : 0;
			downloadInfos.get(pid).status = UPDATE_PROCESS;
			// With no network or no URL, this recurses with status 4, which sends its own
			// UPDATE_PAUSED message. The UPDATE_OTHER message from this case is then sent as well,
			// and the stored status ends as 4.
			if (!AppUtil.checkNetWork(mthis)
					|| fileInfo.getUrl() == null
					|| fileInfo.getUrl().length() == 0) {
				setDownStatus(4, pid, fileInfo);
			}
			msg.what = UPDATE_OTHER;
			break;
		}
		if (refreshHandler != null) {
			// Every sent message carries the pid in arg1 and the FileInfo in obj.
			msg.arg1 = pid;
			msg.obj = fileInfo;
			msg.sendToTarget();
		}
	}

	/**
	 * Returns an empty string when ratio or length is null. For example, length 2048000 and ratio
	 * 25 give 512000 finished, which is formatted as 500K of 1.95M. Slot 2 replaces this with the
	 * raw ratio and the integer length.
	 */
	private String getUpdateTxt(FileInfo fileInfo, int pid) {
		String s = "";
		double length = 0;
		double finishLen = 0;
		if (fileInfo.getRatio() != null && fileInfo.getLength() != null) {
			length = Double.parseDouble(fileInfo.getLength());
			finishLen = fileInfo.getRatio() * length / 100;
			s = "已下载" + sizeToStr(finishLen) + "," + "共"
					+ sizeToStr(length);
			if (pid == 2) {
				s = "已下载" + fileInfo.getRatio() + "张, " + "共"
						+ Integer.parseInt(fileInfo.getLength()) + "张";
			}
		}
		return s;
	}

	/**
	 * Uses K unless the value is above 1024 K, and then uses M; there is no unit below K, so 500
	 * becomes 0.49K. The "#.##" pattern drops trailing zeros, so 1024 prints as 1K.
	 */
	private String sizeToStr(double count) {
		DecimalFormat numFormart = new DecimalFormat("#.##");
		int size = 1024;
		String limit = "K";
		if (count / 1024D > 1024) {
			size = 1024 * 1024;
			limit = "M";
		}
		return numFormart.format(count / size) + limit;
	}

	/**
	 * Sums the finished and total sizes of the slots flagged in isDown, which needs at least three
	 * entries. Slots 0 and 1 use length as the size and ratio as a percent. Slot 2 uses totalSize
	 * as the size and first turns its counted ratio into a whole percent: length 40, ratio 10 and
	 * totalSize 4096000 give r=25 and 1024000 finished.
	 */
	public String getUpdateSize(boolean[] isDown) {
		double count = 0;
		double Total = 0;
		for (int i = 0; i < fileInfos.size(); i++) {
			if (!isDown[i]) {
				continue;
			}
			FileInfo fileInfo = fileInfos.get(i);
			if (fileInfo.getRatio() != null && fileInfo.getLength() != null) {
				double length = 0;
				double finishLen = 0;
				if (i != 2) {
					length = Double.parseDouble(fileInfo.getLength());
					finishLen = fileInfo.getRatio() * length / 100;
					count += finishLen;
					Total += length;
					continue;
				}
				if (fileInfo.getTotalSize() != null) {
					length = Double.parseDouble("" + fileInfo.getTotalSize());
					int r = (int) (100.0 / Double.parseDouble(fileInfo.getLength())
							* fileInfo.getRatio());
					finishLen = (r * length / 100);
					count += finishLen;
					Total += length;
				}
			}
		}
		return sizeToStr(count) + "/" + sizeToStr(Total);
	}

	/**
	 * Flags in isDown each slot whose ratio is above 0 and below max, and adds 100 for each one.
	 * Entries for slots that don't match keep their earlier value.
	 */
	public int countMax(boolean[] isDown) {
		int max = 0;
		for (int i = 0; i < 3; i++) {
			DownloadInfo down = downloadInfos.get(i);
			if (down.ratio > 0 && down.ratio < down.max) {
				max += 100;
				isDown[i] = true;
			}
		}
		return max;
	}

	/**
	 * Counts the slots that are not progressing: those at 0 or at max, and those whose status is
	 * paused, UPDATE_OTHER or 4. The first group adds to the ratio only when flagged in isDown. A
	 * count of exactly 3 sends what 2; any other count sends what 1 with the summed ratio in arg1.
	 * msg must already have a target.
	 */
	public void countRation(Message msg, boolean[] isDown) {
		int count = 0, ratio = 0, partRatio;
		for (int i = 0; i < 3; i++) {
			DownloadInfo down = downloadInfos.get(i);
			if (down.ratio == down.max || down.ratio == 0) {
				count++;
				if (!isDown[i]) {
					continue;
				}
			}
			if (down.status == UPDATE_PAUSED || down.status == UPDATE_OTHER || down.status == 4) {
				count++;
			}
			if (i == 2 ) {
				// Slot 2 is scaled to a percentage of its max, so max 40 and ratio 10 give 25.
				partRatio = (int) (100.0 / down.max * down.ratio);
				ratio += partRatio;
			} else {
				ratio += down.ratio;
			}
		}

		if (count == 3) {
			msg.what = 2;
			msg.sendToTarget();
		} else {
			msg.what = 1;
			msg.arg1 = ratio;
			msg.sendToTarget();
		}
	}
}
