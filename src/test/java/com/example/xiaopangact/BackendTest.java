package com.example.xiaopangact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import backend.Backend;

/**
 * The shared way for tests to run the app against the backend replacement: each test starts it
 * in-process with fresh data and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected Backend backend;
	protected Xp xp;

	@Before
	public void startBackend() {
		backend = Backend.start();
		xp = (Xp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds: the app's calls answer on their own threads. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses a publish screen's pub button and waits until its reply has shown. */
	protected void pressPub(final Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.pub).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && a.findViewById(R.id.pub).isClickable());
		try {
			Thread.sleep(300); // a moment more: any later reply shows too
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitFor(() -> true);
	}

	/**
	 * Stops the backend and answers at its port with a page that is not JSON, as a proxy in the way
	 * would; seen gets the last request's address and body.
	 */
	protected HttpServer notJsonInstead(final String[] seen) throws IOException {
		backend.stop();
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.PORT), 0);
		gateway.createContext("/", ex -> {
			seen[0] = ex.getRequestURI().toString();
			seen[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		return gateway;
	}

	/** Registers a user at school 65 (武汉大学), college 6501, and signs them in, as Register does. */
	protected long signUp(String mail, String name) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("usrMail", mail);
		map.put("usrPwd", "abc123");
		map.put("rePwd", "abc123");
		map.put("usrName", name);
		map.put("schId", "65");
		map.put("coId", "6501");
		map.put("usrYear", "2024");
		xp.loginInit(new JSONObject(xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.reg_url), map)));
		return xp.getUsrId();
	}
}
