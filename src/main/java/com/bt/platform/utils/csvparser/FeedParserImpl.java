/*
 * Base for concrete feed parsers: it opens the source, lets the subclass read the header or the
 * rows, and turns each filled array of rows into a batch for the callback. The config decides how
 * rows become objects. It can name an explicit iterator class, or an annotated row class for which
 * Javassist generates an iterator, cached per class name across all parsers. With neither, a plain
 * iterator yields the Row objects themselves. Row arrays come from a lazily built pool and go back
 * to it after each callback. setFeedConfig must run before parsing, and parseHeader must run
 * before parse when the row class maps columns by name.
 */
package com.bt.platform.utils.csvparser;

import com.bt.platform.utils.BatchC;
import com.bt.platform.utils.SimpleClassLoader;
import com.bt.platform.utils.csvparser.annotation.CallbackType;
import com.bt.platform.utils.csvparser.annotation.FeedColumn;
import com.bt.platform.utils.csvparser.annotation.ParserCallback;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.pool.ObjectPool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;
import javassist.NotFoundException;

public abstract class FeedParserImpl implements FeedParser {
	protected static final Logger logger = Logger
			.getLogger(FeedParserImpl.class);
	

	/* Stores feed sourcetype*/
	protected FeedSource feedSource;
	/* Stores the feed parser configuration*/
	protected FeedParserConfig config;
	/* Stores the header when provided in pre-parsing*/
	protected FeedHeader header;
	/* Stores the callback handler for the parsed batches*/
	protected FeedParserCallback callback;
	/**
	 * Null means DefaultRowIterator is used for every batch.
	 */
	private Class rowIteratorClass;
	/**
	 * Built on the first getBatch call.
	 */
	private RowBatchPool<Row[]> rowBatchPool;
	/**
	 * Static, so every parser instance shares one generated iterator class per row class name.
	 */
	private static Map<String, Class> dynamicRowIterators = new ConcurrentHashMap<String, Class>(
			4);

	protected FeedParserImpl(FeedSource feedSource) {
		this.feedSource = feedSource;
	}

	/*
	 * Perform the parsing by without pre-parsing the feed to extract header
	 * {@inheritDoc}
	 * 
	 * @see
	 * com.bt.platform.utils.csvparser.FeedParser#parse(com.bt.platform.utils
	 * .csvparser.FeedParserCallback)
	 */
	@Override
	public void parse(FeedParserCallback callback) throws ParseException {
		parse(callback, null);
	}

