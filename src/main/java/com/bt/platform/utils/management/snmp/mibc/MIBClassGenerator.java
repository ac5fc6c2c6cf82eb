/*
 * Uses Javassist to write class files from a parsed MIBDefinition. generate makes one MIBClass
 * extending MIBImpl. For each variable marked as a table it builds a class extending
 * AbstractTable, and gives MIBClass a volatile field plus a getter that creates that table object
 * on first use. Table classes hold static OID, name, cols and indices members, and their
 * initialisers are Java source strings built by addColumns, which recurses into AUGMENTS entries
 * and gets type constants from getTypeVariable. All classes go into one package under
 * BASE_PACKAGE, named after the MIB in lower case.
 */
package com.bt.platform.utils.management.snmp.mibc;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.management.snmp.AbstractTable;
import com.bt.platform.utils.management.snmp.Column;
import com.bt.platform.utils.management.snmp.MIBImpl;
import com.bt.platform.utils.management.snmp.SNMPConnectionDetails;
import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.types.CounterType;
import com.bt.platform.utils.management.snmp.types.GaugeType;
import com.bt.platform.utils.management.snmp.types.IntegerType;
import com.bt.platform.utils.management.snmp.types.IpAddressType;
import com.bt.platform.utils.management.snmp.types.OIDType;
import com.bt.platform.utils.management.snmp.types.OctetStringType;
import com.bt.platform.utils.management.snmp.types.TimeTicksType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.DuplicateMemberException;

import org.snmp4j.smi.OID;

