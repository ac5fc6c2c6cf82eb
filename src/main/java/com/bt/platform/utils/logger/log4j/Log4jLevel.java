/*
 * Log4j 1 version of the level adapter. init fills the shared Level constants with wrappers around
 * org.apache.log4j levels, and fromLog4jLevel maps those levels back.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.Level;

public final class Log4jLevel extends Level {

    private org.apache.log4j.Level level;

    static void init(){
        TRACE = new Log4jLevel(org.apache.log4j.Level.TRACE);
        DEBUG = new Log4jLevel(org.apache.log4j.Level.DEBUG);
        INFO = new Log4jLevel(org.apache.log4j.Level.INFO);
        WARN = new Log4jLevel(org.apache.log4j.Level.WARN);
        ERROR = new Log4jLevel(org.apache.log4j.Level.ERROR);
        FATAL = new Log4jLevel(org.apache.log4j.Level.FATAL);
        OFF = new Log4jLevel(org.apache.log4j.Level.OFF);
        ALL = new Log4jLevel(org.apache.log4j.Level.ALL);
    }

    /**
     * Private constructor keeps init as the only source of instances.
     */
    private Log4jLevel(org.apache.log4j.Level level){
        this.level = level;
    }

    public org.apache.log4j.Level getLog4jLevel(){
        return level;
    }

    /**
     * Reference comparison against the Log4j 1 constants; anything unmatched, including null, maps
     * to OFF.
     */
    static Level fromLog4jLevel(org.apache.log4j.Level level){
        if(level == org.apache.log4j.Level.TRACE){
            return TRACE;
        }else if (level == org.apache.log4j.Level.DEBUG){
            return DEBUG;
        }else if (level == org.apache.log4j.Level.INFO){
            return INFO;
        }else if (level == org.apache.log4j.Level.WARN){
            return WARN;
        }else if (level == org.apache.log4j.Level.ERROR){
            return ERROR;
        }else if (level == org.apache.log4j.Level.FATAL){
            return FATAL;
        }else if (level == org.apache.log4j.Level.OFF){
            return OFF;
        }else if (level == org.apache.log4j.Level.ALL){
            return ALL;
        }
        return OFF;
    }

    @Override
    public String toString() {
        // Returns the Log4j 1 level name, which getCurrentLevel matches against the stored context
        // text.
        return level.toString();
    }
}
