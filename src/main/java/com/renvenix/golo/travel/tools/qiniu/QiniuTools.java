/*
 * Turns stored image keys or URLs into full URLs: relative keys get qiniuDomain prefixed, and
 * thumbnail URLs get an imageView2 query whose width comes from the screen.
 */
package com.renvenix.golo.travel.tools.qiniu;

import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;

public class QiniuTools {


    /**
     * 获取缩略图，用于缩小图片并节省开销
     * @param url
     * @return
     */
    public static String getThumbImageByUrl(String url){
        // Empty URLs and URLs containing files.cdn.example pass through unchanged. Example: key
        // a.png, with 1080 as the first value of getScreenWH, becomes qiniuDomain +
        // "a.png?imageView2/0/w/1080/format/jpg".
        if(!StringUtils.isEmpty(url) && !url.contains("files.cdn.example")) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = QiniuConstant.makeUrl(QiniuConstant.qiniuDomain, url);
            }
            String thumb = "?imageView2/0/w/" + WindowUtils.getScreenWH()[0] + "/format/jpg";
            url = QiniuConstant.makeUrl(url, thumb);
        }
        return url;
    }

    /**
     * 获取原图路径，主要用于大图浏览，相关下载等
     * @param url
     * @return
     */
    public static String getOriginalImageByUrl(String url){
        // Same prefixing as for thumbnails, but with no query, so the full-size stored file is
        // addressed.
        if(!StringUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:") && !url.contains("files.cdn.example")) {
            url = QiniuConstant.makeUrl(QiniuConstant.qiniuDomain,url);
        }
        return url;
    }

}
