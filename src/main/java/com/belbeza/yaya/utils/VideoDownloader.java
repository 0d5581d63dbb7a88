/*
 * Starts at most one file download per classroom id through the FileDownloader library and passes
 * its progress and completion to TabFragment's static callbacks. A static map from id to MyTask
 * records each active download. download adds the entry, and the listener removes it on completion
 * or error, so isDownloading tells whether an id is in flight. Files are written into a
 * videos_temp directory and renamed into the videos directory only in the completed callback.
 */
package com.belbeza.yaya.utils;

import com.belbeza.yaya.fragment.TabFragment;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDownloader {

	/**
	 * Keyed by classroom id. An id has an entry only between a successful download call and the
	 * matching completed or error callback. The map is not synchronized.
	 */
	private static HashMap<Integer, MyTask> taskDict = new HashMap<>();

	public static boolean isDownloading(int classroomId)
	{
		return taskDict.containsKey(classroomId);
	}
	// 下载，成功启动返回 true, 已经在下载中返回 false.
	public static boolean download(int classroomId, String url)
	{
		// 已经在下载中
		if (taskDict.containsKey(classroomId)) {
			MyTask myTask = taskDict.get(classroomId);
			return false;
		}

		// 不在下载中
		MyTask myTask = new MyTask();
		myTask.id = classroomId;
		myTask.listeners = new ArrayList<>();
		// The entry is registered before the task starts, so a repeated call for the same id
		// returns false even while the task is still pending.
		taskDict.put(classroomId, myTask);

		// 下载
		int index = url.lastIndexOf("/");
		String videoName = url.substring(index + 1, url.length());
		myTask.videoName = videoName;
		myTask.task = FileDownloader.getImpl()
				.create(url)
				.setPath(FileUtils.creatSDDir("yyband/videos_temp").getAbsolutePath() + "/" + videoName)
				.setListener(new MyFileDownloadLisenter(myTask));
		myTask.task.start();

		return true;
	}

	static class MyTask {
		public int id;
		public BaseDownloadTask task;
		public List<DownloadListener> listeners;
		public String videoName;
	}

	static class MyFileDownloadLisenter extends FileDownloadListener {
		private MyTask myTask;
		public MyFileDownloadLisenter(MyTask myTask) {
			this.myTask = myTask;
		}
		@Override protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// nothing to do
		}
		@Override protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// Percent from 0 to 100, e.g. 512 of 2048 bytes gives 25.0. An unknown or zero total
			// reports 0 rather than dividing by zero.
			float progress = totalBytes > 0 ? soFarBytes*100.0f / totalBytes : 0;
			TabFragment.onProgressChanged(myTask.id, progress);
		}
		@Override protected void completed(BaseDownloadTask task) {
			File temp = new File(FileUtils.creatSDDir("yyband/videos_temp").getAbsolutePath() + "/" + myTask.videoName);
			File formal = new File(FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + myTask.videoName);
			// A partial download stays in videos_temp; the file appears in videos only after this
			// rename.
			temp.renameTo(formal);

			TabFragment.onDownloadComplete(myTask.id);

			// Clearing the map entry lets a later download call for the same id start a new task.
			myTask.listeners.clear();
			myTask.task = null;
			taskDict.remove(myTask.id);
		}
		@Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// nothing to do
		}
		@Override protected void error(BaseDownloadTask task, Throwable e) {
			// Same cleanup as completed, but with no rename and no TabFragment notice.
			myTask.listeners.clear();
			myTask.task = null;
			taskDict.remove(myTask.id);
		}
		@Override protected void warn(BaseDownloadTask task) {
			// nothing to do
		}
		@Override protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
			// nothing to do
		}
	}

	/**
	 * Callback shape that mirrors FileDownloadListener: progress and completed must be
	 * implemented, and the other events default to no-ops. MyTask.listeners holds instances of it.
	 */
	public abstract static class DownloadListener {
		public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes){}
		public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes){}
		public abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
		public abstract void completed(BaseDownloadTask task);
		public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes){}
		public void error(BaseDownloadTask task, Throwable e){}
		public void warn(BaseDownloadTask task){}
	}
}
