package com.bt.platform.utils.management.snmp.mibc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

/**
 * Finds a MIB source file by name below a folder tree.
 */
public class MIBLoader {	
	/**
	 * Opens a reader on the first file below the root folder whose name
	 * contains the MIB name (case-insensitive).
	 * 
	 * @param rootFolder
	 * @param mibName
	 * @return
	 * @throws MIBLoaderException
	 */
	public static Reader load(String rootFolder, String mibName) throws MIBLoaderException{
		String fileName = getFileName(rootFolder, mibName);
		Reader reader = null;
		if(fileName != null){
			try{
				System.out.println("Loading MIB from:"+fileName);
				// The caller owns the returned reader and must close it.
				reader = new BufferedReader(new FileReader(fileName));
			}catch(Exception e){
				throw new MIBLoaderException("Unable to load MIB:"+fileName,e);
			}
		}else{
			throw new MIBLoaderException("Unable to find MIB file for:"+mibName);
		}
		
		return reader;
	}
	
	private static String getFileName(String rootFolder, String mibName){
		//get root folders
		String[] folders = {rootFolder};
		String fileName = null;
		for (int i = 0; i < folders.length; i++) {
			File dir = new File(folders[i]);
			fileName = getFileName(dir,mibName);
			if(fileName != null){
				return fileName;
			}
		}	
		return null;
	}
	
	private static String getFileName(File folder, String mibName){
		File[] children = folder.listFiles();
		if(children == null){
			// Not a folder, or it cannot be read: nothing is found below it.
			return null;
		}
		// Depth first, in listFiles order, which the platform leaves unspecified, so among several
		// matches the one returned is not fixed.
		for (int i = 0; i < children.length; i++) {
			File child = children[i];
			if(child.isDirectory()){
				String found = getFileName(child,mibName);
				if(found != null){
					return found;
				}
			}else{
				String mibNamelcase = mibName.toLowerCase();
				String childNamelcase = child.getName().toLowerCase();
				// This is a case-insensitive substring match: "if-mib" matches both "IF-MIB.txt"
				// and "IF-MIB-V2.txt".
				if(childNamelcase.contains(mibNamelcase)){
					return child.getPath();
				}
			}
		}
		return null;
	}
}
