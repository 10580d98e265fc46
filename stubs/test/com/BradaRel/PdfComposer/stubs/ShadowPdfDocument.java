// Stand-in for Android's PDF renderer, which Robolectric lacks: a shadow of PdfDocument's native
// methods that draws each page on a white bitmap of the page's size and writes the pages as a PDF
// of one image a page through Apache PDFBox. PdfDocument's own Java stays the framework's.
package com.BradaRel.PdfComposer.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private static final Map<Long, List<Bitmap>> documents = new HashMap<>();
	private static long lastHandle;

	@Implementation
	protected long nativeCreateDocument() {
		documents.put(++lastHandle, new ArrayList<>());
		return lastHandle;
	}

	@Implementation
	protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
			int contentLeft, int contentTop, int contentRight, int contentBottom) {
		Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		documents.get(document).add(page);
		return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
				ClassParameter.from(long.class, page.getNativeInstance()));
	}

	@Implementation
	protected void nativeFinishPage(long document) {
	}

	/**
	 * Android writes the drawn page content as PDF drawing commands. This stub instead writes each
	 * page as one lossless image of its bitmap, so text comes out as pixels, and the chunk buffer
	 * is unused.
	 */
	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
		try (PDDocument pdf = new PDDocument()) {
			for (Bitmap page : documents.get(document)) {
				int w = page.getWidth(), h = page.getHeight();
				int[] pixels = new int[w * h];
				page.getPixels(pixels, 0, w, 0, 0, w, h);
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				image.setRGB(0, 0, w, h, pixels, 0, w);
				PDPage pdfPage = new PDPage(new PDRectangle(w, h));
				pdf.addPage(pdfPage);
				PDImageXObject xObject = LosslessFactory.createFromImage(pdf, image);
				try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
					content.drawImage(xObject, 0, 0, w, h);
				}
			}
			pdf.save(out);
		}
	}

	@Implementation
	protected void nativeClose(long document) {
		documents.remove(document);
	}
}
