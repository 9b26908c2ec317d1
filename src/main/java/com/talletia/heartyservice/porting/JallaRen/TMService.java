package com.talletia.heartyservice.porting.JallaRen;

import pelmelix.common.TMSService;

/**
 * Service class passed to PELMELIXContext.init. All of its behaviour comes from TMSService.
 */
public class TMService extends TMSService {
}
