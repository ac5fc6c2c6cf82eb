/*
 * Backs the context with the per-thread NDC stack of Log4j 1, which ignores keys entirely.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.logger.LoggerContext;

import org.apache.log4j.NDC;

public final class Log4jLoggerContext extends LoggerContext{

    @Override
    protected void putMessage(String context, Object message) {
        if(message != null){
            NDC.push(message.toString());
        }
    }

    @Override
    protected Object getMessage(String context) {
        return NDC.get();
    }

    @Override
    protected void removeMessage(String context) {
        // Clears the whole stack whatever the key, so removing one entry drops every pushed
        // message.
        NDC.clear();
    }

    @Override
    protected void clearMessages() {
        NDC.clear();
    }
}
