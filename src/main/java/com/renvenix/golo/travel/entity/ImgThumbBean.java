/*
 * Serializable value object for one picked image, holding paths, a display name and a byte size
 * behind plain accessors.
 */
package com.renvenix.golo.travel.entity;

import java.io.Serializable;

/**
 * 选择的图片: 使用的图片文件路径、缩略图路径、文件名和大小(字节)
 */
public class ImgThumbBean implements Serializable {
	/**
	 * Fixing the id keeps the serialized form readable across builds while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private String img;
	private String imgthumb;
	private String name;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long length;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgthumb() {
		return imgthumb;
	}

	public void setImgthumb(String imgthumb) {
		this.imgthumb = imgthumb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
