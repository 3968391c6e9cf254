/*
 * Builds a SpannableStringBuilder that colors, and optionally resizes, every occurrence of each
 * highlight string found in the text.
 */
package com.renvenix.golo.travel.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 文本高亮工具
 */
public class TextUtils {

	private TextUtils() {
	}

	/**
	 * 将text中出现的每个highlight设为color颜色
	 */
	public static SpannableStringBuilder getSpannBuilder(int color, String text, String[] highlights) {
		// -1 turns the size span off, since only a positive size is applied.
		return getSpannBuilder(color, text, -1, highlights);
	}

	/**
	 * 将text中出现的每个highlight设为color颜色, sizePx > 0时同时设为该字号(像素)
	 */
	public static SpannableStringBuilder getSpannBuilder(int color, String text, int sizePx, String[] highlights) {
		// A null text yields an empty builder and no spans.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null || highlights == null) {
			return builder;
		}
		for (String hl : highlights) {
			// Skipping empty highlights matters: indexOf("") matches at every position with an end
			// equal to the start, so the search would never advance.
			if (hl == null || hl.length() == 0) {
				continue;
			}
			// Offsets come from the original text, which matches the builder's content one to one
			// because nothing is inserted.
			int start = text.indexOf(hl);
			while (start >= 0) {
				int end = start + hl.length();
				// Each match gets a new span object, because setting the same object again moves
				// it instead of adding a second span.
				builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (sizePx > 0) {
					builder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Searching resumes at the end of the match, so matches do not overlap: "aa" in
				// "aaa" marks only 0 to 2.
				start = text.indexOf(hl, end);
			}
		}
		return builder;
	}
}
