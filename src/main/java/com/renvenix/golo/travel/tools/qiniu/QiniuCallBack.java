/*
 * Listener for QiniuUploadManager uploads: it receives start, progress, the final URL or a
 * QiniuConstant failure code, and supplies a cancel flag that the uploader queries.
 */
package com.renvenix.golo.travel.tools.qiniu;

public interface QiniuCallBack {
	public void startUpload();

    public void uploadSuccess(String imageUrl);

	public void uploadFailed(int type);

    public void uploadProcess(double process);

	public boolean cancelUpload();
}
