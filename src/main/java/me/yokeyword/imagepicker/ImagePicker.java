package me.yokeyword.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.imagepicker.callback.CallbackForCamera;
import me.yokeyword.imagepicker.callback.CallbackForImagePicker;

/**
 * Opens the camera or the system image picker for the given activity. The activity must pass
 * its onActivityResult calls on to delegateActivityResult.
 */
public class ImagePicker {
    public static final int REQUEST_CAMERA = 0x101;
    public static final int REQUEST_PICKER = 0x102;

    private final Activity activity;
    private File cameraFile;
    private CallbackForCamera cameraCallback;
    private CallbackForImagePicker pickerCallback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera, which writes its photo into a new file. Throws IllegalStateException
     * when no camera app can take the intent.
     */
    public void openCamera(CallbackForCamera callback) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IllegalStateException("No camera activity");
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraCallback = callback;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Starts the system picker for images; several may be chosen when multiple is true.
     */
    public void openImagePicker(boolean multiple, CallbackForImagePicker callback) {
        pickerCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, REQUEST_PICKER);
    }

    public void delegateActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCameraResult(resultCode);
                break;
            case REQUEST_PICKER:
                onPickerResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void onCameraResult(int resultCode) {
        if (cameraCallback == null || cameraFile == null) {
            return;
        }
        String path = cameraFile.getAbsolutePath();
        if (resultCode == Activity.RESULT_OK) {
            cameraCallback.onComplete(path);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (cameraFile.exists() && cameraFile.length() == 0) {
                cameraFile.delete();
            }
            cameraCallback.onCancel(path);
        }
    }

    private void onPickerResult(int resultCode, Intent data) {
        if (pickerCallback == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if (data == null) {
                throw new IllegalStateException("No image picked");
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            } else {
                throw new IllegalStateException("No image picked");
            }
            List<String> paths = new ArrayList<>(uris.size());
            for (int i = 0; i < uris.size(); i++) {
                paths.add(toFilePath(uris.get(i), i));
            }
            pickerCallback.onComplete(paths);
        } catch (Exception e) {
            pickerCallback.onError(e);
        }
    }

    /**
     * A file Uri gives its own path; any other Uri is copied into a new file in the cache dir.
     */
    private String toFilePath(Uri uri, int index) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        File file = new File(activity.getCacheDir(),
                "PICK_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法打开图片 " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }
}
