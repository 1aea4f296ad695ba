// Stand-in for the maker's core library (not available): downloadable file description bean.
package com.mobile.core.entity;

public class FileInfo {
	private Integer version = 0, oldVersion = 0, errVersion = 0, ratio = 0, totalSize;
	private String length, url, fileName, updateTime, dir;

	public static FileInfo newInstance(IData data) {
		FileInfo f = new FileInfo();
		JsonUtil.toBean(data.getString(), f);
		return f;
	}

	public Integer getVersion() { return version; }
	public void setVersion(Integer v) { version = v; }
	public Integer getOldVersion() { return oldVersion; }
	public void setOldVersion(Integer v) { oldVersion = v; }
	public Integer getErrVersion() { return errVersion; }
	public void setErrVersion(Integer v) { errVersion = v; }
	public Integer getRatio() { return ratio; }
	public void setRatio(Integer v) { ratio = v; }
	public Integer getTotalSize() { return totalSize; }
	public void setTotalSize(Integer v) { totalSize = v; }
	public String getLength() { return length; }
	public void setLength(String v) { length = v; }
	public String getUrl() { return url; }
	public void setUrl(String v) { url = v; }
	public String getFileName() { return fileName; }
	public void setFileName(String v) { fileName = v; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String v) { updateTime = v; }
	public String getDir() { return dir; }
	public void setDir(String v) { dir = v; }
}