public class MIBClassGenerator {
	private static Logger logger=Logger.getLogger(MIBClassGenerator.class.getName());
	private static final String BASE_PACKAGE="com.bt.platform.utils.management.snmp.mibs.";
	/**
	 * Case modes for getValidJavaIdentifier; the two first-char modes change only the character at
	 * index 0.
	 */
	private static int MODE_UNCHANGED=0;
	private static int MODE_ALL_UPPER=1;
	private static int MODE_ALL_LOWER=2;
	private static int MODE_FIRST_CHAR_UPPER=3;
	private static int MODE_FIRST_CHAR_LOWER=4;
	public static void generate(MIBDefinition mibDef,String outputFolder){
		try{
			ClassPool cp=ClassPool.getDefault();
			CtClass mibClass=generateMIBClass(mibDef,cp);
			Map<String,MIBVariable> mibVariables=mibDef.getMibVariables();
			// Every MIB variable is visited, but only those marked as tables produce a class,
			// field and getter.
			for(Iterator<Map.Entry<String,MIBVariable>> iterator=mibVariables.entrySet().iterator(); iterator.hasNext(); ){
				Map.Entry<String,MIBVariable> entry=iterator.next();
				if(entry.getValue().isTable()) {
					String tableName=entry.getKey();
					// For example, table "ifTable" gives the field "ifTableVar" and the getter
					// "getIfTable".
					String tableVarName=getValidJavaIdentifier(tableName,MODE_UNCHANGED)+"Var";
					String upperCaseTableVarName=getValidJavaIdentifier(tableName,MODE_FIRST_CHAR_UPPER);
					CtClass tableCtClass =generateMIBTableClass(entry.getValue(),mibDef,cp);
					CtField tableField=new CtField(tableCtClass,tableVarName,mibClass);
					// volatile is needed because the generated getter reads the field outside the
					// lock in its double-checked creation.
					tableField.setModifiers(Modifier.PRIVATE|Modifier.VOLATILE);
					mibClass.addField(tableField);
					
					// Lazily created table accessor
					CtMethod meth=new CtMethod(tableCtClass,"get"+upperCaseTableVarName,new CtClass[0],mibClass);
					meth.setModifiers(Modifier.PUBLIC);
					// The body returns the field if it is set; otherwise it checks again inside
					// synchronized(this) and builds the table from connDetails. Javassist compiles
					// this source against the superclass, so connDetails must be visible from
					// MIBImpl or setBody fails.
					StringBuilder body=new StringBuilder();
					body.append("{if(").append(tableVarName).append("!= null){ return ").append(tableVarName).append(";");
					body.append("} else{ synchronized(this){ if(").append(tableVarName).append("!= null){ return ").append(tableVarName).append(";}else{");
					body.append(tableVarName).append("=").append("new ").append(tableCtClass.getName()).append("(connDetails); return ").append(tableVarName).append(";");
					body.append("}}}}");
					mibClass.addMethod(meth);
					meth.setBody(body.toString());
					// Each table class is written as soon as it is built. MIBClass is written only
					// after the loop, because writeFile freezes a CtClass and no getters could be
					// added after that.
					tableCtClass.writeFile(outputFolder);
				}
				
			}
			mibClass.writeFile(outputFolder);
		}catch(Exception e){
			// Any exception stops generation for this MIB and is logged here, not thrown to the
			// caller.
			logger.error("Unable to generate class for MIB:"+mibDef.getName(),e);
		}
	}
	private static CtClass generateMIBClass(MIBDefinition mibDef,ClassPool pool) throws CannotCompileException, NotFoundException {
		// For example, a MIB named "IF-MIB" becomes
		// "com.bt.platform.utils.management.snmp.mibs.ifmib.MIBClass", since the '-' is dropped
		// and the rest is lowercased.
		String className=BASE_PACKAGE+getValidJavaIdentifier(mibDef.getName(),MODE_ALL_LOWER)+"."+"MIBClass";
		CtClass ctClass = pool.makeClass(className);
		ctClass.setModifiers(Modifier.PUBLIC);
		CtClass superCtClass=pool.get(MIBImpl.class.getName());
		ctClass.setSuperclass(superCtClass);
		CtClass snmpConnCtClass=pool.get(SNMPConnectionDetails.class.getName());
		CtConstructor ctConst=new CtConstructor(new CtClass[]{snmpConnCtClass},ctClass);
		// $1 is Javassist's name for the first constructor parameter, so the connection details go
		// straight to the superclass.
		ctConst.setBody("{super($1);}");
		ctClass.addConstructor(ctConst);
		return ctClass;
	}
	private static CtClass generateMIBTableClass(MIBVariable table,MIBDefinition mibDef,ClassPool pool) throws CannotCompileException, NotFoundException {
		String tableName=table.getName();
		String upperCaseTableName=getValidJavaIdentifier(tableName,MODE_FIRST_CHAR_UPPER);
		// Table classes share MIBClass's package, so "ifTable" becomes "...mibs.ifmib.IfTable".
		String className=BASE_PACKAGE+getValidJavaIdentifier(mibDef.getName(),MODE_ALL_LOWER)+"."+upperCaseTableName;
		CtClass ctClass = pool.makeClass(className);
		ctClass.setModifiers(Modifier.PUBLIC);

		CtClass superCtClass=pool.get(AbstractTable.class.getName());
		ctClass.setSuperclass(superCtClass);
		CtClass snmpConnCtClass=pool.get(SNMPConnectionDetails.class.getName());
		CtConstructor ctConst=new CtConstructor(new CtClass[]{snmpConnCtClass},ctClass);
		ctConst.setModifiers(Modifier.PUBLIC);
		ctConst.setBody("{super($1);}");
		ctClass.addConstructor(ctConst);
		String tableEntryName=table.getTableEntryName();
		System.out.println("Table Entry:"+tableEntryName);
		// The row (entry) variable supplies the columns; if it is missing, the RuntimeException
		// below ends up logged by generate.
		MIBVariable tableEntry=mibDef.getMibVariable(tableEntryName);
		if(tableEntry!=null){
			String baseOID=mibDef.getAbsoluteOID(tableEntryName);
			
			// Add static variable oid
			CtClass oidCtClass=pool.get(OID.class.getName());
			CtField mibOidField=new CtField(oidCtClass,"baseOID",ctClass);
			mibOidField.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PRIVATE);
			// byExpr compiles its text as Java source, so the absolute OID is inserted as a string
			// literal inside a new OID expression.
			ctClass.addField(mibOidField,CtField.Initializer.byExpr(new StringBuilder("new org.snmp4j.smi.OID(\"").append(baseOID).append("\")").toString()));

			// Add static variable name
			CtClass stringCtClass=pool.get(String.class.getName());
			CtField nameField=new CtField(stringCtClass,"name",ctClass);
			nameField.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC);
			ctClass.addField(nameField,CtField.Initializer.constant(table.getName()));
			
