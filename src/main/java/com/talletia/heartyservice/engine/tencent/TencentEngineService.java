package com.talletia.heartyservice.engine.tencent;

import pelmelix.common.TMSService;

/**
 * Service class passed to PELMELIXContext.init; all behavior comes from TMSService.
 */
public class TencentEngineService extends TMSService{
	
}
