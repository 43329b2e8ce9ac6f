// Stands for the device camera of the QR scan screen: there is no camera here, so what the camera
// sees is a picture handed in (setPicture, e.g. by a test) or else the newest image file in a
// folder (setFolder; by default <app files dir>/camera). The screen decodes it for real.
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class CameraStandIn {
    private static Bitmap picture;
    private static File folder;

    /** The picture in front of the camera; null takes it away. */
    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    /** The folder whose newest .png/.jpg/.jpeg is in front of the camera when no picture is set. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    /** The frame the camera sees now, or null when there is nothing to see. */
    public static Bitmap takePicture(Context context) {
        if (picture != null) {
            return picture;
        }
        File[] files = (folder != null ? folder : new File(context.getFilesDir(), "camera")).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))
                        && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
    }
}