			// Add static cols and indices array
			StringBuilder colArrInit=new StringBuilder("new com.bt.platform.utils.management.snmp.Column[]{");
			StringBuilder colIndArrInit=new StringBuilder("new com.bt.platform.utils.management.snmp.Column[]{");
			String baseOIDStr="baseOID";
			// "baseOID" is passed as source text naming the static field, not as the OID value,
			// and is written into each column's ColumnImpl constructor call.
			addColumns(mibDef,tableEntry,pool,ctClass,colArrInit,colIndArrInit,false,baseOIDStr);
			colArrInit.append("};");
			colIndArrInit.append("};");
			System.out.println("colArrInit "+colArrInit);
			System.out.println("colArrIndInit "+colIndArrInit);
			// Javassist looks up array types by the element class name plus "[]".
			CtClass colArrCtClass=pool.get(Column.class.getName()+"[]");
			CtField colArrfield=new CtField(colArrCtClass,"cols",ctClass);
			colArrfield.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC);
			ctClass.addField(colArrfield,CtField.Initializer.byExpr(colArrInit.toString()));

			// indices and cols point to the same static Column fields, so an index column that is
			// also listed among the entries appears in both arrays.
			CtField colIndArrfield=new CtField(colArrCtClass,"indices",ctClass);
			colIndArrfield.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC);
			ctClass.addField(colIndArrfield,CtField.Initializer.byExpr(colIndArrInit.toString()));
			
			// Add getter methods
			CtMethod meth=new CtMethod(oidCtClass,"getOID",new CtClass[0],ctClass);
			meth.setModifiers(Modifier.PUBLIC);
			meth.setBody("{return baseOID;}");
			ctClass.addMethod(meth);
			
			meth=new CtMethod(stringCtClass,"getName",new CtClass[0],ctClass);
			meth.setModifiers(Modifier.PUBLIC);
			meth.setBody("{return name;}");
			ctClass.addMethod(meth);
			
			meth=new CtMethod(colArrCtClass,"getIndices",new CtClass[0],ctClass);
			meth.setModifiers(Modifier.PUBLIC);
			meth.setBody("{return indices;}");
			ctClass.addMethod(meth);
			
			meth=new CtMethod(colArrCtClass,"getColumns",new CtClass[0],ctClass);
			meth.setModifiers(Modifier.PUBLIC);
			meth.setBody("{return cols;}");
			ctClass.addMethod(meth);
		}else{
			throw new RuntimeException("No table entry variable found for table:"+table.getName());
		}
		return ctClass;
	}
	/**
	 * Adds static Column fields for one table entry and appends their names to the two array
	 * initialisers. An augmented entry's columns come first, through recursion, and are all
	 * flagged foreign. Next come the entry's INDEX columns, which go into indices. Last, every
	 * listed entry column goes into cols, but a field is made only for those that are not indices,
	 * since the index fields already exist. A variable that cannot be found is logged and skipped.
	 */
	private static void addColumns(MIBDefinition mibDef,	MIBVariable tableEntryVariable, ClassPool pool, CtClass ctClass,StringBuilder colArrInit,StringBuilder colIndArrInit,boolean isForeignColumns,String baseOIDStr)	
							throws CannotCompileException, NotFoundException {
		List<String> entries=tableEntryVariable.getEntries();
		List<String> indices=tableEntryVariable.getIndices();
		List<String> augments=tableEntryVariable.getAugments();
		CtClass colCtClass=pool.get(Column.class.getName());
		// At least one of the INDEX or AUGMENTS lists must exist; empty lists still pass this
		// check.
		if(indices==null && augments==null){
			throw new RuntimeException("INDEX or AUGMENT clause missing for table entry:"+tableEntryVariable.getName());
		}
		if(augments!=null && augments.size()>0){
			// Only the first AUGMENTS name is used.
			String augmentsTableEntryName=augments.get(0);
			MIBVariable augmentsTableEntry=mibDef.getMibVariable(augmentsTableEntryName);
			String newBaseOID=mibDef.getAbsoluteOID(augmentsTableEntryName);
			// Each augmented entry gets its own static OID field, named by appending the entry
			// name; for example "baseOID" and "ifEntry" give "baseOIDifEntry".
			String newBaseOIDStr=baseOIDStr+augmentsTableEntryName;
			CtClass oidCtClass=pool.get(OID.class.getName());
			CtField mibOidField=new CtField(oidCtClass,newBaseOIDStr,ctClass);
			mibOidField.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PRIVATE);
			ctClass.addField(mibOidField,CtField.Initializer.byExpr(new StringBuilder("new org.snmp4j.smi.OID(\"").append(newBaseOID).append("\")").toString()));
			// The same builders are passed on, so the augmented entry's index and data columns are
			// listed in this table's arrays too.
			addColumns(mibDef,augmentsTableEntry,pool,ctClass,colArrInit,colIndArrInit,true,newBaseOIDStr);
		}
		
		if(indices!=null && indices.size()>0){
			for(int i=0;i<indices.size();i++){
				String entryName=indices.get(i);
				MIBVariable colVariable=null;
				try{
					colVariable=mibDef.getMibVariable(entryName);
				}catch(Exception ee){
					colVariable=null;
				}
				
				if(colVariable==null){
					logger.warn("Unable to get variable for entryName:" + entryName);
				}else{
					// An imported index column has its base OID looked up in the MIB it comes
					// from, and that base is written inline as a new OID expression instead of a
					// field name.
					boolean isForeign=colVariable.isImported();
					CtField field=new CtField(colCtClass,entryName,ctClass);
					field.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC);
					String finalBaseOID=baseOIDStr;
					if(isForeign){
						String foreignColBaseOID=getForeignColumnBaseOID(mibDef,entryName);
						finalBaseOID=new StringBuilder("new org.snmp4j.smi.OID(\"").append(foreignColBaseOID).append("\")").toString();
					}
					// The ColumnImpl arguments are the name, the type constant source, the raw OID
					// value, true for an index, the foreign flag and the base OID expression.
					CtField.Initializer init= CtField.Initializer.byExpr("new com.bt.platform.utils.management.snmp.ColumnImpl(\""+entryName+"\","+getTypeVariable(mibDef,colVariable,null)+","+colVariable.getOidValue()+",true,"+(isForeign||isForeignColumns)+","
							+finalBaseOID+");");
					
					try{
						ctClass.addField(field,init);
						// The last character is '{' only before the first name, so the comma goes
						// between names and never leads.
						if(colIndArrInit.charAt(colIndArrInit.length()-1)!='{'){
							colIndArrInit.append(","); 
						}
						// The name is added only after addField succeeds, so a duplicate field,
						// such as one already added through augments, is not listed twice in
						// indices.
						colIndArrInit.append(entryName);
						
					}catch(DuplicateMemberException dme){dme.printStackTrace();}
				}
			}
		}
		// entries must not be null, since its size is read with no check.
		for(int i=0;i<entries.size();i++){
			String entryName=entries.get(i);
			MIBVariable colVariable=null;
			try{colVariable=mibDef.getMibVariable(entryName);
			}catch(Exception e){colVariable=null;}
			if(colVariable==null){
				logger.warn("Unable to get variable for entryName:" + entryName);
			}else{
				boolean isIndex=false;
				// Index columns already got their fields in the loop above, so only non-index
				// columns get one here, yet every column is listed in cols.
				if(indices!=null && indices.contains(entryName)){
					isIndex=true;
				}
				boolean isForeign=colVariable.isImported();
				String finalBaseOID=baseOIDStr;
				if(isForeign){
					String foreignColBaseOID=getForeignColumnBaseOID(mibDef,entryName);
					
					finalBaseOID=new StringBuilder("new org.snmp4j.smi.OID(\"").append(foreignColBaseOID).append("\")").toString();
				}
				if(!isIndex){
					CtField field=new CtField(colCtClass,entryName,ctClass);
					field.setModifiers(Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC);
					CtField.Initializer init= 
						CtField.Initializer.byExpr("new com.bt.platform.utils.management.snmp.ColumnImpl(\""+entryName+"\","+getTypeVariable(mibDef,colVariable,null)+","+colVariable.getOidValue()+",false,"+(isForeign||isForeignColumns)+","+
								finalBaseOID+");");
					
					try{
						ctClass.addField(field,init);
					}catch(DuplicateMemberException dme){dme.printStackTrace();}
				}
				// A comma goes before every name except the first one written, augment columns
				// included.
				if(colArrInit.charAt(colArrInit.length()-1)!='{'){
					colArrInit.append(","); 
				}
				colArrInit.append(entryName);
				
			}
		}
	}
	/**
	 * Returns the base OID for a column imported from another MIB: the first part of the column's
	 * OID names its parent entry, and that entry's absolute OID in the imported MIB is returned. A
	 * column that cannot be found there throws.
	 */
	private static String getForeignColumnBaseOID(MIBDefinition mibDef,String foreignColName){
		MIBDefinition importedMIBDef=mibDef.getImportedMIBDefinition(foreignColName);
		MIBVariable mibVariable=importedMIBDef.getMibVariable(foreignColName);
		if(mibVariable==null)
			throw new RuntimeException("Unable to get MIB variable for foreign column:"+foreignColName);
		String tableEntryParentName=mibVariable.getOIDValues().get(0).getName();
		System.out.println("tab entry name :"+tableEntryParentName);
		return importedMIBDef.getAbsoluteOID(tableEntryParentName);
	}
	/**
	 * Returns Java source naming the static type constant for a variable, or the literal "null"
	 * when no match is found. isFixedLenType, when not null, overrides the type's own fixed-length
	 * flag; it is set only when resolving through a custom type.
	 */
	private static String getTypeVariable(MIBDefinition mibDef,MIBVariable variable,Boolean isFixedLenType){
		StringBuilder sb=new StringBuilder();
		Type type=variable.getType();
		if(type!=null){
			if(type instanceof IntegerType){
				// Counter, gauge and time-ticks constants are tested before the default integer
				// constant is used.
				if(type instanceof CounterType){
					sb.append("com.bt.platform.utils.management.snmp.types.CounterType.COUNTER_TYPE");
				}else if(type instanceof GaugeType){
					sb.append("com.bt.platform.utils.management.snmp.types.GaugeType.GAUGE_TYPE");
				}else if(type instanceof TimeTicksType){
					sb.append("com.bt.platform.utils.management.snmp.types.TimeTicksType.TIME_TICKS_TYPE");
				}else{
					sb.append("com.bt.platform.utils.management.snmp.types.IntegerType.DEFAULT_INTEGER_TYPE");
				}
			}else if(type instanceof OctetStringType){
				boolean isFLType=false;
				// For example, a custom type whose OctetStringType is variable-length, used by a
				// variable marked fixed-length, gives FIXED_OCTET_TYPE.
				if(isFixedLenType!=null){
					isFLType=isFixedLenType.booleanValue();
				}else{
					isFLType=((OctetStringType)type).isFixedLength();
				}
				if(isFLType){
					// The IP address constant is chosen only when the type counts as fixed-length.
					if(type instanceof IpAddressType){
						sb.append("com.bt.platform.utils.management.snmp.types.IpAddressType.IP_ADDRESS_TYPE");
					}else {
						sb.append("com.bt.platform.utils.management.snmp.types.OctetStringType.FIXED_OCTET_TYPE");
					}
				}else{
					sb.append("com.bt.platform.utils.management.snmp.types.OctetStringType.VARIABLE_OCTET_TYPE");
				}
			}else if(type instanceof OIDType){
				sb.append("com.bt.platform.utils.management.snmp.types.OIDType.OID_TYPE");
			}else{
				sb.append("null");
			}
		}else{
			// With no direct type, the custom type name is looked up among this MIB's types. If
			// that type is imported, the lookup moves to the MIB it came from, and the method
			// recurses with this variable's fixed-length flag.
			String customTypeName=variable.getCustomTypeName();
			boolean isFixedLengthType=variable.isFixedLengthType();
			if(customTypeName!=null){
				MIBVariable customType=mibDef.getMibType(customTypeName);
				if(customType!=null){
					MIBDefinition mDef=mibDef;
					if(customType.isImported()){
						mDef=mibDef.getImportedMIBDefinition(customTypeName);
					}
					return getTypeVariable(mDef,customType,isFixedLengthType);
				}else{
					sb.append("null");
				}
			}else{
				sb.append("null");
			}
		}
		return sb.toString();
	}
	/**
	 * Builds an identifier by keeping only characters valid inside Java identifiers and applying
	 * the mode's case rule. The first-char modes test position 0 of the input, so if that
	 * character is dropped, no character changes case: "-abc" in MODE_FIRST_CHAR_UPPER gives
	 * "abc".
	 */
	private static String getValidJavaIdentifier(String name,int mode){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<name.length();i++){
			char ch=name.charAt(i);
			if(Character.isJavaIdentifierPart(ch)){
				if(mode==MODE_FIRST_CHAR_LOWER && i==0)
					sb.append(Character.toLowerCase(ch));
				else if(mode==MODE_FIRST_CHAR_UPPER && i==0)
					sb.append(Character.toUpperCase(ch));
				else if(mode==MODE_ALL_LOWER)
					sb.append(Character.toLowerCase(ch));
				else if(mode==MODE_ALL_UPPER)
					sb.append(Character.toUpperCase(ch));
				else
					sb.append(ch);
			}
		}
		return sb.toString();
	}
}
