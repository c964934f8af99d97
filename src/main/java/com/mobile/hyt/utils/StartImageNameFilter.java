/*
 * Accepts a file name only when it starts with the given prefix and ends with the given suffix.
 * For example, a prefix of "snap" and a type of "jpg" accept "snap1.jpg" but reject "snap1.png".
 * The directory argument is ignored.
 */
package com.mobile.hyt.utils;

import java.io.File;
import java.io.FilenameFilter;

public class StartImageNameFilter implements FilenameFilter {

	// 过滤的类型，"png"、"jpg"、"JPG"之类的。
	private String type;
	private String start;
	
	public StartImageNameFilter(String start,String type){
		this.start = start;
		this.type = type;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		// 文件名前缀和类型都符合时才显示
		return filename.endsWith(type) && filename.startsWith(start);
	}
}
