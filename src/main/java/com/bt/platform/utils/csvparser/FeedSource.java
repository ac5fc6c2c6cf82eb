/*
 * Supplies the input stream a feed parser reads; FeedParserImpl calls open once per parse or
 * parseHeader and closes the result. A file source opens a new stream on each call, while a reader
 * source wraps a stream supplied up front.
 */
package com.bt.platform.utils.csvparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface FeedSource {
	public InputStream open() throws IOException;
	
	public static class FileFeedSource implements FeedSource {
		private File file;
		public FileFeedSource(String fileName){
			this.file =  new File(fileName);
		}
		public FileFeedSource(File file){
			this.file = file;
		}
		public File getFile(){
			return file;
		}
		public InputStream open() throws IOException {
			return new FileInputStream(file);			
		}		
	}
	
	public static class ReaderSource implements FeedSource {
		private InputStream is;
		public ReaderSource(InputStream is){
			this.is = is;
		}
		/**
		 * Returns the same stream on every call, so once the parser has closed it, this source
		 * gives no second pass.
		 */
		public InputStream open() throws IOException {
			return is;
		}		
	}
}
