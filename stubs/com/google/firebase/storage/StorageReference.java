/* Stand-in for the Firebase Storage reference, which no registry serves: names the file <root>/<path> and
 * writes, reads and describes it at once. A missing file fails with a 404 StorageException. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

	private final File mRoot;
	private final String mPath;

	StorageReference(File root, String path) {
		mRoot = root;
		mPath = path;
	}

	public StorageReference child(String pathString) {
		String path = mPath;
		for (String segment : pathString.split("/")) {
			if (!segment.isEmpty()) {
				path += "/" + segment;
			}
		}
		return new StorageReference(mRoot, path);
	}

	public String getPath() {
		return mPath.isEmpty() ? "/" : mPath;
	}

	private File file() {
		return new File(mRoot, mPath);
	}

	private StorageException notFound() {
		return new StorageException("Object does not exist at location " + getPath(), null, 404);
	}

	public UploadTask putStream(InputStream stream) {
		File file = file();
		file.getParentFile().mkdirs();
		long count = 0;
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
			}
		} catch (IOException e) {
			return new UploadTask(null, new StorageException(e.getMessage(), e, 0));
		}
		return new UploadTask(new UploadTask.TaskSnapshot(count, count), null);
	}

	/**
	 * The processor runs on the calling thread before this returns, whereas Firebase calls
	 * doInBackground on a background thread.
	 */
	public StreamDownloadTask getStream(StreamDownloadTask.StreamProcessor processor) {
		File file = file();
		if (!file.isFile()) {
			return new StreamDownloadTask(null, notFound());
		}
		StreamDownloadTask.TaskSnapshot snapshot = new StreamDownloadTask.TaskSnapshot(file.length());
		try (InputStream in = new FileInputStream(file)) {
			processor.doInBackground(snapshot, in);
		} catch (IOException e) {
			return new StreamDownloadTask(null, new StorageException(e.getMessage(), e, 0));
		}
		return new StreamDownloadTask(snapshot, null);
	}

	public Task<StorageMetadata> getMetadata() {
		File file = file();
		if (!file.isFile()) {
			return Tasks.forException(notFound());
		}
		return Tasks.forResult(new StorageMetadata(file.lastModified()));
	}

	public Task<Uri> getDownloadUrl() {
		File file = file();
		if (!file.isFile()) {
			return Tasks.forException(notFound());
		}
		// This gives a file: Uri for the local copy, whereas Firebase gives an HTTPS download URL.
		return Tasks.forResult(Uri.fromFile(file));
	}
}
