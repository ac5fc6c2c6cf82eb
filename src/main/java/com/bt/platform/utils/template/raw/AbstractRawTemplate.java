package com.bt.platform.utils.template.raw;

import com.bt.platform.utils.template.AbstractTemplate;
import com.bt.platform.utils.template.Template;

/**
 * Default superclass of generated raw templates. Included templates are
 * resolved through the RawTemplateFactory.
 */
public abstract class AbstractRawTemplate extends AbstractTemplate {

	@Override
	protected Template getTemplate(String templateUrl) {
		return RawTemplateFactory.getRawTemplate(templateUrl);
	}
	
}
