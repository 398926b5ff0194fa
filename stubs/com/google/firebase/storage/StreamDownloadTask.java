/* Stand-in for the Firebase Storage stream download task, which no registry serves: finished when made. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;

public class StreamDownloadTask extends Task<StreamDownloadTask.TaskSnapshot> {

	StreamDownloadTask(TaskSnapshot snapshot, Exception exception) {
		super(snapshot, exception);
	}

	public interface StreamProcessor {
		void doInBackground(TaskSnapshot taskSnapshot, InputStream inputStream) throws IOException;
	}

	public static class TaskSnapshot {

		private final long mTotalByteCount;

		TaskSnapshot(long totalByteCount) {
			mTotalByteCount = totalByteCount;
		}

		public long getTotalByteCount() {
			return mTotalByteCount;
		}
	}
}
