/*
 * Prepares a picked image for later use: getImgThumbBean writes a reduced copy when the source is
 * over SCALESIZE kilobytes, and always tries to write a PXSIZE-scale thumbnail. Both are JPEG
 * files under SELECT_IMG_PATH, and their paths are returned in an ImgThumbBean. Both outputs go
 * through the same steps: a sampled decode (compress or getImageThumbnail), then rotation by the
 * source's EXIF orientation in loadBitmap, then saveThumb. If writing fails, the source path is
 * returned instead. A static map filled through put and emptied through clear is kept alongside.
 */
package com.renvenix.golo.travel.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.ImgThumbBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class ThumbnailsUtil {

    /**
     * Target edge in pixels for thumbnails; getImageThumbnailOption uses it for both width and
     * height.
     */
    private static final int PXSIZE = 150;
    /**
     * Limit in kilobytes: sources larger than this get a scaled copy, and compress keeps shrinking
     * until its JPEG output is at or under it.
     */
    private static final int SCALESIZE = 400;
    public static final String SELECT_IMG_PATH = ApplicationConfig.APP_ROOT_PATH + "selectImgFile/";
    /**
     * 传递值的key获取当前图片的背景路径 需要图片的类型
     */
    public static final String PIC_DADA_PATH_KEY = "imgPath";
    public static final String PIC_DADA_TYPE_KEY = "getPicType";
    public static final String PIC_MAX_NUM = "maxNum";
    /**
     * 存放背景图片路径数据源
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> hash = new HashMap<Integer, String>();

    /**
     * Stores a path under an integer key in the shared static map; a repeated key replaces the
     * earlier path.
     */
    public static void put(Integer key, String defbgUrl) {
        hash.put(key, defbgUrl);
    }

    public static void clear() {
        hash.clear();
    }

    public static ImgThumbBean getImgThumbBean(final String mImgpath) {
        // Null or empty paths give null rather than an empty bean.
        if (StringUtils.isEmpty(mImgpath))
            return null;
        ImgThumbBean timgthumb = new ImgThumbBean();
        long tlength = 0;
        File f = new File(mImgpath);
        if (f.exists()) {
            // Size in whole kilobytes, rounded down; a missing file keeps 0 so no scaled copy is
            // attempted. For example, a 650 KB file gives 650 and is scaled, while one of exactly
            // 400 KB is not.
            tlength = f.length() / 1024;
        }
        String tpath = mImgpath;
        if (tlength > SCALESIZE) {
            tpath = getScale(mImgpath);
        }
        timgthumb.setImg(tpath);// 切换后的文件
        // The thumbnail is always built from the original path, not the scaled copy, so EXIF
        // orientation is read from the source in both cases.
        timgthumb.setImgthumb(getthumb(mImgpath));// 缩略图文件
        // Name and length describe the file actually kept as the image, which is the original when
        // scaling was skipped or failed; if that file does not exist they stay unset.
        File imgfile = new File(timgthumb.getImg());
        if (imgfile.exists()) {
            timgthumb.setName(imgfile.getName());
            timgthumb.setLength(imgfile.length());
        }
        return timgthumb;
    }

    /**
     * 创建缩放图片
     */
    private static String getScale(String spath) {
        Bitmap tbm = compress(spath);
        // The millisecond timestamp gives each output file its own name so earlier outputs are not
        // overwritten.
        String cuTime = new Date().getTime() + "";
        String newpath = SELECT_IMG_PATH + "scale" + cuTime + ".jpg";
        // The decoded bitmap carries no EXIF data, so orientation is read again from the source
        // file and applied here before saving.
        tbm = loadBitmap(tbm, spath);
        boolean saved = saveThumb(tbm, newpath);
        // The bitmap is recycled once written so its pixel memory is freed right away; callers get
        // only the path.
        if (tbm != null && !tbm.isRecycled()) {
            tbm.recycle();
        }
        // When saving fails, for example with a null bitmap from an undecodable source, the
        // original path is returned so the bean still points at an existing file.
        if (saved) {
            return newpath;
        } else {
            return spath;
        }
    }

    /**
     * 读取图片的旋转的角度
     */
    public static Bitmap loadBitmap(Bitmap bm, final String imgpath) {
        // 获取图片EXIF Orientation字段的值
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        // A file ExifInterface cannot read leaves degree at 0, so the bitmap is returned
        // untouched.
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations are handled; mirrored, transposed or undefined
            // orientations also leave degree at 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        if (degree != 0) {
            // 旋转图片
            Matrix m = new Matrix();
            m.postRotate(degree);
            // With the rotation matrix, createBitmap returns a new bitmap whose width and height
            // are swapped for 90 and 270 degrees; the filter flag smooths the resampling.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    m, true);
        }
        return bm;
    }

    /**
     * 创建缩略图
     */
    private static String getthumb(String bpath) {
        // This is only a sampled decode with no exact resize afterwards, so the thumbnail keeps
        // the source's aspect ratio and is only roughly reduced toward PXSIZE.
        Bitmap tbm = ThumbnailsUtil.getImageThumbnail(bpath, PXSIZE, PXSIZE);
        String cuTime = new Date().getTime() + "";
        String newpath = SELECT_IMG_PATH + "thumb" + cuTime + ".jpg";
        tbm = loadBitmap(tbm, bpath);
        boolean saved = saveThumb(tbm, newpath);
        if (tbm != null && !tbm.isRecycled()) {
            tbm.recycle();
        }
        if (saved) {
            return newpath;
        } else {
            return bpath;
        }
    }

    /**
     * 保存图片 传递缩略图
     * 
     * @param bm
     * @param path
     */
    private static boolean saveThumb(Bitmap bm, String path) {
        FileOutputStream stream = null;
        boolean saved = false;
        // Returns false for a null bitmap or path, when encoding fails, and on IOException.
        if (bm != null && path != null) {
            File f = new File(path);
            try {
                if (!f.exists()) {
                    // createNewFile throws IOException when the SELECT_IMG_PATH directory does not
                    // exist, which ends in false, so that directory must already exist.
                    f.createNewFile();
                }
                stream = new FileOutputStream(f);
                // Quality 100 keeps JPEG loss minimal. Flush and close run here only on success,
                // and the finally block closes the stream on the other paths.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    stream.flush();
                    stream.close();
                    saved = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * 根据需求,重新生成位图的大小
     * 
     * @param sourcePath
     * @param width
     * @param height
     */
    public static Bitmap getImageThumbnail(String sourcePath, int width, int height) {
        // The options come back with inJustDecodeBounds set to false, so this second decode
        // produces pixels at the chosen sample size.
        BitmapFactory.Options options = getImageThumbnailOption(sourcePath, width, height);
        return BitmapFactory.decodeFile(sourcePath, options);
    }

    // 图片按比例大小压缩
    public static Bitmap compress(String srcPath) {
        // 获取屏幕的长和宽
        float hh = WindowUtils.getScreenWH()[1];
        float ww = WindowUtils.getScreenWH()[0];
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // 此时返回的bitmap为null
        BitmapFactory.decodeFile(srcPath, newOpts);
        // 获得图片的宽和高
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        int size = 0;
        // 计算缩放比
        if (w <= ww && h <= hh) {
            size = 1;
        } else {

            // Example: a 4000x3000 image on a 1080 px wide screen gives scale 4000/1080 ≈ 3.70,
            // log2 ≈ 1.89, ceiling 2 and size 4. That is the smallest power of two that brings the
            // width within the screen width.
            double scale = w >= h ? w / ww : h / hh;
            double log = Math.log(scale) / Math.log(2);
            double logCeil = Math.ceil(log);
            size = (int) Math.pow(2, logCeil);

        }
        // 设置缩放比例这个数是2的指数次幂
        newOpts.inSampleSize = size;
        // 重新读入图片，刷新获取图片
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A file that cannot be decoded gives null, so getScale keeps the original path.
        if (bitmap == null) {
            return null;
        }

        // 压缩图片

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This first JPEG pass only measures the encoded size in kilobytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options2 = 100;
        int tlength = baos.toByteArray().length / 1024;
        System.out.println(tlength);
        // 循环判断如果压缩后图片是否大于指定大小,大于继续压缩

        while (tlength > SCALESIZE) {
            newOpts.inSampleSize++;
            baos.reset();// 重置baos即清空baos
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);// 把压缩后的数据存放到baos中

            tlength = baos.toByteArray().length / 1024;
        }
        ByteArrayInputStream isBm = null;
        try {
            isBm = new ByteArrayInputStream(baos.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Bitmap newbitmap = null;
        if (isBm != null) {
            // The final bytes are decoded once more, so the returned bitmap is the one whose JPEG
            // form passed the size check.
            newbitmap = BitmapFactory.decodeStream(isBm, null, null);
        }
        return newbitmap;

    }

    public static BitmapFactory.Options getImageThumbnailOption(String imagePath, int width,
                                                  int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable and inInputShareable let the decoded pixels be reclaimed under memory
        // pressure on older Android versions.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int h = options.outHeight;
        int w = options.outWidth;

        // Example: a 4000x3000 source with a 150x150 target gives beWidth 27 and beHeight 21, and
        // the smaller, 21, is kept. The +1 means any image smaller than the target still gets 1.
        int beWidth = w / width + 1;
        int beHeight = h / height + 1;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // Guards against a zero or negative factor. With the +1 above, an unreadable file
        // reporting -1 dimensions already gives 0 + 1 = 1.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        options.inJustDecodeBounds = false;
        return options;
    }
}
