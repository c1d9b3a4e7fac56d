package com.beldelin.nogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.common.BeldelinActivityControl;
import com.beldelin.platform.android.common.BeldelinActivityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BeldelinShare2 {

    /**
     * Eager singleton, so activity and dumpFileDir hold whatever the most recent call stored.
     */
    private static final BeldelinShare2 instance = new BeldelinShare2();
    /**
     * Set by shareLocalImg and read by getShareIntents for its package manager query.
     */
    Activity activity;

    /**
     * Each row is a package fragment and an activity-name fragment, and filterApp matches both
     * with contains.
     */
    final String[][] SHARE_APPS_LIST = new String[][]{{"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
            {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
            {"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"},
            {"com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"},
            {"jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity"},
    };
    /**
     * Absolute path of the Images directory, filled by getFileDir and empty until then.
     */
    String dumpFileDir = "";

    private BeldelinShare2() {
    }

    public static BeldelinShare2 getInstance() {
        return instance;
    }


    /**
     * The listener receives -1 and "share pic error" when path is missing or cannot be decoded. A
     * non-empty code is drawn centred at pX, pY in the given colour and size.
     */
    public void shareLocalImg(final Activity activity, final String dialogTitle, final String code, final String path, final int fontSize, final int pX, final int pY, final int color, final Beldelin.DialogListener listener) {

        this.activity = activity;
        // Must follow the assignment above, because getShareIntents queries this.activity.
        final List<Intent> intents = getShareIntents();
        if (intents.size() == 0) {
            // String resources are looked up by name at runtime, and the ids are read from the
            // host package.
            int id = activity.getResources().getIdentifier("nogi_ok", "string", activity.getPackageName());
            String ok = activity.getString(id);
            id = activity.getResources().getIdentifier("nogi_share_msg", "string", activity.getPackageName());
            String msg = activity.getString(id);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg).
                    setPositiveButton(ok, null);
            builder.create().show();
            return;
        }
        // Runs on the calling thread before the worker starts, so dumpFileDir is set by the time
        // shareImage saves the image.
        getFileDir(activity);
        new Thread() {
            @Override
            public void run() {
                if (!new File(path).exists()) {
                    if (listener != null)
                        listener.onComplete(-1, "share pic error");
                    return;
                }
                Bitmap bitmap = decodeFile(path);
                if (null == bitmap) {
                    if (listener != null) {
                        listener.onComplete(-1, "share pic error");
                    }
                } else {
                    // A null or empty code skips the overlay and shares the decoded bitmap
                    // unchanged.
                    if (!TextUtils.isEmpty(code))
                        bitmap = printStrInBitmap(bitmap, code, fontSize, pX, pY, color);
                    shareImage(activity, bitmap, dialogTitle, listener, intents);
                }
            }
        }.start();
    }

    /**
     * Downloads and decodes an image, returning null and logging the message on any exception.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            BeldelinUtil.logd("beldelinShare", e.getMessage());
        }
        return bitmap;
    }

    /**
     * The returned path follows the naming rule saveImg uses, so desName "shot" gives
     * dumpFileDir/shot.png. It is returned even when saving failed, because saveImg only logs
     * errors.
     */
    public String saveImgInGameDir(Context context, Bitmap bitmap,
                                   String desName) {
        getFileDir(context);
        saveImg(context, bitmap, dumpFileDir, desName);
        return dumpFileDir + "/" + desName + ".png";
    }

    /**
     * Prefers the app-specific external Images directory and falls back to filesDir/Images when
     * external storage is unavailable, which makes getExternalFilesDir return null.
     */
    private void getFileDir(Context context) {
        File dir = context.getExternalFilesDir("Images");
        if (dir == null) {
            File file = context.getFilesDir();
            dir = new File(file.getPath() + "/Images");
            dir.mkdirs();
        }
        dumpFileDir = dir.getAbsolutePath();
    }


    /**
     * Overwrites any existing file of that name. Exceptions are logged and not rethrown, so
     * callers cannot detect a failed save.
     */
    private void saveImg(Context context, Bitmap bitmap, String path, String desName) {
        try {
            File file = new File(path + "/" + desName + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // Asks the media scanner to index the saved PNG. The scanner reads only file URIs.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {
            BeldelinUtil.logd("beldelinShare", e.getMessage());
        }
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size, then draws the text over the
     * copy, leaving the input bitmap untouched.
     */
    private Bitmap printStrInBitmap(Bitmap bmp, String str, int fontSize, int pX, int pY, int color) {

        int bitmapX = bmp.getWidth();
        int bitmapY = bmp.getHeight();
        Bitmap result = Bitmap.createBitmap(bitmapX, bitmapY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        // Source and destination rectangles are identical, so the image is copied 1:1 without
        // scaling.
        Rect src = new Rect(0, 0, bitmapX, bitmapY);
        Rect dst = new Rect(0, 0, bitmapX, bitmapY);
        canvas.drawBitmap(bmp, src, dst, mPaint);

        // With CENTER alignment, pX is the horizontal centre of the text rather than its left
        // edge.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setColor(color);
        mPaint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // The baseline is pY plus a quarter of the line height. For example, top -40 and bottom 10
        // give a height of 50, so y = pY + 12.5.
        float y = pY + (fontMetrics.bottom - fontMetrics.top) / 4;
        canvas.drawText(str, pX, y, mPaint);
        canvas.save();
        // Marks the result as opaque, so any transparency in the source image is not kept.
        result.setHasAlpha(false);
        result.prepareToDraw();
        return result;
    }

    /**
     * Always saves under the fixed name "img", which ShareActivity2 reads back as img.png, so each
     * share replaces the previous file.
     */
    private void shareImage(final Context activity, final Bitmap bitmap, final String title, final Beldelin.DialogListener listener, final List<Intent> intents) {

        BeldelinToastUtil.showProgressDialog(activity, "", "loading");
        long start = System.currentTimeMillis();
        saveImg(activity, bitmap, dumpFileDir, "img");
        Log.i("nogi", "saveImg cost:" + (System.currentTimeMillis() - start));
        ShareActivity2 share = new ShareActivity2(bitmap, title, listener, dumpFileDir, intents);
        BeldelinActivityUtil.start(activity, share);
    }


    /**
     * The first pass reads only the bounds. The second pass decodes at full size, since a sample
     * size of 1 means no downscaling. Returns null when the file is missing or on any exception.
     */
    private Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) return null;
            // Decode image size only
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, boundsOptions);
            fis.close();

            // Decode with inSampleSize
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
        } catch (Exception e) {
            BeldelinUtil.logd("BeldelinShare", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Null names give false. Any package starting with com.facebook.katana gives true. Otherwise a
     * row of SHARE_APPS_LIST matches when both its fragments occur in the names.
     */
    private boolean filterApp(String pkgName, String actName) {
        if (pkgName == null || actName == null)
            return false;
        if (pkgName.startsWith("com.facebook.katana"))
            return true;
        for (int i = 0; i < SHARE_APPS_LIST.length; i++) {
            if (pkgName.contains(SHARE_APPS_LIST[i][0]) && actName.contains(SHARE_APPS_LIST[i][1]))
                return true;
        }
        return false;
    }

    /**
     * Creates one explicit intent per resolved activity, with package and class set, so the
     * chooser lists each one separately. Order follows queryIntentActivities, and the list is
     * empty when nothing resolves.
     */
    private List<Intent> getShareIntents() {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;

                Intent targetedShareIntent = new Intent(
                        Intent.ACTION_SEND);
                targetedShareIntent.setType("image/*");
                targetedShareIntent.setPackage(activityInfo.packageName);
                targetedShareIntent.setClassName(activityInfo.packageName,
                        activityInfo.name);

                targetedShareIntents.add(targetedShareIntent);
            }
        }
        return targetedShareIntents;
    }

    /**
     * A non-static inner class, so it can read the outer SHARE_APPS_LIST. Its instance is started
     * through BeldelinActivityUtil.
     */
    class ShareActivity2 extends BeldelinActivityControl {
        Bitmap bitmap;
        String title = "";
        String path = "";
        List<Intent> targetedShareIntents;


        Beldelin.DialogListener listener;

        /**
         * Reset just before the chooser starts, so the log in onActivityResult measures the time
         * spent in the chooser.
         */
        long start = 0;

        ShareActivity2(Bitmap bitmap, String title, Beldelin.DialogListener listener, String path, List<Intent> targetedShareIntents) {
            this.bitmap = bitmap;
            this.title = title;
            this.listener = listener;
            this.path = path;
            this.targetedShareIntents = targetedShareIntents;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file shareImage wrote to: dumpFileDir/img.png.
            File file = new File(path, "img.png");

            if (targetedShareIntents.size() > 0) {
                for (Intent t : targetedShareIntents) {
                    final Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
                        t.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(file);
                    }
                    t.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
            }


            if (targetedShareIntents.size() == 0)
                return;
            // The first intent becomes the chooser target and the rest go into
            // EXTRA_INITIAL_INTENTS, so all of them are offered. remove changes the same list that
            // shareLocalImg created.
            Intent chooserIntent = Intent
                    .createChooser(targetedShareIntents.remove(0), title);
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                chooserIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                try {
                    Log.i("nogi", "before start activity cost:" + (System.currentTimeMillis() - start));
                    start = System.currentTimeMillis();
                    // The request code 115 must match the check in onActivityResult.
                    activity.startActivityForResult(chooserIntent, 115);
                } catch (ActivityNotFoundException ex) {
                    activity.finish();
                    System.out.println(ex.getMessage());
                    if (listener != null)
                        listener.onComplete(-1, "分享失败");
                    BeldelinUtil.logd("beldelinShare", ex.getMessage());
                    if (bitmap == null) {
                        BeldelinUtil.logd("beldelinShare", "drawable is null");
                    }
                    if (activity == null) {
                        BeldelinUtil.logd("beldelinShare", "activity is null");
                    }

                }
            }
        }

        @Override
        public void onResume() {

            super.onResume();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request 115 reports the result and finishes. The progress dialog is hidden for
            // every request code.
            if (requestCode == 115) {
                if (listener != null)
                    listener.onComplete(resultCode, "share complete");
                activity.finish();
            }
            BeldelinToastUtil.hideProgressDialog();
            Log.i("nogi", "on activity result cost:" + (System.currentTimeMillis() - start));
        }

        /**
         * Same matching logic as the outer filterApp: null names give false, a Facebook package
         * gives true, otherwise both fragments of a SHARE_APPS_LIST row must occur.
         */
        private boolean filterApp(String pkgName, String actName) {
            if (pkgName == null || actName == null)
                return false;
            if (pkgName.startsWith("com.facebook.katana"))
                return true;
            for (int i = 0; i < SHARE_APPS_LIST.length; i++) {
                if (pkgName.contains(SHARE_APPS_LIST[i][0]) && actName.contains(SHARE_APPS_LIST[i][1]))
                    return true;
            }
            return false;
        }


    }


}