	/*
	 * Perform the parsing, using the given header if none was parsed yet
	 */
	@Override
	public void parse(FeedParserCallback callback, FeedHeader headerParam)
			throws ParseException {
		// Stored for processBatch, which hands each batch to it.
		this.callback = callback;
		InputStream is = null;
		try {
			is = getInputStream();
			// A header from an earlier parseHeader takes priority; headerParam fills in only when
			// no header is held.
			if (header == null && headerParam != null) {
				header = headerParam;
			}
			parseImpl(is);
		} catch (IOException e) {
			logger.error("IOException in parsing", e);
			throw new ParseException("IOException in parsing", e);
		} finally {
			// Exceptions from close are swallowed so they do not hide the parse result or an
			// earlier exception.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/*
	 * Parses and returns the header of the feed.(non-Javadoc)
	 * 
	 * @see com.bt.platform.utils.csvparser.FeedParser#parseHeader()
	 */
	@Override
	public FeedHeader parseHeader() throws ParseException {
		InputStream is = null;
		try {
			// The header is parsed at most once per parser; a second call throws
			// IllegalStateException.
			if (header != null) {
				throw new IllegalStateException("header already parsed");
			}
			is = getInputStream();
			header = parseHeaderImpl(is);
			return header;
		} catch (IOException e) {
			logger.error("IOException in parsing", e);
			throw new ParseException("IOException in parsing", e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/*
	 * Helper method to initialize iterator using feed config.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void setFeedConfig(FeedParserConfig config) {
		this.config = config;
		
		// An explicit iterator class wins over the row class.
		String rowIteratorClassName = config.getRowIteratorClass();
		if (rowIteratorClassName != null) {
			/* If iterator is available use it */
			
			try {
				this.rowIteratorClass = Class.forName(config
						.getRowIteratorClass(), true, Thread.currentThread()
						.getContextClassLoader());
				
			} catch (Exception e) {
				logger.error(
						"Unable to find row iterator:"
								+ config.getRowIteratorClass(), e);
				throw new IllegalArgumentException(
						"Unable to find row iterator:"
								+ config.getRowIteratorClass(), e);
			}
		} else {
			/*
			 * If iterator class not provided, use a dynamically created
			 * iterator for the row class
			 */
			String rowClassName = config.getRowClass();
			// With no row class either, rowIteratorClass stays null and each batch uses
			// DefaultRowIterator.
			if (rowClassName != null) {
				// Double-checked lookup: the unlocked get serves the cached case, and the second
				// get under the lock stops two threads from generating the same class.
				this.rowIteratorClass = dynamicRowIterators.get(rowClassName);
				if (rowIteratorClass == null) {
					synchronized (dynamicRowIterators) {
						rowIteratorClass = dynamicRowIterators.get(rowClassName);
						if (rowIteratorClass == null) {
							/*
							 * Create dynamic row iterator class and add to map
							 */
							try {
								Class rowClass = Class.forName(rowClassName,
										true, Thread.currentThread()
												.getContextClassLoader());
								rowIteratorClass = constructRowIteratorClass(rowClass);
								dynamicRowIterators.put(rowClassName,
										rowIteratorClass);
							} catch (Exception e) {
								logger.error(
										"Unable to create row iterator for row class:"
												+ config.getRowClass(), e);
								throw new IllegalArgumentException(
										"Unable to create row iterator for row class"
												+ config.getRowClass(), e);
							}
						}
					}
				}
			}
		}
	}

	
	/*
	 * Get the next the row batch
	 */
	protected final Row[] getBatch() {
		// The pool holds arrays of batchSize rows, each pre-filled by newRow, so arrays are reused
		// across batches rather than allocated per batch.
		if (rowBatchPool == null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			RowBatchPool pool = new RowBatchPool(config.getRowBatchPoolSize(),
					config.getBatchSize());
			rowBatchPool = pool;
		}
		return rowBatchPool.acquire();
	}

	
	/**
	 * A new iterator is built for every batch. rowCount may be smaller than rows.length, as in a
	 * final partial batch. Once the callback returns, a CSVFeedHeader's total row count grows by
	 * rowCount. The rows return to the pool in finally, even when the callback throws.
	 */
	protected final void processBatch(int batchNo, Row[] rows, int rowCount,
			boolean isLast) {
		try {
			// A new iterator per batch keeps its read position and its reused row object apart
			// from earlier batches.
			RowIterator iterator = createRowIterator();
			iterator.setConfig(config);
			iterator.setHeader(header);
			iterator.setRows(rows, rowCount);
			BatchC batch = new BatchC();
			batch.setBatchNo(batchNo);
			batch.setLast(isLast);
			batch.setHeader(header);
			batch.setContent(iterator);
			// The callback must finish reading the iterator before it returns, because the rows
			// array goes back to the pool straight afterwards and may be refilled for the next
			// batch.
			callback.processBatch(batch);
			if (header instanceof CSVFeedHeader) {
				((CSVFeedHeader) header).incrementTotalRowCount(rowCount);
			}
		} finally {
			rowBatchPool.release(rows);
		}
	}

	/*
	 * Helper method to get buffered stream	 */
	private InputStream getInputStream() throws IOException {
		InputStream is = feedSource.open();
		// Wraps only when needed, so a stream that is already buffered is not buffered twice.
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is);
		}
		return is;
	}

	private RowIterator createRowIterator() {
		if (rowIteratorClass == null) {
			return new DefaultRowIterator();
		} else {
			try {
				// Any reflective failure becomes a RuntimeException naming the configured iterator
				// class.
				return (RowIterator) rowIteratorClass.newInstance();
			} catch (Exception e) {
				logger.error(
						"Unable to create row iterator:"
								+ config.getRowIteratorClass(), e);
				throw new RuntimeException("Unable to create row iterator:"
						+ config.getRowIteratorClass(), e);
			}
		}
	}

	/*
	 * To be implemented by concrete type to implement pre-parsing of the feed.	 */
	protected abstract FeedHeader parseHeaderImpl(InputStream is)
			throws ParseException, IOException;

	/*
	 * To be implemented by concrete type to implement parsing of the feed.	 */
	protected abstract void parseImpl(InputStream is) throws ParseException,
			IOException;

	/*
	 * Create new row from concrete type	 */
	protected abstract Row newRow();

	/**
	 * Generates with Javassist a final RowIterator subclass for rowClass: createRow() builds one
	 * rowClass instance, and setRowData copies columns into its public fields. Each call uses a
	 * fresh ClassPool over the system path and the context class loader. It defines the class
	 * through a new SimpleClassLoader, with the same class name for every row class.
	 */
	@SuppressWarnings({ "rawtypes" })
	private Class constructRowIteratorClass(Class rowClass)
			throws NotFoundException, CannotCompileException, IOException {
		ClassPool cp = new ClassPool();
		cp.appendSystemPath();
		cp.appendClassPath(new LoaderClassPath(Thread.currentThread()
				.getContextClassLoader()));

		CtClass superClass = cp.get(RowIterator.class.getName());
		CtClass ctClass = cp.makeClass(RowIterator.class.getPackage().getName()
				+ ".__RowIteratorImpl", superClass);
		ctClass.setModifiers(Modifier.PUBLIC | Modifier.FINAL);

		CtClass objCtClass = cp.get("java.lang.Object");
		CtClass rowCtClass = cp.get(Row.class.getName());

		// Null parameter types give the no-arg createRow, which RowIterator calls once per batch
		// from setRows, so rowClass needs a no-arg constructor the generated code can reach.
		CtMethod createRowMeth = new CtMethod(objCtClass, "createRow",
				null, ctClass);
		createRowMeth.setModifiers(Modifier.PROTECTED | Modifier.FINAL);

		ctClass.addMethod(createRowMeth);
		StringBuilder methBody = new StringBuilder();

		methBody.append("{");
		methBody.append("return new " + rowClass.getName() + "();");
		methBody.append("}");

		createRowMeth.setBody(methBody.toString());

		// In the generated body, $1 is the row object and $2 the parsed Row, following Javassist's
		// parameter naming.
		CtMethod setRowDataMeth = new CtMethod(CtClass.voidType,
				"setRowData", new CtClass[] { objCtClass, rowCtClass },
				ctClass);
		setRowDataMeth.setModifiers(Modifier.PROTECTED | Modifier.FINAL);

		ctClass.addMethod(setRowDataMeth);

		String preloadMethod = null;
		String postloadMethod = null;
		Method[] meths = rowClass.getMethods();

		// If several methods carry the same callback type, the last one in getMethods order is
		// used.
		for (int i = 0; i < meths.length; i++) {
			ParserCallback parserCallback = meths[i]
					.getAnnotation(ParserCallback.class);
			if (parserCallback != null) {
				if (parserCallback.value() == CallbackType.PRELOAD) {
					preloadMethod = meths[i].getName();
				} else if (parserCallback.value() == CallbackType.POSTLOAD) {
					postloadMethod = meths[i].getName();
				}
			}
		}
		methBody = new StringBuilder();
		methBody.append("{");
		methBody.append(rowClass.getName() + " rowObj" + " = ("
				+ rowClass.getName() + ")$1" + ";");
		Field[] fields = rowClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			// Only the first public field whose type is a FeedHeader type receives the iterator's
			// headerObj, cast to that field's type.
			if (FeedHeader.class.isAssignableFrom(f.getType())) {
				methBody.append("rowObj." + f.getName() + " = ("
						+ f.getType().getName() + ")headerObj;");
				break;
			}
		}
		if(preloadMethod != null){
			// The preload method gets the Row and must return boolean; false ends setRowData
			// before any column is copied.
			methBody.append("boolean isValid" + " = rowObj."
					+ preloadMethod + "($2);");
			methBody.append("if(!isValid) return;");
		}
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String fieldName = f.getName();
			String colIndex = null;
			FeedColumn parserColumnAnn = f.getAnnotation(FeedColumn.class);
			if (parserColumnAnn != null) {
				int colIndexVal = parserColumnAnn.colIndex();
				String colName = parserColumnAnn.colName();
				//Without column index or name, call the mapped function
				if(colIndexVal < 0 && colName.length() <= 0){
					String methName = parserColumnAnn.function();
					methBody.append("rowObj." + methName + "($2);");
					continue;
				}
				Class fieldType = f.getType();
				String defVal = parserColumnAnn.defValue();
				boolean hasDefVal = false;
				String convertedType = null;
				// defValue text is pasted into the source after a cast, so it must be a valid Java
				// literal for the field's type.
				if (defVal != null && defVal.length() > 0) {
					hasDefVal = true;
				}
				
				// A fixed index is written in as a literal. Otherwise the index is looked up by
				// name in the header each time setRowData runs, so a header must be present.
				if (colIndexVal >= 0) {
					colIndex = Integer.toString(colIndexVal);
				} else  {
					colIndex = "colIndex";
					methBody.append("int colIndex = "
							+ "headerObj.getColumnIndex(\""+colName+"\")");
					methBody.append(";");
				}

				// Example: a public int qty with colIndex 2 and defValue 5 generates rowObj.qty =
				// $2.getValueInt(2,(int)5). Types other than int, long, float and double (and
				// their wrappers) are read through getValue as a String.
				if (fieldType.equals(Integer.class)
						|| fieldType.equals(int.class)) {
					if (hasDefVal) {
						convertedType = "$2.getValueInt(" + colIndex + ",(int)" + defVal + ");";
					} else {
						convertedType = "$2.getValueInt(" + colIndex + ");";
					}
				} else if (fieldType.equals(Long.class)
						|| fieldType.equals(long.class)) {
					if (hasDefVal) {
						convertedType = "$2.getValueLong(" + colIndex + ",(long)" + defVal + ");";
					} else {
						convertedType = "$2.getValueLong(" + colIndex + ");";
					}
					
				} else if (fieldType.equals(Float.class)
						|| fieldType.equals(float.class)) {
					if (hasDefVal) {
						convertedType = "$2.getValueFloat(" + colIndex + ",(float)" + defVal + ");";
					} else {
						convertedType = "$2.getValueFloat(" + colIndex + ");";
					}
				} else if (fieldType.equals(Double.class)
						|| fieldType.equals(double.class)) {
					if (hasDefVal) {
						convertedType = "$2.getValueDouble(" + colIndex + ",(double)" + defVal + ");";
					} else {
						convertedType = "$2.getValueDouble(" + colIndex + ");";
					}
				} else {
					if (hasDefVal) {
						// A String default is written inside quotes as a source string literal.
						convertedType = "$2.getValue(" + colIndex + ",\"" + defVal + "\");";
					} else {
						convertedType = "$2.getValue(" + colIndex + ");";
					}
				}
				methBody.append("rowObj." + fieldName + " = " + convertedType + ";");
			}
		}
		// Postload runs after all columns are set, with the Row as its argument.
		if(postloadMethod != null){
			methBody.append("rowObj." + postloadMethod + "($2);");
		}		
		methBody.append("}");
		setRowDataMeth.setBody(methBody.toString());
		
		return ctClass.toClass(new SimpleClassLoader(Thread.currentThread()
				.getContextClassLoader()), null);
	}
	

	// Pool of row batches
	class RowBatchPool<T> extends ObjectPool<T> {
		private int batchSize;

		/**
		 * batchSize is assigned before createPool so that newObject, which reads it, sees the real
		 * size however early the pool calls it.
		 */
		public RowBatchPool(int poolSize, int batchSize) {
			super(poolSize, false, false);
			this.batchSize = batchSize;
			createPool();
		}
		
		@Override
		protected T newObject() {
			// Each pooled object is a full Row[batchSize] of fresh rows from the enclosing
			// parser's newRow.
			Row[] rows = new Row[batchSize];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = newRow();
			}
			return (T)rows;
		}
	}

}
