/*
 * Adapts Log4j 2 levels to the facade's Level type. init fills the shared Level constants with
 * wrappers, and fromLog4jLevel maps a Log4j 2 level back to those constants.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.Level;

public class Log4j2Level extends Level {

    private org.apache.logging.log4j.Level level;

    static void init(){
        TRACE = new Log4j2Level(org.apache.logging.log4j.Level.TRACE);
        DEBUG = new Log4j2Level(org.apache.logging.log4j.Level.DEBUG);
        INFO = new Log4j2Level(org.apache.logging.log4j.Level.INFO);
        WARN = new Log4j2Level(org.apache.logging.log4j.Level.WARN);
        ERROR = new Log4j2Level(org.apache.logging.log4j.Level.ERROR);
        FATAL = new Log4j2Level(org.apache.logging.log4j.Level.FATAL);
        OFF = new Log4j2Level(org.apache.logging.log4j.Level.OFF);
        ALL = new Log4j2Level(org.apache.logging.log4j.Level.ALL);
    }

    /**
     * Private, so init is the only place instances are created, and each constant wraps one Log4j
     * 2 level.
     */
    private Log4j2Level(org.apache.logging.log4j.Level level){
        this.level = level;
    }

    public org.apache.logging.log4j.Level getLog4jLevel(){
        return level;
    }

    /**
     * Matches by reference against the Log4j 2 constants; a custom level or null falls through to
     * OFF.
     */
    static Level fromLog4jLevel(org.apache.logging.log4j.Level level){
        if(level == org.apache.logging.log4j.Level.TRACE){
            return TRACE;
        }else if (level == org.apache.logging.log4j.Level.DEBUG){
            return DEBUG;
        }else if (level == org.apache.logging.log4j.Level.INFO){
            return INFO;
        }else if (level == org.apache.logging.log4j.Level.WARN){
            return WARN;
        }else if (level == org.apache.logging.log4j.Level.ERROR){
            return ERROR;
        }else if (level == org.apache.logging.log4j.Level.FATAL){
            return FATAL;
        }else if (level == org.apache.logging.log4j.Level.OFF){
            return OFF;
        }else if (level == org.apache.logging.log4j.Level.ALL){
            return ALL;
        }
        return OFF;
    }

    @Override
    public String toString() {
        // Yields the Log4j 2 level name, such as DEBUG, which is the text
        // LoggerContext.getCurrentLevel compares against.
        return level.toString();
    }

}
