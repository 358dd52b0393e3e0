/*
 * Drives Decompress from a mocked AssetManager that serves in-memory zips, unpacking each run into
 * a fresh temporary folder. The helpers build the XML, the zip bytes and the assets. decompress
 * wires them in through a ContextWrapper and records the target path for the assertions. The tests
 * check configs chosen by locale, subfolders built from either slash, cancelling before unpacking,
 * and a truncated zip.
 */
package com.sylavel.app.home.shake.theme_00006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DecompressTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The category is inserted raw, without escaping, so it must hold no markup characters.
	 */
	static String config(String category) {
		return "<config><category>" + category + "</category></config>";
	}

	/** A zip of the given entry names and texts, in turn. */
	static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(out);
		// Arguments come in name-text pairs, so an odd count throws on the missing text; each text
		// is encoded with the platform default charset.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zout.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zout.write(namesAndTexts[i + 1].getBytes());
		}
		zout.close();
		return out.toByteArray();
	}

	/** Assets that list the given files and open each of them anew. */
	static AssetManager assets(Map<String, byte[]> files) throws IOException {
		AssetManager assets = mock(AssetManager.class);
		when(assets.list("")).thenReturn(files.keySet().toArray(new String[0]));
		// Each open returns a new stream over the same bytes, so a zip can be read more than once;
		// a name not in the map gives a null array, which the stream constructor rejects.
		when(assets.open(anyString())).thenAnswer(call -> new ByteArrayInputStream(files.get(call.getArgument(0))));
		return assets;
	}

	/**
	 * Set by decompress to the newest temporary folder with a trailing separator; assertions read
	 * it, so decompress must run first.
	 */
	private String target;

	private Decompress decompress(byte[] zip) throws IOException {
		final AssetManager assets = assets(Map.of("t.zip", zip));
		// Only getAssets is replaced, so strings, toasts and files still come from the Robolectric
		// application.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		target = folder.newFolder().getPath() + File.separator;
		return new Decompress(context, "t.zip", target);
	}

	@Test
	public void aLocalizedConfigIsTakenOnlyUnderItsExactLocale() throws Exception {
		byte[] zip = zip("config_ko.xml", config("ico"), "config_en.xml", config("dock"),
				"config_ja.xml", config("template"), "config_cn.xml", config("bg"));
		// The region must match: ko-rKR takes config_ko and zh-rCN takes config_cn, while bare ko
		// or en-rGB find no file and give null.
		String[][] cases = { { "ko-rKR", "ico" }, { "en-rUS", "dock" }, { "ja-rJP", "template" },
				{ "zh-rCN", "bg" }, { "ko", null }, { "en-rGB", null } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			ConfigXml config = decompress(zip).unzip();
			assertEquals(c[0], c[1], config == null ? null : config.getCategory());
			// The chosen file is written as config.xml alone; with no match the folder stays
			// empty.
			assertEquals(c[0], c[1] == null ? List.of() : List.of("config.xml"), Arrays.asList(new File(target).list()));
		}
	}

	@Test
	public void entriesLandInTheirSubfolders() throws Exception {
		// Backslash separators, and entries that end in a slash and have empty text, must become
		// nested folders.
		Decompress dc = decompress(zip("img\\a.png", "a", "dir/", "", "dir\\sub\\", "", "deep/er/b.txt", "b"));
		dc.unzip();
		assertEquals("a", new String(Files.readAllBytes(new File(target, "img/a.png").toPath())));
		assertTrue(new File(target, "dir/sub").isDirectory());
		assertTrue(new File(target, "deep/er/b.txt").isFile());
	}

	@Test
	public void cancelBeforeUnzipWritesNothing() throws Exception {
		Decompress dc = decompress(zip("config.xml", config("bg"), "a.png", "a"));
		dc.cancel();
		assertNull(dc.unzip());
		assertEquals(0, new File(target).list().length);
	}

	@Test
	public void aTruncatedZipIsRemovedAndSaysSoOnTheMainThread() throws Exception {
		byte[] whole = zip("a.png", "theme image data");
		// Forty bytes cut the zip short; running on a worker thread lets the failure post its
		// message to the main looper, which idle then runs.
		final Decompress dc = decompress(Arrays.copyOf(whole, 40));
		Thread worker = new Thread(dc::unzip);
		worker.start();
		worker.join();
		assertFalse(new File(target).exists());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.install_fail_message),
				ShadowToast.getTextOfLatestToast());
	}
}
