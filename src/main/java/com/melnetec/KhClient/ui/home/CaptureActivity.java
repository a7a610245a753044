package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.util.ToastUtils;

import java.io.File;
import java.util.Collections;

/**
 * Scan: asks the camera app for a picture (written to a file of the app's cache through its
 * FileProvider), reads the barcode in it and searches that number as a typed search does.
 */
public class CaptureActivity extends BaseAppCompatActivity {

    private static final int REQUEST_CODE_CAPTURE = 20401;
    /** Larger pictures are read at a fraction of their size; a barcode needs no more. */
    private static final int MAX_SIDE = 1600;
    private File mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicture = new File(new File(getCacheDir(), "capture"), "barcode.jpg");
        // A recreated activity is already waiting for the camera's answer.
        if (savedInstanceState == null) {
            mPicture.getParentFile().mkdirs();
            mPicture.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPicture));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }
        String number = resultCode == RESULT_OK ? decode(mPicture) : null;
        if (number == null) {
            if (resultCode == RESULT_OK) {
                ToastUtils.ToastShortCenter(this, getString(R.string.No_barcode_found));
            }
            finish();
            return;
        }
        TrackingOrderSearchActivity.search(this, request, number, true);
    }

    /** The text of the barcode in the picture, read as it is or turned a quarter; null if none. */
    private static String decode(File picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] turned = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + height - 1 - y] = pixels[y * width + x];
            }
        }
        LuminanceSource[] sources = {new RGBLuminanceSource(width, height, pixels), new RGBLuminanceSource(height, width, turned)};
        for (LuminanceSource source : sources) {
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (NotFoundException e) {
                // Try the next way round.
            }
        }
        return null;
    }
}
