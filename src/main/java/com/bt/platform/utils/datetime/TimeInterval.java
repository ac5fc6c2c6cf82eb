package com.bt.platform.utils.datetime;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Helper class to measure the time difference between two
 * time-stamps ( Calendar) instances. Provides getDuration
 * to read the difference in days, hours, minutes, seconds or millis
 */
public class TimeInterval implements java.lang.Comparable, Serializable {
  /**
   * -1 marks an interval with no end date, and compareTo gives it special handling.
   */
  private long durationInMillis=-1;
  
  public static final long ONE_SECOND_IN_MILLIS = 1000;
  public static final long ONE_MINUTE_IN_MILLIS = 60000;
  public static final long ONE_HOUR_IN_MILLIS   = 3600000;
  public static final long ONE_DAY_IN_MILLIS    = 86400000;
  
  /**
   * Creates a TimeInterval object starting at fromDate and ending at toDate.
   * If toDate is null the duration stays -1.
   * @param fromDate
   * @param toDate
   */
  public TimeInterval( Calendar fromDate, Calendar toDate) {
    if( fromDate == null) {
      throw new IllegalArgumentException( "fromDate can not be null");
    }
    
    if( toDate != null) {
      // This is negative when toDate is before fromDate. For example, 09:00 to 10:30 gives
      // 5400000.
      durationInMillis = toDate.getTimeInMillis() - fromDate.getTimeInMillis();
    }
  }
  
  /**
   * Creates a TimeInterval object with the specified duration 
   * @param durationInMillis
   */
  public TimeInterval( long durationInMillis) {
    this.durationInMillis = durationInMillis;
  }
  
  /**
   * Creates a TimeInterval object without an end date; the duration stays -1
   * @param fromDate
   */
  public TimeInterval( Calendar fromDate) {
    this( fromDate, null);
  }
  
  /**
   * @param scale one of Calendar.SECOND, MINUTE, HOUR, DAY_OF_YEAR or MILLISECOND
   * @throws IllegalArgumentException if scale is invalid
   * @return the duration in the requested scale
   */
  public long getDuration( int scale) {
    // Integer division truncates toward zero, so 5400000 ms gives 1 hour, 90 minutes or 5400
    // seconds. An open interval (-1) gives 0 for every scale except MILLISECOND.
    switch( scale) {
      case Calendar.SECOND:
        return (this.durationInMillis / ONE_SECOND_IN_MILLIS);
      case Calendar.MINUTE:
        return (this.durationInMillis / ONE_MINUTE_IN_MILLIS);
      case Calendar.HOUR:
        return (this.durationInMillis / ONE_HOUR_IN_MILLIS);
      case Calendar.DAY_OF_YEAR:
        return (this.durationInMillis / ONE_DAY_IN_MILLIS);
      case Calendar.MILLISECOND:
        return this.durationInMillis;
      default:
        throw new IllegalArgumentException( "invalid scale specified");
    }
  }
  
  /**
   * @return the duration in millis. This is the same as getDuration( Calendar.MILLISECOND)
   */
  public long getDurationInMillis() {
    return this.durationInMillis;
  }
  
  /**
   * @param compare 
   * @return true only if this time interval is greater than the one supplied
   */
  public boolean greaterThan( TimeInterval compare) {
    // compareTo returns -1 when this interval is the longer one. Sorting with it therefore puts
    // longer intervals first.
    return (this.compareTo( compare) == -1);
  }
  
  /**
   * @param compare 
   * @return true only if this time interval is less than the one supplied
   */
  public boolean lessThan( TimeInterval compare) {
    return (this.compareTo( compare) == 1);
  }
  
  /**
   * @see java.lang.Comparable
   */
  @Override
  public int compareTo( Object compare) {
    // A null argument throws NullPointerException, and an argument of another type throws
    // ClassCastException.
    TimeInterval compareDur = (TimeInterval)compare;
    
    // In case one of the duration is -1, use that date as more recent date
    if( compareDur.durationInMillis == -1 && this.durationInMillis > 0) {
      return 1;
    } else if( this.durationInMillis == -1 && compareDur.durationInMillis > 0) {
      return -1;
    } else if( compareDur.durationInMillis > this.durationInMillis) {
      return 1;
    } else if( compareDur.durationInMillis < this.durationInMillis) {
      return -1;
    }
    return 0;
  }
  
  /**
   * @see java.lang.Object
   */
  @Override
  public String toString() {
    return Long.toString( this.durationInMillis) + "ms";
  }
}
