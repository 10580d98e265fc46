/*
 * A headless, retained fragment that lets Unity compose a PDF with Android's PdfDocument, save it
 * to storage, open it in a viewer app, and check or request storage permission. The calls must
 * come in order: initiateFragment, createPdfDocument, then for each page createNewPage, any
 * drawImage or drawText calls and endPage, and finally writeDocumentToFile. The document, the
 * current page and its canvas are fields shared across these calls. Each outcome goes back to
 * Unity as a text message sent to the GameObject and method stored by
 * _setUnityGameObjectNameAndMethodName.
 */
package com.BradaRel.PdfComposer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfComposerPlugin extends Fragment{

	/**
	 * Both names stay empty until _setUnityGameObjectNameAndMethodName runs, and while either is
	 * empty every callback message is dropped.
	 */
	private String msgReceivingGameObjectName = "";
	private String msgReceivingMethodName = "";

	private Context mContext;
	private Activity mActivity;
    private static final int PERMISSION_REQUEST_CODE = 200;

	public static PdfComposerPlugin instance;
	public static final String PdfComposerPluginTAG = "PdfComposerPluginTag";

	/**
	 * commit() only schedules the add, so the context fields are assigned directly here rather
	 * than in a lifecycle callback.
	 */
	public static void initiateFragment()
	{
		instance = new PdfComposerPlugin();
		UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, PdfComposerPlugin.PdfComposerPluginTAG).commit();

		instance.mContext = UnityPlayer.currentActivity;
		instance.mActivity = UnityPlayer.currentActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the same object, with its open document and page, when the
		// activity is re-created, for example on rotation.
		setRetainInstance(true);
	}

	/**
	 * The canvas belongs to the page most recently started, and it is meant for drawing only
	 * between createNewPage and endPage.
	 */
	PdfDocument pdfDocument;
	Canvas canvas;
	PdfDocument.Page myPage;
	PdfDocument.PageInfo mypageInfo;


	private String[] getCommaSeparatedList(String v) {
		return v.split(",");
	}



	/**
	 * These defaults are replaced by the sizes passed to each createNewPage.
	 */
	int pageHeight = 1120;
	int pageWidth = 792;


	public void createPdfDocument(){
		pdfDocument = new PdfDocument();
	}

	/**
	 * Every page is given page number 1. pdfDocument must already exist, so createPdfDocument has
	 * to run first.
	 */
	public void createNewPage(int pageWidth, int pageHeight){
		// create a page description
		mypageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		// start a page
		myPage = pdfDocument.startPage(mypageInfo);
		// canvas used by the draw methods
		canvas = myPage.getCanvas();
	}

	/**
	 * The image is scaled to exactly imgWidth by imgHeight with no aspect correction. For example,
	 * a 400x200 image drawn at 100x100 comes out squashed. If the file is missing or cannot be
	 * decoded, decodeFile returns null, nothing is drawn and no callback is sent.
	 */
	public void drawImage(String imagePath, int x, int y, int imgWidth, int imgHeight){
		File imageFile = new File(imagePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),
				options);
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
		}
		Paint paint = new Paint();
		if (bitmap != null) {

			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}
	/**
	 * y is the text baseline, not its top. style takes a Typeface style constant such as
	 * Typeface.BOLD. Color.parseColor accepts forms like "#RRGGBB" and throws
	 * IllegalArgumentException on an unknown string.
	 */
	public void drawText(String text,int x,int y,int textSize, String typeface, int style, String colorString){

		Paint title = new Paint();
		title.setTextSize(textSize);
		title.setTypeface(Typeface.create(typeface, style));
		title.setColor(Color.parseColor(colorString));


		if (canvas != null) {
			canvas.drawText(text, x, y, title);
		}
	}
	/**
	 * PdfDocument allows only one open page at a time, so this must run before the next
	 * createNewPage or before writeDocumentToFile.
	 */
	public void endPage(){
		pdfDocument.finishPage(myPage);
	}
	public String getDocumentDirectoryPath(){
		return String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
	}
	public void writeDocumentToFile(String directoryPath, String filename){
		File file;
		File dir = new File(directoryPath);
		if (!dir.exists() || !dir.isDirectory()) {
			// mkdirs creates every missing folder of the path. If the directory still does not exist
			// afterwards, nothing is written, the document is closed and "Pdf Not Created" is sent.
			dir.mkdirs();
		}
		if (dir.exists() && dir.isDirectory()) {
			// If a file with this name already exists, FileOutputStream overwrites it.
			file = new File(directoryPath + "/" + filename);
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				pdfDocument.writeTo(outputStream);
				Toast.makeText(mActivity, "PDF file generated successfully.",
						Toast.LENGTH_SHORT).show();
				sendCallbackMessageToUnity("Pdf Created Successfully");
			} catch (IOException e) {
				e.printStackTrace();
				sendCallbackMessageToUnity("Pdf Not Created");
			}
		} else {
			sendCallbackMessageToUnity("Pdf Not Created");
		}


		// close the document
		pdfDocument.close();
	}
	public boolean checkIfFileExist(String path){
		return new File(path).exists();
	}
	public void openPdfFile(String path){
		Log.e(PdfComposerPluginTAG, "==Pdf==openPdfFile==" + path);
		File f = new File(path);
		Log.e(PdfComposerPluginTAG, "===openPdf==" + mContext.getPackageName());
		// The authority must match a FileProvider declared by the app. Otherwise getUriForFile
		// throws IllegalArgumentException.
		Uri data = FileProvider.getUriForFile(mContext,mContext.getPackageName() + ".fileprovider" ,f);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClipData( ClipData.newRawUri("", data));  //This line is useful to add temporary permissions to the file you want
		intent.setDataAndType(data, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivity(intent);
			// This success message only means that some activity accepted the intent.
			sendCallbackMessageToUnity("Pdf Opened Successfully");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
			sendCallbackMessageToUnity("Pdf Not Opened");
		}
	}

	public void _setUnityGameObjectNameAndMethodName(String unityGameObjectName, String unityMethodName) {
		msgReceivingGameObjectName = unityGameObjectName;
		msgReceivingMethodName = unityMethodName;
	}

	/**
	 * UnitySendMessage looks up the GameObject by name and calls the named method with msg as its
	 * string argument.
	 */
	void sendCallbackMessageToUnity(String callbackGameObject, String callbackMethod, String msg) {

		if(callbackGameObject.length() > 0 && callbackMethod.length() > 0) {
			UnityPlayer.UnitySendMessage(callbackGameObject, callbackMethod, msg);
		}
	}

	/**
	 * Check permission and report the result to Unity
	 * @return true if file management permission is granted
	 */
	public boolean checkFileManagementPermission(){
		if (checkPermissions()) {
			sendCallbackMessageToUnity("Permission Granted");
			return true;
		}
		else{
			sendCallbackMessageToUnity("Permission Not Granted");
			return false;
		}

	}


	/**
	 * Check permission
	 * @return true if storage access is granted
	 */
	private boolean checkPermissions() {

		// On Android 11 and later, all-files access is checked instead of the two runtime storage
		// permissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				return true;
			} else {
				return false;
			}
		} else {
			int writePermission = ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE);
			int readPermission = ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE);
			return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
		}
	}


	/**
	 * Request Permission
	 */
	public void requestPermission() {
		if(checkPermissions())
		{
			sendCallbackMessageToUnity("Permission Granted");
		}
		else
		{
			// Write comes first and read second, and onRequestPermissionsResult reads grantResults
			// in that same order.
			requestPermissions(new String[]
					{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes belong to other requests on this fragment and are ignored.
		if (requestCode != PERMISSION_REQUEST_CODE) return;
		if (grantResults.length > 0) {
			// Index 0 is the write result and index 1 is the read result, matching the array
			// passed to requestPermissions.
			boolean writeExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean readExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

			if (writeExternalStorage && readExternalStorage) {
				sendCallbackMessageToUnity("Permission Granted");
			} else {
				sendCallbackMessageToUnity("Permission Denied");
			}
		} else {
			sendCallbackMessageToUnity("Permission Denied");
		}
	}

	private void sendCallbackMessageToUnity(String msgToSend) {

		sendCallbackMessageToUnity(msgReceivingGameObjectName, msgReceivingMethodName, msgToSend);
	}

}
