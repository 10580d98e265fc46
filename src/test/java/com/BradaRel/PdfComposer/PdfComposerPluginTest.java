/*
 * Robolectric tests that drive PdfComposerPlugin the way Unity would. Before each test, a host
 * activity is started through UnityHostExample.startAsUnity, and the plug-in's static instance and
 * its documents directory are taken. Each test then calls plug-in methods and checks four kinds of
 * result: the UnitySendMessage lines logged under UnityPlayer.TAG, toasts, written files and
 * started intents. Written PDFs are read back with PDFBox, where each page comes back as one
 * image, so drawing is checked pixel by pixel.
 */
package com.BradaRel.PdfComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfComposerPluginTest {

	private Activity activity;
	private PdfComposerPlugin plugin;
	private String documents;

	@Before
	public void startAsUnity() {
		activity = UnityHostExample.startAsUnity();
		plugin = PdfComposerPlugin.instance;
		documents = plugin.getDocumentDirectoryPath();
	}

	/**
	 * The whole ordered list of logged messages must match, so an extra, missing or reordered
	 * message fails. The receiver is always Pdf/OnMessage, and calling this with no arguments
	 * asserts that nothing was sent.
	 */
	private void assertUnityReceived(String... messages) {
		List<String> expected = new ArrayList<>();
		for (String message : messages) {
			expected.add("UnitySendMessage(Pdf, OnMessage, " + message + ")");
		}
		List<String> received = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			received.add(item.msg);
		}
		assertEquals(expected, received);
	}

	/**
	 * Builds the smallest valid document, one blank 100x100 page, and returns the path the way
	 * callers join directory and name.
	 */
	private String writeOnePage(String directory, String name) {
		plugin.createPdfDocument();
		plugin.createNewPage(100, 100);
		plugin.endPage();
		plugin.writeDocumentToFile(directory, name);
		return directory + "/" + name;
	}

	private static BufferedImage pageImage(PDPage page) throws Exception {
		PDResources resources = page.getResources();
		// Takes the first XObject on the page, which relies on each written page holding exactly
		// one image.
		return ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
	}

	@Test
	public void initiateFragmentAddsRetainedInstanceToUnityActivity() {
		assertSame(plugin, activity.getFragmentManager().findFragmentByTag(PdfComposerPlugin.PdfComposerPluginTAG));
		assertTrue(plugin.isAdded());
		assertTrue(plugin.getRetainInstance());
	}

	@Test
	public void answersReachOnlyTheNamedReceiver() {
		plugin.checkFileManagementPermission();
		// Until a receiver is named, a permission check sends nothing to Unity.
		assertUnityReceived();
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		plugin.checkFileManagementPermission();
		assertUnityReceived("Permission Not Granted");
	}

	@Test
	public void composesPagesIntoANewNestedDirectory() throws Exception {
		// startAsUnity points the public Documents directory at the temporary storage root, so
		// files written here land there.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(), documents);
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File png = new File(documents, "red.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		plugin.createPdfDocument();
		plugin.createNewPage(200, 300);
		plugin.drawText("HH", 10, 50, 40, "sans-serif", 0, "#000000");
		plugin.endPage();
		plugin.createNewPage(300, 150);
		plugin.drawImage(png.getPath(), 100, 50, 40, 20);
		plugin.drawImage(documents + "/missing.png", 0, 0, 300, 50); // draws nothing
		plugin.endPage();
		// The Plans/2026 directories do not exist yet, so the success message and the file read
		// below show that the write creates them.
		plugin.writeDocumentToFile(documents + "/Plans/2026", "plan.pdf");

		assertUnityReceived("Pdf Created Successfully");
		assertEquals("PDF file generated successfully.", ShadowToast.getTextOfLatestToast());
		try (PDDocument pdf = Loader.loadPDF(new File(documents + "/Plans/2026/plan.pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
			assertEquals(200, pdf.getPage(0).getMediaBox().getWidth(), 0);
			assertEquals(300, pdf.getPage(0).getMediaBox().getHeight(), 0);
			assertEquals(300, pdf.getPage(1).getMediaBox().getWidth(), 0);
			assertEquals(150, pdf.getPage(1).getMediaBox().getHeight(), 0);
			BufferedImage text = pageImage(pdf.getPage(0));
			// Text is drawn at x 10 with its baseline at y 50 and size 40. Pixel (15,40) lies
			// inside the first H above the baseline, while (15,55) lies below the baseline and
			// stays white.
			assertEquals(0xFF000000, text.getRGB(15, 40));
			assertEquals(0xFFFFFFFF, text.getRGB(15, 55));
			BufferedImage image = pageImage(pdf.getPage(1));
			// The image is drawn at left 100, top 50, width 40 and height 20, so it covers x
			// 100..139 and y 50..69. Both inner corners are red, and one pixel right, below or
			// above is white. Row 49 also lies inside the missing image's 300x50 area, which shows
			// that area stayed blank.
			assertEquals(0xFFFF0000, image.getRGB(100, 50));
			assertEquals(0xFFFF0000, image.getRGB(139, 69));
			assertEquals(0xFFFFFFFF, image.getRGB(140, 69));
			assertEquals(0xFFFFFFFF, image.getRGB(139, 70));
			assertEquals(0xFFFFFFFF, image.getRGB(100, 49));
		}
	}

	@Test
	public void failedWriteAnswersPdfNotCreated() {
		// A directory already holds the target name, so opening the file for writing fails.
		new File(documents, "taken").mkdirs();
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		writeOnePage(documents, "taken");
		assertUnityReceived("Pdf Not Created");
	}

	@Test
	public void checksWhetherAFileExists() {
		String written = writeOnePage(documents, "here.pdf");
		assertTrue(plugin.checkIfFileExist(written));
		assertFalse(plugin.checkIfFileExist(documents + "/missing.pdf"));
	}

	@Test
	public void opensPdfThroughTheFileProvider() {
		String pdf = writeOnePage(documents, "open.pdf");
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		plugin.openPdfFile(pdf);

		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content", viewer.getData().getScheme());
		// The file is handed over as a content URI under this FileProvider authority, not as a
		// file path.
		assertEquals("com.SolleLor.DrawFloorPlan.fileprovider", viewer.getData().getAuthority());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// The grants are masked out of the flags, so other flags may also be set.
		assertEquals(grants, viewer.getFlags() & grants);
		assertUnityReceived("Pdf Opened Successfully");
	}

	@Test
	public void withNoViewerToastsAndAnswersPdfNotOpened() {
		String pdf = writeOnePage(documents, "open.pdf");
		// With activity checks on, Robolectric throws ActivityNotFoundException when no activity
		// resolves the intent, which stands for a device without a PDF viewer.
		shadowOf(activity.getApplication()).checkActivities(true);
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		plugin.openPdfFile(pdf);
		assertEquals("There is no app to load corresponding PDF", ShadowToast.getTextOfLatestToast());
		assertUnityReceived("Pdf Not Opened");
	}

	private void grantAllFilesAccess() {
		// startAsUnity leaves the app-op at MODE_DEFAULT, so this granted permission is what
		// decides the check.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
	}

	@Test
	public void checksAllFilesAccess() {
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		// Each check both returns the state and sends it to Unity, which is why two messages are
		// expected below.
		assertFalse(plugin.checkFileManagementPermission());
		grantAllFilesAccess();
		assertTrue(plugin.checkFileManagementPermission());
		assertUnityReceived("Permission Not Granted", "Permission Granted");
	}

	@Test
	public void requestPermissionAnswersAtOnceWhereGranted() {
		grantAllFilesAccess();
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		plugin.requestPermission();
		assertUnityReceived("Permission Granted");
	}

	@Test
	public void requestPermissionHearsTheSystemAnswer() {
		plugin._setUnityGameObjectNameAndMethodName("Pdf", "OnMessage");
		int granted = PackageManager.PERMISSION_GRANTED;
		// Without access, each request starts the system permission activity, and no answer
		// reaches Unity until a result arrives.
		plugin.requestPermission();
		answerPermissionRequest(granted, granted);
		plugin.requestPermission();
		answerPermissionRequest(granted, PackageManager.PERMISSION_DENIED);
		assertUnityReceived("Permission Granted", "Permission Denied");
	}

	/**
	 * Builds the result the system permission screen would return: the requested names copied
	 * back, with results paired by position. A denial in the second slot alone is enough to
	 * produce "Permission Denied".
	 */
	private void answerPermissionRequest(int write, int read) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
						request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {write, read});
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
	}
}
