package com.garlevel.servlet;

import java.io.File;

// custom class to overcome the Directory delete failure

class ExtFile extends File {

	public ExtFile(String pathname) {
		super(pathname);
	}

	/**
	 * Empties one level first. Nested non-empty directories still make the final delete fail.
	 */
	@Override
	public boolean delete() {
		File f[] = super.listFiles();
		// listFiles() is null when this is not a directory
		if (f != null) {
			int noOfFiles = f.length;
			for (int i = 0; i < noOfFiles; i++) {
					f[i].delete();
			}
		}
		return super.delete();
	}
}
