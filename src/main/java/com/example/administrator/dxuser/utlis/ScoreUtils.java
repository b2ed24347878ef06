package com.example.administrator.dxuser.utlis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.example.administrator.dxuser.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ScoreUtils {

    /**
     * Parses a time formatted as "yyyy-MM-dd HH:mm:ss:SSS" and returns its epoch milliseconds.
     */
    public static String getStringToMsecDate(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse(date).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The dialog a signed-out answer (403) opens; its button leaves the screen.
     */
    public static void exitDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.exit_hint)
                .setCancelable(false)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Loads the image at url into the view, fitted to its width, with the placeholder shown while
     * loading and on failure.
     */
    public static void loadIntoUseFitWidth(Context context, String url, int placeholder, ImageView imageView) {
        imageView.setAdjustViewBounds(true);
        x.image().bind(imageView, url, options(placeholder).setImageScaleType(ImageView.ScaleType.FIT_CENTER).build());
    }

    /**
     * Loads the image at url into the view, cropped to a circle.
     */
    public static void loadCircularPicture(Context context, String url, int placeholder, ImageView imageView) {
        x.image().bind(imageView, url, options(placeholder).setCircular(true).build());
    }

    private static ImageOptions.Builder options(int placeholder) {
        return new ImageOptions.Builder().setLoadingDrawableId(placeholder).setFailureDrawableId(placeholder);
    }
}
