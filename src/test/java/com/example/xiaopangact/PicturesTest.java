/*
 * Checks Xp's image helpers against real uploads and two local HTTP servers. UploadUtil uploads
 * 40x30 solid PNGs, which are then requested by path or by full URL. Each view's bitmap is sampled
 * for size, centre colour and transparent corners. Placeholders are set synchronously as
 * backgrounds and real pictures arrive later, so the tests wait on the view. The local HttpServer
 * handlers make a first request fail, or hold a request until a latch opens, to cover retrying
 * after a failure and views whose requests overlap. NATIVE graphics mode gives the bitmaps real
 * pixels to sample.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.example.xiaopangact.util.UploadUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A picture path from the backend shown through Xp and util.ImageLoader, plain and rounded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends BackendTest {
	/**
	 * Opaque ARGB colours; getPixel returns the same packed form, so they compare directly.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	/**
	 * JUnit builds a new instance per test, so each test gets a fresh Loading activity as the
	 * context for its ImageViews.
	 */
	private final Activity screen = Robolectric.buildActivity(Loading.class).setup().get();

	@Test
	public void anUploadedPictureLandsInItsView() throws Exception {
		String path = upload();
		// a path the backend does not have, asked for first: the loader answers in order
		ImageView missing = new ImageView(screen);
		// The missing path is requested first; the plain view's success below shows the failure
		// does not hold up the next request.
		xp.getImage(missing, "/upload/nothere.png");
		final ImageView plain = new ImageView(screen);
		xp.getImage(plain, path);
		// Until the download lands, the view shows nopic as its background.
		assertTrue(is(plain.getBackground(), R.drawable.nopic));
		waitFor(() -> plain.getDrawable() != null);
		Bitmap shown = bitmap(plain.getDrawable());
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		// The picture is shown unscaled at 40x30; (20, 15) is its centre.
		assertEquals(RED, shown.getPixel(20, 15));
		// The missing view's drawable is a BitmapDrawable without a bitmap; a null drawable would
		// throw in bitmap() instead.
		assertNull(bitmap(missing.getDrawable()));
		assertTrue(is(missing.getBackground(), R.drawable.nopic));
		ImageView avatar = new ImageView(screen);
		xp.showCircleImage(avatar, path);
		// Read without waiting, once the plain view has already received this path.
		Bitmap round = bitmap(avatar.getBackground());
		assertEquals(100, round.getWidth());
		assertEquals(RED, round.getPixel(50, 50));
		// The circle is 100 wide; (5, 5) lies outside it and is transparent, while the centre
		// keeps the picture's red.
		assertEquals(0, round.getPixel(5, 5));
	}

	@Test
	public void placeholdersAndCornersOfTheRoundedKinds() throws Exception {
		ImageView none = new ImageView(screen), corner = new ImageView(screen);
		final ImageView circle = new ImageView(screen);
		xp.getCircleImage(none, "/upload/nothere.png");
		xp.getRoundCornerImage(corner, upload());
		xp.getAvatarImage(circle, xp.getString(R.string.base_url) + upload());
		assertTrue(is(corner.getBackground(), R.drawable.nopic));
		// The avatar kind shows xjhd_08 while loading; the other kinds show nopic.
		assertTrue(is(circle.getBackground(), R.drawable.xjhd_08));
		// The placeholder is replaced once the 100-wide circle arrives.
		waitFor(() -> bitmap(circle.getBackground()).getWidth() == 100);
		assertEquals(0, bitmap(circle.getBackground()).getPixel(5, 5));
		assertEquals(RED, bitmap(circle.getBackground()).getPixel(50, 50));
		Bitmap slight = bitmap(corner.getBackground());
		assertEquals(100, slight.getWidth());
		// The rounded corner is small: (1, 1) is clipped but (5, 5) is already inside, unlike the
		// circle where (5, 5) is outside.
		assertEquals(0, slight.getPixel(1, 1));
		assertEquals(RED, slight.getPixel(5, 5));
		assertTrue(is(none.getBackground(), R.drawable.nopic));
	}

	@Test
	public void aPictureThatFailedOnceLoadsWhenAskedAgain() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// getAndIncrement returns 0 only on the first request, so that request gets 404 and every
		// later one gets 200 with a blue PNG.
		HttpServer server = pictures(ex -> send(ex, asked.getAndIncrement() == 0 ? 404 : 200, png(BLUE)));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/flaky.png";
		xp.getImage(new ImageView(screen), url);
		waitFor(() -> asked.get() == 1);
		// The pause lets the failed request finish before the same URL is asked for again.
		Thread.sleep(200);
		final ImageView again = new ImageView(screen);
		xp.getImage(again, url);
		waitFor(() -> again.getDrawable() != null);
		// Blue proves the second request reached the server rather than reusing the failure.
		assertEquals(BLUE, bitmap(again.getDrawable()).getPixel(20, 15));
		server.stop(0);
	}

	@Test
	public void viewsAskingAtOnceEachShowTheirOwnPicture() throws Exception {
		final String red = upload(), other = upload();
		final ImageView row = new ImageView(screen), a = new ImageView(screen), b = new ImageView(screen);
		xp.getImage(row, red);
		waitFor(() -> row.getDrawable() != null);
		final CountDownLatch go = new CountDownLatch(1);
		// The handler blocks each request until go opens, so the slow picture stays outstanding
		// while the next requests are queued.
		HttpServer server = pictures(ex -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			send(ex, 200, png(BLUE));
		});
		// the loader waits on a slow picture meanwhile: the row is reused for a cached one, two views ask for one
		xp.getImage(row, "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.png");
		// The row is reused for the cached red path while its slow request is still open; the
		// later request must win.
		xp.getImage(row, red);
		xp.getImage(a, other);
		// Two views ask for the same path at once; both must be filled.
		xp.getImage(b, other);
		go.countDown();
		waitFor(() -> a.getDrawable() != null && b.getDrawable() != null);
		// Both uploads are red, so red here shows b got the uploaded picture rather than the slow
		// blue one.
		assertEquals(RED, bitmap(b.getDrawable()).getPixel(20, 15));
		assertEquals(RED, bitmap(row.getDrawable()).getPixel(20, 15));
		server.stop(0);
	}

	private static HttpServer pictures(HttpHandler handler) throws IOException {
		// Port 0 binds a free loopback port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// The declared length equals the body, so closing the exchange completes the response.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] png(int color) throws IOException {
		// Every pixel gets the colour, so any sample point gives the same value.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				img.setRGB(x, y, color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String upload() throws Exception {
		File png = File.createTempFile("pic", ".png");
		Files.write(png.toPath(), png(RED));
		// The upload's JSON reply names the stored path under saveDir, which the helpers accept as
		// a path.
		return new JSONObject(UploadUtil.uploadFile(png, xp.getString(R.string.img_upload_url))).getString("saveDir");
	}

	private boolean is(Drawable d, int drawable) {
		// sameAs compares dimensions and pixels with the resource decoded fresh.
		return bitmap(d).sameAs(BitmapFactory.decodeResource(xp.getResources(), drawable));
	}

	private static Bitmap bitmap(Drawable d) {
		// Throws ClassCastException if the view holds any other kind of drawable.
		return ((BitmapDrawable) d).getBitmap();
	}
}
