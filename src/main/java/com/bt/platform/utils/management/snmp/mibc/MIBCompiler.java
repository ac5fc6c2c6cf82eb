/*
 * Turns one named MIB into generated classes. It loads the MIB text through MIBLoader from the
 * root folder, parses it with AsnParser into a MIBDefinition, and passes that to
 * MIBClassGenerator. main reads both folders from system properties. compile logs a missing folder
 * or any failure instead of throwing, and closes the reader in every case.
 */
package com.bt.platform.utils.management.snmp.mibc;

import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.Reader;

public  class MIBCompiler {
	private static Logger logger=Logger.getLogger(MIBCompiler.class.getName());
	public static void compile(String rootFolder, String mibName,String outputFolder){
		Reader r=null;
		try{
			if(rootFolder==null){
				throw new RuntimeException("MIB_ROOT_DIR system property not found,Please specify -DMIB_ROOT_DIR=<MIB_ROOT_DIR> in the startup" );
			}
			if(outputFolder==null){
				throw new RuntimeException("MIB_OUPUT_LIB_DIR system property not found,Please specify -DMIB_OUPUT_LIB_DIR=<MIB_OUPUT_LIB_DIR> in the startup" );
			}
			r=MIBLoader.load(rootFolder,mibName);
			AsnParser parser=new AsnParser(r);
			parser.setRootFolder(rootFolder);
	    	MIBDefinition def=parser.Input();
	    	MIBClassGenerator.generate(def,outputFolder);
		}catch(Exception e){
			logger.error("Unable to compile MIB:"+mibName,e);
		}finally{
			if(r!=null){
				try{
					r.close();
				}catch(IOException e){
				}
			}
		}
    	
	}
	public static void main(String[] args){
		// args[0] is the MIB name; with no arguments, main throws before anything is compiled.
		if(args.length==0){
			throw new RuntimeException("No MIB specified");
		}
		String mibName=args[0];
		String rootFolder=System.getProperty("MIB_ROOT_DIR");
		String outputFolder=System.getProperty("MIB_OUPUT_LIB_DIR");
		MIBCompiler.compile(rootFolder,mibName,outputFolder);
	}
}
