/*
 * Tests TaskBaseActivity through WorkActivity, which records where its work ran and whether
 * onAsyncTaskEnd ran on the main looper. For the id "offline" it throws a SocketException, so the
 * network-error toast can be checked.
 */
package com.bellebex.yacapp.TaskManager;

import android.os.Looper;

import com.bellebex.yacapp.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskBaseActivityTest extends AppTestCase {

	public static class WorkActivity extends TaskBaseActivity {
		Object result;
		boolean endedOnMain;

		@Override
		public Object onAsyncTaskInBackground(String id, Object[] parameters) throws Exception {
			if ("offline".equals(id))
				throw new SocketException("Network is unreachable");
			// Prefixes the thread kind, so the parameter "[]" comes back as "background []" when
			// run off the main looper.
			return (Looper.myLooper() == Looper.getMainLooper() ? "main " : "background ") + parameters[0];
		}

		@Override
		public void onAsyncTaskEnd(String taskId, String taskName, Object[] parameters, Object result) {
			this.result = result;
			// Checked after the result arrives, showing the end callback ran on the UI thread.
			endedOnMain = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	/** Work runs in the background, its result arrives on the UI thread; a SocketException shows the toast. */
	@Test
	public void resultOnUiThreadAndNetworkErrorToast() throws Exception {
		final WorkActivity screen = start(WorkActivity.class, null);
		screen.executeAsyncTask("parse", new Object[] {"[]"});
		waitFor(() -> screen.result != null);
		assertEquals("background []", screen.result);
		assertTrue(screen.endedOnMain);

		// No result is stored for this task; the test waits on the toast instead.
		screen.executeAsyncTask("offline", null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
