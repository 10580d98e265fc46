/*
 * Runs the plug-in end to end in place of Unity, and provides startAsUnity, which the plug-in
 * tests use as their setup. startAsUnity points every storage path at one temporary directory
 * created when the class loads. It starts a bare activity, sets it as UnityPlayer.currentActivity
 * before calling initiateFragment, and then idles the main looper so the fragment is in place
 * before any call. composeWriteAndOpen takes page size, texts, images and output path from system
 * properties, lays them on one page, writes and opens the PDF, and prints what Unity received.
 */
package com.BradaRel.PdfComposer;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.graphics.Typeface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Does Unity's part, and no more, with Robolectric as the Android host:
 * mvn test -Dtest=UnityHostExample -Dtexts="A|B" -Dimages="a.png|b.png" -DpageWidth=595 -DpageHeight=842 -Dout=plan.pdf
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/** The device's external storage root; fixed for the run, as on a device. */
	private static final Path STORAGE;
	static {
		try {
			STORAGE = Files.createTempDirectory("storage");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Lays out storage and access as on a device, then starts the plug-in in Unity's activity as Unity does. */
	static Activity startAsUnity() {
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
		ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
		ShadowEnvironment.addExternalDir(STORAGE.toString());
		// setup() takes the activity through create, start and resume, so it can host a fragment.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// All-files access is off until the user turns it on.
		activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
		// Set before initiateFragment, which adds the fragment to this activity.
		UnityPlayer.currentActivity = activity;
		PdfComposerPlugin.initiateFragment();
		// The fragment is committed to the main looper. Without idling it, isAdded would be false
		// and the instance might not be ready.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String[] list(String property) {
		String value = System.getProperty(property, "");
		// An absent or empty property gives no items. Splitting "" would give one empty entry
		// instead.
		return value.isEmpty() ? new String[0] : value.split("\\|");
	}

	@Test
	public void composeWriteAndOpen() throws IOException {
		Activity activity = startAsUnity();
		PdfComposerPlugin plugin = PdfComposerPlugin.instance;
		plugin._setUnityGameObjectNameAndMethodName("PdfManager", "OnPdfMessage");
		plugin.checkFileManagementPermission();
		plugin.createPdfDocument();
		plugin.createNewPage(Integer.getInteger("pageWidth", 595), Integer.getInteger("pageHeight", 842));
		int y = 40;
		for (String text : list("texts")) {
			// y grows before each use, so baselines fall at 80, 120 and onward, 40 apart.
			plugin.drawText(text, 40, y += 40, 24, "sans-serif", Typeface.NORMAL, "#202020");
		}
		for (String image : list("images")) {
			// Each image starts 20 below the previous item and takes 150. With no texts, tops are
			// 60 and then 230. Relative paths resolve against the working directory, since the
			// plug-in is given a full path.
			plugin.drawImage(Paths.get(image).toAbsolutePath().toString(), 40, y += 20, 200, 150);
			y += 150;
		}
		plugin.endPage();
		String directory = plugin.getDocumentDirectoryPath();
		plugin.writeDocumentToFile(directory, "example.pdf");
		String pdf = directory + "/example.pdf";
		System.out.println("checkIfFileExist: " + plugin.checkIfFileExist(pdf));
		plugin.openPdfFile(pdf);
		System.out.println("viewer URI: " + shadowOf(activity).getNextStartedActivity().getData());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("Unity received: " + item.msg);
		}
		// Copies the PDF out of the temporary storage, by default to target/example.pdf, replacing
		// any earlier copy.
		Files.copy(Paths.get(pdf), Paths.get(System.getProperty("out", "target/example.pdf")), REPLACE_EXISTING);
	}
}
