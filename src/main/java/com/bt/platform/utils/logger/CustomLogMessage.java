/*
 * Implementations supply a channel and a message id, and render their own body through write,
 * which may throw IOException.
 */
package com.bt.platform.utils.logger;

import java.io.IOException;
import java.io.Writer;

/**
 * A message that MessageAppender writes to a file of its own, in a folder named by its channel.
 */
public interface CustomLogMessage {

   public String getChannel();

   public String getMessageId();

   public void write(Writer writer) throws IOException;
}
