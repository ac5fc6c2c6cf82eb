/*
 * Keeps context entries in the per-thread ThreadContext map of Log4j 2, storing each value as its
 * toString text.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.LoggerContext;

import org.apache.logging.log4j.ThreadContext;

public final class Log4j2LoggerContext extends LoggerContext{

    @Override
    protected void putMessage(String context, Object message) {
        // A null message is ignored, so any earlier value under that key stays in place.
        if(message != null){
            ThreadContext.put(context, message.toString());
        }
    }

    @Override
    protected Object getMessage(String context) {
        return ThreadContext.get(context);
    }

    @Override
    protected void removeMessage(String context) {
        ThreadContext.remove(context);
    }

    @Override
    protected void clearMessages() {
        ThreadContext.clearMap();
    }
}
