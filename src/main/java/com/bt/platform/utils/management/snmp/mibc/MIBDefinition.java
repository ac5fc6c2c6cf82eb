package com.bt.platform.utils.management.snmp.mibc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed MIB module: its own variables and types, plus import declarations mapping a symbol
 * name to the module that supplies it. Linked maps keep declaration order.
 */
public class MIBDefinition implements Serializable {
	private String name;
	private Map<String,String> imports = new LinkedHashMap<String,String>();
	private Map<String,MIBDefinition> importedDefinitions = new LinkedHashMap<String, MIBDefinition>();
	private Map<String,MIBVariable> mibVariables = new LinkedHashMap<String,MIBVariable>();
	private Map<String,MIBVariable> mibTypes = new LinkedHashMap<String,MIBVariable>();
	
	public MIBDefinition(){

	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map<String,MIBVariable> getMibVariables() {
		return mibVariables;
	}
	
	public Map<String,MIBVariable> getMibTypes(){
		return mibTypes;
	}
	
	/**
	 * Fetch MIB Variable by name. Checks for variables inside this MIB and for variables loaded in 
	 * other MIB modules imported with this MIB. Local variables have priority over imported variables.
	 * 
	 * @param name
	 * @return
	 */
	public MIBVariable getMibVariable(String name){
		// A local entry always wins; imports are searched only on a local miss. The method never
		// returns null: an unknown name ends in a RuntimeException.
		MIBVariable var = mibVariables.get(name);
		if(var == null){
			//check imported
			MIBDefinition importedMibDef = getImportedMIBDefinition(name);
			if(importedMibDef != null){
				//get variable from other MIBDefinition
				var = importedMibDef.getMibVariable(name);
				if(var != null){
					// This flag is set on the same object the imported module holds, so it stays
					// true there too.
					var.setImported(true);
					return var;
				}else{
					throw new RuntimeException("No imported MIB Definition found for:"+name);
				}
			}else{
				throw new RuntimeException("No imported MIB Definition found for:"+name);
			}
		}
		return var;
	}
	
	public MIBVariable getMibType(String name){
		// Same lookup rules as getMibVariable, applied to the types map.
		MIBVariable var = mibTypes.get(name);
		if(var == null){
			//check imported
			MIBDefinition importedMibDef = getImportedMIBDefinition(name);
			if(importedMibDef != null){
				//get variable from other MIBDefinition
				var = importedMibDef.getMibType(name);
				if(var != null){
					var.setImported(true);
					return var;
				}else{
					throw new RuntimeException("No imported MIB Definition found for:"+name);
				}
			}else{
				throw new RuntimeException("No imported MIB Definition found for:"+name);
			}
		}
		return var;
	}
	
	public void addMibVariable(MIBVariable variable){
		mibVariables.put(variable.getName(), variable);
	}
	
	public void addMibType(MIBVariable variable){
		mibTypes.put(variable.getName(), variable);
	}
	
	public void addImport(String type, String mibName){
		imports.put(type, mibName);
	}
	
	public void addImportDefinition(String mibName, MIBDefinition mibDef){
		importedDefinitions.put(mibName, mibDef);
	}
		
	/**
	 * Returns the dotted-notation for the absolute OID value for a given
	 * variable name.
	 * 
	 * @param variableName
	 * @return
	 */
	public String getAbsoluteOID(String variableName){
		return getAbsoluteOID(variableName, null);
	}
	
	/**
	 * Resolves the absolute OID of a variable, appending the already resolved
	 * child path (if any) to it.
	 * 
	 * @param variableName
	 * @param tempOid dotted path below the variable, or null
	 * @return
	 */
	private String getAbsoluteOID(String variableName, String tempOid){
		MIBVariable var = mibVariables.get(variableName);
		if(var != null){
			List<OIDValue> oidVals = var.getOIDValues();
			
			String parentVarName = null;
			int currOid = var.getOidValue();
			String partialOid = new Integer(currOid).toString();
			if(tempOid != null){
				partialOid =partialOid + "." + tempOid;
			}
			// Entry 0 names the parent. The last entry is skipped in favour of getOidValue(), so a
			// parent and a node need at least two entries.
			if(oidVals.size() >= 2){
				parentVarName = oidVals.get(0).getName();
				StringBuilder pathtoParent = new StringBuilder();
				//fetch OID nodes down to parent
				for (int i = 1; i < (oidVals.size() - 1); i++) {
					pathtoParent.append(oidVals.get(i).getOid()).append(".");
				}
				
				//append this full path to temp OID incl. this var oid
				pathtoParent.append(partialOid);
				partialOid = pathtoParent.toString();
				
				parentVarName = oidVals.get(0).getName();
				
				// Only a parent literally named iso ends the walk and adds the root arc 1. Any
				// other name recurses until it is found here or through an import.
				if((parentVarName.equals("iso"))){
					//finalize OID
					return "1." + partialOid;
				}else{
					return getAbsoluteOID(parentVarName, partialOid);
				}
			}else{
				throw new RuntimeException("Invalid oid values");
			}
			
		}else{
			//check imported
			MIBDefinition importedMibDef = getImportedMIBDefinition(variableName);
			if(importedMibDef != null){
				// The imported module resolves the name from scratch, and the child path already
				// built is then appended.
				StringBuilder importedOid = new StringBuilder(importedMibDef.getAbsoluteOID(variableName));
				if(tempOid != null){
					importedOid.append(".").append(tempOid);
				}
				return importedOid.toString();
			}else{
				throw new RuntimeException("No definition found for variable:"+variableName);
			}
		} 
		
	}
	
	/**
	 * Fetch MIBDefinition object from where the given variable name was imported.
	 * 
	 * @param importedVariableName
	 * @return
	 */
	public MIBDefinition getImportedMIBDefinition(String importedVariableName){
		// An undeclared name throws. A declared import whose module was never added with
		// addImportDefinition returns null instead.
		String mibName = imports.get(importedVariableName);
		if(mibName != null ){
			return importedDefinitions.get(mibName);
		}else{
			throw new RuntimeException("No import declaration found for variable:"+importedVariableName);
		}
	}
}
