/*
 * Lets a fragment get one image from the camera or the gallery, optionally cropped with uCrop,
 * then compressed with Luban and handed to a ResultListener. pickImage stores the parameters and
 * shows a camera-or-gallery dialog once both permissions are held. The host fragment has to
 * forward its onActivityResult and EasyPermissions callbacks to the matching public methods so the
 * flow can continue. Each successful path ends in onGetImageFile. The parameters, the
 * capture-or-pick flag and the original path persist in fields across these calls, and all working
 * files share one cache directory that deleteAllFiles empties.
 */
package net.teldator.webcore.ui.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.Constants;
import net.teldator.webcore.WebCoreProvider;
import net.teldator.webcore.model.bean.js.PhotoParam;
import net.teldator.webcore.util.FileUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImagePicker {
    /**
     * Request parameters from the latest pickImage call; later steps read format, quality, size
     * limits and allowEdit from it, so pickImage must run before any result is delivered.
     */
    private PhotoParam mPickParam;
    private Fragment mFragment;
    private Context mAppContext;
    /**
     * Path reported back as the original: the capture file path for the camera, or for the gallery
     * the path of a file URI and the whole URI string otherwise.
     */
    private String mOriginalFilePath;

    private static final int REQUEST_CAMERA = 13002;                 //拍照请求码
    private static final int REQUEST_PICK_FROM_GALLERY = 13003;      //相册选择
    private static final int REQUEST_CROP = 13004;                   //剪裁图片请求码
    /**
     * True after choosing the camera, false after choosing the gallery; read when the compressed
     * result or a compression error is reported.
     */
    private boolean captureOrPick;

    private static final int RP_PICK_IMAGE = 13001;         /*选择图片的权限请求码*/

    public interface ErrorCode {
        int PHOTO_CAPTURE_ERROR = 1;    //拍照失败
        int PICK_IMAGE_ERROR = 2;       //从相册选取中失败
        int PERMISSION_DENIED = 3;   //未获取到权限
    }

    public interface ResultListener {
        void onGetImage(boolean captureOrPick, File imageFile, String originalFilePath);

        void onUserCancelled();

        void onError(int errorCode, String errorMessage);
    }

    private ResultListener resultListener;

    public ImagePicker(@NonNull Fragment fragment, @NonNull ResultListener resultListener) {
        this.mFragment = fragment;
        // Only the application context is kept, for permission checks, file locations and Luban;
        // the fragment is kept to start activities and show dialogs.
        this.mAppContext = fragment.getContext().getApplicationContext();
        this.resultListener = resultListener;
    }

    /**
     * 选择图片或者拍照
     *
     * @param param 参数
     */
    public void pickImage(PhotoParam param) {
        this.mPickParam = param;
        // Both permissions are needed up front because the dialog lets the user go either way;
        // when any is missing, the answer comes back through onPermissionsGranted or
        // onPermissionsDenied under RP_PICK_IMAGE.
        if (EasyPermissions.hasPermissions(mAppContext,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPickImageDialog();
        } else {
            EasyPermissions.requestPermissions(
                    mFragment,
                    "选择图片需要【相机】和【存储】权限",
                    RP_PICK_IMAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 显示拍照或者选择相册的对话框
     */
    private void showPickImageDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mFragment.getActivity())
                .setTitle("选择图片")
                .setMessage("选择图片或拍照")
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        captureOrPick = true;
                        File file = getCapturePhotoFile();
                        // The camera writes into the fixed capture file, so its path is recorded
                        // as the original before the camera app starts.
                        mOriginalFilePath = file.getPath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // On Android N and later the camera app gets a content URI from
                        // getFileUri, as a plain file URI may not be shared with another app
                        // there.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(file));
                        mFragment.startActivityForResult(intent, REQUEST_CAMERA);
                    }
                })
                .setPositiveButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        captureOrPick = false;
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // createChooser lets the user pick which gallery app answers; the selected
                        // image comes back as a URI in the result data.
                        mFragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_FROM_GALLERY);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Returns the single reused capture file, named photoCaptureCache with the requested format as
     * suffix (jpg when none), creating it empty if absent. Because the name depends only on
     * mPickParam, onActivityResult can call this again and get the file the camera wrote.
     */
    private File getCapturePhotoFile() {
        String suffix = "jpg";
        if (!TextUtils.isEmpty(mPickParam.imageFormat)) {
            suffix = mPickParam.imageFormat;
        }
        File directory = getFileDirectory();
        File file = new File(directory, "photoCaptureCache." + suffix);
        // The suffix comes from the caller's parameters; if it contains path parts that move the
        // file out of the cache directory, for example "png/../../x", the name falls back to
        // photoCaptureCache.jpg.
        if (!isDirectChild(file, directory)) {
            file = new File(directory, "photoCaptureCache.jpg");
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.v("capture photo file path:" + file.getPath());
        return file;
    }

    private static boolean isDirectChild(File file, File directory) {
        try {
            // Both sides are canonicalised so dot segments and symbolic links are resolved before
            // comparing; an I/O failure counts as not a child.
            return directory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取可用于临时存储的目录
     */
    private File getFileDirectory() {
        return FileUtils.getImageCacheDirectory(mAppContext);
    }

    private void startCrop(Uri inputUri) {
        // Passing true clears any earlier crop result so uCrop writes into a fresh empty file.
        Uri outputUri = Uri.fromFile(getCropOutputFile(true));

        Bitmap.CompressFormat format;
        // png and webp keep their format, while empty or any other value falls back to JPEG, so
        // "gif" is cropped to JPEG, matching the suffix getCropOutputFile picks.
        if (TextUtils.isEmpty(mPickParam.imageFormat)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if ("png".equals(mPickParam.imageFormat)) {
            format = Bitmap.CompressFormat.PNG;
        } else if ("webp".equals(mPickParam.imageFormat)) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(format);
        // A missing or non-positive quality becomes 80 and is written back into mPickParam, so
        // later saves use the same value.
        if (mPickParam.quality <= 0) {
            mPickParam.quality = 80;
        }
        options.setCompressionQuality(mPickParam.quality);
        options.setCropGridRowCount(3);
        options.setCropGridColumnCount(3);

        // The crop outcome returns to the fragment under REQUEST_CROP; maxWidth and maxHeight go
        // to uCrop unchanged.
        UCrop.of(inputUri, outputUri)
                .withOptions(options)
                .withMaxResultSize(mPickParam.maxWidth, mPickParam.maxHeight)
                .start(mAppContext, mFragment, REQUEST_CROP);
    }

    /**
     * Returns the fixed cropCache file whose suffix matches the crop format. startCrop passes true
     * to recreate it empty; the crop result path passes false so the file uCrop just wrote is
     * kept.
     */
    private File getCropOutputFile(boolean recreateIfExist) {
        String suffix = "jpg";
        if (!TextUtils.isEmpty(mPickParam.imageFormat)) {
            switch (mPickParam.imageFormat) {
                case "png":
                    suffix = "png";
                    break;
                case "webp":
                    suffix = "webp";
                    break;
            }
        }
        File file = new File(getFileDirectory(), "cropCache." + suffix);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (recreateIfExist) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.v("crop output file path:" + file.getPath());
        return file;
    }

    /**
     * Handles only the three request codes above and ignores any other, so the host may forward
     * every result. Any result code other than RESULT_OK becomes onUserCancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d("take photo, result ok.");
                    // The capture file is rebuilt from mPickParam rather than stored, giving the
                    // same path that was passed to the camera.
                    File file = getCapturePhotoFile();
                    if (file != null && file.exists()) {
                        Logger.v("capture file path:" + file.getPath() + " size:" + file.length());
                        if (mPickParam.allowEdit) {
                            startCrop(getFileUri(file));
                        } else {
                            onGetImageFile(file);
                        }
                    } else {
                        resultListener.onError(ImagePicker.ErrorCode.PHOTO_CAPTURE_ERROR, "未取得拍得的照片文件");
                    }
                } else {
                    resultListener.onUserCancelled();
                }
                break;
            case REQUEST_PICK_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    Logger.d("pick succeed, result ok, uri:" + uri);
                    if (uri == null) {
                        Logger.d("pick succeed, result ok, result uri is null!!!!");
                        resultListener.onError(ImagePicker.ErrorCode.PICK_IMAGE_ERROR, "选择图片uri为空");
                    } else {
                        // The original path is taken from the URI before any copy is made, so the
                        // listener sees the gallery location, not the cache copy.
                        mOriginalFilePath = getOriginalFilePathFromUri(uri);
                        // Content URIs are decoded and re-saved into the cache directory; other
                        // schemes use the URI path directly. A null file means the content could
                        // not be read or decoded.
                        File file = getFileFromUri(uri);
                        if (file != null) {
                            if (mPickParam.allowEdit) {
                                startCrop(getFileUri(file));
                            } else {
                                onGetImageFile(file);
                            }
                        } else {
                            resultListener.onError(ImagePicker.ErrorCode.PICK_IMAGE_ERROR, "未获取到相册中原图片");
                        }
                    }
                } else {
                    resultListener.onUserCancelled();
                }
                break;
            case REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // false keeps the file uCrop wrote; recreating it here would discard the
                    // cropped image.
                    onGetImageFile(getCropOutputFile(false));
                } else {
                    resultListener.onUserCancelled();
                }
                break;
        }
    }

    private String getOriginalFilePathFromUri(Uri uri) {
        String path;
        if (uri.getScheme().equals("file")) {
            path = uri.getPath();
        } else {
            path = uri.toString();
        }
        return path;
    }

    @Nullable
    private File getFileFromUri(Uri uri) {
        Logger.v("uri:" + uri.toString());
        Bitmap bitmap;
        File resultFile = null;
        if ("content".equals(uri.getScheme())) {
            // try-with-resources closes the stream whether decoding succeeds or not; a missing or
            // unreadable URI leaves resultFile null.
            try (InputStream in = mAppContext.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
                // Content that cannot be decoded gives no file.
                if (bitmap != null) {
                    resultFile = saveBitmapToTempFile(bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // For file URIs and other schemes the path is used as is, without checking that the
            // file exists.
            resultFile = new File(uri.getPath());
        }
        return resultFile;
    }

    /**
     * Only "png" stays PNG; every other format, including webp, is saved as JPEG. A quality of 0
     * or less saves at 80, as a crop does. createTempFile picks a unique name, so these files
     * accumulate until deleteAllFiles. Returns null when the file cannot be written.
     */
    private File saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        String suffix;
        Bitmap.CompressFormat format;
        if ("png".equals(mPickParam.imageFormat)) {
            suffix = ".png";
            format = Bitmap.CompressFormat.PNG;
        } else {
            suffix = ".jpg";
            format = Bitmap.CompressFormat.JPEG;
        }
        File file = File.createTempFile("image", suffix, getFileDirectory());
        return saveBitmapToFile(bitmap, file, format, mPickParam.quality > 0 ? mPickParam.quality : 80) ? file : null;
    }

    /**
     * Creates the file if needed, then writes the compressed bitmap; returns false when opening,
     * flushing or closing the stream throws, true otherwise.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        Logger.d("file path:" + file.getPath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(format, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onGetImageFile(File file) {
        // Luban writes its output into the input's own directory, so results stay in the cache
        // that deleteAllFiles clears; ignoreBy(300) sets the size threshold in kilobytes below
        // which Luban does not compress.
        Luban.with(mAppContext).load(file).ignoreBy(300).setTargetDir(file.getParent()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Logger.d("图片开始压缩");
            }

            @Override
            public void onSuccess(File file) {
                Logger.d("图片压缩成功");
                // The listener gets Luban's output file, not the input, together with the source
                // flag and original path saved earlier.
                resultListener.onGetImage(captureOrPick, file, mOriginalFilePath);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("图片压缩错误", e);
                // Compression failures are reported under the error code of the source the image
                // came from.
                resultListener.onError(captureOrPick ? ErrorCode.PHOTO_CAPTURE_ERROR : ErrorCode.PICK_IMAGE_ERROR, "图片压缩失败");
            }
        }).launch();
    }

    /**
     * Returns the file unchanged when it fits, or a new temp file holding a scaled-down copy when
     * either dimension exceeds the limits; null for a missing file or a failed save.
     */
    private File checkImageSize(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        //检查图片宽高是否超过指定值
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads width and height without allocating pixels, so large images
        // are measured cheaply before deciding to load them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        Logger.v("onGetImageFile, image width:" + options.outWidth + "  height:" + options.outHeight);
        // Limits apply only when both are positive; a zero in either disables the size check.
        if (mPickParam.maxWidth > 0 && mPickParam.maxHeight > 0) {
            if (options.outWidth > mPickParam.maxWidth || options.outHeight > mPickParam.maxHeight) {
                Logger.d("compress image to limited size.");
                Bitmap originBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                Bitmap bitmap = scaleDownBitmapToSizeLimit(originBitmap, mPickParam.maxWidth, mPickParam.maxHeight);
                // The original is recycled only when scaling produced a new bitmap; recycling the
                // returned one would break the save below.
                if (originBitmap != bitmap) {
                    originBitmap.recycle();
                    System.gc();
                }
                try {
                    imageFile = saveBitmapToTempFile(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    imageFile = null;
                    resultListener.onError(ErrorCode.PICK_IMAGE_ERROR, "创建临时文件失败");
                }
            }
        }
        return imageFile;
    }

    /**
     * 图片格式检查
     *
     * @param inputFile 原图片
     * @return 符合规范的图片
     */
    private File checkFileFormat(File inputFile) {
        if (inputFile == null) {
            return null;
        }
        //检查文件格式是否符合返回文件的格式
        String fileName = inputFile.getName();
        // The suffix is the text after the last dot, or the whole name when there is none, and is
        // compared to imageFormat ignoring case, so "a.PNG" matches "png".
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        Logger.v("checkFileFormat, file name:" + fileName + ", suffix:" + suffix);
        if (suffix.equalsIgnoreCase(mPickParam.imageFormat)) {
            return inputFile;
        }

        Logger.v("checkFileFormat, file format wrong, create new file.");
        //图片格式错误，使用Bitmap重新生成文件，并存入新图片
        Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getPath());
        try {
            return saveBitmapToTempFile(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    private Bitmap scaleDownBitmapToSizeLimit(Bitmap realImage, int maxWidth, int maxHeight) {
        Logger.v("scaleDownBitmapToSizeLimit, maxWidth:" + maxWidth + ", height:" + maxHeight);
        // The same instance is returned when the image already fits, which checkImageSize relies
        // on to decide whether to recycle.
        if (realImage.getWidth() <= maxWidth && realImage.getHeight() <= maxHeight) {
            return realImage;
        }
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        // One factor for both axes keeps the aspect ratio, and the smaller factor makes both sides
        // fit: 4000x3000 with limits 1080x1920 gives min(0.27, 0.64) = 0.27, producing 1080x810.
        float smallScale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        Matrix matrix = new Matrix();
        matrix.setScale(smallScale, smallScale);
        return Bitmap.createBitmap(realImage, 0, 0, width, height, matrix, true);
    }

    /**
     * Android N and later forbid handing file URIs to other apps, so there the app's provider
     * supplies a content URI; older versions use the plain file URI.
     */
    private Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return WebCoreProvider.getUriForFile(mAppContext, Constants.getFileProviderAuthorities(), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RP_PICK_IMAGE) {
            // Rechecked because the callback can arrive with only part of the requested
            // permissions granted, and the dialog needs both.
            if (EasyPermissions.hasPermissions(mAppContext,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPickImageDialog();
            }
        }
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RP_PICK_IMAGE) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When either permission was denied with do-not-ask-again, only the system settings
            // screen can grant it, so the user is offered a shortcut there.
            if (EasyPermissions.somePermissionPermanentlyDenied(mFragment.getActivity(), permissions)) {
                new AppSettingsDialog.Builder(mFragment.getActivity())
                        .setRationale("应用需要【相机】和【存储】权限才能正常工作")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
            resultListener.onError(ErrorCode.PERMISSION_DENIED, "申请权限失败");
        }
    }

    public void setResultListener(@NonNull ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Deletes every entry in the cache directory, including the fixed capture and crop files and
     * Luban outputs, not only temp copies; listFiles returns null when the directory is missing or
     * unreadable.
     */
    public void deleteAllFiles() {
        Logger.d("deleteAllFiles");
        File parent = getFileDirectory();
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            Log.e("WcLog", "delete file:" + f.getName());
            f.delete();
        }
    }
}
