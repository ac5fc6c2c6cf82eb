/*
 * Captures a TimeZone's id, display names, raw offset split into hours and minutes, and DST flag
 * once at construction, so later reads never consult the TimeZone again. toString renders these as
 * a GMT-offset label, and compareTo sorts entries by raw offset.
 */
package com.bt.platform.utils.datetime;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

/**
 * A simple value bean to hold the timezone id and other immutable data
 */
public class TimezoneEntry implements java.lang.Comparable, Serializable {
  private String id;
  private String shortName;
  private String longName;
  private int    rawOffset;
  private int    hrOffset;
  private int    minOffset;
  private boolean hasDST;

  public TimezoneEntry( TimeZone tzone) {
    // The display names reflect whether daylight time is in effect at the moment of construction,
    // so the same zone can give different names depending on when the entry is built.
    Date today = new Date();
    this.id       = tzone.getID();
    this.shortName = tzone.getDisplayName( tzone.inDaylightTime( today), TimeZone.SHORT);
    this.longName = tzone.getDisplayName( tzone.inDaylightTime( today), TimeZone.LONG);
    this.rawOffset = tzone.getRawOffset();
    // Hours truncate toward zero and minutes come from an absolute remainder; a raw offset of
    // -19800000 ms gives hrOffset -5 and minOffset 30.
    this.hrOffset  = this.rawOffset/(1000 * 60 * 60);
    this.minOffset = Math.abs( this.rawOffset/(1000 * 60)) % 60;
    this.hasDST    = tzone.useDaylightTime();
  }

  /**
   * @return the id of the timezone as returned by TimeZone.getID
   */
  public String getId() {
    return this.id;
  }

  public String getShortName() {
    return shortName;
  }

  public String getLongName() {
    return this.longName;
  }

  public int getHrOffset() {
    return this.hrOffset;
  }

  public int getMinOffset() {
    return this.minOffset;
  }

  public boolean hasDST() {
    return hasDST;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    buff.append( "(GMT");
    // Only positive hours get an explicit plus sign, since negative values already print their
    // minus; minutes are not zero-padded, so a zero offset prints as GMT0:0.
    if( this.hrOffset > 0 ) {
      buff.append( "+").append( this.hrOffset);
    } else {
      buff.append( this.hrOffset);
    }
    buff.append(":").append( this.minOffset).append( ") ").append( this.longName);
    return buff.toString();
  }

  @Override
  public int compareTo( Object val) {
    TimezoneEntry tzEntry = (TimezoneEntry)val;
    // Orders by raw offset ascending; equal offsets fall back to the ids in reverse alphabetical
    // order, because the argument's id is compared against this one.
    if( tzEntry.rawOffset == this.rawOffset) {
      return tzEntry.id.compareTo( this.id);
    } else if( tzEntry.rawOffset > this.rawOffset) {
      return -1;
    } else {
      return 1;
    }
  }

}
