/*
 * Singleton that builds feed parsers by class name. It loads the configured parser class through
 * the thread's context class loader and calls its constructor that takes a FeedSource. It then
 * passes the config to the parser, which resolves the row iterator at that point.
 */
package com.bt.platform.utils.csvparser;

import com.bt.platform.utils.logger.Logger;

import java.lang.reflect.Constructor;

public class FeedParserFactory {
	private static final Logger logger = Logger
			.getLogger(FeedParserFactory.class);
	private static FeedParserFactory instance = new FeedParserFactory();
	
	public static FeedParserFactory getInstance(){
		return instance;
	}
	
	public FeedParser newParser(FeedParserConfig config,FeedSource source){
		FeedParserImpl parser = createParser(config.getParserClass(),source);
		parser.setFeedConfig(config);
		return parser;
	}
	
	private FeedParserImpl createParser(String parserClass,FeedSource source) {
		try {
			Class clazz = Class.forName(parserClass, true, Thread
					.currentThread().getContextClassLoader());
			// getConstructor finds only public constructors, and the class must extend
			// FeedParserImpl. Any failure, including a null class name, becomes
			// IllegalArgumentException.
			Constructor<FeedParserImpl> constructor = clazz.getConstructor(FeedSource.class);
			return constructor.newInstance(source);
		} catch (Exception e) {
			logger.error("Unable to create feed parser:" + parserClass, e);
			throw new IllegalArgumentException("Unable to create feed parser:"
					+ parserClass, e);
		}
	}
	
}
