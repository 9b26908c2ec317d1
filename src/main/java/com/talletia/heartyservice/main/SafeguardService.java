/*
 * Declares a service whose behavior comes entirely from TMSService.
 */
package com.talletia.heartyservice.main;

import pelmelix.common.TMSService;

public class SafeguardService extends TMSService {
	
}
