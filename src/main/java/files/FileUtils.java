/*
 * Resolves attachment paths, renders a PDF's first page to a cached PNG preview, and opens
 * attachments in another app through the FileProvider.
 */
package files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * The file on disk that a task's stored attachment path names, or "" when it has none.
     */
    public static String getFilePath(Context context, String path) {
        // null and empty both mean no attachment; context is not used.
        if (path == null || path.isEmpty()) {
            return "";
        }
        return new File(path).getAbsolutePath();
    }

    /**
     * The image that stands for a PDF attachment: its first page, rendered once into the cache.
     */
    public static String getPdfPreviewPath(Context context, String pdfPath) {
        // The cache file is named after the hex hash of the path. Once it exists it is returned
        // without rendering again, even if the PDF has changed.
        File preview = new File(context.getCacheDir(), "preview_" + Integer.toHexString(pdfPath.hashCode()) + ".png");
        if (!preview.exists()) {
            // try-with-resources closes the stream, page, renderer and descriptor in reverse
            // order, so the page closes before the renderer.
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(descriptor);
                 PdfRenderer.Page page = renderer.openPage(0);
                 FileOutputStream out = new FileOutputStream(preview)) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Areas that the PDF page leaves transparent come out white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // On failure the path is still returned, though the file may be missing or
                // incomplete.
                e.printStackTrace();
            }
        }
        return preview.getAbsolutePath();
    }

    /**
     * Opens an attachment in a viewer app, shared through the app's FileProvider.
     */
    public static void openFile(Activity activity, String mimeType, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
