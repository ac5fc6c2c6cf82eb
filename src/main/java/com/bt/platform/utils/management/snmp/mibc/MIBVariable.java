/*
 * Holds what is parsed for one MIB symbol: its name, its own OID arc, the OIDValue path up to a
 * parent, its Type and kind flags, and table details such as index, column and augments names.
 * MIBDefinition stores these by name and builds absolute OIDs from getOidValue and getOIDValues.
 * It also marks a variable as imported when the variable is found through another definition. The
 * list fields start as null and are created on their first add call.
 */
package com.bt.platform.utils.management.snmp.mibc;

import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.TypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MIBVariable implements Serializable {
	private String name;
	private int oidValue;
	private String parentName;
	/**
	 * MIBDefinition.getAbsoluteOID reads this list and needs at least two entries: the first names
	 * the parent, the middle entries give intermediate arcs, and the last entry is skipped while
	 * getOidValue is appended. Example: entries iso, 3, 6 and a last entry, with oidValue 1, give
	 * 3.6.1 under iso, which becomes 1.3.6.1.
	 */
	private List<OIDValue> oidValues;
	private TypeEnum typeEnum;
	private Type type;
	private String customTypeName;
	private boolean isFixedLengthType;
	private boolean isObjectType;//mark if variable is of OBJECTTYPE
	private boolean isTC;//mark if variable is of TEXT CONVENTION
	private boolean isModuleIdentity;
	private boolean isObjectGroup;
	private boolean isTable;
	private boolean isNotificationType;
	private boolean isNotificationGroup;
	private boolean isTrapType;
	private boolean isModuleCompliance;
	
	
	private String tableEntryName;
	
	private boolean isObjectIdentifier;
	private List<String> indices;
	private List<String> entries;
	private List<String> augments;
	private boolean isEntry;
	private boolean isImported;
	
	public MIBVariable(){
		
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setParentName(String parentName){
		this.parentName = parentName;
	}
	
	/**
	 * The result comes from the first OID path entry, not from the value passed to setParentName.
	 * It throws NullPointerException if no OIDValue was ever added or set.
	 */
	public String getParentName(){
		return oidValues.get(0).getName();
	}
	
	public int getOidValue(){
		return oidValue;
	}
	
	public void setOidValue(int oidValue){
		this.oidValue = oidValue;
	}
	
	public void setTypeEnum(TypeEnum typeEnum){
		this.typeEnum = typeEnum;
	}
	
	public TypeEnum getTypeEnum(){
		return typeEnum;
	}
	
	public void setType(Type type){
		this.type = type;
	}
	
	public Type getType(){
		return type;
	}
	
	public boolean isFixedLengthType(){
		return isFixedLengthType;
	}
	
	public void setFixedLengthType(boolean isFixedLengthType){
		this.isFixedLengthType = isFixedLengthType;
	}
	
	public String getCustomTypeName(){
		return customTypeName;
	}
	
	public void setCustomTypeName(String customTypeName){
		this.customTypeName = customTypeName;
	}
		
	public void setTable(boolean isTable){
		this.isTable =  isTable;
	}
	
	public boolean isTable(){
		return isTable;
	}
	
	public void setTableEntryName(String name){
		this.tableEntryName = name;
	}
	
	public String getTableEntryName(){
		return tableEntryName;
	}
	
	public boolean isObjectIdentifier(){
		return isObjectIdentifier;
	}
	
	public void setObjectIdentifier(boolean isObjectIdentifier){
		this.isObjectIdentifier = isObjectIdentifier;
	}
	
	/**
	 * Returns null until addIndex is first called, so callers must check for null.
	 */
	public List<String> getIndices(){
		return indices;
	}
	
	public void addIndex(String indexColName){
		if(indices == null){
			indices = new ArrayList<String>();
		}
		indices.add(indexColName);
	}
	
	public boolean isTableEntry(){
		return isEntry;
	}
	
	public void setTableEntry(boolean isEntry){
		this.isEntry = isEntry;
	}
	
	/**
	 * Returns null until addEntry is first called.
	 */
	public List<String> getEntries(){
		return entries;
	}
	
	public void addEntry(String colName){
		if(entries == null){
			entries = new ArrayList<String>();
		}
		entries.add(colName);
	}
	
	public void addAugments(String augmentEntryName){
		if(augments == null){
			augments = new ArrayList<String>();
		}
		augments.add(augmentEntryName);
	}
	
	/**
	 * Returns null until addAugments is first called.
	 */
	public List<String> getAugments(){
		return augments;
	}

	public List<OIDValue> getOIDValues(){
		return oidValues;
	}
	
	public void addOIDValue(OIDValue val){
		if(oidValues == null){
			oidValues = new ArrayList<OIDValue>();
		}
		oidValues.add(val);
	}
	
	/**
	 * Stores the given list itself, so later addOIDValue calls append to the caller's list.
	 */
	public void setOIDValues(List<OIDValue> values){
		oidValues = values;
	}
	
	public void setObjectType(boolean isObjectType){
		this.isObjectType = isObjectType;
	}
	
	public boolean isObjectType(){
		return isObjectType;
	}
	
	public void setTC(boolean isTC){
		this.isTC = isTC;
	}
	
	public boolean isTC(){
		return isTC;
	}
	
	public void setObjectGroup(boolean isObjectGroup){
		this.isObjectGroup = isObjectGroup;
	}
	
	public boolean isObjectGroup(){
		return isObjectGroup;
	}
	
	public void setModuleIdentity(boolean isModuleIdentity){
		this.isModuleIdentity = isModuleIdentity;
	}
	
	public boolean isModuleIdentity(){
		return isModuleIdentity;
	}
	
	public void setModuleCompliance(boolean isModuleCompliance){
		this.isModuleCompliance = isModuleCompliance;
	}
	
	public boolean isModuleCompliance(){
		return isModuleCompliance;
	}
	
	public boolean isNotificationType() {
		return isNotificationType;
	}

	public void setNotificationType(boolean isNotificationType) {
		this.isNotificationType = isNotificationType;
	}

	public boolean isNotificationGroup() {
		return isNotificationGroup;
	}

	public void setNotificationGroup(boolean isNotificationGroup) {
		this.isNotificationGroup = isNotificationGroup;
	}

	public boolean isTrapType() {
		return isTrapType;
	}

	public void setTrapType(boolean isTrapType) {
		this.isTrapType = isTrapType;
	}

	public boolean isImported() {
		return isImported;
	}

	/**
	 * MIBDefinition sets this on the instance owned by the imported definition when a lookup goes
	 * through an import. The flag then stays true on that shared object for every later lookup.
	 */
	public void setImported(boolean isImported) {
		this.isImported = isImported;
	}
	
}
